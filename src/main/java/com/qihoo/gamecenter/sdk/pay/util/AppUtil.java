package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The pay screens' hand-offs: the result string the game gets, the coupon picker, and the order
 * form sent to the pay server for a channel.
 */
public final class AppUtil {

    /** The request code of the coupon picker. */
    public static final int REQUEST_COUPON_SELECT = 108;

    private static final String[] ORDER_EXTRAS = {"qihoo_user_id", "access_token", "amount",
            "product_name", "product_id", "notify_uri", "app_name", "app_user_name", "app_user_id",
            "app_ext_1", "app_ext_2", "app_order_id", "bank_code", "pay_amount", "coupon_id",
            "coupon_amount", "qihoo_amount", "pay_token"};

    private AppUtil() {
    }

    /**
     * The pay result as the game reads it: {"error_code":N,"error_msg":"..."}; 0 paid, -1
     * cancelled, -2 in progress, 1 failed, 4010201 access token invalid, 4009911 QT invalid.
     */
    public static String buildCallbackResult(int code) {
        String msg;
        switch (code) {
            case 0:
                msg = "支付成功";
                break;
            case -1:
                msg = "支付取消";
                break;
            case -2:
                msg = "支付进行中";
                break;
            case 4010201:
                msg = "access_token已失效";
                break;
            case 4009911:
                msg = "QT已失效";
                break;
            default:
                msg = "支付失败";
                break;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("error_code", code);
            result.put("error_msg", msg);
        } catch (JSONException e) {
            // two plain values cannot fail
        }
        return result.toString();
    }

    /** Opens the coupon picker (function code 1032) with the order; it answers request 108. */
    public static void openCouponSelector(Activity activity, Intent payIntent) {
        Intent intent = new Intent(payIntent);
        intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_COUPON_SELECT);
        intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivityForResult(intent, REQUEST_COUPON_SELECT);
    }

    /** Remembers for the user whether the fingerprint was used to pay (0) or declined (2). */
    public static void saveFingerprintUse(Activity activity, Intent payIntent, String use) {
        PrefsUtil.putString(activity, "fingerprint_use" + payIntent.getStringExtra("qihoo_user_id"), use, "Pay_config");
    }

    /** The order form of an app channel (Alipay, WeChat) from the pay intent. */
    public static HashMap<String, String> buildPayParams(Context context, Intent payIntent, boolean isRecharge) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (String key : ORDER_EXTRAS) {
            Object value = payIntent.getExtras() == null ? null : payIntent.getExtras().get(key);
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
        }
        if (TextUtils.isEmpty(params.get("access_token"))) {
            params.put("access_token", AccountHelper.getAccessToken());
        }
        params.put("use_qihoobi", String.valueOf(payIntent.getBooleanExtra("use_qihoobi", false)));
        params.put("is_recharge", isRecharge ? "1" : "0");
        return params;
    }

    /** The order form of a password-free Alipay ("daikou") payment, with its signing state. */
    public static HashMap<String, String> buildDeductParams(Context context, Intent payIntent, boolean isRecharge) {
        HashMap<String, String> params = buildPayParams(context, payIntent, isRecharge);
        params.put("bank_code", "ZFB_DAIKOU");
        params.put("is_sign_pay", payIntent.getStringExtra("is_sign_pay"));
        return params;
    }
}
