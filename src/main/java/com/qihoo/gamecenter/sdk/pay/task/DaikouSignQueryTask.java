package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the pay server whether the user signed password-free Alipay payment ("daikou") for the
 * app (its key, the one parameter): the signing page when not, the signing token and account
 * when so.
 */
public class DaikouSignQueryTask extends AsyncCallbackRunner<DaikouSignQueryTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }

        public String getSignUrl() {
            return data.optString("sign_url", null);
        }

        public String getSignToken() {
            return data.optString("sign_token", null);
        }

        public String getSignAccountId() {
            return data.optString("sign_account_id", null);
        }
    }

    public DaikouSignQueryTask(Context context, DataCallback<Result> callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("app_key", params.length > 0 ? params[0] : null);
        form.put("qid", AccountHelper.getQid());
        form.put("access_token", AccountHelper.getAccessToken());
        return new Result(PayRequest.post("/daikou/sign_query", form));
    }
}
