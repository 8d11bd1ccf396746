package com.qihoo.gamecenter.sdk.support.status;

import android.content.Context;

/**
 * Whether the game's SDK session is active; a quit from the plugin ends it.
 */
public final class StatusManager {

    private static StatusManager instance;
    private boolean active = true;

    private StatusManager() {
    }

    public static synchronized StatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatusManager();
        }
        return instance;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }
}
