/*
 * Builds, in code, a settings panel with three toggles that read and write SettingsStore.
 * Constructing it with an Activity runs initViews, which sets a dimmed background and adds a
 * content frame holding the body and a top-right close button that finishes the activity. The body
 * stacks a title, dividers, the toggle section and a weighted spacer. Each toggle is a
 * SettingCheckbox that flips its own state on click and then calls its listener, which saves the
 * new value and reports an event only when the option is turned off. Each create* method except
 * createContentParams returns null when activity is null.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.suspend.settings.SettingsStore;
import com.qihoo.gamecenter.sdk.suspend.res.GridIconLoader;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatEventReporter;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;

public class SettingView extends FrameLayout {

	private boolean compact = false; // 是否是横版
	private Activity activity = null;
	/**
	 * Set in createContentFrame before the body and close button are built; it stays 0 until then.
	 */
	private int iconSize = 0;

	/**
	 * Each checkbox's click listener reads its own field to get the state after the toggle.
	 */
	private SettingCheckbox loginCheckbox = null;
	private SettingCheckbox hongbaoCheckbox = null;
	private SettingCheckbox speedupCheckbox = null;

	public SettingView(Activity act, boolean isCompact) {
		super(act);
		activity = act;
		compact = isCompact;
		initViews();
	}

	/**
	 * This constructor skips initViews and leaves activity null, so the view gets no children.
	 */
	public SettingView(Context context) {
		super(context);
	}

	protected void initViews() {
		setupLayout();
		onLayoutReady();
	}

	protected void setupLayout() {
		// ARGB 0x40000000 is black at alpha 64 of 255, which dims whatever lies behind the panel.
		setBackgroundColor(0x40000000);
		View contentView = createContentFrame();
		if (contentView != null) {
			addView(contentView);
		}
	}
	
	protected void onLayoutReady() {
		if (activity == null) return;
	}
	
	protected View createContentFrame() {
		if (activity == null) return null;
		// Must be computed before createBody and createCloseButton, because both size or inset
		// from it.
		iconSize = DimenUtil.dip2px(activity, 28);
		FrameLayout contentFrame = new FrameLayout(activity);
		contentFrame.setLayoutParams(createContentParams());
		// The body is added before the close button, so the button draws over the body's top-right
		// corner.
		contentFrame.addView(createBody());
		contentFrame.addView(createCloseButton());
		return contentFrame;
	}

	private View createCloseButton() {
		if (activity == null) return null;
		ImageView closeBtn = new ImageView(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				iconSize, iconSize, Gravity.RIGHT | Gravity.TOP);
		closeBtn.setLayoutParams(params);
		GridIconLoader.getInstance(activity).setStateBackground(closeBtn,
				4194480, 4194481, 4194480);
		// Tapping the close icon finishes the host activity.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) activity.finish();
			}
		});
		return closeBtn;
	}

	private LayoutParams createContentParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Default margins are 5dp at the sides and 45dp top and bottom. In compact mode they
		// become 60dp at the sides and 15dp top and bottom.
		params.leftMargin = DimenUtil.dip2px(activity, 5);
		params.rightMargin = DimenUtil.dip2px(activity, 5);
		params.topMargin = DimenUtil.dip2px(activity, 45);
		params.bottomMargin = DimenUtil.dip2px(activity, 45);
		
		if (compact) {
			params.leftMargin = DimenUtil.dip2px(activity, 60);
			params.rightMargin = DimenUtil.dip2px(activity, 60);
			params.topMargin = DimenUtil.dip2px(activity, 15);
			params.bottomMargin = DimenUtil.dip2px(activity, 15);
		}

		return params;
	}
	
	protected View createBody() {
		if (activity == null) return null;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The inset is a quarter of the close icon: 28dp gives 7dp, so the 28dp close button
		// overhangs the body's corner by 7dp each way.
		int marginSpace = iconSize / 4;
		params.setMargins(marginSpace, marginSpace, marginSpace, marginSpace);
		layout.setLayoutParams(params);
		StateDrawableBinder.getInstance(activity).setBackground(layout, 201326709);

		layout.addView(createTitle());
		// Two-pixel lines border a 10dp light band that separates the title from the options.
		layout.addView(createDivider(2, 0xffdddddd));
		layout.addView(createDivider(DimenUtil.dip2px(activity, 10), 0xfff4f4f4));
		layout.addView(createDivider(2, 0xffdddddd));
		layout.addView(createCheckboxSection());
		layout.addView(createDivider(2, 0xffdddddd));
		// The spacer has height 0 and weight 1, so it takes whatever height the vertical layout
		// has left and fills the panel below the options.
		layout.addView(createSpacer());

		return layout;
	}

	protected View createTitle() {
		if (activity == null) return null;
		int optionHeight = DimenUtil.dip2px(activity, (int) (55));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, optionHeight);
		titleParams.gravity = Gravity.CENTER;
		TextView label = new TextView(activity);
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		label.setLayoutParams(titleParams);
		label.setTextColor(0xff333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 18));
		label.setText("设置");

		return label;
	}
	
	protected View createDivider(int height, int color) {
		if (activity == null) return null;
		View divider = new View(activity);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(color);
		return divider;
	}
	
	protected View createSpacer() {
		if (activity == null) return null;
		View spacer = new View(activity);
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		spacerParams.weight = 1;
		spacer.setLayoutParams(spacerParams);
		spacer.setBackgroundColor(0xfff4f4f4);
		return spacer;
	}

	protected View createCheckboxSection() {
		if (activity == null) return null;
		LinearLayout section = new LinearLayout(activity);
		section.setOrientation(LinearLayout.VERTICAL);
		section.setBackgroundColor(0xffffffff);
		section.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		section.setPadding(DimenUtil.dip2px(activity, 15), 0, 0, 0);

		// This listener runs after SettingCheckbox has already flipped its state, so isChecked()
		// returns the new value being saved.
		loginCheckbox = new SettingCheckbox(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null) {
					SettingsStore.setAutoLogin(activity, loginCheckbox.isChecked());
					if(!loginCheckbox.isChecked()){
                        // The event is reported only when auto login is switched off.
                        FloatEventReporter.report("360FloatSdk_setting_close_login", activity.getPackageName(), activity.getApplicationContext());
                    }
				}
			}
		});
		// setCheck does not call the listener, so loading the stored value writes nothing back and
		// reports nothing.
		loginCheckbox.setCheck(SettingsStore.isAutoLogin(activity));
		section.addView(createCheckboxRow("自动登录游戏", loginCheckbox));
		section.addView(createDivider(2, 0xffdddddd));

		hongbaoCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null) {
					SettingsStore.setHongbaoRemind(activity, hongbaoCheckbox.isChecked());
					if(!hongbaoCheckbox.isChecked()) {
                        FloatEventReporter.report("360FloatSdk_setting_close_hongbao", activity.getPackageName(), activity.getApplicationContext());
                    }
				}
			}
		});
		hongbaoCheckbox.setCheck(SettingsStore.isHongbaoRemind(activity));
		section.addView(createCheckboxRow("红包提醒", hongbaoCheckbox));
		section.addView(createDivider(2, 0xffdddddd));

		// Same pattern as the other toggles: save the new state, and report only when it is
		// switched off.
		speedupCheckbox = new SettingCheckbox(activity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					SettingsStore.setAutoSpeedup(activity, speedupCheckbox.isChecked());
					if (!speedupCheckbox.isChecked()) {
		                FloatEventReporter.report("360FloatSdk_setting_close_speedup", activity.getPackageName(), activity.getApplicationContext());
				    }
				}
			}
		});
		speedupCheckbox.setCheck(SettingsStore.isAutoSpeedup(activity));
		section.addView(createCheckboxRow("自动加速", speedupCheckbox));

		return section;
	}

	protected View createCheckboxRow(String name, SettingCheckbox checkbox) {
		if (activity == null || checkbox == null) return null;
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.setPadding(0, 0, DimenUtil.dip2px(activity, 15), 0);

		// Zero width with weight 1 lets the label take all space left after the fixed 70dp
		// checkbox, pushing the checkbox to the right edge.
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		labelParams.weight = 1;
		TextView label = new TextView(activity);
		label.setLayoutParams(labelParams);
		label.setTextColor(0xff333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, 16));
		label.setText(name);
		row.addView(label);

		LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
				DimenUtil.dip2px(activity, 70), DimenUtil.dip2px(activity, 25));
		// The checkbox sets the row height: 25dp plus 10dp above and below gives 45dp.
		checkboxParams.topMargin = DimenUtil.dip2px(activity, 10);
		checkboxParams.bottomMargin = DimenUtil.dip2px(activity, 10);
		checkbox.setLayoutParams(checkboxParams);
		row.addView(checkbox);

		return row;
	}
	
	/**
	 * Image-based toggle. It is an inner, non-static class, so refreshIcon can use the outer
	 * activity.
	 */
	protected class SettingCheckbox extends ImageView {

		private boolean checked = false;
		private OnClickListener clickListener = null;

		public SettingCheckbox(Context context, View.OnClickListener listener) {
			super(context);
			clickListener = listener;
			bindClick();
		}

		public boolean isChecked() {
			return checked;
		}

		public void setCheck(boolean check) {
			checked = check;
			refreshIcon();
		}

		protected void bindClick() {
			this.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state flips and the icon refreshes before the outer listener runs; the
					// listeners rely on this order.
					checked = !checked;
					refreshIcon();
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		}

		protected void refreshIcon() {
			if(activity!=null) {
				// The background drawable is chosen from two ids by the checked flag. Nothing
				// changes while activity is null.
				int bkgID = checked ? 67108992 : 67108991;
				StateDrawableBinder.getInstance(activity).setBackground(this, bkgID);
			}
		}
	}
}
