/*
 * Sends the intent's password, with the user's qid and an access token, to the pay server's
 * /pwd/verify and turns the answer into a single PayListener status. verify reads both intent
 * extras on the caller's thread and calls onStart. It then runs the post on an
 * AsyncCallbackRunner, whose callback maps the runner's code and the server's errno to a status.
 */
package com.qihoo.gamecenter.sdk.pay.pwd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the mobile pay password (the intent's "pay_pwd") with the pay server for the user. The
 * listener hears VERIFY_MOBILE_PAY_PWD_SUCCESS with the pay token, or why not: no password set,
 * wrong password, locked after too many tries, user or QT invalid; LOCERROR when the server could
 * not be reached.
 */
public class PayPwdVerifier {

    private final Context context;

    public PayPwdVerifier(Context context) {
        this.context = context;
    }

    /**
     * A missing access_token extra falls back to the account's current token. A missing pay_pwd is
     * sent as no field at all, because PayRequest.post skips null values.
     */
    public void verify(android.content.Intent payIntent, final PayDelegate.PayListener listener) {
        final String pwd = payIntent.getStringExtra("pay_pwd");
        final String token = payIntent.getStringExtra("access_token");
        // onStart runs before the request is queued, so the listener hears it ahead of any status.
        listener.onStart();
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                // With a nonzero runner code or no answer there is no errno to read, so the
                // runner's own message is passed on.
                if (code != 0 || answer == null) {
                    listener.onPayStatus(PayDelegate.PayStatus.LOCERROR, "", msg);
                    return;
                }
                String message = answer.optString("errmsg");
                // A missing errno reads as -1 and, like any value not listed, falls to
                // MOBILE_PAY_PWD_USER_INVALID. For example, errno 3000 gives that status with the
                // server's errmsg.
                switch (answer.optInt("errno", -1)) {
                    case 0:
                        // With no data object the pay token is passed as the empty string, not
                        // null.
                        JSONObject data = answer.optJSONObject("data");
                        listener.onPayStatus(PayDelegate.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS, "",
                                data == null ? "" : data.optString("pay_token"));
                        break;
                    case 1004:
                        listener.onPayStatus(PayDelegate.PayStatus.NO_MOBILE_PAY_PWD, "", message);
                        break;
                    case 2544:
                        listener.onPayStatus(PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR, "", message);
                        break;
                    case 2545:
                        listener.onPayStatus(PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR_LOCK, "", message);
                        break;
                    case 1008:
                        listener.onPayStatus(PayDelegate.PayStatus.QT_INVALID, "", message);
                        break;
                    default:
                        listener.onPayStatus(PayDelegate.PayStatus.MOBILE_PAY_PWD_USER_INVALID, "", message);
                        break;
                }
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                Map<String, String> form = new HashMap<String, String>();
                form.put("qid", AccountHelper.getQid());
                form.put("access_token", token == null ? AccountHelper.getAccessToken() : token);
                form.put("pay_pwd", pwd);
                return PayRequest.post("/pwd/verify", form);
            }
        }.execute();
    }
}
