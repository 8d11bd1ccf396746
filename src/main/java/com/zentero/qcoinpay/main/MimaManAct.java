/*
 * Runs the mobile-password management screen: it hosts a MimaManPage, and the page calls
 * modifyMobilePwd, forgetMobilePwd or gotoSetMobilePwd to start another password flow after a
 * network check. Before each launch a SetResultReceiver is registered for a broadcast whose action
 * is the package name plus "man_is_caller". The receiver copies the result's error codes into the
 * shared mErrorModel, shows a toast for the reported state and unregisters itself. Back-key
 * handling and goBack also write mErrorModel. handleExit reads it, broadcasts the final state to
 * the caller named in the launch intent, and closes the activities started from mStartTag.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.util.LoadingUtil;
import com.zentero.framework.util.NetworkUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.listener.MimaManListener;
import com.zentero.qcoinpay.main.BlankAct.ErrorType;
import com.zentero.qcoinpay.payview.page.MimaManPage;
import com.zentero.qcoinpay.utils.PayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * 手机密码管理
 * 
 */
public class MimaManAct implements ActView, MimaManListener {
	private static final String TAG = "MimaAct";

	private QcoinActivity mContainer;
	/**
	 * Tag from the container; handleExit uses it to close the activities of this flow.
	 */
	private int mStartTag;
	/**
	 * Broadcast target read from the launch intent's man_caller extra; handleExit sends the final
	 * result to it.
	 */
	private String mCaller;

	private MimaManPage mMainPage;
	/**
	 * Stays non-null from the first registration attempt until an unregister succeeds.
	 */
	private SetResultReceiver mSetReceiver;

	/**
	 * Error details written by the receiver, back handling and goBack; handleExit folds them into
	 * the outgoing intent.
	 */
	private ErrorModel mErrorModel;

	public MimaManAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mMainPage = new MimaManPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());

		mStartTag = mContainer.getStartTag();

		mCaller = mContainer.getIntent().getStringExtra("man_caller");
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onDestroy() {
		// Drops the receiver if a launched flow never reported back, so it does not stay
		// registered after the screen is gone.
		unregistResultReceiver();
		if (mMainPage != null) {
			mMainPage.release();
		}
	}
	
	@Override
	public void onFinish() {
		if (mMainPage != null) {
			mMainPage.release();
		}
		if (mMainPage != null && mMainPage.isProgressShowing()) {
			mMainPage.dismissProgress();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Only the first event of a held back key is handled; repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back first cancels a running progress, then closes a dialog, and only then leaves.
			// The cancel case records code 1300 in mErrorModel but stays on this screen.
			if (mMainPage != null && mMainPage.isProgressShowing()) {
				mMainPage.dismissProgress();
				LoadingUtil.dismissLoading(mContainer);
				mErrorModel.errorType = ErrorType.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = ErrorMessages
						.getMessage(ErrorMessageKey.user_cancel_loading);
			} else if (mMainPage != null && mMainPage.isDialogShowing()) {
				mMainPage.dismissDialog();
			} else {
				goBack();
			}
			// Every first back press is reported as consumed, whichever branch ran.
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigChanged(newConfig);
	}

	/**
	 * 设置手机密码
	 * 
	 */
	private void setMobilePwd(boolean isReset) {
		// The "man_is_caller" tag passed here and to gotoMobilePwdConfirm is the same suffix
		// registResultReceiver appends to the package name for its action.
		QcoinUtil.setMobilePwd(mContainer, PayConfig.userId,
				PayConfig.appId, PayConfig.sessionToken, isReset,
				"man_is_caller", "");
	}

	@Override
	public void modifyMobilePwd() {
		LogUtil.log(TAG, "enter modifyMobilePwd");
		// Without a network only a toast is shown and nothing is registered. Otherwise the
		// receiver is registered before the flow is launched, so its result broadcast is not
		// missed.
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil.show(mContainer, ErrorMessages
					.getMessage(ErrorMessageKey.error_net_work));
		} else {
			registResultReceiver();
			QcoinUtil.gotoMobilePwdConfirm(mContainer, PayConfig.userId,
					PayConfig.appId, PayConfig.sessionToken,
					"man_is_caller");
		}
	}

	@Override
	public void forgetMobilePwd() {
		LogUtil.log(TAG, "enter forgetMobilePwd");
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil.show(mContainer, ErrorMessages
					.getMessage(ErrorMessageKey.error_net_work));
		} else {
			registResultReceiver();
			// true asks for a reset, while gotoSetMobilePwd passes false for a first-time set.
			setMobilePwd(true);
		}
	}

	@Override
	public void gotoSetMobilePwd() {
		LogUtil.log(TAG, "enter gotoSetMobilePwd");
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil.show(mContainer, ErrorMessages
					.getMessage(ErrorMessageKey.error_net_work));
		} else {
			registResultReceiver();
			setMobilePwd(false);
		}
	}

	private class SetResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			 // Bundle.getInt returns 0 when set_state is missing, which falls through to the
			 // unknown-state toast below.
			 int setState = bundle.getInt("set_state");
			 mErrorModel.pcErrorCode = bundle.getString("pc_error_code");
			 mErrorModel.ucErrorCode = bundle.getString("uc_error_code");
			 mErrorModel.errorMsg = bundle.getString("error_msg");
			LogUtil.log(TAG, "SetResultReceiver setState " + setState);
			LogUtil.log(TAG, "SetResultReceiver mPCErrorCode "
					+ mErrorModel.pcErrorCode);
			LogUtil.log(TAG, "SetResultReceiver mUCErrorCode "
					+ mErrorModel.ucErrorCode);
			LogUtil.log(TAG, "SetResultReceiver mErrorMsg "
					+ mErrorModel.errorMsg);
			
			// A PC code wins over a UC code; when both are empty, errorType keeps whatever value
			// it had before.
			if (!TextUtils.isEmpty(mErrorModel.pcErrorCode)) {
				mErrorModel.errorType = ErrorType.PC;
			} else if (!TextUtils.isEmpty(mErrorModel.ucErrorCode)) {
				mErrorModel.errorType = ErrorType.UC;
			}
			
			// PC code "1008" skips all toasts and ends the whole flow at once through handleExit.
			if("1008".equals(mErrorModel.pcErrorCode)) {
				handleExit();
			} else {
				// Example: set_state 300 shows the set-success toast, marks hasMp "Y" and tells
				// the page a password is set. 400 marks hasMp but leaves the page unchanged.
				if (setState == 300) {
					ToastUtil
							.show(mContainer, ErrorMessages
									.getMessage(ErrorMessageKey.set_mobile_pwd_succ_toast));
					 LogUtil.log(TAG, "SET_PWD_SUCCESS.");
					PayConfig.hasMp = "Y";
					mMainPage.setPwdSet(true);
				} else if (setState == 400) {
					ToastUtil.show(
							mContainer,
							ErrorMessages
									.getMessage(ErrorMessageKey.reset_mobile_pwd_succ_toast));
					 LogUtil.log(TAG, "RESET_PWD_SUCCESS.");
					PayConfig.hasMp = "Y";
				} else if (setState == 500) {
					ToastUtil
							.show(mContainer, ErrorMessages
									.getMessage(ErrorMessageKey.set_mobile_pwd_fail_toast));
					 LogUtil.log(TAG, "SET_PWD_FAIL.");
				}
				else if (setState == 600) {
					ToastUtil.show(mContainer, ErrorMessages
									.getMessage(ErrorMessageKey.reset_mobile_pwd_fail_toast));
					 LogUtil.log(TAG, "RESET_PWD_FAIL.");
				}
				else if (setState == 1900) {
					ToastUtil.show(mContainer, ErrorMessages
									.getMessage(ErrorMessageKey.error_net_work));
					 LogUtil.log(TAG, "ERROR_NET_WORK.");
				} else {
					ToastUtil.show(mContainer, ErrorMessages
									.getMessage(ErrorMessageKey.set_mobile_pwd_unknown_toast));
					 LogUtil.log(TAG, "未知情况.");
				}
				// On this path each registration serves one result, and the next action registers
				// again.
				unregistResultReceiver();
			}
		}
	}

	/**
	 * 注册receiver
	 */
	private void registResultReceiver() {
		try {
			// Action is the package name with "man_is_caller" appended, matching the tag handed to
			// the launched flows.
			IntentFilter filter = new IntentFilter(mContainer.getPackageName()
					+ "man_is_caller");
			if (mSetReceiver == null) {
				mSetReceiver = new SetResultReceiver();
			}
			// From Android 13 a runtime-registered receiver must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContainer.registerReceiver(mSetReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContainer.registerReceiver(mSetReceiver, filter);
			}
			LogUtil.log(TAG, "registResultReceiver succ.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解绑receiver
	 */
	private void unregistResultReceiver() {
		LogUtil.log(TAG, "enter unregistResultReceiver");
		if (mSetReceiver != null) {
			try {
				mContainer.unregisterReceiver(mSetReceiver);
				// Cleared only after unregister succeeds, so later calls such as the one in
				// onDestroy skip an already removed receiver.
				mSetReceiver = null;
				LogUtil.log(TAG, "unregistResultReceiver succ.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void goBack() {
		// Leaving by back or goBack reports PC code 1400 with the user-exit message.
		mErrorModel.errorType = ErrorType.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ErrorMessages.getMessage(ErrorMessageKey.user_exit);
		handleExit();
	}

	@Override
	public void handleExit() {
		LogUtil.log(TAG, "handleExitSDK hasMP : " + PayConfig.hasMp);
		Intent intent = new Intent();
		// hasMp maps to man_state: "Y" gives 700, "N" gives 800, and any other value, null
		// included, gives 900.
		if ("Y".equals(PayConfig.hasMp)) {
			intent.putExtra("man_state", 700);
		} else if ("N".equals(PayConfig.hasMp)) {
			intent.putExtra("man_state", 800);
		} else {
			intent.putExtra("man_state", 900);
		}
		// The error fields are added to the same intent before it is broadcast to mCaller.
		PayUtils.combineErrorIntent(intent, mErrorModel);
		PayUtils.sendActionBroadcast(mContainer, intent, mCaller);
		QcoinActivity.finishActivities(mStartTag);
	}
}
