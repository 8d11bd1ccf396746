/*
 * Holds the pay views for the order; only the Q-coin view exists here. Callers must call setOrder
 * before selectPayType, because the password check reads the stored order and every new order is
 * passed on to the Q-coin view.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.json.models.OrderModel;

/**
 * The pay types of the order; Q-coin (MOBILE_QCOIN) shows its pay view.
 */
public class PayTypeView extends LinearLayout {

    public String curPayType;
    public final QcoinPayView qcoinPayView;
    private OrderModel order;

    public PayTypeView(Activity activity, PayViewCallback callback) {
        super(activity);
        setOrientation(VERTICAL);
        qcoinPayView = new QcoinPayView(activity, callback);
        qcoinPayView.setVisibility(GONE);
        addView(qcoinPayView);
    }

    public void setOrder(OrderModel order) {
        this.order = order;
        qcoinPayView.updateOrder(order);
    }

    public void selectPayType(String payType) {
        curPayType = payType;
        boolean qcoin = "MOBILE_QCOIN".equals(payType);
        qcoinPayView.setVisibility(qcoin ? VISIBLE : GONE);
        if (qcoin) {
            // Example: with has_pay_pwd "Y" the view gets state 0 and shows the password field;
            // with any other value it gets 4 and shows the set-password button.
            qcoinPayView.setState(hasPayPwd() ? 0 : 4);
        }
    }

    /** Whether the user has a Q-coin pay password. */
    public boolean hasPayPwd() {
        // A missing order, or a has_pay_pwd that is not exactly "Y", counts as no password.
        return order != null && "Y".equals(order.get("has_pay_pwd"));
    }
}
