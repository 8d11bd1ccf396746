package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the password-free ("小额免密") limit (parameters: qid, access token, the limit in fen,
 * "Y" on or "N" off, the pay password).
 */
public class PayLimitTask extends AsyncCallbackRunner<PayLimitTask.LimitResult> {

    public static class LimitResult extends OrderResult {
        LimitResult(JSONObject answer) {
            super(answer);
        }
    }

    public PayLimitTask(Context context, DataCallback callback) {
        super(callback);
    }

    @Override
    protected LimitResult doRequest(String... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        form.put("limit", params[2]);
        form.put("limit_switch", params[3]);
        form.put("pay_pwd", params[4]);
        return new LimitResult(PayRequest.post("/pwd/limit", form));
    }
}
