/*
 * Shows the mobile-pay-password actions as three buttons, each of which forwards its click to
 * MimaManListener. Which buttons are visible depends on whether a password exists. At construction
 * that state comes from PayConfig.hasMp, and setPwdSet can switch it later.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.TitleBarPage;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.listener.MimaManListener;

/**
 * Manages the mobile pay password: with one set, change it or reset a forgotten one; without,
 * set one.
 */
public class MimaManPage extends TitleBarPage {

    private final MimaManListener listener;
    private Button modifyButton;
    private Button forgetButton;
    private Button setButton;

    public MimaManPage(Activity activity, MimaManListener listener) {
        super(activity);
        this.listener = listener;
        init();
        // Runs after init() because it needs the buttons that buildLayout creates. Only the exact
        // string "Y" counts as set; null or any other value shows just the set button.
        setPwdSet("Y".equals(PayConfig.hasMp));
    }

    @Override
    public void buildLayout(RelativeLayout contentLayout, Configuration config) {
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        modifyButton = button(body, "修改手机支付密码");
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.modifyMobilePwd();
            }
        });
        forgetButton = button(body, "忘记手机支付密码");
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.forgetMobilePwd();
            }
        });
        setButton = button(body, "设置手机支付密码");
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.gotoSetMobilePwd();
            }
        });
        contentLayout.addView(body, new RelativeLayout.LayoutParams(-1, -2));
    }

    /**
     * Appends a full-width button to body, so buttons appear top to bottom in creation order:
     * modify, forget, set.
     */
    private Button button(LinearLayout body, String text) {
        Button button = new Button(activity);
        button.setText(text);
        body.addView(button, new LinearLayout.LayoutParams(-1, -2));
        return button;
    }

    /** Shows the actions for a set password (true) or for none (false). */
    public void setPwdSet(boolean set) {
        // The two groups are exclusive: true shows modify and forget and hides set, false does the
        // reverse; GONE also frees the hidden buttons' space.
        modifyButton.setVisibility(set ? View.VISIBLE : View.GONE);
        forgetButton.setVisibility(set ? View.VISIBLE : View.GONE);
        setButton.setVisibility(set ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigChanged(Configuration config) {
    }

    @Override
    protected void onConfirm() {
        // The title bar's confirm leaves the page the same way the other password pages do,
        // through handleExit.
        listener.handleExit();
    }

    public void release() {
        dismissDialog();
    }
}
