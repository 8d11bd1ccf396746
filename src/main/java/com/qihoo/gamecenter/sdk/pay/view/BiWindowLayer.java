/*
 * Shows the 360 coin window as a layer over the host activity. run matches the screen orientation
 * to the current one, keeps the launching intent and installs a control on the host. That control
 * builds the window, forwards back presses and activity results to it, initialises it once on the
 * first focus change, and sends two action codes on to a container activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher.LayerTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * Description：360币窗口的浮层入口
 * */
public class BiWindowLayer implements LayerTask {

	private Intent intent;
	private QihooBiWindow biWindow;
	private Activity activity;
	private boolean focus = false;

	@Override
	public void run(ActivityHost topHost, Intent intent) {
		// The host is cast to Activity here and to ActivityCallback below, so it must be both;
		// only the second cast is inside the try.
		activity = (Activity) topHost;
		this.intent = intent;
		SupportUtils.setScreenOrientation(activity.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
				activity);
		try {
			((ActivityCallback) activity)
					.setActivityControl(new LayerActivityControl(topHost));
		} catch (Throwable ex) {
			SupportLog.error("360MONEYLayer", "error on set control",
					ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}

	class LayerActivityControl extends BaseActivityControl {

		public LayerActivityControl(ActivityHost activity) {
			super(activity);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.getWindow().setBackgroundDrawable(null);
			biWindow = new QihooBiWindow(activity, intent);
			activity.setContentView(biWindow);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onBackPressedControl() {
			if (biWindow != null) {
				biWindow.onBackPressed();
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			if (biWindow != null) {
				biWindow.setOnresult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// 仅在首次获得焦点时初始化窗口
			if (!focus) {
				biWindow.init();
				focus = true;
			}
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			// This parameter hides the stored intent field, so the redirect sends the new intent
			// itself. 4010201 is the value PayFloater records for a TOKEN_INVALID result.
			if (intent != null) {
				int actionCode = intent.getIntExtra(
						"action_code", -1);
				if (actionCode == 4010201
						|| actionCode == 4009911) {
					intent.putExtra("action_code", actionCode);
					intent.putExtra("action_title", "充值失败");
					// A matching intent goes to ContainerActivity as single-top with a failure
					// title, and this activity finishes. super still runs for every non-null
					// intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClassName(activity,
							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
					activity.startActivity(intent);
					activity.finish();
				}
				super.onNewIntentControl(intent);
			}
		}
	}

}
