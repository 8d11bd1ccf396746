package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.widget.ImageView;

/**
 * The personal center's top bar image (the skin), drawn over the panel's top edge.
 */
public class FloatingImageView extends ImageView {

    public FloatingImageView(Context context) {
        super(context);
    }
}
