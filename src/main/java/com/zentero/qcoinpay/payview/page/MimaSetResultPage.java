/*
 * Builds a scrollable, centred page with the success message and a confirm button, both texts
 * taken from ErrorMessages. The button and the title bar's confirm both call listener.handleExit,
 * so the two ways out end the flow the same way.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.TitleBarPage;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.listener.MimaSetResultListener;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

/**
 * The mobile password is set: the message and a button that ends the flow.
 */
public class MimaSetResultPage extends TitleBarPage {

    private final MimaSetResultListener listener;
    private CustomScrollView scrollView;

    public MimaSetResultPage(Activity activity, MimaSetResultListener listener) {
        super(activity);
        this.listener = listener;
        init();
    }

    @Override
    public void buildLayout(RelativeLayout contentLayout, Configuration config) {
        // The scroll view fills the content area (-1, -1 is MATCH_PARENT) so the body can still be
        // scrolled when it is taller than the screen.
        scrollView = new CustomScrollView(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(activity);
        message.setText(ErrorMessages.getMessage(ErrorMessageKey.set_mobile_pwd_succ_toast));
        body.addView(message);
        Button done = new Button(activity);
        done.setText(ErrorMessages.getMessage(ErrorMessageKey.confirm));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleExit();
            }
        });
        body.addView(done);
        scrollView.addView(body);
        contentLayout.addView(scrollView, new RelativeLayout.LayoutParams(-1, -1));
    }

    public void scrollToTop() {
        // Scrolling is left to CustomScrollView.scroll with the fixed arguments 1, 0, 0, the same
        // call PwdInputPage makes.
        scrollView.scroll(1, 0, 0);
    }

    @Override
    public void onConfigChanged(Configuration config) {
    }

    @Override
    protected void onConfirm() {
        // Same exit as the done button, so leaving by the title bar also ends the flow.
        listener.handleExit();
    }
}
