/*
 * Thin wrappers that forward a message and its arguments to DebugLog at info, debug or error
 * level, always with the tag prefix "SupportModule.".
 */
package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.DebugLog;

public class SupportLog {
    public static void info(String message, Object...objects) {
        DebugLog.info("SupportModule.", message, objects);
    }

    public static void debug(String message, Object...objects) {
        DebugLog.debug("SupportModule.", message, objects);
    }

    public static void error(String message, Object...objects) {
        DebugLog.error("SupportModule.", message, objects);
    }
}
