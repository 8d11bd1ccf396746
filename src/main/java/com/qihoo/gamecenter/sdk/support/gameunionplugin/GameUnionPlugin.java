package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gameunionforsdk.TransferEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * The game-union hand-over: a page address that carries a "transfer" parameter (the JSON list of
 * app screens TransferEngine reads) opens the first screen of an installed app that fits, else
 * the page itself in the SDK's page screen. init gives the engine the signed-in user's values
 * (@qid, @q, @t) and the game's package (@gp) for the screens' parameters.
 */
public class GameUnionPlugin {

    public static final String PARAM_TRANSFER = "transfer";

    public static void init(Activity activity) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("@qid", AccountHelper.getQid());
        values.put("@q", cookieValue("Q"));
        values.put("@t", cookieValue("T"));
        values.put("@gp", activity.getPackageName());
        TransferEngine.intStance(values);
    }

    /** True when the url carries a transfer list and the hand-over has been started. */
    public static boolean handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String transfers = uri.isHierarchical() ? uri.getQueryParameter(PARAM_TRANSFER) : null;
        if (TextUtils.isEmpty(transfers)) {
            return false;
        }
        TransferEngine.dotransferForSdk(context, url, transfers);
        return true;
    }

    private static String cookieValue(String name) {
        String[] cookies = AccountHelper.getCookies();
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies) {
            if (cookie != null && cookie.startsWith(name + "=")) {
                int end = cookie.indexOf(';');
                return cookie.substring(name.length() + 1, end < 0 ? cookie.length() : end);
            }
        }
        return null;
    }
}
