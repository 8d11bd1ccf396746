package com.qihoo.core.boot;

import android.os.SystemClock;

/**
 * The process's boot mark: the time the SDK was started in the application, once per process.
 */
public final class BootInitializer {

    private static long bootTime = 0;

    private BootInitializer() {
    }

    public static synchronized void init() {
        if (bootTime == 0) {
            bootTime = SystemClock.elapsedRealtime();
        }
    }
}
