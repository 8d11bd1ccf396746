/*
 * A non-cancelable dialog that shows an optional icon above a message and closes itself. show
 * schedules the close on the main looper after the set duration, and dismiss removes that pending
 * close before it closes the dialog. Instances come only from Builder.build.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A short message with an icon that closes itself after its duration.
 */
public class ToastDialog extends Dialog {

    /**
     * Bound to the main looper, so the automatic close runs on the UI thread whichever thread
     * called show.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDuration;
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Private, so build is the only way to create one; the icon row is left out when no icon was
     * set.
     */
    private ToastDialog(Context context, String message, Drawable icon, long duration) {
        super(context);
        mDuration = duration;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            layout.addView(image);
        }
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        // The back key and touches outside cannot close it, so only the timer or an explicit
        // dismiss can.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Scheduled after super.show; a duration of 0 closes the dialog on the next main-loop
        // pass.
        mHandler.postDelayed(mDismiss, mDuration);
    }

    @Override
    public void dismiss() {
        // Removing the pending close first means an early dismiss leaves no timer behind, and the
        // isShowing check makes a second call do nothing.
        mHandler.removeCallbacks(mDismiss);
        if (isShowing()) {
            super.dismiss();
        }
    }

    public static class Builder {

        private final Context context;
        private String message;
        private Drawable icon;
        /**
         * Stays 0 when setDuration is never called, and the dialog then closes almost at once.
         */
        private long duration;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public ToastDialog build() {
            return new ToastDialog(context, message, icon, duration);
        }
    }
}
