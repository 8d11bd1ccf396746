package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

import java.util.UUID;

/**
 * The SDK session, from Matrix.setActivity to Matrix.destroy. The stats events sent while it runs
 * carry its id, so that the events of one run of the game can be told apart.
 */
public final class SdkSession {

    private static String id = null;

    private SdkSession() {
    }

    public static synchronized void start(Activity activity) {
        id = UUID.randomUUID().toString();
    }

    public static synchronized void end() {
        id = null;
    }

    /** The id of the running session; null when none runs. */
    public static synchronized String getId() {
        return id;
    }
}
