/*
 * Whether WeChat is installed is checked first, so nothing reaches the pay server without it. The
 * order params are then posted in the runner's doRequest, and onResult turns the answer into
 * listener calls: a runner error or null result gives LOCERROR, a refused order gives
 * ORDER_FAILURE, and an accepted one gives onOrderCreated followed by a WeChat pay request built
 * from the order's prepay object. Only a failed hand-off to WeChat is reported here.
 */
package com.qihoo.gamecenter.sdk.pay.channel;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task.OrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pays an order in the WeChat app: without WeChat installed it stops with "未安装微信"; else the
 * pay server places the order and gives the prepay request that WeChat is sent. WeChat's answer
 * comes back to the cashier as activity result 4128.
 */
public class WeixinPayer {

    public void pay(final Activity activity, final HashMap<String, String> params,
            final PayDelegate.PayListener listener) {
        // This API is built with the app id from ShareUtils for the install check. Before sending,
        // it is registered again with the appid that came back in the prepay object.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareUtils.getWeixinAppId(activity));
        if (!api.isWXAppInstalled()) {
            // No order has been placed yet, so the order id passed is empty.
            listener.onPayStatus(PayDelegate.PayStatus.FAILURE, "", "未安装微信");
            return;
        }
        new AsyncCallbackRunner<OrderResult>(new AsyncCallbackRunner.DataCallback<OrderResult>() {
            @Override
            public void onResult(int code, String msg, OrderResult order) {
                if (code != 0 || order == null) {
                    listener.onPayStatus(PayDelegate.PayStatus.LOCERROR, "", msg);
                    return;
                }
                if (!order.isSuccess()) {
                    listener.onPayStatus(PayDelegate.PayStatus.ORDER_FAILURE, "", order.getMessage());
                    return;
                }
                // The listener learns the order id before the request is sent, so it holds the id
                // even when sendReq fails just after.
                listener.onOrderCreated(order.getOrderId(), true, order.getMessage());
                PayReq req = new PayReq();
                JSONObject prepay = order.getPrepay();
                // optString returns "" for a missing key, so an absent field reaches WeChat as an
                // empty string instead of failing here.
                req.appId = prepay.optString("appid");
                req.partnerId = prepay.optString("partnerid");
                req.prepayId = prepay.optString("prepayid");
                req.packageValue = prepay.optString("package");
                req.nonceStr = prepay.optString("noncestr");
                req.timeStamp = prepay.optString("timestamp");
                req.sign = prepay.optString("sign");
                // The app is registered with the same appid the request carries.
                api.registerApp(req.appId);
                // False means the request was not handed to WeChat. FAILURE then carries the order
                // id, since the server order already exists. On true nothing is reported here.
                if (!api.sendReq(req)) {
                    listener.onPayStatus(PayDelegate.PayStatus.FAILURE, order.getOrderId(), "微信支付请求失败");
                }
            }
        }) {
            @Override
            protected OrderResult doRequest(String... unused) throws Exception {
                // This is the only work in doRequest; building and sending the WeChat request
                // happens in onResult.
                return new OrderResult(PayRequest.post("/order/weixin", params));
            }
        }.execute();
    }
}
