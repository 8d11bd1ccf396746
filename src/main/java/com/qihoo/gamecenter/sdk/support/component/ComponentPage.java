package com.qihoo.gamecenter.sdk.support.component;

import android.view.View;

/** A page of a tab bar: told when its tab is shown or left. */
public interface ComponentPage {

    void onShow();

    void onHide();

    View getContentView();
}
