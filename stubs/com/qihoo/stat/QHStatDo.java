// Stand-in for the vendor stats SDK's event entry (com.qihoo.stat), which no registry serves.
// Only the members the SDK calls: events go on to the SDK's own stats sender (StatUtils), which
// posts them to the stats host.
package com.qihoo.stat;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

import java.util.Map;

public final class QHStatDo {

    private QHStatDo() {
    }

    public static void event(String eventId, Map<String, ?> params) {
        StatUtils.onEvent(null, eventId, params);
    }

    /** The same, from a screen (the context is not needed by the sender). */
    public static void event(android.content.Context context, String eventId, Map<String, ?> params) {
        StatUtils.onEvent(context, eventId, params);
    }

    /** The game is quitting: a last event marks the session's end. */
    public static void OnExit() {
        StatUtils.onEvent(null, "360sdk_exit");
    }
}
