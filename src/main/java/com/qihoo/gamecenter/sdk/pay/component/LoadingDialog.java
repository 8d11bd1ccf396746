/*
 * Shows one app-wide loading popup, a spinning image beside a line of text inside a PayDialog. The
 * enum's single instance holds the current dialog, a LoadingView that builds and keeps the spinner
 * layout, and a pending dismiss callback. show first closes any dialog still showing, then builds
 * a new PayDialog, attaches the reused or rebuilt view, and starts the spinner once the dialog is
 * up. dismiss stops the animation and drops the dialog. The cancel and dismiss listeners both read
 * the shared callback field and clear it after one call, so a callback is reported at most once,
 * with true only for a cancel.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * 
 * 该类作用：loading框
 *
 */
public enum LoadingDialog {
    /**
     * The only instance, so every caller shares the one dialog, view and callback held below.
     */
    INSTANCE;

    /**
     * Gets true when the dialog was cancelled and false when it was closed any other way.
     */
    public static interface OnDismissCallback {
        void onDismiss(boolean tappedBackButton);
    }

    private LoadingView lv;
    private PayDialog dialog;
    /**
     * Stored by dismiss() and consumed by whichever listener runs first; null means nobody is
     * told.
     */
    private OnDismissCallback dismissCallback;

    public LoadingDialog show(Context context, CharSequence text) {
        return show(context, text, false);
    }

    public LoadingDialog show(Context context, CharSequence text, boolean cancelable) {
        // Closes any dialog still showing before the field is replaced, passing the current
        // callback back in rather than clearing it.
        dismiss(dismissCallback);
        dialog = new PayDialog(context);
        // PayDialog content setup expects initialize to have run before setContentViewSized.
        dialog.initialize(65281);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // A cancel reports true and clears the field, so the dismiss that follows a cancel
                // finds null and does not report a second time.
                if (dismissCallback != null) {
                    dismissCallback.onDismiss(true);
                    dismissCallback = null;
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss(false);
                    dismissCallback = null;
                }
            }
        });
        // A new LoadingView is made when none exists, when its view was never built, or when it
        // was built with a different context, because views stay bound to the context they were
        // created with.
        if (lv == null || lv.container == null || lv.container.getContext() != context) {
            lv = new LoadingView();
        }
        // The dialog wraps its content and paints a transparent container, so only the loading
        // view's own background shows.
        dialog.setDefaultSize(false);
        dialog.setCancelable(cancelable);
        dialog.setContainerColor(Color.TRANSPARENT);
        // The same LoadingView is reused across dialogs shown from the same context; getView
        // detaches it from its old parent first.
        dialog.setContentViewSized(lv.getView(context),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
        // setText also restarts the spinner, so each show call starts a fresh rotation from 0
        // degrees.
        lv.setText(text);
        return INSTANCE;
    }

    /**
     * False once dismiss has set the dialog to null.
     */
    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        hide(false);
    }

    /**
     * With true the stored callback is kept and reported as false by the dismiss listener; with
     * false dismiss(null) clears it first, so nothing is reported.
     */
    public void hide(boolean notifyDismiss) {
        dismiss(notifyDismiss ? dismissCallback : null);
    }

    /**
     * When nothing is showing this does nothing at all, and the given callback is not stored.
     */
    public void dismiss(OnDismissCallback callback) {
        if (isShowing()) {
            dismissCallback = callback;
            lv.stopRotation();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds the spinner layout once per instance and hands the same container to each new dialog.
     */
    private class LoadingView {

        private ImageView spinner;

        private FrameLayout spinnerFrame;

        private TextView textView;

        private PayResourceManager resources;

        private LinearLayout container;

        public View getView(Context context) {
            if (container == null) {
                buildView(context);
            } else {
                ViewParent p = container.getParent();
                // A view can have only one parent, so it must leave the previous dialog before it
                // is added again.
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(container);
                }
            }
            return container;
        }

        /**
         * Builds a horizontal row at least 300 by 90 dp: a 25 dp square spinner frame with an 8 dp
         * right margin, then the text in black at a scaled 13.3 dp.
         */
        private void buildView(Context context) {
            container = new LinearLayout(context);
            resources = PayResourceManager.getInstance(context);

            android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lp);

            container.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
            container.setMinimumWidth(DimenUtil.dip2px(context, 300));
            container.setMinimumHeight(DimenUtil.dip2px(context, 90));
            resources
                    .setBackground(container,
                            -1073741625);

            // The frame stacks a fixed background image under the spinner image, so only the upper
            // one turns.
            spinnerFrame = new FrameLayout(context);

            android.widget.LinearLayout.LayoutParams frmLytSpinner = new LinearLayout.LayoutParams(
                    DimenUtil.dip2px(context, 25),
                    DimenUtil.dip2px(context, 25));
            frmLytSpinner.rightMargin = DimenUtil.dip2px(context, 8);
            spinnerFrame.setLayoutParams(frmLytSpinner);
            container.addView(spinnerFrame);

            ImageView spinnerBg = new ImageView(context);
            spinnerBg.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            spinnerBg.setScaleType(ScaleType.FIT_XY);
            resources
                    .setBackground(spinnerBg,
                            1073742020);
            spinnerFrame.addView(spinnerBg);

            FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            spinner = new ImageView(context);
            spinner.setLayoutParams(fillParent);
            spinnerFrame.addView(spinner);

            textView = new TextView(context);
            LinearLayout.LayoutParams ld = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(ld);
            textView.setTextColor(0xFF000000);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(
                    context, 13.3f));
            container.addView(textView);

        }

        /**
         * Each call sets the spinner drawable again and attaches a rotation about the view's own
         * centre, one full turn per 1000 ms at constant speed, repeating without end.
         */
        private void startRotation(ImageView spinner) {
            resources
                    .setBackground(spinner,
                            1073742019);
            RotateAnimation anim = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatCount(RotateAnimation.INFINITE);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            spinner.setAnimation(anim);
        }

        public void setText(CharSequence text) {
            // The null checks cover a view that was never built.
            if (textView != null)
                textView.setText(text);
            if (spinner != null)
                startRotation(spinner);
        }

        /**
         * reset and clearAnimation together detach the running rotation, so the next setText
         * attaches a new one.
         */
        public void stopRotation() {
            if (spinner != null) {
                if (spinner.getAnimation() != null) {
                    spinner.getAnimation().reset();
                }
                spinner.clearAnimation();
            }
        }
    }
}
