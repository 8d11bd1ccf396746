package com.qihoo.gamecenter.sdk.login.plugin.logic;

/**
 * The login itself: the account store, the saved names, auto login and the login request.
 */
public class LoginLogic {

    private static boolean trustAllCert;

    /** Whether the login requests trust every certificate (the start-up sets it). */
    public static void setEnabled(boolean trustAll) {
        trustAllCert = trustAll;
    }

    public static boolean isTrustAllCert() {
        return trustAllCert;
    }
}
