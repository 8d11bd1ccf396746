package com.qihoo.gamecenter.sdk.login.plugin.logic;

/** Told when a saved account has been removed. */
public interface LoginEventDispatcher {

    void onUserRemoved(boolean isRemoteSuccess, String userName);
}
