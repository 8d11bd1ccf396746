package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.net.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server's find-password request: which phone is bound to the account. The answer is
 * {errno, errmsg, data{secmobile{number}}}.
 */
public final class RequestSender {

    private RequestSender() {
    }

    public static String buildRequest(Activity activity, String account, String from, String launchQuery) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.findPwd");
        params.put("account", account);
        params.put("from", from);
        params.put("launch", launchQuery);
        String appId = DimenUtil.getAppKey(activity);
        params.put("appid", appId == null ? "" : appId);
        String key = DimenUtil.getRequestKey(activity);
        return UrlBuilder.build(params, key == null ? "" : key);
    }
}
