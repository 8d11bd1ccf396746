package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListener.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.image.cache.CacheImageLoader;

/**
 * One entry of a menu strip, shown in its slot view: icon, title and red dot (an item whose
 * state is not 0 has news). The menu lays it out at its open place and, when the menu closes,
 * steps it back under the float icon, where it counts as finished.
 */
public class MenuIconItem {

    /** Default item icon and red dot art. */
    static final int DEFAULT_ICON = 0x40001301;
    static final int RED_DOT = 0x40001302;

    private View view = null;
    private MenuItem item = null;
    private ImageView dot = null;

    private final Rect bounds = new Rect();
    /** The slot's left now, and where it rests when the menu is closed. */
    private int x = 0;
    private int closedX = 0;

    public void bind(Context context, View slot, final MenuItem item, final MenuListener listener) {
        this.view = slot;
        this.item = item;
        ViewGroup group = (ViewGroup) slot;
        group.removeAllViews();

        int iconSize = DimenUtil.dip2px(context, 32);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(PayResourceManager.getInstance(context).getDrawable(DEFAULT_ICON));
        if (!TextUtils.isEmpty(item.iconUrl)) {
            CacheImageLoader.getInstance(context).loadImage(item.iconUrl, icon, true);
        }
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        iconParams.topMargin = DimenUtil.dip2px(context, 3);
        group.addView(icon, iconParams);

        TextView title = new TextView(context);
        title.setText(item.title);
        title.setTextColor(0xffffffff);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 11));
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        group.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        int dotSize = DimenUtil.dip2px(context, 8);
        dot = new ImageView(context);
        dot.setImageDrawable(PayResourceManager.getInstance(context).getDrawable(RED_DOT));
        group.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        resume();

        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemUpdated(item);
                }
            }
        });
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    /** Left-docked menu: the item opens at rect and closes to closedLeft under the icon. */
    public void layoutOpen(Rect rect, int closedLeft) {
        layoutOpenHidden(rect, closedLeft);
        view.setVisibility(View.VISIBLE);
    }

    public void layoutOpenHidden(Rect rect, int closedLeft) {
        place(rect, closedLeft);
    }

    /** Right-docked menu: the item opens at rect and closes offset further right, under the icon. */
    public void layoutClosed(Rect rect, int offset) {
        layoutClosedHidden(rect, offset);
        view.setVisibility(View.VISIBLE);
    }

    public void layoutClosedHidden(Rect rect, int offset) {
        place(rect, rect.left + offset);
    }

    private void place(Rect rect, int closedLeft) {
        bounds.set(rect);
        closedX = closedLeft;
        moveTo(rect.left);
    }

    private void moveTo(int left) {
        x = left;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(),
                bounds.height(), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = bounds.top;
        view.setLayoutParams(params);
    }

    /** A hidden item has nothing to animate. */
    public boolean isAnimationFinished() {
        return view.getVisibility() != View.VISIBLE || x == closedX;
    }

    /** One step leftwards, back under a left-docked icon. */
    public void stepExpand() {
        moveTo(Math.max(closedX, x - step()));
    }

    /** One step rightwards, back under a right-docked icon. */
    public void stepCollapse() {
        moveTo(Math.min(closedX, x + step()));
    }

    private int step() {
        return Math.max(1, bounds.width() / 2);
    }

    /** Back at the open place. */
    public void resetAnimation() {
        moveTo(bounds.left);
    }

    /** Nothing of the item runs while the menu is hidden; its red dot stays with its news. */
    public void pause() {
    }

    public void resume() {
        if (dot != null) {
            dot.setVisibility(item.state != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
