package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

import java.util.ArrayList;

/**
 * The cashier (1025, 1035, 1036): the order's header (product, amount in yuan, the coupon row),
 * then the pay types (one page in portrait, one tab each in landscape). Choosing a pay type
 * switches the form below. 360bi pays a part only when the order brings a 360bi amount
 * ("use_qihoobi", "qihoo_amount").
 *
 * Fields here have no initialisers: APayContainer's constructor calls into this class before
 * this class's own initialisers would run.
 */
public class PayContainer extends APayContainer {

    private View.OnClickListener vouchersListener;
    private TextView couponRow;

    public PayContainer(Activity activity, Intent intent, Handler handler, ArrayList coupons, PayTypeView typeView) {
        super(activity, intent, handler, coupons, typeView);
        if (tabView != null) {
            selectTab(0);
        } else if (payTypeView.getCount() > 0) {
            payTypeView.selectView(payTypeView.getItemView(0));
        }
    }

    @Override
    protected View createPayTypeView(int margin) {
        payTypeView.setListener(new LimitSetListener() {
            @Override
            public void onEvent(int code, View view, Object... data) {
                if (code == 65284 && data.length > 0 && data[0] instanceof PayType) {
                    setQihooPayType((PayType) data[0]);
                    // the Alipay row weighs the amount (yuan) against the password-free limit
                    onPayAmountChanged(getPayAmount() / 100.0);
                }
            }
        });
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(margin, margin, margin, margin);
        TextView product = new TextView(activity);
        product.setText(payIntent.getStringExtra("product_name"));
        header.addView(product);
        TextView amount = new TextView(activity);
        amount.setText("金额：" + getPayAmount() / 100.0 + "元");
        header.addView(amount);
        couponRow = new TextView(activity);
        couponRow.setText("优惠券");
        couponRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vouchersListener != null) {
                    vouchersListener.onClick(v);
                }
            }
        });
        header.addView(couponRow);
        if (screenMode == 65282) {
            payTypeView.showItems();
            header.addView(payTypeView);
        }
        return header;
    }

    @Override
    public void setCouponInfo(String id, String amount, String limit) {
        super.setCouponInfo(id, amount, limit);
        if (couponRow != null) {
            couponRow.setText(TextUtils.isEmpty(amount) ? "优惠券" : "优惠券：" + Long.parseLong(amount) / 100.0 + "元");
        }
    }

    @Override
    public void setOnClickVouchersListener(View.OnClickListener clickCallback) {
        vouchersListener = clickCallback;
    }

    @Override
    protected boolean isQcoinUsed() {
        return payIntent.getBooleanExtra("use_qihoobi", false) && getQcoinAmount() > 0;
    }

    @Override
    protected long getQcoinAmount() {
        return getQihooAmount();
    }
}
