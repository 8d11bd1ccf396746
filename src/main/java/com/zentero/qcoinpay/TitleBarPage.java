/*
 * Builds pages with a title bar on top of RootViewPage. The final buildContent places a 48dp title
 * bar whose back action finishes the activity, a shadow image below it, and an inner
 * RelativeLayout that fills the rest. Subclasses fill that layout through buildLayout, which
 * receives the configuration from PayUtils.getFixedConfiguration. handleResult turns result codes
 * into a toast or a one-button dialog whose button calls onConfirm or onCancel. The dialog field
 * tracks the latest dialog for isDialogShowing and dismissDialog.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.ViewClickListener;
import com.zentero.framework.util.DeviceUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.payview.customview.AlertDialog2;
import com.zentero.qcoinpay.payview.customview.TitleBarView;
import com.zentero.qcoinpay.utils.PayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public abstract class TitleBarPage extends RootViewPage {

	protected String pageTitle;
	private RelativeLayout contentLayout2;
	protected AlertDialog2 dialog;

	public TitleBarPage(Activity activity) {
		super(activity);
	}

	/**
	 * An override may return null to drop the title bar and shadow, in which case the content
	 * starts at the top.
	 */
	protected TitleBarView createTitleBar() {
		TitleBarView titleBar = new TitleBarView(activity, null);
		titleBar.setId(DeviceUtil.generateViewId());
		titleBar.setBackListener(new ViewClickListener() {

			@Override
			public void onViewClick(View view) {
				activity.finish();
			}
		});
		return titleBar;
	}

	@Override
	protected final void buildContent(RelativeLayout contentLayout) {
		TitleBarView title = createTitleBar();
		if (title != null) {
			// A fresh id is set even if an override already gave one, so the BELOW rules below
			// always have an id to refer to.
			title.setId(DeviceUtil.generateViewId());
			RelativeLayout.LayoutParams flb;
			// Default 48dp top-aligned parameters are used only when the title bar has none;
			// parameters set by an override are kept.
			if (title.getLayoutParams() == null) {
				flb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						PayUtils.dpToPx(activity, 48.0F));
				// -1 equals RelativeLayout.TRUE.
				flb.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			} else {
				flb = (RelativeLayout.LayoutParams) title.getLayoutParams();
			}
			contentLayout.addView(title, flb);
			ImageView shadow = new ImageView(activity);
			shadow.setId(DeviceUtil.generateViewId());
			shadow.setScaleType(ImageView.ScaleType.FIT_XY);
			shadow.setImageDrawable(payContext
					.getDrawable(1073741842));
			flb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			flb.addRule(RelativeLayout.BELOW, title.getId());
			contentLayout.addView(shadow, flb);
		}

		// Without a title bar, the inner layout fills the whole content layout.
		RelativeLayout.LayoutParams flb = new RelativeLayout.LayoutParams(-1, -1);
		if (title != null) {
			flb.addRule(RelativeLayout.BELOW, title.getId());
		}
		contentLayout2 = new RelativeLayout(activity);
		contentLayout.addView(contentLayout2, flb);
		Configuration config = PayUtils.getFixedConfiguration(activity);
		buildLayout(contentLayout2, config);
	}

	/**
	 * A non-empty resultType overrides first. "2" opens a dialog whose button calls onCancel, "3"
	 * one that calls onConfirm, and "1" toasts second; other codes do nothing. For example, ("",
	 * "3", "msg") shows "msg", and pressing the button calls onConfirm. When resultType is empty,
	 * first must be non-null.
	 */
	public void handleResult(String resultType, String first, String second) {
		if (!TextUtils.isEmpty(resultType)) {
			first = resultType;
		}
		if (first.equals("2")) {
			showConfirmDialog(second, false);
		} else if (first.equals("3")) {
			showConfirmDialog(second, true);
		} else if (first.equals("1")) {
			ToastUtil.show(activity, second);
		}
	}

	public void showConfirmDialog(String message, final boolean isConfirm) {
		AlertDialog2.Builder adb = new AlertDialog2.Builder(activity);
		adb.setMessage(message);
		adb.setPositiveButton(
				ErrorMessages.getMessage(ErrorMessageKey.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isConfirm) {
							onConfirm();
						} else {
							onCancel();
						}
					}
				});
		dialog = adb.create();
		// Not cancelable, so back or an outside touch cannot close it; only the button can, and
		// that always calls onConfirm or onCancel.
		dialog.setCancelable(false);
		dialog.show();
	}

	protected abstract void onConfirm();

	/**
	 * Default does nothing, so code "2" only closes the dialog unless a subclass overrides this.
	 */
	protected void onCancel() {
	}

	public abstract void onConfigChanged(Configuration config);

	public abstract void buildLayout(RelativeLayout contentLayout,
			Configuration config);

	public boolean isDialogShowing() {
		// After the button closes a dialog, the field is still set but isShowing returns false.
		return dialog != null && dialog.isShowing();
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes isDialogShowing return false right away.
			dialog = null;
		}
	}
}
