/*
 * Builds, entirely in code, a 64dp-high row for a download notification: an icon on the left, a
 * single-line text on the right, and between them a vertical column with a title and status line
 * above a horizontal progress bar. Each of the three constructors runs initLayout, which creates
 * the child views and wires their RelativeLayout rules. The children are kept in private fields,
 * but nothing in this class reads them after construction.
 */
package com.qihoo.gamecenter.sdkdownload.utils.notification.download;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdkdownload.utils.DensityUtils;

public class NotifiationCustomLayout extends RelativeLayout {
	private RelativeLayout rootLayout;
	private LinearLayout   contentLayout;
	private RelativeLayout infoLayout;
	private TextView titleView;
	private TextView statusView;
	private TextView cancelView;
	private ProgressBar progressBar;
	private ImageView iconView;	
		
	public NotifiationCustomLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public NotifiationCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public NotifiationCustomLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}
	
	/**
	 * Every size goes through DensityUtils.dip2px so it scales with screen density. A view that
	 * another rule refers to gets its id before that rule is built, because LEFT_OF and RIGHT_OF
	 * find siblings by id.
	 */
	private void initLayout(Context context) {
		
		int height = DensityUtils.dip2px(64.0F);
		LayoutParams rootLlp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		// The root is this view itself, so these params give it wrap-content width and a fixed
		// 64dp height.
		rootLayout = this;
		rootLayout.setLayoutParams(rootLlp);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		
				
		//图标
		int icon_width = DensityUtils.dip2px(45.0F);
		int icon_height = DensityUtils.dip2px(45.0F);
		LayoutParams icon_ll = new LayoutParams(icon_width, icon_height);
		icon_ll.addRule(RelativeLayout.CENTER_VERTICAL);
		icon_ll.setMargins(DensityUtils.dip2px(7.0F), 0, 0, 0);
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
		// The hashCode is used as the view id so that the content column can be placed RIGHT_OF
		// the icon.
		iconView.setId(iconView.hashCode());
		rootLayout.addView(iconView, icon_ll);
	

		LayoutParams rellp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge and centred vertically, with 10dp side margins; the content
		// column is laid out to its left.
		rellp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rellp.addRule(RelativeLayout.CENTER_VERTICAL);
		rellp.setMargins(DensityUtils.dip2px(10.0F), 0, DensityUtils.dip2px(10.0F), 0);
		cancelView = new TextView(context);
		cancelView.setId(cancelView.hashCode());
		cancelView.setGravity(Gravity.CENTER);
		cancelView.setPadding(DensityUtils.dip2px(10.0F), DensityUtils.dip2px(3.0F), DensityUtils.dip2px(10.0F), DensityUtils.dip2px(3.0F));
		cancelView.setSingleLine(true);
		cancelView.setText("取消");
		cancelView.setTextColor(Color.parseColor("#909098"));
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		rootLayout.addView(cancelView, rellp);
		
		//内容
		RelativeLayout.LayoutParams cll_ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cll_ll.addRule(RelativeLayout.CENTER_VERTICAL);
		cll_ll.setMargins(DensityUtils.dip2px(8.0F), 0, 0, 0);
        // These rules place the column between the icon and the right-hand text, so both of those
        // views must already have their ids.
        cll_ll.addRule(RelativeLayout.LEFT_OF, cancelView.getId());
		cll_ll.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(contentLayout, cll_ll);

		//title & status
		RelativeLayout.LayoutParams title_ll = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		title_ll.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		infoLayout = new RelativeLayout(context);
		infoLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(infoLayout, title_ll);
		
			
		// A fixed 180dp width, together with single-line END ellipsizing, cuts a long title with
		// an ellipsis instead of wrapping it.
		int title_width = DensityUtils.dip2px(180.0F);
		LayoutParams name_ll = new LayoutParams(title_width, LayoutParams.WRAP_CONTENT);
		name_ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		name_ll.setMargins(DensityUtils.dip2px(2.0F), 0, DensityUtils.dip2px(2.0F), 0);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setEllipsize(TruncateAt.END);
		titleView.setSingleLine(true);

		titleView.setText("测试应用");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		infoLayout.addView(titleView, name_ll);
		
		LayoutParams status_ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		status_ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusView = new TextView(context);
		statusView.setId(statusView.hashCode());
		// This rule is added to name_ll after titleView was added with it. The same params object
		// is read at layout time, so the title still ends left of the status text.
		name_ll.addRule(RelativeLayout.LEFT_OF, statusView.getId());
		statusView.setGravity(Gravity.CENTER_VERTICAL);
		statusView.setText("正在下载");
		statusView.setTextColor(Color.parseColor("#aaaaaa"));
		statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		infoLayout.addView(statusView, status_ll);
		
		//进度	
		int progress_height = DensityUtils.dip2px(10.0F);
		LinearLayout.LayoutParams progress_ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, progress_height);
		progress_ll.setMargins(0, DensityUtils.dip2px(10.0F), 0, 0);
		// The horizontal style attribute gives a bar rather than a spinner. With indeterminate
		// off, the bar shows setProgress values and starts empty.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setProgress(0);
		contentLayout.addView(progressBar, progress_ll);
		
		rootLayout.setVisibility(VISIBLE);
	}
}
