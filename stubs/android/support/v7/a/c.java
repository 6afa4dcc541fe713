// Stand-in for the support library's AlertDialog, under the shrunk names the app uses: the
// framework AlertDialog, with the builder c.a_2 (b(text) message, a(text, listener) positive
// button, b() create).
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;

public class c extends android.app.AlertDialog {

    protected c(Context context, int theme) {
        super(context, theme);
    }

    public static class a_2 {
        private final Context context;
        private final int theme;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public a_2(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public a_2 b(CharSequence message) {
            this.message = message;
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public c b() {
            c dialog = new c(context, theme);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            return dialog;
        }
    }
}
