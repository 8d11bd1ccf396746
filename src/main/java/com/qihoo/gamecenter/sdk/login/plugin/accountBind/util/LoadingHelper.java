/*
 * Keeps at most one progress dialog per activity in a static map, so a second show replaces the
 * first dialog and hide dismisses whichever dialog is current.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

import java.util.Map;
import java.util.WeakHashMap;

/** The loading indicator of the account-bind views: one per activity, shown until hidden. */
public final class LoadingHelper {

    /**
     * Weak keys let an entry go once its activity is no longer strongly reachable elsewhere.
     */
    private static final Map<Activity, ProgressDialog> SHOWN = new WeakHashMap<Activity, ProgressDialog>();

    private LoadingHelper() {
    }

    public static void show(Activity activity, boolean cancelable) {
        // Dismisses any earlier dialog first, so dialogs never stack out of reach of hide.
        hide(activity);
        // A finishing activity gets no dialog and no entry, so a later hide does nothing.
        if (activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(StringResources.getString(StringResources.StringKey.loading_tip));
        dialog.setCancelable(cancelable);
        dialog.show();
        SHOWN.put(activity, dialog);
    }

    public static void hide(Activity activity) {
        // Removing before dismissing makes a second hide a no-op.
        ProgressDialog dialog = SHOWN.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
