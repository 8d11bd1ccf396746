package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Whether the game has started a login in this session. The startup bulletins wait for it: once
 * login is called they leave the show to the login's end.
 */
public final class LoginStatus {

    private static volatile boolean loginCalled = false;

    private LoginStatus() {
    }

    public static boolean isLoginCalled() {
        return loginCalled;
    }

    public static void setLoginCalled(boolean called) {
        loginCalled = called;
    }
}
