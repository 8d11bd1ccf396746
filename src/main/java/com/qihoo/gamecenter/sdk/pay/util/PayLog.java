package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;

/**
 * The pay module's log: a line is its parts one after the other. Debug lines are written only in
 * debug mode (DebugLog); info, warnings and errors always.
 */
public final class PayLog {

    private PayLog() {
    }

    /** Turns debug mode on for a debuggable game and tells the developer with the given text. */
    public static void init(Context context, String debugNotice) {
        DebugLog.init(context);
        DebugLog.notifyDebug(context, debugNotice);
    }

    public static void log(String tag, Object... parts) {
        if (DebugLog.enabled) {
            SdkLog.debug(tag, parts);
        }
    }

    public static void info(String tag, Object... parts) {
        SdkLog.info(tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        SdkLog.warn(tag, parts);
    }

    public static void error(String tag, Object... parts) {
        SdkLog.error(tag, parts);
    }
}
