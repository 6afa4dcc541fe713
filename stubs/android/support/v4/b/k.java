// Stand-in for the support library's FragmentActivity, under the shrunk name the app uses: the
// framework Activity, whose fragment manager hosts the app's fragments.
package android.support.v4.b;

import android.app.Activity;

public class k extends Activity {
}
