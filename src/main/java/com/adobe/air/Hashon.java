/*
 * Converts JSON object text to nested HashMaps and back. fromJson parses with org.json and walks
 * the tree through toMap and fromJsonValue, turning objects into HashMap, arrays into ArrayList
 * and JSONObject.NULL into null. fromHashMap goes the other way through toJson and toJsonValue,
 * turning any Map into a JSONObject, any Collection into a JSONArray and null into
 * JSONObject.NULL. The two directions share no state.
 */
package com.adobe.air;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between JSON text and HashMap: nested objects become HashMap, arrays ArrayList, and
 * scalars keep the type the JSON gives them.
 */
public class Hashon {

    /** Gives null for text that is not a JSON object. */
    public HashMap<String, Object> fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text that parses but is not an object, such as "[1]", throws JSONException here just
            // as malformed text does, so both give null.
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public String fromHashMap(HashMap map) {
        // A null map gives "{}".
        return toJson(map).toString();
    }

    private HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(object.get(key)));
        }
        return map;
    }

    private Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is swapped here to keep it
        // out of the map.
        return value == JSONObject.NULL ? null : value;
    }

    private JSONObject toJson(Map<?, ?> map) {
        JSONObject object = new JSONObject();
        if (map == null) {
            return object;
        }
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys become text through String.valueOf, so a map holding both 1 and "1" ends
                // with one key, kept from whichever entry the map yields last.
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
        } catch (JSONException e) {
            // put rejects values JSON cannot hold, such as NaN or infinite numbers
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return object;
    }

    private Object toJsonValue(Object value) {
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
