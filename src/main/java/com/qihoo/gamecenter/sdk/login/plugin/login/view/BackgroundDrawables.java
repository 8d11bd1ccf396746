/*
 * Builds a new drawable on each call, sized from the screen density so the outline and corners
 * keep one physical size on every screen.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The background of the login views' input rows: white, a grey outline, rounded corners. */
public final class BackgroundDrawables {

    private BackgroundDrawables() {
    }

    public static Drawable create(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The stroke width truncates the density but never drops below 1 pixel: density 0.75 or
        // 1.5 gives 1, and 3.0 gives 3.
        drawable.setStroke(Math.max(1, (int) density), Color.parseColor("#d5d5d5"));
        drawable.setCornerRadius(4 * density);
        return drawable;
    }
}
