package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/**
 * One share platform: made with the platform's app id and the listener its result goes to; the
 * platform's API is created at once (createApi).
 */
public abstract class BaseSharer {

    /** Result of a share: 1 done, 2 cancelled, 3 failed (with the reason). */
    public interface ShareListener {
        void onResult(int errCode, String openId, String errorMsg);
    }

    protected Context context;
    protected String appId;
    protected ShareListener listener;
    protected ShareImageLoader imageLoader = new ShareImageLoader();

    protected BaseSharer(Context context, String appId, ShareListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
        createApi();
    }

    public abstract void shareWebpage(String url, String title, String description,
            String imgUrl, boolean toSession);

    public abstract void shareImage(String path, boolean toSession);

    public abstract void createApi();

    public abstract void release();
}
