package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.help.FeedbackTask;

/**
 * Function code 2071 (绑定新浪微博): the Weibo binding page the caller names in weibo_bind_url,
 * shown in the page screen; without one, the page given in page_url.
 */
public class SinaWeiboTask implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        if (!TextUtils.isEmpty(intent.getStringExtra("weibo_bind_url"))) {
            intent.putExtra("page_url", intent.getStringExtra("weibo_bind_url"));
        }
        new FeedbackTask().run(host, intent);
    }
}
