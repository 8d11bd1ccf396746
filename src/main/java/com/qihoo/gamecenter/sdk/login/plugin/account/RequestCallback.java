package com.qihoo.gamecenter.sdk.login.plugin.account;

/** Gets the account server's raw answer. */
public interface RequestCallback {

    void onResult(String rawJson);
}
