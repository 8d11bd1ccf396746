package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * Opens the login screen (257 unless the intent names another login code) with the callback
 * that gets its result.
 */
public final class LoginLauncher {

    private LoginLauncher() {
    }

    public static void start(Context context, Intent intent, IDispatcherCallback callback) {
        if (!intent.hasExtra("function_code")) {
            intent.putExtra("function_code", 257);
        }
        Matrix.invokeActivity(context, intent, callback);
    }
}
