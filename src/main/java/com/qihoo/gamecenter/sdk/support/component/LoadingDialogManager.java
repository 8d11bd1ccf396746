/*
 * A single shared loading dialog that shows a message next to a spinning indicator and reports to
 * one ResultListener when it goes away. showCancelable closes any dialog still open and builds a
 * new PayDialog. It reuses one LoadingContent view tree while the Context stays the same, and
 * starts the spinner once the message is set. A back-key cancel reports true to the listener
 * exactly once. A dismissal reports false, but only when dismissWithListener was handed a
 * listener. The callbacks and the fields they read are not synchronized, so they are meant to run
 * on the UI thread.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;

/**
 * 加载效果弹框控制器，使用 singleton
 */
public enum LoadingDialogManager {
    /**
     * The enum's only constant, which gives every caller the same dialog, view and listener state.
     */
    INSTANCE;

    /**
     * Kept between shows so the views are built only once for each Context. It is replaced when
     * the Context changes.
     */
    private LoadingContent content; // 弹框视图

    /**
     * Null whenever no dialog is up. dismissWithListener sets it back to null, and isShowing
     * depends on that.
     */
    private PayDialog dialog; // 弹框
    /**
     * Read by both dialog callbacks. The cancel callback clears it. Otherwise it stays set across
     * later shows until it is replaced.
     */
    private ResultListener listener; // 消失时的事件

    public LoadingDialogManager show(Context context, CharSequence msg) {
        return showCancelable(context, msg, false); // 默认无法 back 退出
    }

    /**
     * 加载等待弹框相关前端
     */
    public LoadingDialogManager showCancelable(Context context, CharSequence msg, boolean cancelable) {
        // Closes a dialog that is still showing, so the previous one gets its dismiss callback and
        // is not left on screen. The current listener is passed on, so it hears false for the old
        // dialog.
        dismissWithListener(listener);

        dialog = new PayDialog(context);
        dialog.initialize(65281);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is cleared before it is called. Android fires onDismiss after
                // onCancel, and with the field already null that dismiss sends no second, false
                // result.
                if (listener != null) {
                    ResultListener cancelListener = listener;
                    listener = null;
                    cancelListener.onResult(true);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs both for dismissWithListener and after a cancel. In the cancel case
                // the field is already null.
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });

        // The views are tied to the Context that created them, so a different Context forces a
        // fresh LoadingContent.
        if (content == null || content.root == null || content.root.getContext() != context) {
            content = new LoadingContent(); // 创建视图，之后复用
        }

        dialog.setDefaultSize(false);
        dialog.setCancelable(cancelable);
        dialog.setContainerColor(0);
        dialog.setContentViewSized(content.getView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // This runs after show(). It also restarts the spinner animation, which stopSpinning
        // cleared on the last dismissal.
        content.setMessage(msg);
        return LoadingDialogManager.this;
    }

    public final boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public void dismiss() {
        dismissAndNotify(false);
    }

    /**
     * 消失积极事件
     */
    public void dismissAndNotify(boolean notify) {
        dismissWithListener(notify ? listener : null);
    }

    /**
     * 消失事件
     */
    public void dismissWithListener(ResultListener listener) {
        // Does nothing if no dialog is showing, and in that case it leaves the stored listener
        // unchanged.
        if (isShowing()) {
            // Stored before dismiss() because the onDismiss callback reads this field. Passing
            // null makes the dismissal silent.
            this.listener = listener;
            content.stopSpinning();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * A listener set after a show receives the result for that dialog. It stays in place for later
     * shows unless a cancel clears it.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * 弹窗消息传递回调
     */
    public interface ResultListener {
        /**
         * The value is true when the user cancelled with back, and false when the code dismissed
         * the dialog while a listener was set.
         */
        void onResult(boolean fromUser);
    }

    /**
     * 加载弹框视图内容封装
     */
    private class LoadingContent {
        private LinearLayout root;
        private TextView messageView;
        private ImageView spinner;

        private StateDrawableBinder styleHelper;

        /**
         * The views are built on the first call. Later calls detach the root from the previous
         * dialog's container, because Android refuses to add a view that already has a parent.
         */
        public View getView(Context context) {
            if (root == null) {
                buildView(context);
            } else {
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
            }
            return root;
        }

        private void buildView(Context context) {
            root = new LinearLayout(context);
            styleHelper = StateDrawableBinder.getInstance(context);
            root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            root.setGravity(Gravity.CENTER);
            root.setMinimumWidth(DimenUtil.dip2px(context, 300)); // 最小宽度 : 300
            root.setMinimumHeight(DimenUtil.dip2px(context, 90)); // 最小高度 : 90

            styleHelper.setBackground(root, 0xc000003a);

            // -------------------- begin 小圈圈
            FrameLayout circle = new FrameLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DimenUtil.dip2px(context, 25),
                    DimenUtil.dip2px(context, 25));
            lp.rightMargin = DimenUtil.dip2px(context, 8);
            circle.setLayoutParams(lp);

            ImageView circleSpinner = new ImageView(context);
            circleSpinner.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            circleSpinner.setScaleType(ImageView.ScaleType.FIT_XY);

            StateDrawableBinder.getInstance(context).setImage(circleSpinner, 0x40000037);

            circle.addView(circleSpinner);

            // -------------------- begin 转盘
            FrameLayout.LayoutParams spinnerPara = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            spinner = new ImageView(context);
            spinner.setLayoutParams(spinnerPara);
            circle.addView(spinner);
            // -------------------- end 转盘
            root.addView(circle);
            // -------------------- end 小圈圈

            messageView = new TextView(context);
            messageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            messageView.setTextColor(0xFF000000);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DimenUtil.scaleTextSize(context, 13.3f)); // 文字大小
            root.addView(messageView);
        }

        /**
         * Sets the spinner's drawable each time, then spins it around its own centre (relative
         * pivot 0.5, 0.5). It turns once per 1000 ms at constant speed and repeats until cleared.
         */
        private void startSpinning(ImageView run) {
            styleHelper.setBackground(run, 0x40000036);
            RotateAnimation anim = new RotateAnimation(0, 360, 1, 0.5f, 1, 0.5f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            run.setAnimation(anim);
        }

        public void setMessage(CharSequence message) {
            if (messageView != null) {
                messageView.setText(message);
            }
            if (spinner != null) {
                startSpinning(spinner);
            }
        }

        /**
         * Resets the running animation before clearing it, so the next startSpinning begins again
         * from 0 degrees.
         */
        public void stopSpinning() {
            if (spinner != null) {
                if (spinner.getAnimation() != null) {
                    spinner.getAnimation().reset();
                }
                spinner.clearAnimation();
            }
        }
    }

}
