/*
 * doRequest posts the qid and access token to /pwd/query and reads the two switches from the
 * answer's data. Only on errno 0 does it write them to PayConfig and the shared prefs, before
 * returning them in a Result. The Result carries the success flag next to the switches, so a
 * caller can tell a failed query from switches that are off.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pay server whether the user (qid, the one parameter) has set the mobile pay password
 * and the 360bi password. A successful answer is kept in PayConfig and the prefs
 * "pay_pwd_switch"/"qcoin_pwd_switch" (1 on, 0 off).
 */
public class PasswordQueryTask extends AsyncCallbackRunner<PasswordQueryTask.Result> {

    public static class Result {
        private final boolean success;
        private final boolean payPwdOn;
        private final boolean qcoinPwdOn;

        Result(boolean success, boolean payPwdOn, boolean qcoinPwdOn) {
            this.success = success;
            this.payPwdOn = payPwdOn;
            this.qcoinPwdOn = qcoinPwdOn;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isPayPwdOn() {
            return payPwdOn;
        }

        public boolean isQcoinPwdOn() {
            return qcoinPwdOn;
        }
    }

    private final Context context;

    public PasswordQueryTask(Context context, DataCallback<Result> callback) {
        super(callback);
        // The application context is kept rather than the caller's, because it is needed only for
        // the prefs writes made after the network call.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Result doRequest(String... params) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        // With no parameter, the signed-in account's qid is queried.
        form.put("qid", params.length > 0 ? params[0] : AccountHelper.getQid());
        form.put("access_token", AccountHelper.getAccessToken());
        JSONObject answer = PayRequest.post("/pwd/query", form);
        boolean success = answer.optInt("errno", -1) == 0;
        JSONObject data = answer.optJSONObject("data");
        // A switch is on only when its value is exactly 1, and a missing data object or key reads
        // as off. For example, data {"pay_pwd_switch":1} gives payPwdOn true and qcoinPwdOn false.
        boolean payPwdOn = data != null && data.optInt("pay_pwd_switch") == 1;
        boolean qcoinPwdOn = data != null && data.optInt("qcoin_pwd_switch") == 1;
        // On failure the stored switches stay as they were, though the Result still holds the
        // parsed values.
        if (success) {
            PayConfig.setPayPwdSwitch(payPwdOn ? 1 : 0);
            PayConfig.setQcoinPwdSwitch(qcoinPwdOn ? 1 : 0);
            PrefsUtil.putInt(context, "pay_pwd_switch", payPwdOn ? 1 : 0);
            PrefsUtil.putInt(context, "qcoin_pwd_switch", qcoinPwdOn ? 1 : 0);
        }
        return new Result(success, payPwdOn, qcoinPwdOn);
    }
}
