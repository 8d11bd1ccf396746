/*
 * A light grey bar with one back control, a "<" text, pinned to its left edge. The control does
 * nothing on click until setBackListener connects it.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.listener.ViewClickListener;

/**
 * A page's title bar: the back button on the left.
 */
public class TitleBarView extends RelativeLayout {

    private final TextView mBack;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF7F7F7);
        mBack = new TextView(context);
        mBack.setText("<");
        mBack.setTextSize(20);
        mBack.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px of padding on each
        // side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mBack.setPadding(pad, 0, pad, 0);
        addView(mBack, lp);
    }

    public void setBackListener(final ViewClickListener listener) {
        // Each call replaces the previous listener. A null listener is accepted here but throws
        // when the user clicks.
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v);
            }
        });
    }
}
