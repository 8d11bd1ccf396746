package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

/**
 * States kept per owner (an account, named by its text form), such as the real-name check
 * passed (2), across restarts.
 */
public final class StateStore {

    private static final String FILE = "sdk_state_store";

    private StateStore() {
    }

    public static void save(Context context, int state, Object owner) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putInt(String.valueOf(owner), state).apply();
    }
}
