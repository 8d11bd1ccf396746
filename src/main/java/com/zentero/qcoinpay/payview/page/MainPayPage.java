package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.TitleBarPage;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.json.models.CreateOrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.PayTypeView;

/**
 * The pay screen for an order (its token and key): the order and its pay types; a sub page (set
 * or reset the pay password) shows over it.
 */
public class MainPayPage extends TitleBarPage {

    private final PayViewCallback callback;
    public PayTypeView payTypeView;
    private View subPage;
    private OrderModel order;

    public MainPayPage(Activity activity, CreateOrderInfo orderInfo, PayViewCallback callback) {
        super(activity);
        this.callback = callback;
        init();
    }

    @Override
    public void buildLayout(RelativeLayout contentLayout, Configuration config) {
        payTypeView = new PayTypeView(activity, callback);
        contentLayout.addView(payTypeView, new RelativeLayout.LayoutParams(-1, -2));
    }

    public void setOrder(OrderModel order) {
        this.order = order;
        payTypeView.setOrder(order);
    }

    public void showSubPage(View page) {
        subPage = page;
        showView(page);
    }

    public boolean hasSubPage() {
        return subPage != null;
    }

    public void closeSubPage() {
        subPage = null;
        showContent();
    }

    /** Closes the sub page and readies the order for paying. */
    public void backToMain() {
        closeSubPage();
        payTypeView.qcoinPayView.refresh(200);
    }

    /** Without an order (none loaded for this token) there is nothing to give up: Back leaves. */
    public boolean canFinish() {
        return order == null;
    }

    @Override
    public void onConfigChanged(Configuration config) {
        payTypeView.requestLayout();
    }

    @Override
    protected void onConfirm() {
        callback.showExitPop();
    }
}
