package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.SdkScheduler;
import com.qihoo.gamecenter.sdk.common.SdkSession;
import com.qihoo.network.HttpUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one stats event to the stats service: a form POST with the event id, the game's package,
 * the time, the SDK session and the event's parameters as JSON. The request is made on the
 * SdkScheduler worker, never on the calling thread.
 */
public final class StatSender {

    private static final String TAG = "StatSender";
    private static final String STAT_URL = "http://stats.example/7/stat/event";

    private StatSender() {
    }

    public static void send(Context context, String eventId, Map<String, ?> params) {
        // The form is built now: callers go on changing their maps after the call.
        final String form;
        try {
            form = buildForm(context, eventId, params);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return;
        }
        SdkScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                post(form);
            }
        });
    }

    private static String buildForm(Context context, String eventId, Map<String, ?> params)
            throws UnsupportedEncodingException {
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        String session = SdkSession.getId();
        StringBuilder form = new StringBuilder();
        form.append("event=").append(URLEncoder.encode(eventId == null ? "" : eventId, "UTF-8"));
        form.append("&pkg=").append(URLEncoder.encode(context == null ? "" : context.getPackageName(), "UTF-8"));
        form.append("&time=").append(System.currentTimeMillis());
        form.append("&session=").append(URLEncoder.encode(session == null ? "" : session, "UTF-8"));
        form.append("&params=").append(URLEncoder.encode(json.toString(), "UTF-8"));
        return form.toString();
    }

    private static void post(String form) {
        try {
            if (HttpUtils.request("POST", STAT_URL, null, form.getBytes("UTF-8")) == null) {
                Log.w(TAG, "stats not sent");
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "stats not sent: " + e);
        }
    }
}
