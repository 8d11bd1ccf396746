package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.help.FeedbackTask;

/**
 * Function code 2074 (游戏礼包列表): the game's gift list, the page the personal center opens for
 * gifts, shown in the page screen.
 */
public class GiftTask implements LayerLauncher.LayerTask {

    public static final String GIFT_LIST_URL =
            "http://next.portal.example/6/tui/minegamegift?diyorder=1&from=dtchajian&pname=";

    @Override
    public void run(ActivityHost host, Intent intent) {
        intent.putExtra("page_url", GIFT_LIST_URL + ((Activity) host).getPackageName());
        new FeedbackTask().run(host, intent);
    }
}
