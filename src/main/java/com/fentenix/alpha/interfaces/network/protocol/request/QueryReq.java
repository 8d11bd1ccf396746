package com.fentenix.alpha.interfaces.network.protocol.request;

import com.fentenix.alpha.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for an order's result (/v4/qr) by trade ticket and order.
 */
public class QueryReq extends Request {

    private final String tt;
    private final String ot;

    public QueryReq(String tt, String ot) {
        this.tt = tt;
        this.ot = ot;
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("TT", tt);
        json.put("OT", ot);
    }
}
