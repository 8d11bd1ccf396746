package com.qihoo.sdkplugging.event;

import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import java.util.HashMap;

/**
 * Reports the SDK's own events ("pay_submit", "pay_success") to the plugins: each event with its
 * values goes to the plugin channel's log tag, where the plugin host's socket picks them up.
 */
public final class PluginEventReporter {

    private static final String TAG = "UsePluginWebSocket";

    private PluginEventReporter() {
    }

    public static void report(String event, HashMap params) {
        SdkLog.info(TAG, event, " ", params);
    }
}
