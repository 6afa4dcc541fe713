/*
 * Opens a title-less dialog holding a WebView that loads a manual page chosen by the sensor's
 * runtime class name, and closes it on request. Only the latest dialog is kept, and dismissing
 * clears it, so a second dismiss does nothing.
 */
package com.belvanor.belvanor;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;

import com.belvanor.device.CalibratedSensor;

class ManualViewer {
    private final Activity activity;
    private Dialog dialog;

    public ManualViewer(Activity activity) {
        this.activity = activity;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showManual(CalibratedSensor sensor) {
        String url = sensor.getClass().getSimpleName();
        WebView webView = new WebView(activity);
        webView.loadUrl(String.format("http://www.vendor.example/Manuals/%s.php", url));
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.show();
    }
}
