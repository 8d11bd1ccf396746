package com.zentero.qcoinpay.config;

/**
 * The signed-in user and the session the Q-coin pages work for, set by QcoinUtil and by the pages
 * as the user goes on.
 */
public final class PayConfig {

    public static String qid;
    public static String qCookie;
    public static String tCookie;
    public static String userId;
    public static String appId;
    public static String sessionToken;
    /** "Y" when the user has a mobile pay password, "N" when not, null when unknown. */
    public static String hasMp;
    /** Where the page images come from (QcoinUtil.setResFullPath, PayAct's basefolder_load). */
    public static String resDir;

    private PayConfig() {
    }
}
