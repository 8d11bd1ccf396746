package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * The log that speaks only in debug mode, which is on while the game is a debuggable build. A
 * line is the message followed by its parts (see SdkLog).
 */
public final class DebugLog {

    public static boolean enabled = false;

    private DebugLog() {
    }

    public static void init(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Tells the developer with a toast that the SDK runs in debug mode. */
    public static void notifyDebug(Context context, String text) {
        if (enabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void debug(String tag, String message, Object... parts) {
        if (enabled) {
            Log.d(tag, message + SdkLog.join(parts));
        }
    }

    public static void info(String tag, String message, Object... parts) {
        if (enabled) {
            Log.i(tag, message + SdkLog.join(parts));
        }
    }

    public static void error(String tag, String message, Object... parts) {
        if (enabled) {
            Log.e(tag, message + SdkLog.join(parts));
        }
    }
}
