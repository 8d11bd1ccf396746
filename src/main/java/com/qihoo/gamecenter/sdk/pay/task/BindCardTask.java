package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Checks a new card number with the pay server (parameters: reserved phone, card id of an earlier
 * check, card number): a card already bound comes back bound; a valid new card comes back with
 * its bank and the fields the bank needs; a wrong number with the server's error.
 */
public class BindCardTask extends AsyncCallbackRunner<BindCardTask.Result> {

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }

        public boolean isBound() {
            return data.optBoolean("is_bound");
        }

        public BankCardInfo getCard() {
            JSONObject card = data.optJSONObject("card");
            return card == null ? null : BankCardInfo.fromJson(card);
        }

        public int getErrCode() {
            return errorCode;
        }

        public String getErrMsg() {
            return message;
        }
    }

    public BindCardTask(Context context, DataCallback<Result> callback) {
        super(callback);
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("qid", AccountHelper.getQid());
        form.put("access_token", AccountHelper.getAccessToken());
        form.put("mobile", params[0]);
        form.put("card_id", params[1]);
        form.put("card_no", params[2]);
        return new Result(PayRequest.post("/card/bind", form));
    }
}
