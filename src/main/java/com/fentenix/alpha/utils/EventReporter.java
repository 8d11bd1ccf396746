/*
 * Passes named events, with optional string values, to StatUtils.onEvent using the context
 * SdkInitHelper holds. Until that context is set, events are dropped without notice.
 */
package com.fentenix.alpha.utils;

import com.fentenix.alpha.SdkInitHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay hub's events, handed to the SDK's stats.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(String eventName) {
        report(eventName, new HashMap<String, String>());
    }

    public static void report(String eventName, Map<String, String> values) {
        if (SdkInitHelper.getInstance().getContext() != null) {
            StatUtils.onEvent(SdkInitHelper.getInstance().getContext(), eventName, values);
        }
    }
}
