/*
 * Passes debug lines, and errors with their stack trace, straight to Android's log, with no
 * debug-mode check.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
