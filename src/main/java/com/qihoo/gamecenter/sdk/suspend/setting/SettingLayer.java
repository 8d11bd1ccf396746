/*
 * Prepares a host Activity to show the settings panel. run() requests window features, reads the
 * orientation flag from the intent, and installs a SettingActivityControl through the
 * ActivityCallback interface. When the control's onCreateControl fires, it may clear the window
 * background, then sets a SettingView as the content using the flag that run() stored in the
 * shared fields.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class SettingLayer implements LayerLauncher.LayerTask {
	private Activity activity;
	private Intent intent;
	private boolean landscape = false;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		this.intent = intent;

		// Window features must be requested before any content is set, which is why this happens
		// here while setContentView waits for onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		if (this.intent != null) {
			// A missing extra or a null intent leaves landscape false.
			landscape = intent.getBooleanExtra("screen_orientation", false);
		}
        SupportUtils.setScreenOrientation(landscape, activity); // 设置横竖屏
        try {
			// If the host does not implement ActivityCallback, the cast throws and the error is
			// logged. No control is then installed, so the settings view is never created.
			ActivityCallback callback = (ActivityCallback) activity;
			callback.setActivityControl(new SettingActivityControl(host));
		} catch (Throwable e) {
			SupportLog.error("SettingLayer", "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private class SettingActivityControl extends BaseActivityControl {
		public SettingActivityControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
            SupportLog.info("SettingLayer", "onCreateControl Entry!");
			super.onCreateControl(savedInstanceState);

			// A null intent is treated like one without the background picture extra, as run() allows.
			if(intent == null || !intent.hasExtra("ui_background_pictrue")){
				activity.getWindow().setBackgroundDrawable(null);
			}
			// landscape becomes the view's compact flag, which selects wider side margins and
			// smaller top and bottom margins.
			SettingView panel = new SettingView(activity, landscape);
			activity.setContentView(panel);
		}

		@Override
		public void onDestroyControl() {
            SupportLog.info("SettingLayer", "onDestroyControl Entry!");
			super.onDestroyControl();
		}

		@Override
		public void onBackPressedControl() {
			super.onBackPressedControl();
		}
	}
}
