package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * Runs a social function code (share, Weibo, WeChat result) headless: DispatcherPay.execute serves
 * those codes.
 */
public class SocialDispatcher {

    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        new DispatcherPay().execute(context, functionCode, intent, callback);
    }
}
