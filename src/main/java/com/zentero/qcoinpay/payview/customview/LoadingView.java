/*
 * A full-size vertical layer that centres a platform spinner above a single line of white text,
 * which setText can change at any time.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The waiting layer over a page: a spinner and a line of text.
 */
public class LoadingView extends LinearLayout {

    private final TextView mText;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // ARGB colour with alpha 0x66 (about 40 percent), so the page shows through a dark tint.
        setBackgroundColor(0x66000000);
        addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setTextColor(0xFFFFFFFF);
        addView(mText);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
