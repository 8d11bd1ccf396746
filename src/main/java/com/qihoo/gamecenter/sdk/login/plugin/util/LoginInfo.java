package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;

/** One signed-in account as the login server gives it: qid, user name, access token, Q/T cookie. */
public class LoginInfo {

    public final String qid;
    public final String userName;
    public final String accessToken;
    public final String cookie;

    public LoginInfo(String qid, String userName, String accessToken, String cookie) {
        this.qid = qid;
        this.userName = userName;
        this.accessToken = accessToken;
        this.cookie = cookie;
    }

    /** The account signed in now, as AccountHelper keeps it. */
    public static LoginInfo getCurrent() {
        return new LoginInfo(AccountHelper.getQid(), AccountHelper.getUserName(),
                AccountHelper.getAccessToken(), AccountHelper.getCookie());
    }

    /** The qid: what names the account in the states kept per account (StateStore). */
    @Override
    public String toString() {
        return qid;
    }
}
