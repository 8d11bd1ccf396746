/*
 * Request body for placing an order: fill writes the pay type as PayType and the merchant's
 * parameters as ExtParam.
 */
package com.fentenix.alpha.interfaces.network.protocol.request;

import com.fentenix.alpha.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places an order (/v4/dpay): the pay type and the merchant's order parameters.
 */
public class PayOrderReq extends Request {

    private final String payType;
    private final String extendParam;

    public PayOrderReq(String payType, String extendParam) {
        this.payType = payType;
        this.extendParam = extendParam;
    }

    public String getPayType() {
        return payType;
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("PayType", payType);
        // A null extendParam leaves ExtParam out, because JSONObject.put with a null value removes
        // the key.
        json.put("ExtParam", extendParam);
    }
}
