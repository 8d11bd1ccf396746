// Stand-in for the safepay secure-keyboard SDK (com.qihoo.safepay.keyboard), a vendor jar that no
// registry serves: the password field that trades the typed password for a pay token. The typed
// text goes to the pay server with the action ("mixpay", "modifyyaphonepwd", ...) and the user's
// qid and Q/T parts; the handler hears the server's answer on the main thread.
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;

public class TokenKeyboardView extends KeyboardView {

    public TokenKeyboardView(Context context) {
        super(context);
    }

    public void getToken(Context context, final QcoinBaseResponseHandler handler, final String action,
            final String qid, final String q, final String t) {
        final String pwd = getPassword();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    HashMap<String, String> form = new HashMap<String, String>();
                    form.put("action", action);
                    form.put("qid", qid);
                    form.put("q", q);
                    form.put("t", t);
                    form.put("pay_pwd", pwd);
                    answer = PayRequest.post("/pwd/token", form);
                } catch (Exception e) {
                    answer = null;
                }
                final JSONObject result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            handler.onFailure(0, "网络连接失败");
                        } else {
                            handler.onSuccess(null, result);
                        }
                    }
                });
            }
        }).start();
    }
}
