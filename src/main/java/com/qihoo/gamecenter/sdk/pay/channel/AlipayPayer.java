package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.OrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays an order in the Alipay app: the pay server places the order and signs it, the Alipay SDK
 * pays it. Alipay's resultStatus 9000 is paid (the cashier confirms it with the server), 8000 and
 * 6004 are still going, anything else (6001 the user backed out) is not paid.
 */
public class AlipayPayer {

    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");
    private static final Pattern MEMO = Pattern.compile("memo=\\{([^}]*)\\}");

    public void pay(final Activity activity, final HashMap<String, String> params,
            final PayDelegate.PayListener listener) {
        new AsyncCallbackRunner<String[]>(new AsyncCallbackRunner.DataCallback<String[]>() {
            @Override
            public void onResult(int code, String msg, String[] result) {
                if (code != 0 || result == null) {
                    listener.onPayStatus(PayDelegate.PayStatus.LOCERROR, "", msg);
                } else if (result[1] == null) {
                    listener.onPayStatus(PayDelegate.PayStatus.ORDER_FAILURE, "", result[2]);
                } else if ("9000".equals(result[1])) {
                    listener.onPayResult(PayDelegate.PayStatus.SUCCESS, result[0], result[2], null);
                } else if ("8000".equals(result[1]) || "6004".equals(result[1])) {
                    listener.onPayStatus(PayDelegate.PayStatus.ONGOING, result[0], result[2]);
                } else {
                    listener.onPayStatus(PayDelegate.PayStatus.FAILURE, result[0], result[2]);
                }
            }
        }) {
            /** Gives {order id, Alipay's resultStatus (null when no order), message}. */
            @Override
            protected String[] doRequest(String... unused) throws Exception {
                OrderResult order = new OrderResult(PayRequest.post("/order/alipay", params));
                if (!order.isSuccess()) {
                    return new String[]{null, null, order.getMessage()};
                }
                String answer = new PayTask(activity).pay(order.getOrderInfo(), true);
                return new String[]{order.getOrderId(), find(STATUS, answer), find(MEMO, answer)};
            }
        }.execute();
    }

    private static String find(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text == null ? "" : text);
        return m.find() && !TextUtils.isEmpty(m.group(1)) ? m.group(1) : "";
    }
}
