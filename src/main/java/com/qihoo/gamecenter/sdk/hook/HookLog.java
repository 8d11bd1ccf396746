/*
 * Receives tag-and-message or message-only calls from the hook classes and drops both.
 */
package com.qihoo.gamecenter.sdk.hook;

// 日志输出已关闭，方法为空实现
public class HookLog {
    public static void log(String tag, String msg) {
    }

    public static void log(String msg) {
    }
}
