package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A scroll view that pages scroll to a place on request (to bring a field above the keyboard).
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    /** Scrolls to (x, y): smoothly when smooth is 0, at once otherwise. */
    public void scroll(int smooth, int x, int y) {
        if (smooth == 0) {
            smoothScrollTo(x, y);
        } else {
            scrollTo(x, y);
        }
    }
}
