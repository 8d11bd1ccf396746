package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Places a bank-card order: the order of the pay intent with the card's 17 slots (bound card or
 * new card fields, amount in fen, coupon, 360bi part). The server answers whether the bank wants
 * an SMS code, the pay password or a confirmation before it charges.
 */
public class BankCardOrderTask extends AsyncCallbackRunner<BankCardOrderTask.Result> {

    /** The names the 17 slots are sent under. */
    static final String[] SLOTS = {"bind_id", "card_no", "expire", "cvv", "mobile", "pay_amount",
            "id_no", "acc_name", "card_pwd", "bank_id", "card_id", "ext", "bank_code", "coupon_id",
            "coupon_amount", "qihoo_amount", "pay_token"};

    public static class Result extends OrderResult {
        Result(JSONObject answer) {
            super(answer);
        }

        public boolean isPwdNeeded() {
            return data.optBoolean("pwd_need");
        }

        public boolean isSmsNeeded() {
            return data.optBoolean("sms_need");
        }

        public boolean isConfirmRequired() {
            return data.optBoolean("confirm_need");
        }

        public boolean hasSentSms() {
            return data.optBoolean("has_send_sms");
        }

        public int getSmsCodeLength() {
            return data.optInt("smscodelen", 6);
        }

        public String getChannelType() {
            return data.optString("channel_type");
        }

        public int getInterval() {
            return data.optInt("interval", 60);
        }
    }

    private final Context context;
    private final boolean isRecharge;
    private final Intent payIntent;

    public BankCardOrderTask(Context context, boolean isRecharge, DataCallback<Result> callback, Intent payIntent) {
        super(callback);
        this.context = context;
        this.isRecharge = isRecharge;
        this.payIntent = payIntent;
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        HashMap<String, String> form = AppUtil.buildPayParams(context, payIntent, isRecharge);
        for (int i = 0; params != null && i < params.length && i < SLOTS.length; i++) {
            if (params[i] != null) {
                form.put(SLOTS[i], params[i]);
            }
        }
        form.put("bank_code", "BANK_QUICKPAY");
        return new Result(PayRequest.post("/order/bank", form));
    }
}
