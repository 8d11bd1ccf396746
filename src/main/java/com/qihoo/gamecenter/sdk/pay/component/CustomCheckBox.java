package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The pay forms' check box; setChecked can leave the listener untold.
 */
public class CustomCheckBox extends CheckBox {

    private OnCheckedChangeListener listener;

    public CustomCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Checks or unchecks; notify false keeps the listener untold. */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
        } else {
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(listener);
        }
    }
}
