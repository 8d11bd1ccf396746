/*
 * Request body for reporting a pay event: fill adds Type and Data next to the AgentId that
 * Request.execute puts first.
 */
package com.fentenix.alpha.interfaces.network.protocol.request;

import com.fentenix.alpha.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a pay event (/v4/pay_report): its type and the encrypted data.
 */
public class PayReportReq extends Request {

    private final String type;
    private final String data;

    public PayReportReq(String type, String data) {
        this.type = type;
        this.data = data;
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("Type", type);
        // A null type or data drops its key, as JSONObject.put removes a key given null.
        json.put("Data", data);
    }
}
