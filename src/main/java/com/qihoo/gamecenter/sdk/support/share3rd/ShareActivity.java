/*
 * Runs the share screen as a layer task. run sets up the window, builds a ShareManager and a
 * ShareView over the caller's intent, and installs a control whose lifecycle hooks drive the flow.
 * A share starts at create when share_type is preset, or later from a platform button that writes
 * share_type into the same intent. startShare checks the intent, picks the platform key and hands
 * off to ShareManager. The result code is mapped to errno 1, -2 or -1, sent as JSON through the
 * host callback, and then the activity is finished.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.share3rd.manager.ShareManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONObject;

/*
 * 分享插件入口
 */
public class ShareActivity implements LayerLauncher.LayerTask,
		ShareView.ShareViewListener {
	/**
	 * The launching intent. Click handlers write share_type into it, so it is the state that
	 * startShare and checkShareParams read.
	 */
	private Intent intent;
	private Activity activity;
	private ShareView shareView = null;
	private boolean destroyed = false;

	private ShareManager shareTracker;

	@Override
	public void run(ActivityHost ac, Intent intent) {
		this.intent = intent;
		this.activity = (Activity) ac;

		boolean isPortLand = intent.getExtras().getBoolean("screen_orientation", true);
		SupportUtils.setScreenOrientation(isPortLand, this.activity);
		// Window features must be requested before setContentView, which only happens later in
		// onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.requestWindowFeature(Window.FEATURE_PROGRESS);

		shareTracker = new ShareManager(activity);
		shareView = new ShareView(activity, this.intent, shareTracker, this);
		// If the host is not an ActivityCallback the cast throws and the error is swallowed. No
		// control is installed, so none of the lifecycle hooks below run.
		try {
			ActivityCallback callback = (ActivityCallback) ac;
			callback.setActivityControl(new ShareActivityControl(ac));
		} catch (Throwable t) {
			// empty
		}
	}

	private class ShareActivityControl extends BaseActivityControl {
		public ShareActivityControl(ActivityHost shell) {
			super(shell);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			// Without a background picture extra, the window background is cleared so that only
			// the share view draws.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow().setBackgroundDrawable(null);
			}
			activity.setContentView(shareView);

			// 初始化数据
			shareTracker.init(intent);
			shareTracker.initialized = true;

			// Any value other than share_default skips the picker, including a missing share_type.
			// In that case the view is hidden and the share starts at once; a null type then ends
			// in startShare with -1. With share_default the picker stays visible and waits for a
			// button.
			if (!"share_default".equals(intent
					.getStringExtra("share_type"))) {
				shareView.setVisibility(View.INVISIBLE);
				startShare();
			} else {
				intent.putExtra(
						"share_type_defalut", "1");
			}
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			shareTracker.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onBackPressedControl() {
			
			// Back first dismisses the view. The cancel result (-2) is sent only if no share is
			// still processing; otherwise the screen stays open for that share's own result.
			shareView.dismiss(new ShareView.DismissCallback() {
				@Override
				public void onDismissed() {
					if (!shareView.isProcessing()) {
						finishWithResult(-2,
								"");
					}
				}
			});
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();

			shareTracker.onResume(activity);
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			super.onNewIntentControl(intent);

			// Forwarded only while a WeiboSharer instance is alive; otherwise the new intent is
			// ignored here.
			if (WeiboSharer.peekInstance() != null) {
				WeiboSharer.peekInstance().handleIntent(intent);
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();

			destroyed = true;
		}
	}

	/**
	 * With no view, the result is sent and the activity finished at once; otherwise both wait for
	 * the dismiss callback. The tracker is released right after dismiss is requested, so release
	 * runs before that callback if dismissal is deferred.
	 */
	private void finishWithResult(final int errno, final String msg) {
		
		if(shareView==null){
			
			((ActivityCallback) activity)
			.execCallback(buildResultJson(errno, msg));
	
	activity.finish();
			
		}else{
		
		shareView.dismiss(new ShareView.DismissCallback() {
			@Override
			public void onDismissed() {
				((ActivityCallback) activity)
						.execCallback(buildResultJson(errno, msg));

				activity.finish();
			}
		});
		}
		if (shareTracker != null) {
			shareTracker.release();
		}

	}

	/**
	 * Also records the result on the tracker and shows a toast chosen by errno and share way. For
	 * example, errno 1 with share2_clip_board gives
	 * {"errno":1,"share_way":"share2_clip_board","errmsg":"ok"} and a copy-success toast. Any
	 * exception, including a null share way, yields null.
	 */
	private String buildResultJson(int errno, String msg) {
		
		shareTracker.setResult(errno + "", msg);
		
		String json = null;
		try {
			JSONObject object = new JSONObject();
			object.put("errno", errno);
			object.put("share_way", shareTracker.getShareWay());
			// Only 1, -2 and -1 add errmsg and a toast, and -1 carries the caller's message as
			// errmsg. Any other errno produces just errno and share_way.
			if (errno == 1) {
				object.put("errmsg", "ok");

				if (shareTracker.getShareWay().equals(
						"share2_clip_board")) {
					ToastUtil.show(activity,
							"复制成功");
				} else {
					ToastUtil.show(activity,
							"分享成功");
				}
			} else if (errno == -2) {
				object.put("errmsg", "cancel");

				if (shareTracker.getShareWay().equals(
						"share2_clip_board")) {
					ToastUtil.show(activity,
							"复制取消");
				} else {
					ToastUtil.show(activity,
							"分享取消");
				}

			} else if (errno == -1) {
				ToastUtil.show(activity, "分享失败");
				object.put("errmsg", msg);
			}
			json = object.toString();
		} catch (Throwable th) {
			th.printStackTrace();
			json = null;
		}

		return json;
	}

	@Override
	public void onWxTimelineClick() {
		// Each platform button is ignored once the screen is destroyed or finishing, so a late tap
		// cannot start another share.
		if (!destroyed && !activity.isFinishing()) {
			intent.putExtra(
					"share_type",
					"share2_wx_timeline");
			startShare();
		}
	}

	@Override
	public void onWxFriendsClick() {
		if (!destroyed && !activity.isFinishing()) {
			intent.putExtra(
					"share_type",
					"share2_wx_friends");
			startShare();
		}
	}

	@Override
	public void onQQFriendsClick() {
		if (!destroyed && !activity.isFinishing()) {
			intent.putExtra(
					"share_type",
					"share2_qq_friends");
			startShare();
		}
	}

	@Override
	public void onQzoneClick() {
		if (!destroyed && !activity.isFinishing()) {
			intent.putExtra(
					"share_type",
					"share2_qq_qzone");
			startShare();
		}
	}

	@Override
	public void onWeiboClick() {
		if (!destroyed && !activity.isFinishing()) {
			intent.putExtra(
					"share_type",
					"share2_weibo");
			startShare();
		}
	}

	@Override
	public void onClipboardClick() {
		if (!destroyed && !activity.isFinishing()) {
			intent.putExtra(
					"share_type",
					"share2_clip_board");
			startShare();
		}
	}

	@Override
	public void onCancelClick() {
		finishWithResult(-2, "");
	}

	/**
	 * Returns early because checkShareParams has already finished the screen with -1.
	 */
	private void startShare() {
		if (!checkShareParams(intent)) {
			return;
		}
		String key = "";
		String type = intent.getStringExtra("share_type");
		if ("share2_wx_friends".equals(type)
				|| "share2_wx_timeline".equals(type)) {
			key = SupportUtils.getWeixinAppId(activity);
		} else if ("share2_qq_friends".equals(type)
				|| "share2_qq_qzone".equals(type)) {
			key = DimenUtil
					.getQQAppId(activity);
		} else if ("share2_weibo".equals(type)) {
			key = DimenUtil
					.getWeiboAppKey(activity);
		} else if ("share2_clip_board".equals(type)) {
			// Clipboard needs no platform key. A fixed non-empty value just lets it pass the
			// empty-key check below.
			key = "sdk_key";
		}

		// An unknown or missing share_type leaves key empty and ends here with -1, as does a
		// platform whose id lookup returns empty.
		if (TextUtils.isEmpty(key)) {
			finishWithResult(-1,
					"xml中的appid不存在");
			return;
		}

		shareView.showLoading("正在处理中...");
		shareTracker.share(key, new BaseSharer.ShareListener() {
			@Override
			public void onResult(int errCode, String openId, String errorMsg) {
				// Any code other than 1, 2 or 3 only hides the loading view and leaves the screen
				// open with no result sent.
				shareView.hideLoading();

				// 回调码：1 成功，2 取消，3 失败
				if (errCode == 2) {
					finishWithResult(-2, "");
				} else if (errCode == 3) {
					finishWithResult(-1,
							errorMsg);
				} else if (errCode == 1) {
					finishWithResult(1, "");
				}
			}
		});
	}

	/**
	 * share_type_url needs title, description, icon and url all non-empty, while share_type_img
	 * needs only the picture. Any other or missing share_method passes. A failure finishes the
	 * screen with -1 before returning false.
	 */
	private boolean checkShareParams(Intent intent) {
		String share_method = this.intent
				.getStringExtra("share_method");
		String share_pic = this.intent
				.getStringExtra("share_pic");
		String share_url = this.intent
				.getStringExtra("share_url");
		String share_title = this.intent
				.getStringExtra("share_title");
		String share_desc = this.intent
				.getStringExtra("share_desc");
		String share_icon = this.intent
				.getStringExtra("share_icon");
		if ("share_type_url".equals(share_method)) {
			if (TextUtils.isEmpty(share_title) || TextUtils.isEmpty(share_desc)
					|| TextUtils.isEmpty(share_icon)
					|| TextUtils.isEmpty(share_url)) {
				finishWithResult(-1, "分享的信息不能为空");
				return false;
			}
		} else if ("share_type_img".equals(share_method)) {
			if (TextUtils.isEmpty(share_pic)) {
				finishWithResult(-1, "分享的信息不能为空");
				return false;
			}
		}
		return true;
	}

};
