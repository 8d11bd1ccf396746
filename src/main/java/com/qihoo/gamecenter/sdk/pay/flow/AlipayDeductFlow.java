/*
 * Turns one password-free Alipay order request into exactly one listener call, through
 * AsyncCallbackRunner's doRequest/onResult pair. start() reads the signing URL, posts the
 * constructor's params to the deduct endpoint, and the callback picks one of four branches: no
 * answer, server refusal, signing needed, or charge under way. The signing branch marks the
 * container as signing before it opens the page, so the container knows on return that it left to
 * sign.
 */
package com.qihoo.gamecenter.sdk.pay.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.OrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.util.HashMap;

/**
 * Pays a small Alipay order password-free ("daikou"): the pay server charges the signed Alipay
 * account. A first payment (sign_url on the intent) opens Alipay's signing page; the cashier then
 * checks the signing on its return (checkDaikouSignResult). The result is confirmed with the
 * server by the cashier.
 */
public class AlipayDeductFlow {

    private final APayContainer container;
    private final Activity activity;
    private final Intent payIntent;
    private final PayDelegate.PayListener listener;
    private final HashMap<String, String> params;

    public AlipayDeductFlow(APayContainer container, Activity activity, Intent payIntent,
            PayDelegate.PayListener listener, boolean isRecharge, HashMap<String, String> params) {
        this.container = container;
        this.activity = activity;
        this.payIntent = payIntent;
        this.listener = listener;
        this.params = params;
    }

    public void start() {
        // Read once before the request runs; the callback uses this copy and not the intent.
        final String signUrl = payIntent.getStringExtra("sign_url");
        new AsyncCallbackRunner<OrderResult>(new AsyncCallbackRunner.DataCallback<OrderResult>() {
            @Override
            public void onResult(int code, String msg, OrderResult order) {
                // A transport failure or an unparsed answer reports LOCERROR with the runner's
                // message and an empty order id, since no order is known.
                if (code != 0 || order == null) {
                    listener.onPayStatus(PayDelegate.PayStatus.LOCERROR, "", msg);
                } else if (!order.isSuccess()) {
                    listener.onPayStatus(PayDelegate.PayStatus.FAILURE, "", order.getMessage());
                } else if ("1".equals(payIntent.getStringExtra("is_sign_pay")) && !TextUtils.isEmpty(signUrl)) {
                    listener.onOrderCreated(order.getOrderId(), true, order.getMessage());
                    container.setSigning(true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(signUrl)));
                } else {
                    // ONGOING rather than SUCCESS, because the server charges the signed account
                    // and the cashier still has to confirm the result.
                    listener.onPayResult(PayDelegate.PayStatus.ONGOING, order.getOrderId(), order.getMessage(), null);
                }
            }
        }) {
            @Override
            protected OrderResult doRequest(String... unused) throws Exception {
                // The varargs are ignored; any exception from the post goes back to the runner
                // instead of to this flow.
                return new OrderResult(PayRequest.post("/order/alipay_deduct", params));
            }
        }.execute();
    }
}
