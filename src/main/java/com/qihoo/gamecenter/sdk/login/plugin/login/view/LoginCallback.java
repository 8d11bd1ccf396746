package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;

import java.util.Map;

/**
 * The login controller as the login views see it: it owns the views on one host and switches
 * between them by id (0 success, 2 account login, 4 auto-login progress, 7 prompt, 9 find
 * password, 11 find password step 2, 12 one key, 15 random account).
 */
public interface LoginCallback {

    void dispatchEvent(int viewId, Map data);

    LoginLogic getLoginLogic();

    /** The id of the view shown now. */
    int getCurrentDialog();

    /** The screen hands over to another activity: progress and prompts go away. */
    void onLeave();

    void showConfirm(String message, String cancelText, String okText, ConfirmCallback callback);

    void dismissConfirm();
}
