/*
 * Builds a row of two parts: a name that fills the leftover width and a square remove button as
 * tall as the row. The row keeps the name last set by setUserName, and a tap on the button hands
 * that name to the listener, so one row can be reused for different accounts.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

/** One saved account in the account drop-down: its name and a remove button. */
public class DropDownItemView extends LinearLayout {

    public interface RemoveListener {
        void onRemove(String userName);
    }

    private final TextView nameText;
    /**
     * Null until setUserName runs; the remove tap reads it at click time, not at construction.
     */
    private String userName;

    public DropDownItemView(Context context, final RemoveListener removeListener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = ViewUtil.dpToPx(context, 10);
        setPadding(pad, 0, 0, 0);
        nameText = new TextView(context);
        nameText.setSingleLine();
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        // Width 0 with weight 1 lets the name take whatever width the button leaves.
        addView(nameText, new LayoutParams(0, getItemHeight(context), 1));
        nameText.setGravity(Gravity.CENTER_VERTICAL);
        TextView remove = new TextView(context);
        remove.setText("×");
        remove.setGravity(Gravity.CENTER);
        remove.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the button then does nothing.
                if (removeListener != null) {
                    removeListener.onRemove(userName);
                }
            }
        });
        addView(remove, new LayoutParams(getItemHeight(context), getItemHeight(context)));
    }

    public void setUserName(String userName, boolean highlighted) {
        this.userName = userName;
        nameText.setText(userName);
        // Green marks the highlighted row, dark grey the others.
        nameText.setTextColor(highlighted ? Color.parseColor("#2ba245") : Color.parseColor("#333333"));
    }

    /** The height of one row, in pixels. */
    public static int getItemHeight(Context context) {
        return ViewUtil.dpToPx(context, 44);
    }
}
