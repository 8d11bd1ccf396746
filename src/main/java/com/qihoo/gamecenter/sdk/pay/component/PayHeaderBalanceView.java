/*
 * Shows the user's 360bi balance as text and keeps the last loaded value and whether loading
 * succeeded. refresh posts the signed-in user's qid and access token to the balance endpoint
 * through AsyncCallbackRunner. Its callback then sets balance, balanceEnabled and the shown text
 * together, so getBalance means something only while isBalanceEnabled is true.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The user's 360bi balance (fen) in the cashier's header; it can be used once it was loaded.
 */
public class PayHeaderBalanceView extends TextView {

    private long balance;
    private boolean balanceEnabled;

    public PayHeaderBalanceView(Context context) {
        super(context);
    }

    public long getBalance() {
        return balance;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    /** Loads the balance again; force false keeps a balance already loaded. */
    public void refresh(boolean force) {
        // After one load succeeds, a plain refresh is skipped. A failed load leaves balanceEnabled
        // false, so the next refresh(false) tries again.
        if (balanceEnabled && !force) {
            return;
        }
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                // Success needs both a "data" object and errno 0, and a missing errno counts as
                // -1, a failure. The balance is in fen, so 1250 shows as "12.5元".
                balanceEnabled = data != null && answer.optInt("errno", -1) == 0;
                balance = data == null ? 0 : data.optLong("balance");
                setText(balanceEnabled ? "360币余额：" + balance / 100.0 + "元" : "360币余额查询失败");
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("qid", AccountHelper.getQid());
                form.put("access_token", AccountHelper.getAccessToken());
                return PayRequest.post("/coin/balance", form);
            }
        }.execute();
    }
}
