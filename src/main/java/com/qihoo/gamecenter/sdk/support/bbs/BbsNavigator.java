package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.ActivityInvokeHelper;

/** The page screen's cards button: opens the page it shows in the phone's browser. */
public class BbsNavigator {

    public static void open(String url, Context context) {
        if (ActivityInvokeHelper.canHandleUrl(context, url)) {
            ActivityInvokeHelper.openUrlInBrowser(context, url);
        }
    }
}
