package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking requests to the SDK's servers; run them off the main thread. A call gives the body of
 * the server's answer, or null when the server could not be reached or did not answer 200.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static String get(Context context, String url) {
        return bodyOf(HttpUtils.request("GET", url, null, null));
    }

    /** Sends the login cookies ("Q=...; T=...") with the request when there are any. */
    public static String get(Context context, String url, String cookie) {
        Map<String, String> headers = new HashMap<String, String>();
        if (cookie != null && cookie.length() > 0) {
            headers.put("Cookie", cookie);
        }
        return bodyOf(HttpUtils.request("GET", url, headers, null));
    }

    /** Posts the form body, an empty one when null. */
    public static String post(Context context, String url, String body) {
        return bodyOf(HttpUtils.request("POST", url, null,
                (body == null ? "" : body).getBytes(StandardCharsets.UTF_8)));
    }

    private static String bodyOf(HttpResponse response) {
        return response == null ? null : response.body;
    }
}
