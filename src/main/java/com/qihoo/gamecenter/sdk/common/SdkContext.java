package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/**
 * The game activity that Matrix.setActivity was given; null before it and after Matrix.destroy.
 */
public final class SdkContext {

    public static Activity activity = null;

    private SdkContext() {
    }
}
