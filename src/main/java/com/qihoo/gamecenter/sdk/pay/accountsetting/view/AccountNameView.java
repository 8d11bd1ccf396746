/*
 * Shows the signed-in account's name on one grey, vertically centred line with scaled text, after
 * a "current account" label, or stays empty when there is no user name.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/**
 * The row at the top of the payment-management screens: the signed-in account's name.
 */
public class AccountNameView extends TextView {

    public AccountNameView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setTextColor(0xFF333333);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the scaled size is in density-independent
        // pixels.
        setTextSize(1, DimenUtil.scaleTextSize(context, 14.7F));
        String name = AccountHelper.getUserName();
        setText(name == null ? "" : "当前账号：" + name);
    }
}
