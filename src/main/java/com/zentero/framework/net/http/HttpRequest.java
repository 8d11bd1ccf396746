/*
 * Runs a form request on a shared thread pool and reports its outcome as a code. build wraps the
 * arguments into a Task, and execute hands that Task to the pool. send writes the form into the
 * URL for GET or into the body for POST, and returns the body text of a 200 answer. The worker
 * sorts what send returned or threw into a code, and deliver passes it on, either on the worker
 * thread or posted to the main thread. Task is an inner class, so an HttpRequest instance is
 * needed to build one.
 */
package com.zentero.framework.net.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.zentero.framework.util.EncodeUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One form request of the pay screen. Its outcome goes to the callback as a code: 1 answered
 * (with the answer's JSON, null when it is not JSON), 2 network failure, 3 timeout, 4 nothing to
 * send, 5 any other failure, -1 the screen is gone.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    public interface ResultCallback {
        void onResult(int code, JSONObject answer);
    }

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so any number of
     * requests run at once without queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** A request ready to go. */
    public class Task {

        private final Context context;
        private final HttpMethod method;
        private final String url;
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final ResultCallback callback;
        /**
         * true posts the result to the main looper and checks the page first; false calls the
         * callback directly on the pool thread.
         */
        private final boolean onUiThread;
        /**
         * Both timeouts are in milliseconds, as HttpURLConnection takes them; 0 means no limit.
         */
        private final int connectTimeout;
        private final int readTimeout;

        Task(Context context, HttpMethod method, String url, Map<String, String> params,
                Map<String, String> headers, ResultCallback callback, boolean onUiThread,
                int connectTimeout, int readTimeout) {
            this.context = context;
            this.method = method;
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.callback = callback;
            this.onUiThread = onUiThread;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        public void execute() {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    int code;
                    JSONObject answer = null;
                    try {
                        String body = send();
                        // Code 1 means a 200 answer was read; a body that is not JSON still counts
                        // as 1, with a null answer.
                        code = 1;
                        try {
                            answer = new JSONObject(body);
                        } catch (Exception e) {
                            answer = null;
                        }
                    } catch (SocketTimeoutException e) {
                        code = 3;
                    } catch (IOException e) {
                        code = 2;
                    } catch (NullPointerException e) {
                        code = 4;
                    } catch (Exception e) {
                        code = 5;
                    }
                    deliver(code, answer);
                }
            });
        }

        private String send() throws IOException {
            StringBuilder form = new StringBuilder();
            // The form is built for both methods, e.g. {a:"1 2", b:"x"} gives a=1+2&b=x, since
            // URLEncoder turns a space into +.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(EncodeUtil.encode(entry.getKey())).append('=').append(EncodeUtil.encode(entry.getValue()));
            }
            String target = ServerSetting.resolve(url);
            if (method == HttpMethod.GET && form.length() > 0) {
                target += (target.indexOf('?') < 0 ? "?" : "&") + form;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            try {
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                // Headers are set before the body is written, because request properties can no
                // longer change once the connection is open.
                connection.setRequestMethod(method.name());
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (method == HttpMethod.POST) {
                    connection.setDoOutput(true);
                    // Set after the caller's headers, so it replaces any Content-Type they gave.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                }
                // Any status but 200, other 2xx included, is thrown as an IOException and so
                // becomes code 2.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                return bytes.toString("UTF-8");
            } finally {
                // Runs on success and on every exception, so the connection is released either
                // way.
                connection.disconnect();
            }
        }

        private void deliver(final int code, final JSONObject answer) {
            if (!onUiThread) {
                callback.onResult(code, answer);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread at delivery time, so a page that began finishing
                    // while the request ran gets -1 instead of its code; a context that is not an
                    // Activity always gets the real code.
                    boolean gone = context instanceof Activity && ((Activity) context).isFinishing();
                    callback.onResult(gone ? -1 : code, answer);
                }
            });
        }
    }

    public Task build(Context context, HttpMethod method, String url, Map<String, String> params,
            Map<String, String> headers, ResultCallback callback, boolean onUiThread,
            int connectTimeout, int readTimeout) {
        return new Task(context, method, url, params, headers, callback, onUiThread,
                connectTimeout, readTimeout);
    }
}
