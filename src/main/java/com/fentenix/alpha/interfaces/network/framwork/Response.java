package com.fentenix.alpha.interfaces.network.framwork;

import org.json.JSONObject;

/**
 * A pay hub answer read from its JSON: Code and Msg of the transport, then each answer's fields
 * (read).
 */
public abstract class Response {

    public int Code;
    public String Msg;

    protected abstract void read(JSONObject json) throws Exception;

    /** The answer of this class read from json, or null when json does not hold one. */
    public static Object decodeJson(Class<? extends Response> type, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Response response = type.newInstance();
            response.Code = json.optInt("Code", -1);
            response.Msg = json.optString("Msg", "");
            response.read(json);
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
