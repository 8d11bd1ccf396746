package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the account server about a phone number: type 1 checks that its account is as expected
 * (errno 0), type 5 also sends an SMS code to it (the answer carries "smscode"). The answer
 * ({"errno":-1} when there was none) reaches the callback on the main thread.
 */
public class AccountExistChecker {

    /** What the phone is expected to be: the number of an account, or free. */
    public enum AccountStatus {
        AccountExist,
        AccountNotExist
    }

    private final Activity activity;
    private final String callerName;

    public AccountExistChecker(Activity activity, String callerName) {
        this.activity = activity;
        this.callerName = callerName;
    }

    public void check(final int type, final String phone, final AccountStatus status, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "CommonAccount.checkMobile");
                params.put("mobile", phone);
                params.put("type", String.valueOf(type));
                params.put("status", status == AccountStatus.AccountExist ? "exist" : "notexist");
                params.put("from", callerName);
                String body = LoginLogic.request(activity, params);
                final String answer = body == null ? "{\"errno\":-1}" : body;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        }).start();
    }
}
