package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    private JsonUtil() {
    }

    /** The JSON object that the text holds; null when it holds none. */
    public static JSONObject parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The number under the key; 0 when it is missing or not a number. */
    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }
}
