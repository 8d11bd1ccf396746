package com.qihoo.gamecenter.sdk.core.init;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SdkScheduler;

/**
 * Starts the SDK core for a run of the game: its background worker, which Matrix.destroy shuts
 * down again.
 */
public final class CoreInitializer {

    private CoreInitializer() {
    }

    public static void init(Context context) {
        SdkScheduler.getInstance();
    }
}
