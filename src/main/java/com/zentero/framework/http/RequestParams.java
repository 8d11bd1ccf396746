package com.zentero.framework.http;

import com.zentero.framework.util.EncodeUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters in the order they were put.
 */
public class RequestParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    /** The form text: name=value pairs, URL-encoded, joined by '&amp;'. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(EncodeUtil.encode(entry.getKey())).append('=').append(EncodeUtil.encode(entry.getValue()));
        }
        return sb.toString();
    }
}
