package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * Per account (qid): the anti-addiction status last queried (0 no data, 1 minor, 2 adult) and
 * whether the real-name registration was done.
 */
public final class RealNameStore {

    private static final String FILE = "realname_store";

    private RealNameStore() {
    }

    public static void saveStatus(Context context, int status, String qid) {
        PrefsUtil.putInt(context, "status_" + qid, status, FILE);
    }

    public static boolean isRegistered(Context context, String qid) {
        return "1".equals(PrefsUtil.getString(context, "registered_" + qid, "0", FILE));
    }

    public static void setRegistered(Context context, boolean registered, String qid) {
        PrefsUtil.putString(context, "registered_" + qid, registered ? "1" : "0", FILE);
    }
}
