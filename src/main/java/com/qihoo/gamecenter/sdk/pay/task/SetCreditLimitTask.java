/*
 * Posts qid, access token and the new limit to /card/limit/set; Result adds nothing of its own, so
 * the caller gets only what OrderResult reads from the answer.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the user's security limit on bound-card payments (parameters: qid, access token, the limit
 * in fen).
 */
public class SetCreditLimitTask extends AsyncCallbackRunner<SetCreditLimitTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }
    }

    public SetCreditLimitTask(Context context, DataCallback callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        // The limit is sent as the caller's string, unchecked; params needs three entries or
        // indexing throws.
        form.put("limit", params[2]);
        return new Result(PayRequest.post("/card/limit/set", form));
    }
}
