/*
 * Wraps a WeChat IWXAPI for login. init creates it with the game's WeChat app id and registers
 * that id. login then sends a SendAuth request with snsapi_userinfo scope, tagged with the package
 * name. Only a failed send is reported back through the callback here. init must run first,
 * because login uses api without a null check.
 */
package com.qihoo.gamecenter.sdk.support.weixin;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.support.share3rd.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Login with WeChat: asks the WeChat app for an authorisation code with the game's WeChat app id.
 */
public class WxLoginHelper {

    public interface LoginCallback {
        void onLoginResult(WxLoginResult result);
    }

    private IWXAPI api;

    public void init(Context context) {
        String appId = ShareUtils.getWeixinAppId(context);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public boolean isWxInstalled() {
        // False before init as well as when WeChat is not installed.
        return api != null && api.isWXAppInstalled();
    }

    public void login(Activity activity, LoginCallback callback) {
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        // The package name is sent as state, so it comes back with WeChat's answer.
        request.state = activity.getPackageName();
        // Only a refused send reaches the callback here; resultCode stays 0 and message holds the
        // failure text.
        if (!api.sendReq(request)) {
            WxLoginResult result = new WxLoginResult();
            result.message = "微信授权失败";
            callback.onLoginResult(result);
        }
    }
}
