package com.qihoo.network;

import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.network.http.callback.HttpCallback;
import com.qihoo.network.http.callback.HttpResponse;

/**
 * Serves the anti-addiction query (function code 2052): asks the server about the user that the
 * Intent names (extras {@code access_token} and {@code qihoo_user_id}) and hands its JSON answer,
 * {@code {"error_code":0,"content":{"ret":[{"status":0|1|2}]}}}, to the callback on the main
 * thread; null when there was no answer.
 */
public final class HttpDispatcher {

    private static final String ANTI_ADDICTION_URL = "https://games.example/anti_addiction/query.json";

    private HttpDispatcher() {
    }

    public static void dispatch(Intent intent, final IDispatcherCallback callback) {
        String form = new Uri.Builder()
                .appendQueryParameter("access_token", nonNull(intent.getStringExtra("access_token")))
                .appendQueryParameter("qid", nonNull(intent.getStringExtra("qihoo_user_id")))
                .build().getEncodedQuery();
        HttpUtils.post(ANTI_ADDICTION_URL, null, new StringBuilder(form), new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onFinished(response == null ? null : response.body);
                }
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
