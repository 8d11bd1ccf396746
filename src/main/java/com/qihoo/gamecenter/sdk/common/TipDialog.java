package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A small tip about a step of a login or register flow (started, succeeded, failed). One tip is
 * on screen at a time: a new tip closes the one before it, and a tip closes with its screen.
 */
public class TipDialog {

    private static final long AUTO_CLOSE_DELAY = 2000;

    private static WeakReference<Dialog> current;

    /**
     * @param title the step and its outcome
     * @param isError the detail is the number of an unexpected error; it reads "errno：" + detail
     *            in red
     * @param detail the line under the title; none when empty
     * @param autoClose the tip closes itself after two seconds, as the flow goes on at once
     * @param cancelOnTouchOutside a touch outside the tip closes it
     * @param cancelable the back key closes it
     */
    public static void show(final Activity activity, final String title, final boolean isError,
            final String detail, final boolean autoClose, final boolean cancelOnTouchOutside,
            final boolean cancelable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog last = current != null ? current.get() : null;
                if (last != null && last.isShowing()) {
                    last.dismiss();
                }
                if (activity.isFinishing()) {
                    return;
                }
                final Dialog dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(createContent(activity, title, isError, detail));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                dialog.setCancelable(cancelable);
                dialog.show();
                current = new WeakReference<Dialog>(dialog);
                if (autoClose) {
                    dialog.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, AUTO_CLOSE_DELAY);
                }
            }
        });
    }

    /** Closes the tip shown over this activity, as its screen closes. */
    public static void dismiss(Activity activity) {
        Dialog last = current != null ? current.get() : null;
        if (last != null && last.getOwnerActivity() == activity && last.isShowing()) {
            last.dismiss();
        }
    }

    private static LinearLayout createContent(Activity activity, String title, boolean isError, String detail) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        content.setBackgroundDrawable(background);

        TextView titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(isError ? 0xffe46052 : 0xff333333);
        titleView.setText(title);
        content.addView(titleView);

        if (!TextUtils.isEmpty(detail)) {
            TextView detailView = new TextView(activity);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            detailView.setTextColor(isError ? 0xffe46052 : 0xff666666);
            detailView.setPadding(0, padding / 2, 0, 0);
            detailView.setText(isError ? "errno：" + detail : detail);
            content.addView(detailView);
        }
        return content;
    }
}
