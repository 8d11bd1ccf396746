/*
 * Wraps the Weibo share API for one context and listener at a time. getInstance keeps one shared
 * instance and replaces it when either of them changes. Building an instance goes through the
 * BaseSharer constructor, which creates and registers the API. Both share methods lead into send,
 * and handleIntent feeds the Weibo app's reply into onResponse, which maps it to the listener's
 * codes. release drops the API and the shared instance.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Weibo share: the text and page, or a picture, through the Weibo app. The app's answer comes
 * back to the share screen as a new intent (handleIntent).
 */
public class WeiboSharer extends BaseSharer implements IWeiboHandler.Response {

    /**
     * The shared instance; peekInstance reads it without creating one, so it may be null there.
     */
    private static WeiboSharer instance = null;
    private IWeiboShareAPI api;

    public static WeiboSharer getInstance(Context context, String appKey, ShareListener listener) {
        // Compared by reference, so a new listener or context, even an equal one, builds a fresh
        // sharer and API.
        if (instance == null || instance.listener != listener || instance.context != context) {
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

    public void handleIntent(Intent intent) {
        // After release, api is null and a late reply intent is ignored.
        if (api != null) {
            api.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void shareWebpage(String url, String title, String description, String imgUrl,
            boolean toSession) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = title;
        // Without a URL, only the title goes out, as text.
        if (url != null) {
            message.mediaObject = new WebpageObject();
            message.mediaObject.actionUrl = url;
            message.mediaObject.title = title;
            message.mediaObject.description = description;
        }
        send(message);
    }

    @Override
    public void shareImage(String path, boolean toSession) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.imageObject = new ImageObject();
        message.imageObject.imagePath = path;
        send(message);
    }

    private void send(WeiboMultiMessage message) {
        // When the Weibo app is missing, the listener gets code 3 at once and no request is sent.
        if (!api.isWeiboAppInstalled()) {
            listener.onResult(3, "-1", StringResources.getString(
                    StringResources.StringKey.share_weibo_not_installed));
            return;
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // A context that is not an Activity is passed as null.
        api.sendRequest(context instanceof Activity ? (Activity) context : null, request);
    }

    @Override
    public void onResponse(BaseResponse response) {
        if (listener == null) {
            return;
        }
        // Weibo's OK maps to 1 and cancel to 2; anything else maps to 3 with "-1" and Weibo's
        // message.
        if (response.errCode == WBConstants.ErrorCode.ERR_OK) {
            listener.onResult(1, "", "");
        } else if (response.errCode == WBConstants.ErrorCode.ERR_CANCEL) {
            listener.onResult(2, "", "");
        } else {
            listener.onResult(3, "-1", response.errMsg);
        }
    }

    @Override
    public void createApi() {
        api = WeiboShareSDK.createWeiboAPI(context, appId);
        // Runs from the BaseSharer constructor, so api is ready before getInstance returns.
        api.registerApp();
    }

    @Override
    public void release() {
        api = null;
        instance = null;
    }
}
