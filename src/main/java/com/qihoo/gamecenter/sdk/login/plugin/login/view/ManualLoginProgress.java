package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.view.ProgressView;

/** The progress that covers the login views while a request the user started runs. */
public class ManualLoginProgress extends ProgressView {

    public ManualLoginProgress(Context context) {
        super(context);
        setBackgroundColor(Color.argb(80, 40, 40, 40));
        hide();
    }

    public void show(String tips) {
        setViewTips(tips);
        show();
        bringToFront();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
