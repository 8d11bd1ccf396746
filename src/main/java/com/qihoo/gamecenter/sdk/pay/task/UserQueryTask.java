/*
 * Posts qid, access token and action to /card/list, then builds a Result that turns each entry of
 * the answer's top-level data array into a BankCardInfo kept in the package-visible cards list.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the pay server for the pay user's state, the cards bound now (parameters: qid, access
 * token, the action asked for).
 */
public class UserQueryTask extends AsyncCallbackRunner<UserQueryTask.Result> {

    public static class Result extends OrderResult {
        final List<BankCardInfo> cards = new ArrayList<BankCardInfo>();

        Result(JSONObject answer) {
            super(answer);
            // A missing or non-array data field leaves cards empty instead of failing; each entry
            // goes to BankCardInfo.fromJson as optJSONObject returns it, which is null for a
            // non-object entry.
            JSONArray list = answer.optJSONArray("data");
            for (int i = 0; list != null && i < list.length(); i++) {
                cards.add(BankCardInfo.fromJson(list.optJSONObject(i)));
            }
        }
    }

    public UserQueryTask(DataCallback<Result> callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("qid", params[0]);
        form.put("access_token", params[1]);
        form.put("action", params[2]);
        return new Result(PayRequest.post("/card/list", form));
    }
}
