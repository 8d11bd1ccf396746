package com.qihoo.gamecenter.sdk.login.plugin.login;

/**
 * One login as it is sent: the account, the password (MD5, "none" or empty), the method and
 * the captcha. The login type tag (how the user came to log in: "1" random account, "2" typed,
 * "4" phone, "5" remembered) is kept for the stats.
 */
public class LoginState {

    private static String loginType = "2";

    public final String name;
    public final String password;
    public final int methodType;
    public final boolean manual;
    public final boolean memoryPwd;
    public final String captchaToken;
    public final String captchaCode;

    public LoginState(String name, String password, int methodType, boolean manual, boolean memoryPwd,
            String captchaToken, String captchaCode) {
        this.name = name;
        this.password = password;
        this.methodType = methodType;
        this.manual = manual;
        this.memoryPwd = memoryPwd;
        this.captchaToken = captchaToken;
        this.captchaCode = captchaCode;
    }

    public static synchronized void setLoginType(String type) {
        loginType = type;
    }

    public static synchronized String getLoginType() {
        return loginType;
    }

    /** The account was saved without a password. */
    public boolean isPwdNone() {
        return "none".equals(password);
    }
}
