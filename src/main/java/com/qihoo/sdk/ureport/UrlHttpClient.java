/*
 * Implements HttpClient with GET requests over HttpURLConnection. Each request runs as a
 * CallbackTask on a TaskExecutor, so the network work happens off the main thread and the callback
 * runs on it. It also offers helpers that ReportUploader uses: mapToJson serializes an event map,
 * and putString and getString2 wrap the private "config" SharedPreferences.
 */
package com.qihoo.sdk.ureport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlHttpClient implements HttpClient {
    private TaskExecutor executor = null;

    public UrlHttpClient() {
        // Every client instance builds its own executor.
        executor = TaskExecutor.create("wy-", 2, 4);
    }

    @SuppressWarnings("rawtypes")
    public final void send(String tag, String url, List list, ResponseCallback responseCallback) {
        // The list argument is not passed on, so only the URL reaches the request, and all data
        // must travel in its query string.
        RequestTask task = new RequestTask(tag, url, null, responseCallback, null);
        executor.execute(task);
    }

    /**
     * The headers are always set to an empty map.
     */
    private static HttpResponse fillResponse(int statusCode, String body, HttpResponse response) {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            response.setStatusCode(statusCode);
            response.setHeaders(headers);
            response.setBody(body);
        } catch (Exception e) {
            e.printStackTrace();
            response.setErrorMessage(e.getMessage());
        }

        return response;
    }

    /**
     * Lines are joined without their line breaks. A read error becomes a RuntimeException, which
     * request's catch turns into an error message.
     */
    private static String readStream(InputStream is) {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * String values under balance, friendlist or ranking are parsed as a JSON array, then as an
     * object, and otherwise kept as the raw string. For example, "[1,2]" becomes an array, while
     * "abc" stays a string. Other values are put as they are, and entries with an empty key are
     * dropped. A null or empty map gives "{}". An exception inside the loop stops it, but the
     * entries already added are still returned.
     */
    public static String mapToJson(Map map) {
        String result = null;
        JSONObject paramJO = new JSONObject();
        try {
            if (map != null && !map.isEmpty()) {
                Set<Map.Entry> entrySet = map.entrySet();
                for (Map.Entry entry : entrySet) {
                    if (entry != null) {
                        String key = (String) entry.getKey();
                        Object object = entry.getValue();
                        if (object instanceof String && (key.equals("balance") || key.equals("friendlist") || key.equals("ranking"))) {
                            try {
                                JSONArray json = new JSONArray((String) object);
                                if (!TextUtils.isEmpty(key)) {
                                    paramJO.put(key, json);
                                }
                            } catch (Exception e) {
                                try {
                                    JSONObject json = new JSONObject((String) object);
                                    if (!TextUtils.isEmpty(key)) {
                                        paramJO.put(key, json);
                                    }
                                } catch (Exception e2) {
                                    if (!TextUtils.isEmpty(key)) {
                                        paramJO.put(key, object);
                                    }
                                }
                            }

                        } else {
                            if (!TextUtils.isEmpty(key)) {
                                paramJO.put(key, object);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            String str = e.toString();
        }
        result = paramJO.toString();
        return result;
    }

    /**
     * runInBackground fetches on a pool thread, and CallbackTask then posts onPostExecute to the
     * main thread. Only a 200 status goes to onSuccess; anything else goes to onFailure, including
     * status 0 when the request threw.
     */
    static final class RequestTask extends CallbackTask {

        private HttpResponse response = null;
        private String tag;

        private String url;

        private Map params = null;

        private ResponseCallback responseCallback;

        public RequestTask(String requestTag, String requestUrl,
                           List requestParams, ResponseCallback requestResponseCallback,
                           Map requestContentHeaderMap) {
            this.tag = requestTag;
            this.url = requestUrl;
            this.responseCallback = requestResponseCallback;
            this.params = null;
        }

        public final void runInBackground() {
            this.response = request(url);
        }

        public final void onPostExecute() {
            if (responseCallback != null) {
                if (this.response != null && this.response.getStatusCode() == 200) {
                    responseCallback.onSuccess(this.response, tag);
                } else {
                    responseCallback.onFailure(this.response, tag);
                }
            }
        }

        private HttpResponse request(String url) {
            HttpResponse response = new HttpResponse();
            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) new URL(ServerSetting.resolve(url)).openConnection();
                // Connect and read each time out after 6 seconds. A timeout throws and is caught
                // below.
                urlConnection.setConnectTimeout(6000);
                urlConnection.setReadTimeout(6000);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setDoInput(true);

                // GET request
                urlConnection.setRequestMethod("GET");

                // Fill response
                int statusCode = urlConnection.getResponseCode();
                // For error statuses getInputStream throws, so fillResponse is skipped: the
                // response keeps status 0 and an error message, and the callback reports a
                // failure.
                String body = readStream(urlConnection.getInputStream());
                fillResponse(statusCode, body, response);

            } catch (Exception e) {
                e.printStackTrace();
                response.setErrorMessage(e.getMessage());
            } finally {
                if (urlConnection != null) {
                    // The connection is disconnected on both the success and the failure path.
                    urlConnection.disconnect();
                }
            }

            return response;
        }
    }

    public static void putString(Context context, String key, String value) {
        final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, and the response callbacks call this on the main thread.
        editor.commit();
    }

    public static String getString2(Context context, String key) {
        final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing key reads as an empty string, which callers check with TextUtils.isEmpty.
        return prefs.getString(key, "");
    }

} // end class
