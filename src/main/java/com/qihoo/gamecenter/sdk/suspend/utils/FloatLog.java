package com.qihoo.gamecenter.sdk.suspend.utils;

import com.qihoo.gamecenter.sdk.common.util.SdkLog;

/**
 * The float window's debug log, written through the SDK's log.
 */
public final class FloatLog {

    private FloatLog() {
    }

    public static void log(String tag, String message) {
        SdkLog.debug(tag, message);
    }

    public static void log(String tag, Throwable error) {
        SdkLog.error(tag, error);
    }
}
