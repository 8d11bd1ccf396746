package com.qihoo.gamecenter.sdk.support.systemmessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One system message: id, title, text, time, the page its detail link opens, whether it has
 * been read, and its other parameters (share_id and slot for a share link).
 */
public class SystemMessage {

    public String id;
    public String title;
    public String content;
    public String time;
    public String detailUrl;
    public boolean read;
    private final Map<String, String> params = new HashMap<String, String>();

    public String getParam(String key) {
        return params.get(key);
    }

    /** A message of the list answer: {"id","title","content","time","detail_url","read","params":{}}. */
    public static SystemMessage fromJson(JSONObject json) {
        SystemMessage msg = new SystemMessage();
        msg.id = json.optString("id");
        msg.title = json.optString("title");
        msg.content = json.optString("content");
        msg.time = json.optString("time");
        msg.detailUrl = json.optString("detail_url");
        msg.read = json.optBoolean("read");
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                msg.params.put(key, params.optString(key));
            }
        }
        return msg;
    }
}
