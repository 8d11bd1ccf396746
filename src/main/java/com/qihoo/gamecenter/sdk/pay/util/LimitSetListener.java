package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * The pay views' one event listener: an action code (65285 cancel, 65291 pay, 65293 paid, ...),
 * the view it came from and the action's data.
 */
public interface LimitSetListener {

    void onEvent(int code, View view, Object... data);
}
