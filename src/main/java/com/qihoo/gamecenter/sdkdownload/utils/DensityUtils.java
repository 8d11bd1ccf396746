package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels at the screen's density.
 */
public class DensityUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
