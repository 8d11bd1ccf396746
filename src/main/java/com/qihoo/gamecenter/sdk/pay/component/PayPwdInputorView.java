/*
 * Builds the frame of a pay float as a vertical layout with a title bar, a content frame and a
 * bottom bar holding the pay button. The constructor only creates the three parts; setupViews must
 * run to attach them, and addContent swaps the frame's single child. The other setters show or
 * hide parts, enable the button or rewrite its text. handleResult turns an intent's amount and
 * coupon into the amount to pay.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

/**
 * The frame of a pay float: a title bar with a close mark (it tells the pay action 65285,
 * cancel), the float's content, and a bottom bar with the pay button and its tip.
 */
public class PayPwdInputorView extends LinearLayout {

    private final LinearLayout titleBar;
    private final FrameLayout contentFrame;
    private final LinearLayout bottomBar;
    private final Button payButton;
    /**
     * May stay null, and then the close mark does nothing.
     */
    private LimitSetListener payAction;

    public PayPwdInputorView(Activity activity, int requestCode) {
        super(activity);
        setOrientation(VERTICAL);
        int pad = DimenUtil.dip2px(activity, 10);
        titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setText("360手机支付");
        title.setPadding(pad, pad, pad, pad);
        // The title gets weight 1 of a zero width, so it fills the bar and pushes the close mark
        // to the right end.
        titleBar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payAction != null) {
                    // Reports 65285 with this view and false; what that does is up to the
                    // listener.
                    payAction.onEvent(65285, PayPwdInputorView.this, false);
                }
            }
        });
        titleBar.addView(close);
        contentFrame = new FrameLayout(activity);
        bottomBar = new LinearLayout(activity);
        bottomBar.setPadding(pad, pad, pad, pad);
        payButton = new Button(activity);
        payButton.setText("立即支付");
        // The pay button fills the bar's width.
        bottomBar.addView(payButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPayAction(LimitSetListener payAction) {
        this.payAction = payAction;
    }

    public void setPayBtnListener(OnClickListener listener) {
        payButton.setOnClickListener(listener);
    }

    public void addContent(View content) {
        // Only one content view is kept, and a new one replaces the old.
        contentFrame.removeAllViews();
        contentFrame.addView(content);
    }

    /** Puts the title bar, the content and the bottom bar in place. */
    public void setupViews() {
        // Clearing first lets setupViews run again. Without it, a second call would add parts that
        // already have this view as parent, which Android rejects with an exception.
        removeAllViews();
        addView(titleBar);
        addView(contentFrame);
        addView(bottomBar);
    }

    public void setTitleEnable(boolean enable) {
        titleBar.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Whether the password step (the pay button) can be used. */
    public void setPwdEnable(boolean enable) {
        // Unlike setInputEnabled, this leaves the content frame's enabled state alone.
        payButton.setEnabled(enable);
    }

    public void setInputEnabled(boolean enable) {
        payButton.setEnabled(enable);
        // A ViewGroup's setEnabled does not reach its children in Android, so the content view
        // keeps its own enabled state.
        contentFrame.setEnabled(enable);
    }

    public void setBtnTip(String tip) {
        // Replaces the button's whole text, including any amount set by handleResult.
        payButton.setText(tip);
    }

    /** The order changed (a coupon was chosen): the button shows the amount to pay. */
    public void handleResult(Activity activity, Intent data) {
        // Both extras are fen strings, and a missing or non-numeric one counts as 0. Example:
        // amount "1000" and coupon_amount "300" give 700, shown as "确认支付7.0元".
        long amount = parse(data.getStringExtra("amount")) - parse(data.getStringExtra("coupon_amount"));
        // Math.max keeps a coupon larger than the amount from showing a negative sum.
        payButton.setText("确认支付" + Math.max(0, amount) / 100.0 + "元");
    }

    public void refreshView() {
        // requestLayout measures again after parts were shown or hidden, and invalidate redraws.
        requestLayout();
        invalidate();
    }

    public View getBottomBar() {
        return bottomBar;
    }

    private static long parse(String value) {
        try {
            // A null value returns 0 before parseLong runs, and a malformed one is caught below
            // and also gives 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
