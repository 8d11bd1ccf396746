/*
 * start posts the pay intent's order to /order/new on an AsyncCallbackRunner and reports the
 * outcome to the listener given to setCallback. The recharge flag comes from the intent's
 * isRecharge extra and is false when that extra is absent.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

/**
 * Asks the pay server for an order number for the pay intent's order. The listener hears 65313
 * with the number (data[0]) or 65314 with the reason.
 */
public class OrderRequestTask {

    private final Activity activity;
    private final Intent payIntent;
    private LimitSetListener callback;

    public OrderRequestTask(Activity activity, Intent payIntent) {
        this.activity = activity;
        this.payIntent = payIntent;
    }

    /**
     * The callback is read only when the answer arrives, so it must be set by then; if it is still
     * null at that point, the result is dropped.
     */
    public void setCallback(LimitSetListener callback) {
        this.callback = callback;
    }

    public void start() {
        new AsyncCallbackRunner<OrderResult>(new AsyncCallbackRunner.DataCallback<OrderResult>() {
            @Override
            public void onResult(int code, String msg, OrderResult order) {
                if (callback == null) {
                    return;
                }
                // All four checks must hold for 65313. For example, errno 0 with no order_id in
                // data still gives 65314 with the server's errmsg, and with no OrderResult at all
                // the runner's msg is sent instead.
                if (code == 0 && order != null && order.isSuccess() && order.getOrderId() != null) {
                    callback.onEvent(65313, null, order.getOrderId());
                } else {
                    callback.onEvent(65314, null, order == null ? msg : order.getMessage());
                }
            }
        }) {
            @Override
            protected OrderResult doRequest(String... params) throws Exception {
                return new OrderResult(PayRequest.post("/order/new",
                        AppUtil.buildPayParams(activity, payIntent, payIntent.getBooleanExtra("isRecharge", false))));
            }
        }.execute();
    }
}
