/*
 * A full-size overlay that shows one picture on a dark, partly see-through backdrop.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A post's picture over the thread; a tap closes it. */
public class ViewAttachmentLayout extends FrameLayout {

    private final ImageView imageView;

    public ViewAttachmentLayout(Context context) {
        super(context);
        setBackgroundColor(0xcc000000);
        imageView = new ImageView(context);
        // FIT_CENTER scales the whole picture to fit inside the view and keeps its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Replaces the picture shown; null clears it.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
