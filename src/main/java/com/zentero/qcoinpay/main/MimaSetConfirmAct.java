/*
 * Runs the confirmation step of setting a mobile password. The password from the previous step
 * arrives through the intent, and clickSetMobilePwd sends it with the repeated and original
 * passwords to the set-password path. On success it shows a toast dialog and schedules
 * dismissRunable, which after 3 seconds reports the result through ExitHelper and closes the
 * flow's activities. A failure or network error is stored in mErrorModel and shown while the user
 * stays here. handleExit reports mErrorModel, goBack only finishes this container, and onDestroy
 * and onFinish cancel the pending exit and dismiss the dialog.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.util.LoadingUtil;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.common.RequestPaths;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.listener.MimaSetConfirmListener;
import com.zentero.qcoinpay.main.BlankAct.ErrorType;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.payview.page.MimaSetConfirmPage;
import com.zentero.qcoinpay.res.DrawableProvider;
import com.zentero.qcoinpay.utils.ExitHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 手机密码结果确认页
 * 
 */
public class MimaSetConfirmAct implements ActView, MimaSetConfirmListener {
	private static final String TAG = "MimaSetConfirmAct";

	private QcoinActivity mContainer;
	private MimaSetConfirmPage mMainPage;
	private SetMPProcessModel mModel;

	private String mVerifyCodeToken;

	/**
	 * New password entered on the previous screen; sent as phonepwd.
	 */
	private String mMobilePwd;

	private ErrorModel mErrorModel;
	
	/**
	 * Built only after a successful request and dismissed on destroy or finish.
	 */
	private ToastDialog toastDialog;
	/**
	 * Created with the object, so it posts to the looper of the thread that constructs this class.
	 */
	private Handler handler = new Handler();
	
	public MimaSetConfirmAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mMainPage = new MimaSetConfirmPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());

		Bundle bundle = mContainer.getIntent().getExtras();
		mMobilePwd = bundle.getString("mobile_pwd");
		mVerifyCodeToken = bundle.getString("verify_code_token");
		mModel = bundle.getParcelable("set_mp_process_model");
	}

	@Override
	public void onResume() {
		// The automatic scroll and keyboard run only when no progress or dialog is showing.
		if(!mMainPage.isProgressShowing() && !mMainPage.isDialogShowing()){
			autoScrollToTop(200);
			autoShowKeyBoard(200);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// Removing the pending dismissRunable keeps the success exit from firing after this screen
		// is destroyed.
		handler.removeCallbacks(dismissRunable);
		if(toastDialog != null) {
			toastDialog.dismiss();
		}
		if (mMainPage != null) {
			mMainPage.release();
		}
	}

	@Override
	public void onFinish() {
		handler.removeCallbacks(dismissRunable);
		if(toastDialog != null) {
			toastDialog.dismiss();
		}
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
			// Back order: cancel progress and record code 1300, then hide the keyboard, then close
			// a dialog, and only then goBack.
			if (mMainPage != null && mMainPage.isProgressShowing()) {
				mMainPage.dismissProgress();
				LoadingUtil.dismissLoading(mContainer);
				mErrorModel.errorType = ErrorType.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = ErrorMessages
						.getMessage(ErrorMessageKey.user_cancel_loading);
			} else if (mMainPage != null && mMainPage.isKeyboardShowing()) {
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
		// Layout is adjusted for the new orientation before the delayed scroll back to the top.
		mMainPage.adjustForOrientation(newConfig);
		autoScrollToTop(200);
	}

	/**
	 * 设置手机密码
	 * 
	 */
	@Override
	public void clickSetMobilePwd(final String rePhonePwd, String phonePwdOrigi) {
		mMainPage.clearErrors();
		LogUtil.log(TAG, "enter clickSetMobilePwd");
		LogUtil.log(TAG, "ifReset : " + mModel.isReset());
		// Only placeholders are logged for the passwords.
		LogUtil.log(TAG, "phonepwd : ***");
		LogUtil.log(TAG, "re_phonepwd : ***");
		RequestParams params = new RequestParams();
		// The request carries the original password, both entries of the new one, an optional
		// token, and reset_flag "Y" or "N" taken from the model.
		params.put("type", "setyaphonepwd");
		params.put("phonepwd_orgi",
				phonePwdOrigi);
		params.put("phonepwd", mMobilePwd);
		params.put("re_phonepwd", rePhonePwd);
		// The token is left out when it is null or empty.
		if (!TextUtils.isEmpty(mVerifyCodeToken)) {
			params.put("token",
					mVerifyCodeToken);
		}
		params.put("reset_flag",
				mModel.isReset() ? "Y" : "N");

		new QcoinHttpRequest(mContainer).execute(
				RequestPaths.SET_PWD_PATH, params,
				new QcoinBaseResponseHandler() {

					@Override
					public void onSuccessed(JSONObject jsonObject) {
						// Each callback dismisses the page's progress before handling the outcome.
						mMainPage.dismissProgress();
						LogUtil.log(TAG, "clickSetMobilePwd record is : " + jsonObject.toString());
						handleSetSucc();
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						mMainPage.dismissProgress();
						mErrorModel.errorType = ErrorType.PC;
						// A network error is only recorded and toasted, and the page stays open
						// for another try.
						mErrorModel.errorMsg = errorMsg;
						mErrorModel.pcErrorCode = Integer.toString(errorCode);
						ToastUtil.show(mContainer, errorMsg);
					}

					@Override
					public void onFailed(String result_code,
							String rePhonePwd, String msg) {
						LogUtil.log(TAG, "onFailed result_code : " + result_code);
						mMainPage.dismissProgress();
						String defaultMsg = ErrorMessages
								.getMessage(ErrorMessageKey.set_mobile_pwd_fail);
						// An empty server message falls back to the generic set-failure text.
						if (TextUtils.isEmpty(msg)) {
							msg = defaultMsg;
						}
						mErrorModel.errorType = ErrorType.PC;
						mErrorModel.errorMsg = msg;
						mErrorModel.pcErrorCode = result_code;
						// Result code "1008" gives handleResult mode "3", and any other code gives
						// mode "2".
						if ("1008".equals(result_code)) {
							mMainPage.handleResult(rePhonePwd,
									"3", msg);
						} else {
							mMainPage.handleResult(rePhonePwd,
									"2", msg);
						}
					}
				});
	}

	/**
	 * 自动键盘
	 */
	private void autoShowKeyBoard(int delay) {
		// Posts showKeyboard onto the current thread's looper after delay milliseconds.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mMainPage.showKeyboard();
			}
		}, delay);

	}

	private void autoScrollToTop(int delay) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mMainPage.scrollToTop();
			}
		}, delay);
	}

	@Override
	public void handleExit() {
		ExitHelper.exitWithError(mContainer, mErrorModel,
				mModel.isReset(), mModel.getExitTarget());
		QcoinActivity.finishActivities(mModel.getStartTag(), mModel.getKeepStart());
	}

	@Override
	public void goBack() {
		// Only this container is finished, returning to the previous step without reporting a
		// result.
		mContainer.finish();
	}
	
	private void handleSetSucc() {
		Drawable drawable = DrawableProvider.getInstance(mContainer).getDrawable(1073741836);
		// The dialog's own duration is 10000 ms, but dismissRunable exits the flow after 3000 ms.
		toastDialog = new ToastDialog.Builder(mContainer).setMessage(ErrorMessages
				.getMessage(ErrorMessageKey.set_mobile_pwd_succ_toast)).setIcon(drawable)
				.setDuration(10000L).build();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000);
	}
	
	private Runnable dismissRunable = new Runnable() {
		@Override
		public void run() {
			// Success path: reports the result with the reset flag and exit target, then closes
			// the flow's activities.
			ExitHelper.exitWithResult(mContainer, mModel.isReset(), 
					mModel.getExitTarget());
			QcoinActivity.finishActivities(mModel.getStartTag(), mModel.getKeepStart());
			handler.removeCallbacks(dismissRunable);
		}
	};

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootFrame();
	}
}
