package com.qihoo.gamecenter.sdk.login.plugin.login.account;

/**
 * An account saved on this device: its name, its password as sent (the MD5, or "none" when it
 * signed in without one) and the token that logs it in again (null when none is kept).
 */
public class StoredAccount {

    private final String name;
    private final String password;
    private final String token;

    public StoredAccount(String name, String password, String token) {
        this.name = name;
        this.password = password;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
