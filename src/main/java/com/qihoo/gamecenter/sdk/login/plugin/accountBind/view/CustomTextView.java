/*
 * Applies a density-scaled rounded background and padding, so 4 and 10 dp become 8 and 20 pixels
 * at density 2.0.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** The message box of the account-bind views: text on a light grey, rounded background. */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#f5f5f5"));
        background.setCornerRadius(4 * density);
        setBackgroundDrawable(background);
        // The cast truncates, so density 1.5 gives 15 pixels and 1.33 gives 13.
        int pad = (int) (10 * density);
        setPadding(pad, pad, pad, pad);
    }
}
