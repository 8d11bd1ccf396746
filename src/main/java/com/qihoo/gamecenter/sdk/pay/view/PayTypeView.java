package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's choice of pay type: one item view per type (its tag is the PayType). In one-page
 * mode the items stand in this row; in tab mode the container uses them as tab headers. Selecting
 * an item tells the listener 65284 with its PayType and index.
 */
public class PayTypeView extends LinearLayout {

    private final List<View> items = new ArrayList<View>();
    private LimitSetListener listener;
    private View selected;

    public PayTypeView(Context context, List<PayType> payTypes) {
        super(context);
        setOrientation(HORIZONTAL);
        for (PayType type : payTypes) {
            if ("ZFB_DAIKOU".equalsIgnoreCase(type.getBankCode())) {
                continue;
            }
            TextView item = new TextView(context);
            item.setText(type.getName());
            item.setGravity(Gravity.CENTER);
            int pad = DimenUtil.dip2px(context, 8);
            item.setPadding(pad, pad, pad, pad);
            item.setTag(type);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectView(v);
                }
            });
            items.add(item);
        }
    }

    public void setListener(LimitSetListener listener) {
        this.listener = listener;
    }

    /** Puts the items in this row (one-page mode). */
    public void showItems() {
        for (View item : items) {
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public int getCount() {
        return items.size();
    }

    public View getItemView(int index) {
        return items.get(index);
    }

    public void selectView(View view) {
        int index = items.indexOf(view);
        if (index < 0) {
            return;
        }
        if (selected instanceof TextView) {
            ((TextView) selected).setTextColor(Color.DKGRAY);
        }
        selected = view;
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(0xFFFB6A00);
        }
        if (listener != null) {
            listener.onEvent(65284, view, view.getTag(), index);
        }
    }
}
