/*
 * Shows a labelled row holding one chosen limit out of a list of (icon id, value) pairs, and a tap
 * on the row opens a popup of all of them. setInfoList fills the list and selects the first entry.
 * setSelection and the popup's item clicks both go through setCurrentInfo, which stores the pair
 * and redraws the value text through refresh. getSelectedValue reads the same current pair, so the
 * returned value matches what the row shows.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The security-limit row of the bound-card screen: the chosen limit (yuan) and, when enabled, a
 * popup list of the limits the user may choose. Each entry is (icon id, value text).
 */
public class PayPopupCreditInfo extends LinearLayout {

    private final TextView valueView;
    /**
     * Entries are raw Pairs, and only second is read here, turned into text by concatenation or
     * String.valueOf.
     */
    private final List<Pair> infoList = new ArrayList<Pair>();
    /**
     * Stays null until setInfoList gets a non-empty list or setCurrentInfo is called. While it is
     * null the row shows nothing and getSelectedValue returns null.
     */
    private Pair current;
    /**
     * The hint from setInfoList goes before each value in the popup only; refresh does not use it
     * for the row's own text.
     */
    private String unit = "";

    public PayPopupCreditInfo(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DimenUtil.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(-1);
        TextView label = new TextView(context);
        label.setText("安全额度");
        label.setTextColor(-13421773);
        label.setTextSize(1, DimenUtil.scaleTextSize(context, 14.7F));
        // Label and value each get weight 0.5 of a zero width, so each takes half the row; -2 is
        // WRAP_CONTENT for the height.
        addView(label, new LayoutParams(0, -2, 0.5F));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.RIGHT);
        valueView.setTextColor(-6710887);
        valueView.setTextSize(1, DimenUtil.scaleTextSize(context, 14.7F));
        addView(valueView, new LayoutParams(0, -2, 0.5F));
        // A tap anywhere on the row opens the popup, and setEnabled below ties clickability to the
        // enabled state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    /** Shows the current value again. */
    public void refresh() {
        valueView.setText(current == null ? "" : current.second + "元");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, so a disabled row does not open the limit popup.
        setClickable(enabled);
    }

    /** The limits to choose from, shown with the hint (may be empty) before each value. */
    public void setInfoList(List<Pair> list, String hint) {
        infoList.clear();
        infoList.addAll(list);
        // A null hint becomes the empty string so that concatenation in showList does not print
        // "null" before each value.
        unit = hint == null ? "" : hint;
        // With an empty list the previous selection stays as it was.
        if (!infoList.isEmpty()) {
            setCurrentInfo(infoList.get(0));
        }
    }

    public void setSelection(int index) {
        // Out-of-range indexes, -1 included, are ignored and the current pair stays.
        if (index >= 0 && index < infoList.size()) {
            setCurrentInfo(infoList.get(index));
        }
    }

    public void setCurrentInfo(Pair info) {
        current = info;
        refresh();
    }

    /** The chosen value text, or null when none is shown. */
    public String getSelectedValue() {
        // String.valueOf turns a null second into the text "null" rather than returning null.
        return current == null ? null : String.valueOf(current.second);
    }

    private void showList() {
        // With no entries no popup is created at all.
        if (infoList.isEmpty()) {
            return;
        }
        List<String> texts = new ArrayList<String>();
        for (Pair info : infoList) {
            // Example: hint "最高" and value 500 give the popup line "最高500元", while the row itself
            // shows "500元".
            texts.add(unit + info.second + "元");
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, texts));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popup positions match infoList indexes because texts was built in the same
                // order.
                setSelection(position);
                popup.dismiss();
            }
        });
        popup.show();
    }
}
