package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * What a web screen shows instead of its page: the tip, and a tap to try again unless the
 * address itself is bad. Hidden until show().
 */
public class WebviewErrPageView extends FrameLayout {

    private final TextView tipView;
    private final View.OnClickListener retryListener;

    public WebviewErrPageView(Activity activity, View.OnClickListener retryListener) {
        super(activity);
        this.retryListener = retryListener;
        tipView = new TextView(activity);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(0xff666666);
        addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    public void setViewTips(String tips) {
        tipView.setText(tips);
    }

    /** urlValid false: the address itself is wrong, so there is nothing to retry. */
    public void show(boolean urlValid) {
        tipView.setOnClickListener(urlValid ? retryListener : null);
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
