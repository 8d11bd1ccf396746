/*
 * Each setDataArray call rebuilds all buttons. selectedAmount holds the raw fen string: it starts
 * as the default, even one not in the array, and a tap replaces it. getSelectedAmount reads it
 * back. A tap marks only the tapped button, then passes the amount string to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A grid of amounts (fen) shown in yuan with a unit; tapping one selects it and tells the
 * listener.
 */
public class PayAmountSelectorGrid extends GridLayout {

    public interface OnAmountSelectedListener {
        void onAmountSelected(String amount);
    }

    /**
     * Labels are built in setDataArray, so the unit must be set before that call to appear. Empty
     * means bare numbers.
     */
    private String unit = "";
    private String selectedAmount;
    private OnAmountSelectedListener listener;

    public PayAmountSelectorGrid(Context context) {
        super(context);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setOnAmountSelectedListener(OnAmountSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the amounts in the given number of columns, the default one selected. */
    public void setDataArray(String[] amounts, String defaultAmount, int columns) {
        removeAllViews();
        setColumnCount(columns);
        // This is set before the null check, so with a null array getSelectedAmount still returns
        // the default.
        selectedAmount = defaultAmount;
        if (amounts == null) {
            return;
        }
        for (final String amount : amounts) {
            Button button = new Button(getContext());
            // Fen become yuan by integer division: "600" with unit "元" shows "6元", and "650" shows
            // "6元" too. Each amount must parse as a long, or NumberFormatException stops the build
            // partway through the array.
            button.setText(Long.parseLong(amount) / 100 + unit);
            // Every button whose amount equals the default starts selected, so duplicates of it
            // all show as chosen.
            button.setSelected(amount.equals(defaultAmount));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAmount = amount;
                    for (int i = 0; i < getChildCount(); i++) {
                        // Buttons are compared by identity, so only the tapped one stays selected,
                        // even among equal amounts.
                        getChildAt(i).setSelected(getChildAt(i) == v);
                    }
                    if (listener != null) {
                        listener.onAmountSelected(amount);
                    }
                }
            });
            addView(button);
        }
    }

    public String getSelectedAmount() {
        return selectedAmount;
    }
}
