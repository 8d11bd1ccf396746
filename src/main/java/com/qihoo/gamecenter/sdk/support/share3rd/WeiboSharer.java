package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.sina.weibo.sdk.WeiboShareApi;

/** Weibo share: the text and page, or a picture, through the Weibo app. */
public class WeiboSharer extends BaseSharer implements WeiboShareApi.Response {

    private static WeiboSharer instance = null;
    private WeiboShareApi api;

    public static WeiboSharer getInstance(Context context, String appKey, ShareListener listener) {
        if (instance == null) {
            instance = new WeiboSharer(context, appKey, listener);
        }
        return instance;
    }

    public static WeiboSharer peekInstance() {
        return instance;
    }

    private WeiboSharer(Context context, String appKey, ShareListener listener) {
        super(context, appKey, listener);
    }

    /** The Weibo app's answer comes back to the share screen as a new intent. */
    public void handleIntent(Intent intent) {
        if (api != null) {
            api.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void shareWebpage(String url, String title, String description, String imgUrl,
            boolean toSession) {
        send(title + " " + description, url, null);
    }

    @Override
    public void shareImage(String path, boolean toSession) {
        send(null, null, path);
    }

    private void send(String text, String url, String path) {
        if (!api.isWeiboAppInstalled()) {
            listener.onResult(3, "-1", StringResources.getString(StringResources.StringKey.share_weibo_not_installed));
            return;
        }
        api.sendRequest(context instanceof Activity ? (Activity) context : null, text, url, path,
                this);
    }

    @Override
    public void onResponse(int errCode, String errMsg) {
        if (listener == null) {
            return;
        }
        if (errCode == WeiboShareApi.ERR_OK) {
            listener.onResult(1, "", "");
        } else if (errCode == WeiboShareApi.ERR_CANCEL) {
            listener.onResult(2, "", "");
        } else {
            listener.onResult(3, "-1", errMsg);
        }
    }

    @Override
    public void createApi() {
        api = WeiboShareApi.createWeiboAPI(context, appId);
        api.registerApp();
    }

    @Override
    public void release() {
        api = null;
        instance = null;
    }
}
