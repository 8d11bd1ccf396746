/*
 * A horizontal title bar on a dark background: a fixed 45dip "<" mark on the left and the title
 * filling the rest. A tap on the mark is passed to whatever OnBackPressedListener was set last.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/** A screen's title bar: a back mark and the title. */
public class CustomTitleBar extends LinearLayout {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private final TextView titleView;
    /**
     * Null until setOnBackPressedListener is called; a tap on the mark does nothing while it is
     * null.
     */
    private OnBackPressedListener backListener;

    public CustomTitleBar(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff363839);
        TextView back = new TextView(activity);
        back.setText("<");
        back.setTextColor(Color.WHITE);
        back.setGravity(Gravity.CENTER);
        back.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackPressed();
                }
            }
        });
        addView(back, new LayoutParams(DimenUtil.dip2px(activity, 45), LayoutParams.MATCH_PARENT));
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 17));
        // Width 0 with weight 1 lets the title take all the width the back mark leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces any earlier listener; passing null makes the back mark do nothing.
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backListener = listener;
    }
}
