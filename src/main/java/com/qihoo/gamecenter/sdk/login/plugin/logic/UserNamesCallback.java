package com.qihoo.gamecenter.sdk.login.plugin.logic;

/** Gets the saved account names once they are loaded. */
public interface UserNamesCallback {

    void onUserNamesLoaded(String[] userNames);
}
