package com.qihoo.gamecenter.sdk.pay.task;

import org.json.JSONObject;

/**
 * The pay server's answer to an order step: errno (0 ok), errmsg and the order's data.
 */
public class OrderResult {

    protected final int errorCode;
    protected final String message;
    protected final JSONObject data;

    public OrderResult(JSONObject answer) {
        errorCode = answer.optInt("errno", -1);
        message = answer.optString("errmsg");
        JSONObject d = answer.optJSONObject("data");
        data = d == null ? new JSONObject() : d;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return data.optString("order_id", null);
    }

    /** The signed order a provider app pays (Alipay's order string). */
    public String getOrderInfo() {
        return data.optString("order_info");
    }

    /** The page that pays the order (shown as a QR code). */
    public String getPayUrl() {
        return data.optString("pay_url");
    }

    /** The request a provider app is sent (WeChat's prepay fields). */
    public JSONObject getPrepay() {
        JSONObject prepay = data.optJSONObject("prepay");
        return prepay == null ? new JSONObject() : prepay;
    }
}
