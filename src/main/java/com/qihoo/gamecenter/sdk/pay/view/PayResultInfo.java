package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a payment step left for the statistics: the order id and what a pay screen answered.
 */
public class PayResultInfo {

    private final JSONObject info = new JSONObject();

    public void setOrderId(String orderId) {
        put("order_id", orderId);
    }

    /** Keeps the answer of a pay screen (its pay state and message). */
    public void readFromIntent(Intent data) {
        if (data != null) {
            put("pay_state", String.valueOf(data.getIntExtra("pay_state", 0)));
            put("msg", data.getStringExtra("msg"));
        }
    }

    private void put(String key, String value) {
        try {
            info.put(key, value);
        } catch (JSONException e) {
            // a plain string value cannot fail
        }
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
