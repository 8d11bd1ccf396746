/*
 * Builds the loan home address with the channel and user as query parameters and launches it
 * through ViewUtil.launch as a page-screen intent with code 2049. One eagerly created instance
 * serves all calls, and it holds no state.
 */
package com.qihoo.gamecenter.sdk.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

/**
 * Opens the loan service's home page (the "wukong" page) in the SDK's web page screen (2049), for
 * the game's channel and the user.
 */
public final class LoanManager {

    private static final String LOAN_HOME = "http://api.service.example/10/loan/home";

    private static final LoanManager INSTANCE = new LoanManager();

    private LoanManager() {
    }

    public static LoanManager getInstance() {
        return INSTANCE;
    }

    public void openLoan(Context context, String channel, String userId) {
        // A null channel or user becomes an empty parameter rather than the text "null": channel
        // null and user "42" give channel= and qid=42. appendQueryParameter percent-encodes both
        // values.
        String url = Uri.parse(LOAN_HOME).buildUpon()
                .appendQueryParameter("channel", channel == null ? "" : channel)
                .appendQueryParameter("qid", userId == null ? "" : userId)
                .build().toString();
        Intent intent = new Intent();
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        // True only when the context's configuration is landscape.
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("page_url", url);
        intent.putExtra("page_from", "wukong");
        ViewUtil.launch(context, intent, null);
    }
}
