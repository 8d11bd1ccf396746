package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.SdkScheduler;
import com.qihoo.gamecenter.sdk.common.SdkSession;
import com.qihoo.gamecenter.sdk.common.net.ServerSetting;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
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
    private static final int TIMEOUT = 10000;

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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.resolve(STAT_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = form.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "stats answered " + code);
            }
        } catch (IOException e) {
            Log.w(TAG, "stats not sent: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
