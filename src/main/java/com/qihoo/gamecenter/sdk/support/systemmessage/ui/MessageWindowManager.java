/*
 * Shows one floating banner for a system message as an overlay window. The banner is taken down
 * after six seconds, when it is tapped, or when a newer message replaces it. show and hide share
 * the showing flag, one reused float view and one delayed hide task. hide passes the message that
 * was on screen to the DismissListener. A tap hides the banner and opens the container activity on
 * the message list with that message's id.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class MessageWindowManager {
	
	private WindowManager windowManager = null;
	private MessageFloatWindow floatWindow = null;
	private boolean showing = false;
	
	public interface DismissListener {
		void onDismissed(SystemMessage msg);
	}
	
	private DismissListener listener;
	public void setListener(DismissListener lsn) {
		this.listener = lsn;
	}
	
	/**
	 * Built with the no-argument constructor, so hideTask runs on the looper of the thread that
	 * creates this manager.
	 */
	private Handler handler = new Handler();
	private Runnable hideTask = new Runnable() {
		public void run() {
			hide();
		}
	};
	public void show(Context context, SystemMessage msg) {
		if (this.showing) {
			hide();
		}
		
		this.ensureWindowManager(context);
		
		// The float view is built once, with the first show call's context, and is reused for
		// later messages.
		if (floatWindow == null) {
			floatWindow = new MessageFloatWindow(context);
			floatWindow.setListener(new MessageFloatWindow.FloatClickListener() {
				public void onMessageClick(Context context, SystemMessage msg) {
					hide();
					openSystemMessageList(context, msg.id);
				}
			});
		}
		
		// Cancels the auto-hide left from an earlier message, so the new one gets its full six
		// seconds.
		handler.removeCallbacks(hideTask );
		floatWindow.setMsg(msg);
		
		WindowManager.LayoutParams params = this.createLayoutParams(context);
		params.height = DimenUtil.dip2px(context, 50);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager.addView(floatWindow, params);
		showing = true;
		
		handler.postDelayed(hideTask , 6000);
	}
	
	public void hide() {
		// Guarded by showing, so a stale hideTask firing after a tap-triggered hide does nothing.
		if (this.showing) {
			try {
				windowManager.removeView(floatWindow);
			} catch (Exception e) {
				SupportLog.error("MessageWindowManager", e.toString());
			}
			showing = false;
			if (listener != null) listener.onDismissed(floatWindow.getMsg());
		}
	}
	
	public void openSystemMessageList(Context context, String aid) {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2059);
		intent.putExtra("sysmsg_list_expand_msg", aid);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	private void ensureWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
	}
	
	private WindowManager.LayoutParams createLayoutParams(Context context) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		return params;
	}
}
