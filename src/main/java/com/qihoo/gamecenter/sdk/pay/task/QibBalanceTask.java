package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pay server for the user's 360bi balance (parameters: qid, access token).
 */
public class QibBalanceTask extends AsyncCallbackRunner<QibBalanceTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }

        /** The balance in coins (the server keeps fen; one coin is one yuan). */
        public long getBalance() {
            return data.optLong("balance") / 100L;
        }
    }

    public QibBalanceTask(Context context, DataCallback callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        return new Result(PayRequest.post("/coin/balance", form));
    }
}
