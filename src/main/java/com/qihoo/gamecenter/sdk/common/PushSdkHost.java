package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * The push side's way into the host SDK: the host registers its delegate at app start, and the
 * push code reports stats, sends host commands and hands results back through it.
 */
public class PushSdkHost {

    public interface PushDelegate {
        public void sendStatEvent(Context context, String event, HashMap map);

        public void sendPushEvent(Context context, String event, long value, HashMap map);

        public void deliverCallback(Object callback, String result);

        public int getPushEnvironment();

        public void sendHostCommand(Integer target, Integer command, Object data);

        public int getUnsetCode();

        public int getUnsetId();

        public String getSessionKey();

        public Activity getWorkActivity2();

        /** The host SDK's version; the push notifications choose their layout and click path by it. */
        public int getVersionCode();
    }

    private static PushDelegate sDelegate = null;

    public static void initBizCallback(Context context, PushDelegate delegate) {
        sDelegate = delegate;
    }

    public static PushDelegate getBizDataCallback() {
        return sDelegate;
    }
}
