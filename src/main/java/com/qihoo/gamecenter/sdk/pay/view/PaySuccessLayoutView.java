package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The "paid" overlay of the float; dismissing it removes it and runs the next step.
 */
public class PaySuccessLayoutView extends TextView {

    public PaySuccessLayoutView(Context context) {
        super(context);
        setText("支付成功");
    }

    public void dismiss(Runnable then) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (then != null) {
            then.run();
        }
    }
}
