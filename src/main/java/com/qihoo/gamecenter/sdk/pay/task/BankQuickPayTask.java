/*
 * Posts the order id, SMS code and pay password, with an access token, to /order/confirm. The
 * answer is wrapped in a Result that also keeps the order id it was sent for, so the id is known
 * even when the server's data leaves it out.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Confirms a bank-card order the bank asked to confirm: order id, SMS code and pay password
 * (slots 0-2).
 */
public class BankQuickPayTask extends AsyncCallbackRunner<BankQuickPayTask.Result> {

    public static class Result extends OrderResult {
        private final String orderId;

        Result(JSONObject answer, String orderId) {
            super(answer);
            this.orderId = orderId;
        }

        @Override
        public String getOrderId() {
            // The server's order_id wins; an answer without one gives back the id that was passed
            // as params[0].
            String id = super.getOrderId();
            return id == null ? orderId : id;
        }

        /** The server's code for a wrong SMS code. */
        public boolean isVerifyCodeWrong() {
            return data.optBoolean("verify_code_wrong");
        }
    }

    private final Intent payIntent;

    public BankQuickPayTask(Context context, Intent payIntent, DataCallback<Result> callback) {
        super(callback);
        this.payIntent = payIntent;
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        String token = payIntent.getStringExtra("access_token");
        form.put("access_token", token == null ? AccountHelper.getAccessToken() : token);
        form.put("order_id", params[0]);
        // Missing trailing parameters become null, and PayRequest.post leaves them out of the
        // form. params[0] has no such guard, so a call with no parameters throws.
        form.put("sms_code", params.length > 1 ? params[1] : null);
        form.put("pay_pwd", params.length > 2 ? params[2] : null);
        return new Result(PayRequest.post("/order/confirm", form), params[0]);
    }
}
