package com.qihoo.gamecenter.sdk.pay.config;

/**
 * The user's pay settings as the pay server last gave them: the pay-password switches (1 on,
 * 0 off, 2 not known yet), whether the mobile pay password can be used (pay mode 1), the
 * password-free limit in fen and whether it is on.
 */
public final class PayConfig {

    private static int payPwdSwitch = 2;
    private static int qcoinPwdSwitch = 2;
    private static int payMode = 1;
    private static long defaultPwdLimit;
    private static boolean limitEnabled;
    private static int limitAmount;

    private PayConfig() {
    }

    public static synchronized int getPayPwdSwitch() {
        return payPwdSwitch;
    }

    public static synchronized void setPayPwdSwitch(int value) {
        payPwdSwitch = value;
    }

    public static synchronized void setQcoinPwdSwitch(int value) {
        qcoinPwdSwitch = value;
    }

    public static synchronized int getPayMode() {
        return payMode;
    }

    /** True when the mobile pay password is the one in use (pay mode 1). */
    public static synchronized boolean isPwdAvailable() {
        return payMode == 1;
    }

    public static synchronized long getDefaultPwdLimit() {
        return defaultPwdLimit;
    }

    public static synchronized void setLimitEnabled(boolean enabled) {
        limitEnabled = enabled;
    }

    public static synchronized void setLimitAmount(int amount) {
        limitAmount = amount;
    }
}
