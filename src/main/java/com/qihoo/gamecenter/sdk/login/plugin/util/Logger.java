package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.SdkLog;

/** The login screens' log: a line is the message followed by its parts (see SdkLog). */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, Object... parts) {
        SdkLog.debug(tag, parts);
    }

    public static void w(String tag, Object... parts) {
        SdkLog.warn(tag, parts);
    }

    public static void error(String tag, Object... parts) {
        SdkLog.error(tag, parts);
    }
}
