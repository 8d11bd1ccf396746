// Stand-in for the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves. Only the
// members the SDK calls. There is no Weibo app here: the API says so, and a request sent anyway
// is refused.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return appKey != null;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                return false;
            }

            /** The Weibo app's answer, as the extras it sends back. */
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse answer = new BaseResponse();
                answer.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                answer.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                response.onResponse(answer);
                return true;
            }
        };
    }
}
