package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A two-state button of the pay-password screens (the password-free switch, a limit choice): a
 * tap checks it, and unchecks it again only when its check can be cancelled. Its background
 * shows the checked state as selected.
 */
public class PayPwdCustomRadioButton extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(PayPwdCustomRadioButton button, boolean isChecked);
    }

    private boolean checked;
    private boolean cancelCheckedAble;
    private OnCheckedChangeListener listener;

    public PayPwdCustomRadioButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checked) {
                    setChecked(true);
                } else if (cancelCheckedAble) {
                    setChecked(false);
                }
            }
        });
    }

    /** Whether a tap on the checked button unchecks it. */
    public void setCancleCheckedAble(boolean able) {
        cancelCheckedAble = able;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setSelected(checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
