package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's stats events (ids such as "360sdk_pay_open", or StatKeys) with their
 * parameters to the stats service through StatSender, and builds the parameter maps the callers
 * pass along.
 */
public final class StatUtils {

    /** The parameter that carries the reason of a failure. */
    private static final String REASON_KEY = "PayFailedReason";

    private static Context appContext = null;

    private StatUtils() {
    }

    /** Keeps the application's context for events whose caller has no context to give. */
    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> params) {
        StatSender.send(context != null ? context : appContext, eventId, params);
    }

    /**
     * An event that a push message or a page opened from one caused; the parameters get the
     * source as "eventSource".
     */
    public static void onPushEvent(Context context, String eventId, int source, Map<String, ?> params) {
        HashMap<String, Object> all = new HashMap<String, Object>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("eventSource", String.valueOf(source));
        onEvent(context, eventId, all);
    }

    public static HashMap<String, String> singleMap(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /** The keys paired with the values at the same index. */
    public static HashMap<String, String> buildMap(String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /** The parameters of a failure event: its reason. */
    public static HashMap<String, String> buildParams(String reason) {
        return singleMap(REASON_KEY, reason);
    }
}
