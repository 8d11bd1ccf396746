/*
 * Builds the float icon's view tree once, in the constructor. A square container, sized by
 * SizeUtil.getMenuSize and pinned top-left, stacks the icon, the drag icon and the red dot. Each
 * child gets a ResourceIds id, so code elsewhere can find it and switch its visibility: the dot
 * starts invisible and the drag icon gone. The icon shows the default art at once, and the server
 * image replaces it only if CacheImageLoader delivers one.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.SizeUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.image.cache.CacheImageLoader;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;

/**
 * The float icon's window content: a container (the part that slides and rotates) holding the
 * icon (the server's image, else the default one), the spinning drag icon, shown while dragged,
 * and the red dot.
 */
public class GameunionFloatingIconLayout extends FrameLayout {

    /** Default float icon art. */
    private static final int DEFAULT_ICON = 0x40001303;

    public GameunionFloatingIconLayout(Context context, FloatInfo floatInfo) {
        super(context);
        int size = SizeUtil.getMenuSize(context);
        // Half the margin size, used both as the icon's inset and as the dot's offset from the
        // container's top-right corner, so the dot sits at the icon's inset edge.
        int padding = SizeUtil.getMarginSize(context) / 2;

        FrameLayout container = new FrameLayout(context);
        container.setId(ResourceIds.ICON_CONTAINER);
        addView(container, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));

        ImageView icon = new ImageView(context);
        icon.setId(ResourceIds.ICON_ALPHA);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageDrawable(PayResourceManager.getInstance(context).getDrawable(DEFAULT_ICON));
        // With no FloatInfo or an empty URL, the default art stays. The loader also returns early
        // on an empty URL.
        if (floatInfo != null && !TextUtils.isEmpty(floatInfo.iconUrl)) {
            CacheImageLoader.getInstance(context).loadImage(floatInfo.iconUrl, icon, true);
        }
        container.addView(icon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Fills the same area as the icon. It starts GONE and is meant to be shown only while the
        // icon is dragged.
        RotateIconView rotate = new RotateIconView(context);
        rotate.setId(ResourceIds.ROTATE_ICON);
        rotate.setVisibility(View.GONE);
        container.addView(rotate, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        int dotSize = DimenUtil.dip2px(context, 10);
        ImageView dot = new ImageView(context);
        dot.setId(ResourceIds.RED_POINT);
        // This is the same drawable id that MenuIconItem.RED_DOT uses, so the icon and the menu
        // items show the same dot art.
        dot.setImageDrawable(PayResourceManager.getInstance(context).getDrawable(0x40001302));
        dot.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize,
                Gravity.TOP | Gravity.RIGHT);
        // Offsets the dot from the top-right by the same padding that insets the icon's image.
        dotParams.topMargin = dotParams.rightMargin = padding;
        container.addView(dot, dotParams);
    }
}
