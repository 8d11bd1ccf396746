/*
 * Sends HTTP form requests off the main thread and reports each outcome to an HttpDataListener on
 * the main thread. send builds the headers and, when common parameters are on, lets the subclass
 * add its parameters on the calling thread. It then registers an HttpResult with RequestManager
 * and queues the connection on a shared pool. deliver unregisters that result and, unless it was
 * cancelled or has no listener, reports a failure or a success carrying a JSONObject or plain
 * text.
 */
package com.zentero.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.zentero.framework.net.RequestManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a form request in the background and hands the answer to the listener on the main
 * thread. A subclass adds its headers and, when common parameters are on, its parameters (sign,
 * device values) just before sending.
 */
public abstract class BaseHttpRequest {

    /**
     * One cached pool serves every instance; it makes threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread
     * called send.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean commonParamsEnabled;
    /**
     * Both timeouts are in milliseconds and are read when the background task opens the
     * connection, not when send is called.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 30000;

    public BaseHttpRequest(Context context) {
        this.context = context;
    }

    public void setCommonParamsEnabled(boolean enabled) {
        commonParamsEnabled = enabled;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    protected abstract void addHeaders(Map headers);

    protected abstract void addParams(RequestParams params);

    /** POSTs the parameters to url. */
    public Object execute(String url, RequestParams params, HttpDataListener listener) {
        // Always a POST with an empty header map, so only the headers from addHeaders are sent.
        return post(url, new HashMap<String, String>(), params, listener);
    }

    public Object post(String url, Map headers, RequestParams params, HttpDataListener listener) {
        return send("POST", url, headers, params, listener);
    }

    public Object get(String url, Map headers, RequestParams params, HttpDataListener listener) {
        return send("GET", url, headers, params, listener);
    }

    @SuppressWarnings("unchecked")
    private HttpResult send(final String method, final String url, Map headers,
            final RequestParams params, final HttpDataListener listener) {
        // A copy, so addHeaders never changes the caller's map; a key that addHeaders puts
        // replaces the caller's value.
        final Map<String, String> allHeaders = new HashMap<String, String>();
        if (headers != null) {
            allHeaders.putAll(headers);
        }
        addHeaders(allHeaders);
        if (commonParamsEnabled) {
            // Runs before the task is queued, so whatever the subclass adds is part of the query
            // string built below.
            addParams(params);
        }
        final HttpResult result = new HttpResult();
        // Registered before the task starts; deliver removes it on the main thread.
        RequestManager.add(context, result);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    String query = params.getParamString();
                    String target = ServerSetting.resolve(url);
                    if ("GET".equals(method) && query.length() > 0) {
                        target += (target.indexOf('?') < 0 ? "?" : "&") + query;
                    }
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    connection.setRequestMethod(method);
                    for (Map.Entry<String, String> header : allHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if ("POST".equals(method)) {
                        connection.setDoOutput(true);
                        // A POST sends the same query string as a UTF-8 form body instead of in
                        // the URL.
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // Only 200 reads a body; any other code, such as 204 or 404, leaves body null
                    // and gives error "HTTP 404".
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        body = bytes.toString("UTF-8");
                    } else {
                        error = "HTTP " + status;
                    }
                } catch (Exception e) {
                    // Any exception becomes the error text; status stays 0 when it is thrown
                    // before a response code is read.
                    error = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                deliver(result, listener, status, body, error);
            }
        });
        return result;
    }

    private void deliver(final HttpResult result, final HttpDataListener listener, final int status,
            final String body, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removed before the cancel check, so a cancelled request is unregistered too.
                RequestManager.remove(context, result);
                if (result.isCancelled() || listener == null) {
                    return;
                }
                // A null body means failure, carrying either status 0 with the exception text or
                // the non-200 code.
                if (body == null) {
                    listener.onFailure(status, error);
                    return;
                }
                Object answer = body;
                try {
                    // Only a JSON object is tried, so a JSON array or plain text reaches the
                    // listener as a String.
                    answer = new JSONObject(body);
                } catch (Exception e) {
                    // not JSON: the text goes on as it is
                }
                // The first argument is always null.
                listener.onSuccess(null, answer);
            }
        });
    }
}
