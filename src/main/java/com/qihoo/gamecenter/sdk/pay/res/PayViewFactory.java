package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/**
 * Small views the pay screens share: a text in the pay style, a divider line, and the input
 * filter of the fields that take upper-case letters (ID numbers).
 */
public final class PayViewFactory {

    private PayViewFactory() {
    }

    public static TextView createTextView(Context context, ViewGroup.LayoutParams params) {
        TextView view = new TextView(context);
        view.setLayoutParams(params);
        view.setTextColor(0xFF333333);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 13.3f));
        return view;
    }

    /** A horizontal line of the given height in dp. */
    public static View createDivider(Context context, int heightDp) {
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimenUtil.dip2px(context, heightDp)));
        return divider;
    }

    /** At most maxLength characters, letters in upper case. */
    public static void applyInputFilter(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxLength)});
    }
}
