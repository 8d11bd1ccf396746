/*
 * Posts qid, access token, card id and card type to /card/unbind and hands the answer back as a
 * bare OrderResult subclass with no fields of its own.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unbinds one of the user's bank cards (parameters: qid, access token, card id, card type).
 */
public class UnbindCardTask extends AsyncCallbackRunner<UnbindCardTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }
    }

    public UnbindCardTask(Context context, DataCallback callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        // params needs four entries in this order (qid, token, card id, card type); fewer throw
        // before the post.
        Map<String, String> form = new HashMap<String, String>();
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        form.put("card_id", params[2]);
        form.put("card_type", params[3]);
        return new Result(PayRequest.post("/card/unbind", form));
    }
}
