package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;

/**
 * The account parts that the login screens need beside AccountHelper (which keeps the signed-in
 * account): the last account's qid, the QT that a security app hands over, and whether the
 * startup bulletin is still pending.
 */
public final class AccountUtil {

    private static String parsedQt;
    private static boolean bulletinPending;

    private AccountUtil() {
    }

    /** The qid of the last account that signed in on this device, "" when none did. */
    public static String getLastQid(Context context) {
        if (TextUtils.isEmpty(AccountHelper.getQid())) {
            AccountHelper.init(context);
        }
        String qid = AccountHelper.getQid();
        return qid == null ? "" : qid;
    }

    /**
     * Reads a QT ("Q=...;T=...", entries split by the separator) into the cookie header form
     * "Q=...; T=..." that getParsedQt gives; entries other than Q and T are dropped.
     */
    public static void parseQt(String qt, String separator) {
        StringBuilder header = new StringBuilder();
        if (qt != null) {
            for (String part : TextUtils.split(qt, separator)) {
                String entry = part.trim();
                if (entry.startsWith("Q=") || entry.startsWith("T=")) {
                    if (header.length() > 0) {
                        header.append("; ");
                    }
                    header.append(entry);
                }
            }
        }
        parsedQt = header.length() > 0 ? header.toString() : null;
    }

    public static String getParsedQt() {
        return parsedQt;
    }

    /** Whether the startup bulletin still waits to be shown (set again on each start). */
    public static void setBulletinState(boolean pending) {
        bulletinPending = pending;
    }

    /** The signed-in account as the server gives it now (a new name, a new token). */
    public static void updateLoginInfo(LoginInfo info) {
        AccountHelper.setUserName(info.userName);
        AccountHelper.saveToken(info.accessToken);
    }
}
