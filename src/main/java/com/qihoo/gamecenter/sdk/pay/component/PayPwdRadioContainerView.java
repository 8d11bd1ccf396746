/*
 * Unchecks the other button children whenever one PayPwdCustomRadioButton child becomes checked.
 * Each such child gets the shared childListener through onViewAdded. When a button turns checked,
 * that listener unchecks every other button and then passes the change on to the outer listener.
 * Lookups such as getCheckedButton and setCheckedByTag scan the children in order.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of PayPwdCustomRadioButtons of which at most one is checked: checking one unchecks the
 * others, and the listener hears each change.
 */
public class PayPwdRadioContainerView extends LinearLayout {

    /**
     * The outer listener is told after the siblings were unchecked. Each sibling's
     * setChecked(false) comes back through childListener, so the outer listener hears those false
     * changes before the new true one.
     */
    private PayPwdCustomRadioButton.OnCheckedChangeListener listener;

    private final PayPwdCustomRadioButton.OnCheckedChangeListener childListener =
            new PayPwdCustomRadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(PayPwdCustomRadioButton button, boolean isChecked) {
                    if (isChecked) {
                        // Unchecking a sibling calls this listener again with false, which skips
                        // this loop, so the nesting goes only one level deep.
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            // Skipping the button itself keeps its new check, and children that
                            // are not buttons are left alone.
                            if (child != button && child instanceof PayPwdCustomRadioButton) {
                                ((PayPwdCustomRadioButton) child).setChecked(false);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onCheckedChanged(button, isChecked);
                    }
                }
            };

    public PayPwdRadioContainerView(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A button gets the listener only when it is added to this view, and any listener set on
        // it before is replaced. A button checked before it was added is not seen.
        if (child instanceof PayPwdCustomRadioButton) {
            ((PayPwdCustomRadioButton) child).setOnCheckedChangeListener(childListener);
        }
    }

    public void setOnchangedListener(PayPwdCustomRadioButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each button unchecked here reports false to the outer listener through childListener.
     */
    public void clearChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PayPwdCustomRadioButton) {
                ((PayPwdCustomRadioButton) getChildAt(i)).setChecked(false);
            }
        }
    }

    public boolean hasChecked() {
        return getCheckedButton() != null;
    }

    /** Checks the button whose tag is the text, if there is one. */
    public void setCheckedByTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // tag must not be null. If several children carry the same tag, each is checked in
            // turn and unchecks the earlier ones, so the last one stays checked.
            if (child instanceof PayPwdCustomRadioButton && tag.equals(child.getTag())) {
                ((PayPwdCustomRadioButton) child).setChecked(true);
            }
        }
    }

    public PayPwdCustomRadioButton getCheckedButton() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Returns the first checked button in child order, or null when none is checked.
            if (child instanceof PayPwdCustomRadioButton && ((PayPwdCustomRadioButton) child).isChecked()) {
                return (PayPwdCustomRadioButton) child;
            }
        }
        return null;
    }
}
