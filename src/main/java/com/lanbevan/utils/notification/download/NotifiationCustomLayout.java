/*
 * Builds, entirely in code, a download notification row: an icon on the left, a "取消" text on the
 * right, and between them a vertical column holding a title/status row above a horizontal progress
 * bar. Both constructors delegate to init, which creates the children in a fixed order because
 * later RelativeLayout rules refer to ids of views created earlier. The icon and cancel views get
 * ids before the column is positioned against them. The status view gets its id before the title
 * is told to stay left of it. The private fields keep each child for later use.
 */
package com.lanbevan.utils.notification.download;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbevan.utils.DensityUtil;

public class NotifiationCustomLayout extends RelativeLayout {
    private RelativeLayout rootLayout;

    private ImageView iconView;

    private TextView cancelView;
	private LinearLayout contentLayout;
	private RelativeLayout titleRow;

    private TextView titleView;

    // 下载状态文字
    private TextView statusView;

    private ProgressBar progressBar;

    public NotifiationCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotifiationCustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each block creates one child with its own params. The order matters because RelativeLayout
     * rules such as LEFT_OF need the target view's id to be set already; moving the content block
     * above the icon or cancel block would anchor it to unset ids.
     */
    private void init(Context context) {
        {
            int w = LayoutParams.WRAP_CONTENT;
            int h = DensityUtil.dpToPx(64);
            LayoutParams lp = new LayoutParams(w, h);
            rootLayout = this;
            rootLayout.setLayoutParams(lp);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // icon
        {
            int w = DensityUtil.dpToPx(45);
            int h = DensityUtil.dpToPx(45);
            LayoutParams lp = new LayoutParams(w, h);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(DensityUtil.dpToPx(7), 0, 0, 0);
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The id is taken from hashCode() only so that sibling rules can name this view; the
            // icon itself needs no other id.
            iconView.setId(iconView.hashCode());
            rootLayout.addView(iconView, lp);
        }

        // cancel button
        {
            int w = LayoutParams.WRAP_CONTENT;
            int h = LayoutParams.WRAP_CONTENT;
            LayoutParams lp = new LayoutParams(w, h);
            // ALIGN_PARENT_RIGHT with CENTER_VERTICAL pins the cancel text to the right edge,
            // vertically centred in the row.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10), 0);
            cancelView = new TextView(context);
            cancelView.setId(cancelView.hashCode());
            cancelView.setGravity(Gravity.CENTER);
            // The padding enlarges the text's area beyond its glyphs: 10dp on each side and 3dp
            // above and below.
            cancelView.setPadding(DensityUtil.dpToPx(10), DensityUtil.dpToPx(3), DensityUtil.dpToPx(10), DensityUtil.dpToPx(3));
            cancelView.setSingleLine(true);
            String cancelText = "取消";
            cancelView.setText(cancelText);
            cancelView.setTextColor(Color.parseColor("#909098"));
            cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            rootLayout.addView(cancelView, lp);
        }

        // contentLayout
        {
            int w = LayoutParams.WRAP_CONTENT;
            int h = LayoutParams.WRAP_CONTENT;
            LayoutParams lp = new LayoutParams(w, h);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(DensityUtil.dpToPx(8), 0, 0, 0);
            // With LEFT_OF cancel and RIGHT_OF icon, the column's left and right bounds are set by
            // those two siblings, so it sits between them and does not overlap either.
            lp.addRule(RelativeLayout.LEFT_OF, cancelView.getId());
            lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            contentLayout = new LinearLayout(context);
            // Vertical orientation stacks the title row above the progress bar, in the order they
            // are added below.
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(contentLayout, lp);
        }

        // titleRow 包含 标题和下载状态
        {
            int w = LayoutParams.MATCH_PARENT;
            int h = LayoutParams.MATCH_PARENT;
            LayoutParams lp = new LayoutParams(w, h);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleRow = new RelativeLayout(context);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(titleRow, lp);
        }

        // title
        {
            // End ellipsis keeps long titles on one line; the LEFT_OF rule added with the status
            // text keeps the title clear of the right-aligned status text.
            int w = DensityUtil.dpToPx(180);
            int h = LayoutParams.WRAP_CONTENT;
            LayoutParams lp = new LayoutParams(w, h);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.setMargins(DensityUtil.dpToPx(2), 0, DensityUtil.dpToPx(2), 0);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine(true);
            String title = "测试应用";
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleRow.addView(titleView, lp);
        }

        // 下载状态文字
        {
            int w = LayoutParams.WRAP_CONTENT;
            int h = LayoutParams.WRAP_CONTENT;
            LayoutParams lp = new LayoutParams(w, h);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            statusView = new TextView(context);
            statusView.setId(statusView.hashCode());
            ((LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, statusView.getId());
            statusView.setGravity(Gravity.CENTER_VERTICAL);
            String status = "正在下载";
            statusView.setText(status);
            statusView.setTextColor(Color.parseColor("#aaaaaa"));
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The status text is added to titleRow after the title, and is right-aligned within
            // that row by its ALIGN_PARENT_RIGHT rule.
            titleRow.addView(statusView, lp);

        }

        // 下载进度条
        {
            int w = LayoutParams.MATCH_PARENT;
            int h = DensityUtil.dpToPx(10);
            // A match_parent width makes the bar span the full column width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            lp.setMargins(0, DensityUtil.dpToPx(10), 0, 0);
            // Passing the horizontal style attribute as the default style makes this a bar rather
            // than the spinning circle. The indeterminate flag set to false lets setProgress
            // values fill it, out of the default maximum of 100.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
            contentLayout.addView(progressBar, lp);
        }
        rootLayout.setVisibility(View.VISIBLE);
    }
}
