package com.qihoo.gamecenter.sdk.pay.task;

import android.net.Uri;

import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One blocking call to the pay server: the parameters go as a form, the answer is a JSON object.
 * Run it off the main thread (the pay tasks do, through AsyncCallbackRunner).
 */
public final class PayRequest {

    public static final String PAY_SERVER = "https://pay.example";

    private PayRequest() {
    }

    /** Posts to the pay server's path; throws when it cannot be reached or answers no JSON. */
    public static JSONObject post(String path, Map<String, String> params) throws IOException, JSONException {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        String query = form.build().getEncodedQuery();
        HttpResponse response = HttpUtils.request("POST", PAY_SERVER + path, null,
                (query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
        if (response == null || response.body == null) {
            throw new IOException("pay server not reached: " + path);
        }
        return new JSONObject(response.body);
    }
}
