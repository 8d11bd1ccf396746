package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A text with an icon beside it (0 left, 1 right) drawn at a given size.
 */
public class PayImgTextView extends TextView {

    private int iconPosition;

    public PayImgTextView(Context context) {
        super(context);
    }

    public void setIconPosition(int position) {
        iconPosition = position;
    }

    /** 1: the bold style of a selected row; 0: plain. */
    public void setStyle(int style) {
        getPaint().setFakeBoldText(style == 1);
    }

    public void setImageDrawable(Drawable drawable, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        if (iconPosition == 1) {
            setCompoundDrawables(null, null, drawable, null);
        } else {
            setCompoundDrawables(drawable, null, null, null);
        }
    }
}
