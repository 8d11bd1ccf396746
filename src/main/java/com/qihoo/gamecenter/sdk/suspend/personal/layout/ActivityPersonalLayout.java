/*
 * Builds, in code, a full-screen overlay with a translucent dark backdrop that holds two hidden
 * layers: a margined panel and a header image strip laid over the panel's top. The panel wraps a
 * content box that stacks a list, a spinning loading indicator and a tap-to-refresh prompt, with a
 * close button pinned to its top-right corner. Sizes are dp values turned into pixels, and margins
 * switch between a portrait set and a landscape set. The constructor builds the panel before the
 * strip, and show() later reveals both layers; each child is given a ResourceIds id so it can be
 * found again.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.suspend.res.GridIconLoader;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.personal.FloatingImageView;

public class ActivityPersonalLayout extends FrameLayout {

	Context context;
	String backgroundPath =  "360sdk_res/360_personal_bg.png";
	String closePath = "360sdk_res/360_personal_close.png";
	private FrameLayout iconLayout;
	private FrameLayout panelLayout;
	/**
	 * Side of the close button in pixels (28 dp); it is 0 until buildPanel runs, and both the
	 * content inset and the header strip's size are derived from it.
	 */
	private int iconSize = 0;
	private boolean landscape = false;

	public ActivityPersonalLayout(Context context, AttributeSet attrs, boolean landscape) {
		super(context, attrs);
		// With a null context nothing is built and both layer fields stay null, so show() may only
		// be called on an instance made with a real context.
		if (null != context) {
			this.context = context;
			this.landscape = landscape;
			setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			// Black at alpha 0x40, about a quarter opacity, dims whatever lies behind the overlay.
			setBackgroundColor(0x40000000);
			// buildPanel must come first because it sets iconSize, which buildIconLayout reads;
			// adding the strip second also draws it above the panel.
			buildPanel();
			buildIconLayout();
		}
	}

	public ActivityPersonalLayout(Context context, boolean landscape) {
		this(context, null, landscape);
	}

	public void buildPanel() {

		iconSize = DimenUtil.dip2px(context, 28.0F);
		FrameLayout mainPanel = new FrameLayout(context);
		mainPanel.setId(ResourceIds.CONTENT_LAYOUT);
		mainPanel.setLayoutParams(createMarginParams());

		buildContent(mainPanel);

		// 关闭按钮
		View closeButton = createCloseButton();
		mainPanel.addView(closeButton);

		panelLayout = mainPanel;
		panelLayout.setVisibility(View.GONE);
		addView(mainPanel);
	}

	public void buildIconLayout() {
		if (null == context) {
			return;
		}
		FrameLayout.LayoutParams panelLp = createMarginParams();
		// For example, in portrait with 28 dp giving 28 px, the height is (7 + 45 + 3) * 2 = 110
		// and the right margin is 5 + 28 = 33; in landscape it is (7 + 15 + 3) * 2 = 50 and 60 +
		// 28 = 88.
		int layoutHeight = (iconSize / 4 + panelLp.topMargin
				+ DimenUtil.dip2px(context, 3.0F)) * 2;
		int rightMargin = panelLp.rightMargin + iconSize;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
				layoutHeight);
		params.leftMargin = 0;
		// Stopping the strip one icon width short of the panel's right edge leaves the close
		// button uncovered.
		params.rightMargin = rightMargin;
		FrameLayout toplayout = new FrameLayout(context);
		toplayout.setId(ResourceIds.SKIN_LAYOUT);
		toplayout.setLayoutParams(params);

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(-1,
				-1);
		// Gravity 19 is left combined with vertical centering.
		imgParams.gravity = 19;
		ImageView imageView = new FloatingImageView(context);
		imageView.setId(ResourceIds.BACKGROUND_IMAGE);
		imageView.setLayoutParams(imgParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		toplayout.addView(imageView);

		iconLayout = toplayout;
		iconLayout.setVisibility(View.GONE);

		addView(toplayout);
	}

	private FrameLayout.LayoutParams createMarginParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.leftMargin = DimenUtil.dip2px(context, 5.0F);
		params.rightMargin = DimenUtil.dip2px(context, 5.0F);
		params.topMargin = DimenUtil.dip2px(context, 45.0F);
		params.bottomMargin = DimenUtil.dip2px(context, 45.0F);
		// Landscape swaps in wider side margins and shallower top and bottom margins.
		if (landscape) {
			params.leftMargin = DimenUtil.dip2px(context, 60.0F);
			params.rightMargin = DimenUtil.dip2px(context, 60.0F);
			params.topMargin = DimenUtil.dip2px(context, 15.0F);
			params.bottomMargin = DimenUtil.dip2px(context, 15.0F);
		}
		return params;
	}

	private void buildContent(FrameLayout parent) {
		FrameLayout container = new FrameLayout(context);
		container.setId(ResourceIds.CONTENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		// Gravity 48 is top; the quarter-icon inset on all sides lets the close button overlap the
		// content box's top-right corner.
		params.gravity = 48;
		int margin = iconSize / 4;
		params.setMargins(margin, margin, margin, margin);
		container.setLayoutParams(params);
		StateDrawableBinder.getInstance(context).setBackground(container, 201326709);

		container.addView(createListView());
		container.addView(createLoadingView());
		container.addView(createRefreshView());
		parent.addView(container);
	}

	private View createCloseButton() {
		FrameLayout close = new FrameLayout(context);
		close.setId(ResourceIds.CLOSE_BUTTON);
		// Gravity 53 is top and right, pinning the button to the panel's corner.
		close.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, 53));

		ImageView closebgiv = new ImageView(context);
		closebgiv.setLayoutParams(new FrameLayout.LayoutParams(iconSize,
				iconSize, 17));
		GridIconLoader.getInstance(context).setImage(closebgiv, 4194480, 4194481, 4194480);
		close.addView(closebgiv);

		return close;
	}

	private View createListView() {
		ListView listView = new ListView(context);
		listView.setId(ResourceIds.LIST_VIEW);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.bottomMargin = DimenUtil.dip2px(context, 6.0F);
		params.topMargin = DimenUtil.dip2px(context, 6.0F);
		params.gravity = 48;
		listView.setLayoutParams(params);
		// Zero divider height plus transparent selector, divider and cache hint keep rows free of
		// separators and press highlights over the box background.
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFooterDividersEnabled(false);
		return listView;
	}

	private View createLoadingView() {
		FrameLayout loading = new FrameLayout(context);
		loading.setId(ResourceIds.LOADING_VIEW);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
		params.gravity = 81;
		// Gravity 81 is bottom, centered horizontally; the indicator sits 60 dp above the content
		// bottom in portrait and 30 dp in landscape.
		params.bottomMargin = landscape?DimenUtil.dip2px(context, 30.0F):DimenUtil.dip2px(context, 60.0F);
		loading.setLayoutParams(params);
		ProgressBar progress = new ProgressBar(context);
		progress.setId(ResourceIds.LOADING_BAR);
		progress.setLayoutParams(new FrameLayout.LayoutParams(
				DimenUtil.dip2px(context, 45.0F), DimenUtil.dip2px(context, 45.0F)));
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(GridIconLoader.getInstance(context)
				.getDrawable(67108976));
		loading.addView(progress);
		loading.setVisibility(View.GONE);
		// Going from 360 to 0 degrees around the view's center turns the bar counterclockwise, one
		// turn per 500 ms, repeating without end at a steady speed; it starts here even though the
		// container begins hidden.
		RotateAnimation animation = new RotateAnimation(360.0F, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(500L);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		progress.startAnimation(animation);
		return loading;
	}

	private View createRefreshView() {
		FrameLayout loading = new FrameLayout(context);
		loading.setId(ResourceIds.ERROR_VIEW);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
		params.gravity = 81;
		// The refresh prompt sits lower than the loading indicator: 45 dp above the bottom in
		// portrait and 15 dp in landscape.
		params.bottomMargin = landscape?DimenUtil.dip2px(context, 15.0F):DimenUtil.dip2px(context, 45.0F);
		loading.setLayoutParams(params);

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1,
				Gravity.CENTER));
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView progress = new ImageView(context);
		progress.setId(ResourceIds.REFRESH_BUTTON);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				DimenUtil.dip2px(context, 45.0F), DimenUtil.dip2px(context, 45.0F));
		progressParams.gravity = Gravity.CENTER;
		progress.setLayoutParams(progressParams);
		progress.setScaleType(ImageView.ScaleType.FIT_XY);
		progress.setImageDrawable(GridIconLoader.getInstance(context).getDrawable(67108988));

		TextView labelTv = new TextView(context);
		labelTv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		// This is opaque dark gray, 0xFF333333.
		labelTv.setTextColor(-13421773);
		labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(context, 12.0F));
		labelTv.setText("点击刷新");
		layout.addView(progress);
		layout.addView(labelTv);
		loading.addView(layout);

		loading.setVisibility(View.GONE);
		return loading;
	}

	/**
	 * Reveals only the panel and the header strip; the loading and refresh views stay hidden until
	 * shown by their ids.
	 */
	public void show() {
		panelLayout.setVisibility(View.VISIBLE);
		iconLayout.setVisibility(View.VISIBLE);
	}
}
