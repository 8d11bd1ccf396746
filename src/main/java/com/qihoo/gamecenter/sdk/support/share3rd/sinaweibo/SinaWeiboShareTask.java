/*
 * Runs a Weibo share as an ExecuteTask and reports it to the dispatcher callback as JSON. The
 * Weibo key is read with the context given at construction, not the one passed to run. A listener
 * that releases the current sharer maps the sharer's result codes. If weibo_content_pic is set,
 * that picture is shared; otherwise the weibo_content text goes out as a web page with no url.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function code 519 (新浪微博分享), run without a screen: shares weibo_content (or the picture
 * weibo_content_pic) through the Weibo app with the game's Weibo key. The callback gets
 * {"errno":1|-2|-1,"errmsg":...}.
 */
public class SinaWeiboShareTask implements LayerLauncher.ExecuteTask {

    private final Context context;

    public SinaWeiboShareTask(Context context) {
        this.context = context;
    }

    @Override
    public void run(Context ctx, Intent intent, final IDispatcherCallback callback) {
        String appKey = DimenUtil.getWeiboAppKey(context);
        if (TextUtils.isEmpty(appKey)) {
            // Without a key nothing is shared; the caller gets errno -1 at once.
            finish(callback, -1, StringResources.getString(StringResources.StringKey.share_appid_missing));
            return;
        }
        final WeiboSharer sharer = WeiboSharer.getInstance(context, appKey,
                new BaseSharer.ShareListener() {
                    @Override
                    public void onResult(int errCode, String openId, String errorMsg) {
                        // Releases whichever WeiboSharer is current before reporting, so the
                        // sharer does not outlive this share.
                        WeiboSharer current = WeiboSharer.peekInstance();
                        if (current != null) {
                            current.release();
                        }
                        // Maps 1 to 1 "ok", 2 to -2 "cancel", and any other code to -1 with the
                        // sharer's message.
                        if (errCode == 1) {
                            finish(callback, 1, "ok");
                        } else if (errCode == 2) {
                            finish(callback, -2, "cancel");
                        } else {
                            finish(callback, -1, errorMsg);
                        }
                    }
                });
        String pic = intent.getStringExtra("weibo_content_pic");
        if (!TextUtils.isEmpty(pic)) {
            sharer.shareImage(pic, false);
        } else {
            sharer.shareWebpage(null, intent.getStringExtra("weibo_content"), "", null, false);
        }
    }

    /**
     * With a null callback the result is dropped; otherwise a success gives
     * {"errno":1,"errmsg":"ok"}.
     */
    private static void finish(IDispatcherCallback callback, int errno, String msg) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("errno", errno);
            result.put("errmsg", msg);
        } catch (JSONException e) {
            // plain values
        }
        callback.onFinished(result.toString());
    }
}
