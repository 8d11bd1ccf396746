/*
 * Runs the first step of setting a mobile password. MimaSetPage collects the new password and
 * calls gotoConfirmMobilePwd, which opens MimaSetConfirmAct in a new QcoinActivity carrying that
 * password. The verification token and SetMPProcessModel read from the launch intent are passed on
 * unchanged. The model also drives handleExit, so the launch intent must carry it.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.listener.MimaSetListener;
import com.zentero.qcoinpay.main.BlankAct.ErrorType;
import com.zentero.qcoinpay.payview.page.MimaSetPage;
import com.zentero.qcoinpay.utils.ExitHelper;

/**
 * 手机密码操作主页面
 * 
 */
public class MimaSetAct implements ActView, MimaSetListener {

	private QcoinActivity mContainer;
	private MimaSetPage mMainPage;
	private SetMPProcessModel mModel;

	private String mVerifyCodeToken = null;

	private ErrorModel mErrorModel;

	public MimaSetAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mMainPage = new MimaSetPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());

		Bundle bundle = mContainer.getIntent().getExtras();
		// The launch intent must carry extras, and handleExit later dereferences the model read
		// here.
		mVerifyCodeToken = bundle.getString("verify_code_token");
		mModel = bundle
				.getParcelable("set_mp_process_model");
	}

	@Override
	public void onResume() {
		// Input is disabled on every resume, and the keyboard is opened 200 ms later through a
		// handler on the calling thread's looper.
		mMainPage.setInputEnabled(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mMainPage.showKeyboard();
			}
		}, 200L);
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
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back closes the keyboard first, then a dialog, and only then exits the flow with the
			// user-exit error.
			if (mMainPage != null && mMainPage.isKeyboardShowing()) {
				mMainPage.hideKeyboard();
			} else if (mMainPage != null && mMainPage.isDialogShowing()) {
				mMainPage.dismissDialog();
			} else {
				goBack();
			}
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigChanged(newConfig);
	}

	@Override
	public void gotoConfirmMobilePwd(String phonePwd) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("mobile_pwd", phonePwd);
		intent.putExtra("verify_code_token", mVerifyCodeToken);
		// pagetype names the class the new container hosts; the extra keys match what
		// MimaSetConfirmAct reads in its onCreate.
		intent.putExtra("pagetype",
				MimaSetConfirmAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(intent);
	}

	@Override
	public void goBack() {
		// Exiting by back reports PC code 1400 with the user-exit message.
		mErrorModel.errorType = ErrorType.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ErrorMessages.getMessage(ErrorMessageKey.user_exit);
		handleExit();
	}

	@Override
	public void handleExit() {
		// The model's reset flag and exit target choose how the error is reported. Then the flow's
		// activities are closed from its start tag, honouring getKeepStart.
		ExitHelper.exitWithError(mContainer, mErrorModel, mModel.isReset(),
				mModel.getExitTarget());
		QcoinActivity.finishActivities(mModel.getStartTag(), mModel.getKeepStart());
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootFrame();
	}
}
