/*
 * Opens the real-name screen through Matrix.invokeActivity, with an intent carrying function code
 * 260 and the signed-in account's qid. show opens it unconditionally and with no callback. The pay
 * and login entries open it only when isAvailable says the account still has to register, and they
 * return whether they did, so a caller goes on with its own flow on false.
 */
package com.qihoo.gamecenter.sdk.social.realname.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.RealNameStore;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * Opens the real-name screen (260) for the signed-in account, from the plugin's entry, its pay or
 * its login.
 */
public final class RealNameManager {

    private RealNameManager() {
    }

    /** Whether the account still has to register its real name. */
    public static boolean isAvailable(Context context, String qid) {
        // An empty or missing qid counts as not available, so a signed-out user never reaches the
        // screen from pay or login.
        return !TextUtils.isEmpty(qid) && !RealNameStore.isRegistered(context, qid);
    }

    public static void show(Activity activity) {
        open(activity, null);
    }

    public static boolean showForPay(Activity activity, IDispatcherCallback callback) {
        return showIfAvailable(activity, callback);
    }

    public static boolean showForLogin(Activity activity, IDispatcherCallback callback) {
        return showIfAvailable(activity, callback);
    }

    private static boolean showIfAvailable(Activity activity, IDispatcherCallback callback) {
        if (!isAvailable(activity, AccountHelper.getQid())) {
            return false;
        }
        open(activity, callback);
        return true;
    }

    private static void open(Activity activity, IDispatcherCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 260);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("qihoo_user_id", AccountHelper.getQid());
        // Passed as a boolean: true when the caller's activity is landscape, false for portrait or
        // an undefined orientation.
        intent.putExtra("screen_orientation",
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        Matrix.invokeActivity(activity, intent, callback);
    }
}
