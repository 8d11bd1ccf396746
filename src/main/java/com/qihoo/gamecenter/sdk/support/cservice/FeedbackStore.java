package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/**
 * What the feedback form remembers between visits, under numeric keys: -257 the last question,
 * -258 the contact type's index, -259 the contact.
 */
public class FeedbackStore {

    private static final String PREFS = "qh_cservice_feedback";

    public static String get(Context context, int key) {
        return PrefsUtil.getString(context, String.valueOf(key), null, PREFS);
    }

    public static void put(Context context, int key, String value) {
        PrefsUtil.putString(context, String.valueOf(key), value, PREFS);
    }
}
