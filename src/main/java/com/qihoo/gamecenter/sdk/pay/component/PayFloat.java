/*
 * Base for payment popups that put subclass content above a PayPwdInputorView and show it inside a
 * PayDialog. showPwdInput must run first: it builds the input view, wraps the subclass content in
 * padded layouts, attaches the subclass pay listener and then calls onContentReady. show then
 * places that input view in a new dialog of the given size. Closing goes through dismiss(int),
 * which records a flag that the cancel and dismiss listeners hand to the LimitSetListener together
 * with the input view; setAutoDismiss(false) silences one dismiss report.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public abstract class PayFloat {

    protected Activity activity;
    protected Intent intent;
    protected LimitSetListener payAction;
    protected int requestCode;
    protected PayResourceManager resources;
    private View contentView;
    /**
     * When false the next dismiss is not reported; the dismiss listener sets it back to true every
     * time.
     */
    private boolean autoDismiss = true;
    /**
     * A cancel reports only the flag and input view; the dismiss that follows reports again,
     * adding resultFlag.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dia) {
            if (payAction != null) {
                payAction.onEvent(dismissFlag,
                        inputView);
            }
        }
    };
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
            if (autoDismiss && payAction != null) {
                payAction.onEvent(dismissFlag,
                        inputView, resultFlag);
            }
            autoDismiss = true;
        }
    };
    private PayDialog dialog;
    private PayPwdInputorView inputView;
    /**
     * Last value given to dismiss(int), or 65285 from the no-argument dismiss(); passed on to
     * payAction unchanged.
     */
    private int dismissFlag;
    /**
     * Private and set only in the constructor, so the dismiss report always carries false.
     */
    private boolean resultFlag;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * KeyListener
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            PayLog.log("APayFloat", "mKeyListener");

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }

            return false;
        }

    };

    /**
     * A new float starts neither cancelable nor closable by an outside touch.
     */
    public PayFloat(Activity context, Intent data) {
        resources = PayResourceManager.getInstance(context);
        this.intent = data;
        activity = context;
        dismissFlag = 65285;
        resultFlag = false;
        cancelable = false;
        canceledOnTouchOutside = false;
    }

    /**
     * Builds the views that show() needs; throws IllegalArgumentException when createContentView
     * returns null, after inputView has already been replaced.
     */
    public void showPwdInput(int requestCode) {
        this.requestCode = requestCode;
        inputView = new PayPwdInputorView(activity, requestCode);
        FrameLayout layout = new FrameLayout(activity);
        View content = createContentView(requestCode);
        contentView = content;
        int margin = DimenUtil.dip2px(activity, 10);
        layout.setPadding(margin, margin, margin, margin);

        if (content == null) {
            throw new IllegalArgumentException(
                    "@APayFloat: Float's content can't be null.");
        }
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER;

        LinearLayout frameLayout = new LinearLayout(activity);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        // Adds 2 px of top padding above the subclass content.
        frameLayout.setPadding(frameLayout.getPaddingLeft(),
                frameLayout.getPaddingTop() + 2, frameLayout.getPaddingRight(),
                frameLayout.getPaddingBottom());
        layout.addView(frameLayout, contentLayoutParams);

        frameLayout.addView(content, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The pay listener is set before setupViews, and onContentReady runs only after the input
        // view holds the content and has set up its views.
        View.OnClickListener payActionListener = createPayListener();
        inputView.setPayBtnListener(payActionListener);
        inputView.addContent(layout);
        inputView.setupViews();
        onContentReady();

        final int size = DimenUtil.dip2px(activity, 32);
        final FrameLayout.LayoutParams lbl = new FrameLayout.LayoutParams(size,
                size
        );
        lbl.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    protected abstract android.view.View.OnClickListener createPayListener();

    protected abstract View createContentView(int requestCode);

    protected abstract void onContentReady();

    /**
     * Hiding the title also hides the whole subclass content view.
     */
    public void setTitleVisible(boolean visible) {
        if (inputView != null) {
            inputView.setTitleEnable(visible);
        }
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPwdEnabled(boolean enabled) {
        if (inputView != null) {
            inputView.setPwdEnable(enabled);
        }
    }

    /**
     * The action is kept even before showPwdInput, but it reaches the input view only if that view
     * already exists.
     */
    public void setPayAction(LimitSetListener action) {
        payAction = action;
        if (inputView != null) {
            inputView.setPayAction(payAction);
        }
    }

    public void handleResult(Activity context, Intent data) {
        if (inputView != null) {
            inputView.handleResult(context, data);
        }
    }

    protected void setInputEnabled(boolean enabled) {
        if (inputView != null) {
            inputView.setInputEnabled(enabled);
        }
    }

    protected void setBtnTip(String tip) {
        if (inputView != null) {
            inputView.setBtnTip(tip);
        }
    }

    /**
     * Closes any previous dialog first, which reports through the listeners with the default flag,
     * then throws if showPwdInput has not run.
     */
    public void show(final int width, final int height) {
        dismiss();
        if (inputView == null)
            throw new IllegalArgumentException(
                    "@APayFloat: initialize must be called before!");
        ViewParent parent = inputView.getParent();
        // The input view may still sit in an earlier dialog, and a view can have only one parent.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(inputView);
        }
        dialog = new PayDialog(activity);
        // requestCode is the one showPwdInput was given.
        dialog.initialize(requestCode);
        dialog.setDefaultSize(false);
        inputView.setBackGroundColor(0);
        dialog.setBackgroundResource(-1073741706);

        dialog.setContentViewSized(inputView, width, height);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnKeyListener(keyListener);
        // The stored settings are applied to each new dialog, since the setters below change only
        // a dialog that already exists.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public void setPayViewVisible(boolean visible) {
        if (inputView != null) {
            if (visible) {
                inputView.setVisibility(View.VISIBLE);
                inputView.refreshView();
            } else {
                inputView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @return dismiss result
     */
    public final boolean dismiss() {
        return dismiss(65285);
    }

    /**
     * The flag is recorded even when nothing is showing; true is returned only when a showing
     * dialog was closed.
     */
    public final boolean dismiss(final int dismissFlag) {
        this.dismissFlag = dismissFlag;
        boolean ret = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            ret = true;
        }
        return ret;
    }

    /**
     * Closes the dialog at once; with false that close is not reported, after which the flag
     * resets to true. The input view is then hidden until setPayViewVisible(true).
     */
    public final void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        setPayViewVisible(false);
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(this.cancelable);
        }
    }

    public final void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        }
    }

    public void hideBottomBar() {
        if (inputView != null) {
            inputView.getBottomBar().setVisibility(View.GONE);
        }
    }
}
