/*
 * Runs the confirm step of the flow that changes the mobile password. onCreate captures qid and
 * cookies from the intent and builds a process model with reset "Y", a fixed caller, the
 * container's start tag and keepstart "N". getToken shows progress and asks a TokenKeyboardView
 * for a "modifyyaphonepwd" token, reporting to mVerifyMobilePwdHandler. On success it opens
 * MimaSetAct with the token and model, a network error closes the flow, and a server failure goes
 * to the page's handleResult. Back presses hide the keyboard first, then a dialog, then exit with
 * a user-exit error.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.MimaSetListener;
import com.zentero.qcoinpay.payview.page.MimaConfirmPage;
import com.zentero.qcoinpay.utils.ExitHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MimaConfirmAct implements ActView, MimaSetListener {
	private static final String TAG = "MimaConfirmAct";
	private QcoinActivity mContainer;
	private MimaConfirmPage mMainPage;
	private String caller;
	private String qid;
	private String qcookie;
	private String tcookie;
	private String mIfReset;
	private int mStartTag;
	private SetMPProcessModel model;
	private String keepstart;

	public MimaConfirmAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		qid = mContainer.getIntent().getStringExtra("qid");
		qcookie = mContainer.getIntent().getStringExtra("qcookie");
		tcookie = mContainer.getIntent().getStringExtra("tcookie");
		mStartTag = mContainer.getStartTag();

		mIfReset = "Y";
		caller = "man_is_caller";
		keepstart = "N";
		// This model is the one later handed to MimaSetAct.
		model = new SetMPProcessModel(mIfReset, caller, mStartTag, keepstart);
		mMainPage = new MimaConfirmPage(mContainer, this, this);
		mContainer.setContentView(mMainPage.getRootFrame());

	}

	/**
	 * Every callback dismisses the progress shown by getToken before doing anything else.
	 */
	private QcoinBaseResponseHandler mVerifyMobilePwdHandler = new QcoinBaseResponseHandler() {

		@Override
		public void onSuccessed(JSONObject data) {
			mMainPage.dismissProgress();
			String token = null;
			try {
				token = data.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A response without "token" still opens the next page, with a null token.
			gotoSetMobilePwd(token);

		}

		@Override
		public void onNetWorkError(int errCode, String errMsg) {
			mMainPage.dismissProgress();
			LogUtil.log(TAG, "onNetWorkError errorCode " + errCode
					+ " errorMsg " + errMsg);
			// Falls back to request_setpwd_fail when errMsg is empty and stores the numeric code
			// as a string. It then broadcasts the error and finishes the flow without a toast.
			String tErrorMsg = TextUtils.isEmpty(errMsg) ? ErrorMessages
					.getMessage(ErrorMessageKey.request_setpwd_fail) : errMsg;
			mErrorModel.errorType = BlankAct.ErrorType.PC;
			mErrorModel.pcErrorCode = Integer.toString(errCode);
			mErrorModel.errorMsg = tErrorMsg;
			handleError(false);
		}

		@Override
		public void onFailed(String errCode, String alert,
				String error_msg) {
			mMainPage.dismissProgress();
			String mError = ErrorMessages
					.getMessage(ErrorMessageKey.input_legal_pwd);
			if (TextUtils.isEmpty(error_msg)) {
				error_msg = mError;
			}
			mErrorModel.errorType = BlankAct.ErrorType.PC;
			mErrorModel.errorMsg = error_msg;
			mErrorModel.pcErrorCode = errCode;
			// Code "1008" gives result type "3". Every other code, including "2545" and "2544",
			// gives "2".
			if ("1008".equals(errCode)) {
				mMainPage.handleResult(alert, "3", error_msg);
			} else if ("2545".equals(errCode)) {
				mMainPage.handleResult(alert, "2", error_msg);
			} else if ("2544".equals(errCode)) {
				mMainPage.handleResult(alert, "2", error_msg);
			} else {
				mMainPage.handleResult(alert, "2", error_msg);
			}
		}
	};

	private ErrorModel mErrorModel;

	/**
	 * mMainPage must already exist from onCreate, because the progress is shown before the token
	 * request goes out.
	 */
	public void getToken(TokenKeyboardView panel) {
		mMainPage.showProgress();
		panel.getToken(mContainer, mVerifyMobilePwdHandler, "modifyyaphonepwd",
				qid, qcookie, tcookie);
	}

	private void gotoSetMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", token);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", model);
		mContainer.startActivity(intent);
	}

	@Override
	public void onResume() {
		// Input is cleared on every resume, and the keyboard reappears 200 ms later through a
		// Handler on the calling thread's looper.
		mMainPage.resetInput(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMainPage.showKeyboard();
			}
		}, 200);

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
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
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back closes, in order: a showing keyboard, then a dialog, and only then leaves
			// through goBack.
			if(mMainPage != null && mMainPage.isKeyboardShowing()){
				mMainPage.hideKeyboard();
			} else if (mMainPage != null && mMainPage.isDialogShowing()) {
				mMainPage.dismissDialog();
			} else {
				goBack();
			}
				return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigChanged(newConfig);
	}

	@Override
	public void gotoConfirmMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);

		mContainer.startActivity(intent);
	}

	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorType.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ErrorMessages.getMessage(ErrorMessageKey.user_exit);
		handleExit();
	}

	@Override
	public void handleExit() {
		// Sends the error model (user exit from goBack, or the confirmed 1008 error) to the
		// caller, then finishes the activities.
		handleErrorBroadcast();
		QcoinActivity.finishActivities(mContainer.getStartTag());
	}

	/**
	 * Unlike handleExit, this finishes the activities through RootActivity, and it shows the
	 * message as a toast only when asked and the message is not empty.
	 */
	private void handleError(boolean showtoast) {
		if (showtoast && !TextUtils.isEmpty(mErrorModel.errorMsg)) {
			ToastUtil.show(mContainer, mErrorModel.errorMsg);
		}

		handleErrorBroadcast();
		RootActivity.finishActivities(mContainer.getStartTag());
	}

	private void handleErrorBroadcast() {
		// The reset flag passed here is true, because onCreate always sets mIfReset to "Y".
		ExitHelper.exitWithError(mContainer, mErrorModel, "Y".equals(mIfReset), caller);

	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootFrame();
	}
}
