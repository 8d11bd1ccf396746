package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

/**
 * Opens a web page in the SDK's page screen (function code 2049, BBSView), and builds the address
 * of one forum of the BBS.
 */
public class WebLauncher {

    /**
     * Shows the page at url in the SDK's container. Extras already in the intent (say the screen
     * orientation) go along; from names the place that opened it (BBSView's page_from).
     */
    public static void open(Context context, Intent intent, String url, String from) {
        Intent start = intent == null ? new Intent() : intent;
        start.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BBS);
        start.putExtra("page_url", url);
        start.putExtra("page_from", from);
        start.putExtra("is_in_sdk_call", true);
        start.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    /** The forum address with the forum's id as its fid parameter. */
    public static String buildForumUrl(Context context, String forumUrl, String forumId) {
        if (TextUtils.isEmpty(forumUrl) || TextUtils.isEmpty(forumId)) {
            return forumUrl;
        }
        return Uri.parse(forumUrl).buildUpon().appendQueryParameter("fid", forumId).build()
                .toString();
    }
}
