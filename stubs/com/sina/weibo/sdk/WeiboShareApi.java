// Stand-in for the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves. Only what
// the SDK calls: the app check, the share request and the response hand-back. No Weibo app is
// there: isWeiboAppInstalled answers false and a request answers the "not installed" failure.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareApi {

    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    /** What the Weibo app hands back. */
    public interface Response {
        void onResponse(int errCode, String errMsg);
    }

    private final String appKey;
    private Response pending;

    private WeiboShareApi(String appKey) {
        this.appKey = appKey;
    }

    public static WeiboShareApi createWeiboAPI(Context context, String appKey) {
        return new WeiboShareApi(appKey);
    }

    public boolean registerApp() {
        return appKey != null;
    }

    public boolean isWeiboAppInstalled() {
        return false;
    }

    /** Sends the text, page and picture to the Weibo app; the answer comes to handleWeiboResponse. */
    public boolean sendRequest(Activity activity, String text, String pageUrl, String imagePath,
            Response response) {
        response.onResponse(ERR_FAIL, "未安装微博");
        return false;
    }

    public boolean handleWeiboResponse(Intent intent, Response response) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        response.onResponse(intent.getIntExtra("_weibo_resp_errcode", ERR_FAIL),
                intent.getStringExtra("_weibo_resp_errstr"));
        return true;
    }
}
