/*
 * The right-hand part of a bottom bar: a text area that takes the free width and an action label
 * beside it. Each show method sets the state, the lines and the action text together through
 * show(), so getState matches what is on screen, and the bar reads it on a tap to choose between
 * login, retry and share. Profile lines stored by setUserInfo appear only once showUserInfo is
 * called.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

/**
 * The action part of the detail bottom bar: the user's two profile lines with a share action, or
 * a login, loading or retry line. getState tells the bar what a tap means.
 */
public class BottomBarUserInfoView extends LinearLayout {

    /**
     * The four state codes getState can return; they start at 1.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_RETRY = 2;
    private static final int STATE_SHARE = 3;
    private static final int STATE_LOGIN = 4;

    private final TextView lines;
    private final TextView action;
    /**
     * Starts as loading, though the lines stay blank until showLoading is called.
     */
    private int state = STATE_LOADING;
    private String score = "";
    private String invite = "";

    public BottomBarUserInfoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DimenUtil.dip2px(context, 6);
        setPadding(pad, 0, pad, 0);
        lines = new TextView(context);
        lines.setTextColor(Color.WHITE);
        lines.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Width 0 with weight 1 lets the lines take all the room the action label leaves.
        addView(lines, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        action = new TextView(context);
        action.setTextColor(Color.WHITE);
        action.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public int getState() {
        return state;
    }

    public void showNotLogin() {
        show(STATE_LOGIN, StringResources.getString(StringResources.StringKey.bulletin_bar_login_tip),
                StringResources.getString(StringResources.StringKey.bulletin_bar_login));
    }

    public void showLoading() {
        // Loading passes an empty action text, so no action shows beside the loading line.
        show(STATE_LOADING, StringResources.getString(StringResources.StringKey.loading_tip), "");
    }

    public void showLoadFailed() {
        show(STATE_RETRY, StringResources.getString(StringResources.StringKey.bulletin_bar_load_failed),
                StringResources.getString(StringResources.StringKey.bulletin_bar_retry));
    }

    public void setUserInfo(String score, String invite) {
        // The values are only stored; the screen changes when showUserInfo is called, so they can
        // be set in advance.
        this.score = score;
        this.invite = invite;
    }

    public void showUserInfo() {
        // Score sits above invite on two lines. Before setUserInfo both are empty, so only a line
        // break shows; a null value prints as "null".
        show(STATE_SHARE, score + "\n" + invite, StringResources.getString(StringResources.StringKey.bulletin_bar_share));
    }

    private void show(int state, String text, String actionText) {
        this.state = state;
        lines.setText(text);
        action.setText(actionText);
    }
}
