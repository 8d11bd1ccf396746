package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

import java.util.List;

/**
 * The list of the user's bound cards to pay with, and a last row to add a new card. Choosing a
 * card tells the listener 65295 with its index; choosing "add" tells 65296.
 */
public class ChangePayTypeView extends LinearLayout {

    public static final String ADD_NEW_CARD = "添加新的银行卡";
    public static final String STYLE_DEFAULT = "";

    private LimitSetListener callback;
    private int selected = -1;
    private TextView qihooBiRow;

    public ChangePayTypeView(Activity activity, Intent payIntent, String addLabel) {
        super(activity);
        setOrientation(VERTICAL);
    }

    /** 1: rows with a separator line; 0: plain rows. */
    public void setStyle(int style) {
        setShowDividers(style == 1 ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    public void setCallback(LimitSetListener callback) {
        this.callback = callback;
    }

    /** Shows the cards, then a row with the add label when it is not empty. */
    public void setBoundCardList(List cards, String addLabel) {
        removeAllViews();
        qihooBiRow = null;
        for (int i = 0; cards != null && i < cards.size(); i++) {
            BankCardInfo card = (BankCardInfo) cards.get(i);
            final int index = i;
            addRow(card.getBankName() + card.getCardTypeName() + "(尾号" + card.getCardTail() + ")", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnSelected(index);
                }
            });
        }
        if (addLabel != null && addLabel.length() > 0) {
            addRow(addLabel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnSelected(-1);
                    if (callback != null) {
                        callback.onEvent(65296, v);
                    }
                }
            });
        }
    }

    /** A row for paying with the 360bi balance, usable when the balance covers the amount (fen). */
    public void setQihooBalance(long balance, long amount) {
        if (qihooBiRow == null) {
            qihooBiRow = new TextView(getContext());
            int pad = DimenUtil.dip2px(getContext(), 12);
            qihooBiRow.setPadding(pad, pad, pad, pad);
            addView(qihooBiRow);
        }
        qihooBiRow.setText("360币余额" + balance / 100.0 + "元" + (balance < amount ? "（余额不足）" : ""));
        qihooBiRow.setEnabled(balance >= amount);
    }

    public void setQihooBiChecked(boolean checked) {
        if (qihooBiRow != null) {
            qihooBiRow.setSelected(checked);
        }
    }

    /** Chooses the card at the index (-1: none) as a tap on its row does: marks it and tells the listener 65295. */
    public void setOnSelected(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
        if (callback != null) {
            callback.onEvent(65295, this, index);
        }
    }

    private void addRow(String text, OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        int pad = DimenUtil.dip2px(getContext(), 12);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(listener);
        addView(row);
    }
}
