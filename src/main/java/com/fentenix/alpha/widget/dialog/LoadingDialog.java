package com.fentenix.alpha.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one waiting dialog of the pay hub: show replaces the one shown, dismiss closes it.
 */
public final class LoadingDialog {

    private static ProgressDialog sDialog;

    private LoadingDialog() {
    }

    @SuppressWarnings("deprecation")
    public static void show(Activity activity, String message) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(message);
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                // the activity is already gone
            }
            sDialog = null;
        }
    }
}
