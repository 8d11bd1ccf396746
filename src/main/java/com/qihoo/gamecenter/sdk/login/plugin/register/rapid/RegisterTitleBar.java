/*
 * A registration title bar: a back icon on the left and a centred title, stacked in a FrameLayout.
 * The context constructor fetches the PayResourceManager helpers first, then builds the layout.
 * That order is required because the icon drawables use themeHelper and the build ends by calling
 * setTitle on the newly created titleText. Pressing the icon sends to_back_by_titlebar to the
 * operation listener when one is set, and setTitle can later change the text and its style.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

public class RegisterTitleBar extends FrameLayout {
	private Activity activity;
	private String titleKey;
	private TextView titleText;

	private PayResourceManager textThemeHelper;
	private PayResourceManager themeHelper;

	private RegisterMainLayout.OperationListener operationListener;

	/**
	 * May be null; clicks on the back icon are then ignored.
	 */
	public void setOperationListener(RegisterMainLayout.OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/**
	 * For page_title_reg, the bar shows the reg360account_dlg_title string in dark bold text at
	 * dialog-title size. Any other key shows that key's own string and gets a background through
	 * textThemeHelper with id 0, keeping the earlier text colour and size. It needs titleText, so
	 * it works only after buildLayout. LinearLayout params are used because titleText sits inside
	 * a LinearLayout.
	 */
	public void setTitle(StringResources.StringKey titleStringKey) {
		if (titleStringKey == StringResources.StringKey.page_title_reg) {
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleText.setLayoutParams(ll);
			titleText.setTextColor(Color.parseColor("#333333"));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.dialogTitleTextSize);
			titleText.getPaint().setFakeBoldText(true);
			titleText.setText(StringResources
					.getString(StringResources.StringKey.reg360account_dlg_title));
		} else {
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int colorId = 0;
			textThemeHelper.setBackground(titleText, colorId);
			titleText.setText(StringResources.getString(titleStringKey));
			titleText.setLayoutParams(ll);
		}
	}

	public RegisterTitleBar(Context context, String titleKey) {
		super(context);
		this.activity = (Activity) context;
		this.titleKey = titleKey;
		this.textThemeHelper = PayResourceManager.getInstance(activity);
		initTheme();
		buildLayout();
	}

	private void initTheme() {
		themeHelper = PayResourceManager.getInstance(activity);
	}

	/**
	 * The inflation constructor builds no children and sets none of the fields, so titleText stays
	 * null.
	 */
	public RegisterTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void buildLayout() {
		// The left container adds 12dp of left padding before the 20x28dp icon, which has its own
		// 4dp padding on every side.
		FrameLayout leftContainer = new FrameLayout(activity);
		FrameLayout.LayoutParams leftContainerLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		leftContainerLp.gravity = Gravity.CENTER_VERTICAL;
		this.addView(leftContainer, leftContainerLp);
		int dis = ViewUtil.dpToPx(activity, 12);
		leftContainer.setPadding(dis, 0, 0, 0);

		// 左上角icon
		ImageView leftIcon = new ImageView(activity);
		int pad = ViewUtil.dpToPx(activity, 4);
		leftIcon.setPadding(pad, pad, pad, pad);
		leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		themeHelper.setStateDrawable(leftIcon,
				1073741882,
				1073741883, 0);

		FrameLayout.LayoutParams leftIconLp = new FrameLayout.LayoutParams(
				ViewUtil.dpToPx(activity, 20), ViewUtil.dpToPx(activity, 28));
		leftIconLp.gravity = Gravity.CENTER;
		leftContainer.addView(leftIcon, leftIconLp);

		// Back presses are not handled here; they are only forwarded as an operation, with an
		// empty string and null as the remaining arguments.
		leftIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (operationListener != null) {
					operationListener.onOperation("to_back_by_titlebar",
							"", null);
				}
			}
		});

		// 中间text
		LinearLayout centerContainer = new LinearLayout(activity);
		FrameLayout.LayoutParams centerContainerLp = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		centerContainerLp.gravity = Gravity.CENTER;
		centerContainer.setLayoutParams(centerContainerLp);
		centerContainer.setGravity(Gravity.CENTER);

		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER);
		titleText = tv;
		centerContainer.addView(tv);

		// The initial title is always the registration title, whatever titleKey holds.
		setTitle(StringResources.StringKey.page_title_reg);
		// These params replace the ones set on centerContainer above, so it is laid out
		// wrap-content wide, 45dp tall and centred in the bar.
		FrameLayout.LayoutParams regTitleBarLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(activity, 45));
		regTitleBarLp.gravity = Gravity.CENTER;
		this.addView(centerContainer, regTitleBarLp);

	}

}
