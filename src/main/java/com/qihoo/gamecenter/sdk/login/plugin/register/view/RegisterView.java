package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.view.View;

/** The content of one register tab, told when its tab is shown or left. */
public interface RegisterView {

    View getContentView();

    void onShow();

    void onHide();
}
