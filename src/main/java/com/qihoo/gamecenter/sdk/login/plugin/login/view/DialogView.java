package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/** A login view that the controller shows and hides as it switches views. */
public interface DialogView {

    void showDialog();

    void hideDialog();
}
