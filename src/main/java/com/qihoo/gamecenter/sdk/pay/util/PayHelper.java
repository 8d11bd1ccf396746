package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The cashier's helpers: the user's coupons that the order can use (asked before a single-channel
 * payment), the amounts that take no coupon, and the user's password-free Alipay choice.
 */
public final class PayHelper {

    private PayHelper() {
    }

    /**
     * Loads the user's coupons whose limit the order's amount reaches; the list is empty when
     * there are none or the server could not be reached.
     */
    public static void queryBoundCards(Activity activity, final Intent payIntent, final APayContainer.ListCallback callback) {
        final long amount = parse(payIntent.getStringExtra("amount"));
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                List<CouponInfo> coupons = new ArrayList<CouponInfo>();
                JSONArray list = answer == null ? null : answer.optJSONArray("data");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject c = list.optJSONObject(i);
                    if (c != null && c.optLong("limit") <= amount) {
                        coupons.add(new CouponInfo(c.optString("id"), c.optString("amount"), c.optString("limit")));
                    }
                }
                callback.onListReady(coupons);
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("qid", payIntent.getStringExtra("qihoo_user_id"));
                form.put("access_token", payIntent.getStringExtra("access_token"));
                return PayRequest.post("/coupon/list", form);
            }
        }.execute();
    }

    /** An order without a fixed amount (the user picks it) takes no coupon and no 360bi. */
    public static boolean isSpecialAmount(long amount) {
        return amount <= 0;
    }

    public static boolean hasDaikouChoice(Context context, String qid) {
        return PrefsUtil.getBoolean(context, "HasDaikouChoice" + qid, false);
    }

    public static void setHasDaikouChoice(Context context, String qid, boolean has) {
        PrefsUtil.putBoolean(context, "HasDaikouChoice" + qid, has);
    }

    public static boolean getDaikouChoice(Context context, String qid) {
        return PrefsUtil.getBoolean(context, "DaikouChoice" + qid, false);
    }

    public static void setDaikouChoice(Context context, String qid, boolean choice) {
        PrefsUtil.putBoolean(context, "DaikouChoice" + qid, choice);
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
