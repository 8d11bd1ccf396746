package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * Base of the pay forms (card entry, bound-card detail): the screen mode (65281/65282), the
 * resource loader, the log tag and the scaled text size.
 */
public abstract class APayWidget extends RelativeLayout {

    protected String logTag = getClass().getSimpleName();
    protected PayResourceManager resourceLoader;
    protected int screenMode;

    public APayWidget(Context context) {
        super(context);
        resourceLoader = PayResourceManager.getInstance(context);
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    /** Builds the widget's views for the screen mode; a widget with its own views overrides it. */
    public void buildLayout(int screenMode) {
        setScreenMode(screenMode);
    }

    protected float getScaledTextSize(float size) {
        return DimenUtil.scaleTextSize(getContext(), size);
    }

    /**
     * Writes the view's position relative to the ancestor into out (x, y): the sum of the offsets
     * of every view on the way up.
     */
    public static void getRelativePosition(View view, ViewGroup ancestor, int[] out) {
        int x = 0;
        int y = 0;
        View current = view;
        while (current != null && current != ancestor) {
            x += current.getLeft() - current.getScrollX();
            y += current.getTop() - current.getScrollY();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        out[0] = x;
        out[1] = y;
    }
}
