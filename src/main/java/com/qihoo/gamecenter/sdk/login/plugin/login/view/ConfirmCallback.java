package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/** The answer to a confirm prompt of the login controller. */
public interface ConfirmCallback {

    void onConfirm();

    void onCancel();

    void onDismiss();
}
