package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scroll view that holds a pay screen's content; it shows no scroll bar.
 */
public class PayScrollView extends ScrollView {

    public PayScrollView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
    }
}
