package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;

/**
 * What the feedback form remembers between visits, under numeric keys: -257 the last question,
 * -258 the contact type's index, -259 the contact.
 */
public class FeedbackStore {

    private static final String PREFS = "qh_cservice_feedback";

    public static String get(Context context, int key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(String.valueOf(key), null);
    }

    public static void put(Context context, int key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(key), value).apply();
    }
}
