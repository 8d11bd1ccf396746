package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log. Each line is its parts written one after the other; a Throwable part is written
 * with its stack trace.
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    static String join(Object... parts) {
        StringBuilder line = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part instanceof Throwable) {
                    line.append(Log.getStackTraceString((Throwable) part));
                } else {
                    line.append(part);
                }
            }
        }
        return line.toString();
    }
}
