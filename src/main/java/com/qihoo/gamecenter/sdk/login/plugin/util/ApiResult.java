/*
 * Parses a response body into its JSON and errno, with -1 standing for a missing, unreadable or
 * errno-less answer.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A server's JSON answer and its errno (-1 when there was no readable answer). */
public class ApiResult {

    public final JSONObject json;
    public final int code;

    public ApiResult(JSONObject json, int code) {
        this.json = json;
        this.code = code;
    }

    public static ApiResult parse(String body) {
        if (body == null) {
            return new ApiResult(null, -1);
        }
        try {
            JSONObject json = new JSONObject(body);
            // A JSON answer without errno keeps its json but gets code -1.
            return new ApiResult(json, json.optInt("errno", -1));
        } catch (JSONException e) {
            return new ApiResult(null, -1);
        }
    }

    @Override
    public String toString() {
        // For example "0 {...}", or "-1 null" when nothing parsed.
        return code + " " + json;
    }
}
