package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One-key register: the phone's own number registers (or finds) its account on the account
 * server, which answers {errno, tmptoken, mobile, errmsg} (1037: the number has an account).
 * Without a ready SIM the answer is errno 9997. The result reaches the callback on the main
 * thread under "result".
 */
public class OneKeyRegRequest {

    public void request(final Activity activity, Intent launchIntent, final RegisterCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            deliver(main, callback, "{\"errno\":9997,\"errmsg\":\"no sim\"}");
            return;
        }
        String number;
        try {
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        final String mobile = number;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "CommonAccount.oneKeyReg");
                params.put("mobile", TextUtils.isEmpty(mobile) ? "" : mobile);
                String body = LoginLogic.request(activity, params);
                deliver(main, callback, body == null ? "{\"errno\":-1}" : body);
            }
        }).start();
    }

    private static void deliver(Handler main, final RegisterCallback callback, String result) {
        final Map<String, String> data = new HashMap<String, String>();
        data.put("result", result);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data);
            }
        });
    }
}
