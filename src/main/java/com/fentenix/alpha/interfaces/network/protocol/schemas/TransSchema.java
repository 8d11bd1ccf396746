package com.fentenix.alpha.interfaces.network.protocol.schemas;

import org.json.JSONObject;

/**
 * The trade an order opened: its id and trade ticket (TT).
 */
public class TransSchema {

    public String ID;
    public String TT;

    public static TransSchema decode(JSONObject json) {
        if (json == null) {
            return null;
        }
        TransSchema schema = new TransSchema();
        schema.ID = json.optString("ID", null);
        schema.TT = json.optString("TT", null);
        return schema;
    }
}
