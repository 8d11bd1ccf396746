/*
 * Pays from the 360bi balance with one request: the form is built from the activity and pay intent
 * when the request runs, the channel is forced to 360bi, it is posted to the coin endpoint, and
 * the answer is mapped to LOCERROR, FAILURE or SUCCESS on the listener.
 */
package com.qihoo.gamecenter.sdk.pay.flow;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.OrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;

/**
 * Pays an order from the user's 360bi balance with the pay token of the password check. The
 * cashier confirms the result with the server.
 */
public class CoinPayFlow {

    private final Activity activity;
    private final Intent payIntent;
    private final PayDelegate.PayListener listener;

    public CoinPayFlow(Activity activity, Intent payIntent, PayDelegate.PayListener listener) {
        this.activity = activity;
        this.payIntent = payIntent;
        this.listener = listener;
    }

    public void start() {
        new AsyncCallbackRunner<OrderResult>(new AsyncCallbackRunner.DataCallback<OrderResult>() {
            @Override
            public void onResult(int code, String msg, OrderResult order) {
                // No answer or an unparsed one gives LOCERROR with the runner's message; a parsed
                // refusal gives FAILURE with the server's message.
                if (code != 0 || order == null) {
                    listener.onPayStatus(PayDelegate.PayStatus.LOCERROR, "", msg);
                } else if (!order.isSuccess()) {
                    listener.onPayStatus(PayDelegate.PayStatus.FAILURE, "", order.getMessage());
                } else {
                    // Reported as SUCCESS at once, unlike the deduct flow's ONGOING, because the
                    // balance is charged within this request.
                    listener.onPayResult(PayDelegate.PayStatus.SUCCESS, order.getOrderId(), order.getMessage(), null);
                }
            }
        }) {
            @Override
            protected OrderResult doRequest(String... unused) throws Exception {
                java.util.HashMap<String, String> form = AppUtil.buildPayParams(activity, payIntent, false);
                // Put after the form is built, so it replaces any bank_code the builder set.
                form.put("bank_code", "360bi");
                return new OrderResult(PayRequest.post("/order/coin", form));
            }
        }.execute();
    }
}
