package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.help.FeedbackTask;

/**
 * Function code 2071 (绑定新浪微博): the Weibo binding page the caller names in weibo_bind_url,
 * shown in the page screen.
 */
public class SinaWeiboTask implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        intent.putExtra("page_url", intent.getStringExtra("weibo_bind_url"));
        new FeedbackTask().run(host, intent);
    }
}
