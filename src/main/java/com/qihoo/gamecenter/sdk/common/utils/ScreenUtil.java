package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** Turns the SDK's screen to landscape or portrait, either way round as the sensor finds. */
    public static void setLandscape(boolean landscape, Activity activity) {
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
