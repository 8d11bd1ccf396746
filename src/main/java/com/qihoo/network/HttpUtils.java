package com.qihoo.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.qihoo.network.http.callback.HttpCallback;
import com.qihoo.network.http.callback.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK's HTTP requests, over HttpURLConnection. Each URL goes through
 * {@link ServerSetting#resolve(String)}, so the setting there points every server at the
 * stand-in.
 */
public final class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT = 15000;

    private HttpUtils() {
    }

    /**
     * Posts the body as a UTF-8 form on a thread of its own; the answer reaches the callback on
     * the main thread.
     *
     * @param headers request headers to add, or null
     */
    public static void post(final String url, final Map<String, String> headers, final StringBuilder body,
            final HttpCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = request("POST", url, headers,
                        (body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8));
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs one request on the calling thread. A body is sent as a UTF-8 form unless the headers
     * name another Content-Type.
     *
     * @param headers request headers to add, or null
     * @param body the body to send, or null for none
     * @return the answer when the server answered 200, else null
     */
    public static HttpResponse request(String method, String url, Map<String, String> headers, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.resolve(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, method + " " + url + " answered " + code);
                return null;
            }
            HttpResponse response = new HttpResponse();
            response.body = read(connection.getInputStream());
            return response;
        } catch (IOException e) {
            Log.w(TAG, method + " " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
