/*
 * Builds the shared order form from the pay intent as a non-recharge order, adds the card fields
 * from the parameters and posts it to /order/card. The server's answer comes back as an
 * OrderResult subclass that adds nothing.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Places a phone top-up card (MOBILE_CARD) or game card (JCARD) order: card number, card
 * password and, for a phone card, its face value (slots 0-2).
 */
public class CardOrderTask extends AsyncCallbackRunner<CardOrderTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }
    }

    private final Context context;
    private final Intent payIntent;

    public CardOrderTask(Context context, DataCallback<Result> callback, Intent payIntent) {
        super(callback);
        this.context = context;
        this.payIntent = payIntent;
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        HashMap<String, String> form = AppUtil.buildPayParams(context, payIntent, false);
        // The first two parameters must be given. A third is sent as face_value only when it
        // exists and is non-null, so two parameters are enough.
        form.put("card_no", params[0]);
        form.put("card_pwd", params[1]);
        if (params.length > 2 && params[2] != null) {
            form.put("face_value", params[2]);
        }
        return new Result(PayRequest.post("/order/card", form));
    }
}
