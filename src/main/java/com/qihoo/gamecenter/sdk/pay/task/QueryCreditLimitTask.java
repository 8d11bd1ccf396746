/*
 * Posts qid and access token to /card/limit/query and wraps the JSON answer in a Result, whose
 * getters read the current limit and the offered limits from its data object.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pay server for the user's security limit on bound-card payments (parameters: qid,
 * access token): the current limit and the limits the user may choose, in fen.
 */
public class QueryCreditLimitTask extends AsyncCallbackRunner<QueryCreditLimitTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }

        public long getCurrentLimit() {
            return data.optLong("current_limit");
        }

        /**
         * Null when the answer has no limit_options array; otherwise one long per entry in server
         * order, and an entry that is not a number reads as 0, e.g. [5000, "x"] gives {5000, 0}.
         */
        public long[] getLimitOptions() {
            JSONArray options = data.optJSONArray("limit_options");
            if (options == null) {
                return null;
            }
            long[] limits = new long[options.length()];
            for (int i = 0; i < limits.length; i++) {
                limits[i] = options.optLong(i);
            }
            return limits;
        }
    }

    public QueryCreditLimitTask(Context context, DataCallback callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        // params needs at least two entries, or indexing throws before any request is made.
        Map<String, String> form = new HashMap<String, String>();
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        return new Result(PayRequest.post("/card/limit/query", form));
    }
}
