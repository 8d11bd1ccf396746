/*
 * Builds its whole layout once in the constructor, converting every size from dp to pixels through
 * dp(). After that, setViewTips only swaps the tip text and show/hide only toggle visibility, so
 * the overlay can be shown again and again without being rebuilt.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading overlay laid over a page: a spinner with a tip under it, centred. While shown it
 * takes the touches, so the page under it cannot be used.
 */
public class ProgressView extends FrameLayout {

    private TextView tipView;

    public ProgressView(Context context) {
        super(context);
        // Being clickable makes the frame consume taps even outside the dark box, which is what
        // keeps them from reaching the page beneath.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(12);
        // Padding is twice as wide at the sides as at the top and bottom: 24dp left and right,
        // 12dp top and bottom.
        box.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: alpha 0xcc is 204 of 255, so the box is black at about 80% opacity.
        background.setColor(0xcc000000);
        background.setCornerRadius(dp(6));
        box.setBackgroundDrawable(background);

        ProgressBar spinner = new ProgressBar(context);
        box.addView(spinner, new LinearLayout.LayoutParams(dp(36), dp(36)));

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipLp.topMargin = dp(8);
        box.addView(tipView, tipLp);

        // The box wraps its content and is centred, so the frame itself can stretch over the whole
        // page while the box stays small.
        addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setViewTips(String tips) {
        tipView.setText(tips);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and stops taking
        // touches.
        setVisibility(GONE);
    }

    /**
     * The cast truncates toward zero: at density 1.5, 12dp gives 18px and 13.5dp gives 20px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
