/*
 * A thin wrapper over PayResourceManager that looks up drawables by numeric id. It either fetches
 * a single image or builds one from normal, pressed and disabled ids, and it applies them to an
 * ImageView's picture or to a view's background.
 */
package com.qihoo.gamecenter.sdk.suspend.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * The float window's art by id (normal, pressed, disabled), served by PayResourceManager.
 */
public class GridIconLoader {

    private final PayResourceManager resources;

    private GridIconLoader(Context context) {
        resources = PayResourceManager.getInstance(context);
    }

    /**
     * Builds a new loader on every call; this class caches no instance.
     */
    public static GridIconLoader getInstance(Context context) {
        return new GridIconLoader(context);
    }

    public Drawable getDrawable(int id) {
        return resources.getDrawable(id);
    }

    public void setImage(ImageView view, int normalId, int pressedId, int disabledId) {
        view.setImageDrawable(resources.getDrawable(normalId, pressedId, disabledId));
    }

    public void setStateBackground(View view, int normalId, int pressedId, int disabledId) {
        resources.setStateDrawable(view, normalId, pressedId, disabledId);
    }
}
