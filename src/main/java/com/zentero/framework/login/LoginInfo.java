package com.zentero.framework.login;

/**
 * The user-centre session: the user id and its Q and T cookies.
 */
public class LoginInfo {

    public String qid;
    public String qCookie;
    public String tCookie;
}
