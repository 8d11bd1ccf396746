/*
 * Drives the SMS step that binds a mobile number: it reads the phone number, flags and a
 * SetMPProcessModel from the launching intent, builds a BindMobileSmsPage and answers its request
 * and verify callbacks. Both calls go through UserConnection when if_uc_code is "Y" and through
 * QcoinHttpRequest otherwise. The number saved at request time is the one later verified. A
 * receiver registered in onCreate and unregistered in onDestroy pulls codes out of incoming SMS
 * and fills them into the page. After verification the flow either opens MimaSetAct in a new
 * QcoinActivity, or shows a success toast and finishes the activity chain after a delay.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.net.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.BindMobileSmsListener;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.payview.page.BindMobileSmsPage;
import com.zentero.qcoinpay.res.DrawableProvider;
import com.zentero.qcoinpay.utils.ExitHelper;
import com.zentero.qcoinpay.utils.PayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileSmsAct implements ActView, BindMobileSmsListener {

	/**
	 * Copied from the process model in onCreate.
	 */
	public boolean isReset = false;
	private static final String TAG = "BindMobileSmsAct";

	private QcoinActivity mContainer;
	private BindMobileSmsPage mMainPage;

	private String mMobile;

	/**
	 * "Y" routes both requesting and verifying through UserConnection; any other value, null
	 * included, uses the QCoin HTTP endpoints.
	 */
	private String mIfUCCode;

	/**
	 * "Y" makes handleExit only finish this activity, without notifying ExitHelper or finishing
	 * the rest of the chain.
	 */
	private String ifCanBack;

	private LoginInfo mInfo;

	public String bindSmsLabel;

	/**
	 * Defaults to true when the extra is absent. After a UserConnection bind it chooses password
	 * setup over the success toast, and in handleExit it chooses exitWithError over notifyExit.
	 */
	private boolean ifSetPassword;

	private SetMPProcessModel mModel;
	private ToastDialog toastDialog;
	private Handler handler = new Handler();
	/**
	 * Posted 3 seconds after the success dialog appears. It reports success to the model's exit
	 * target and finishes the activities from the model's start tag. onDestroy and onFinish remove
	 * it, so it cannot fire after teardown.
	 */
	private Runnable dismissRunable = new Runnable() {
		@Override
		public void run() {
			ExitHelper.notifySuccess(mContainer, mModel.getExitTarget());
			QcoinActivity.finishActivities(mModel.getStartTag(), mModel.getKeepStart());
			handler.removeCallbacks(this);
		}
	};

	private ErrorModel mErrorModel;
	/**
	 * Stays -1 until a QCoin request reports captcha_len. It feeds both the page's input limit and
	 * the SMS code extractor.
	 */
	private int mMessageLength = -1;

	public BindMobileSmsAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = mContainer.getIntent().getExtras();
		mMobile = bundle.getString("phone_num");
		ifCanBack = bundle.getString("backto_bindmb");
		mIfUCCode = bundle.getString("if_uc_code");
		ifSetPassword = bundle.getBoolean("if_set_password", true);
		bindSmsLabel = bundle.getString("bind_mobile_sms_label");
		// The extras must carry set_mp_process_model, because it is dereferenced at once and again
		// on every exit path.
		mModel = bundle.getParcelable("set_mp_process_model");
		isReset = mModel.isReset();
		myRegitsterBroadcast();
		String start = null;
		// Masks the middle digits: "12345678901" becomes "123" + "****" + "8901". A number shorter
		// than 11 characters, or none, passes a null masked form to the page.
		if (mMobile != null && mMobile.length() >= 11) {
			start = mMobile.substring(0, 3) + "****" + mMobile.substring(7);
		}
		mMainPage = new BindMobileSmsPage(mContainer, this,
				mMobile, start);

		mContainer.setContentView(mMainPage.getRootFrame());
		mMainPage.initViews();
		mInfo = new LoginInfo();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// The pending success runnable is cancelled before teardown, so it cannot finish
		// activities after the page has been released.
		handler.removeCallbacks(dismissRunable);
		if (null != toastDialog) {
			toastDialog.dismiss();
		}
		myUnRegisterBroadcast();
		if (mMainPage != null) {
			mMainPage.release();
		}

	}

	@Override
	public void onFinish() {
		handler.removeCallbacks(dismissRunable);
		if (null != toastDialog) {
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
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A back press during a request cancels every request for this context and stores
			// cancel code 1300 with the user_cancel_loading message. The screen stays open. Only
			// the first press is handled, since repeats fall through and return false.
			if (mMainPage != null && mMainPage.isProgressShowing()) {
				mMainPage.dismissProgress();
				RequestManager.cancelAll(mContainer);
				mErrorModel.errorType = BlankAct.ErrorType.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = ErrorMessages
						.getMessage(ErrorMessageKey.user_cancel_loading);
			} else {
				// With no request running, back first closes an open dialog and leaves the screen
				// only when none is showing.
				if (mMainPage != null && mMainPage.isDialogShowing()) {
					mMainPage.dismissDialog();
				} else {
					goBack();
				}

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
	public void clickRequestSMSCode(String mobile) {
		if ("Y".equals(mIfUCCode)) {
			requestSMSCodeFromUC(mobile);
		} else {
			requestSMSCodeFromQCoin(mobile);
		}
	}

	@Override
	public void clickVerifySMSCode(String code) {
		// An empty code only shows a toast and sends no request.
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(mContainer,
					ErrorMessages.getMessage(ErrorMessageKey.empty_set_identify));
		} else {
			if ("Y".equals(mIfUCCode)) {
				verifySMSCodeFromUC(code);
			} else {

				verifySMSCodeFromQCoin(code);
			}
		}
	}

	/** 从全Q购获取验证码 */
	private void requestSMSCodeFromQCoin(String mobile) {
		LogUtil.log(TAG, "enter requestSMSCodeFromQCoin");
		handleStartRequestSMSCode();

		// Saved so that verifySMSCodeFromQCoin submits the number this code was sent to.
		mMobile = mobile;
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("type", "setyaphonepwd");
		QcoinHttpRequest request = new QcoinHttpRequest(mContainer);
		request.execute(ApiUrls.REQUEST_SMS_CODE_URL, params,
				new QcoinBaseResponseHandler() {

					@Override
					public void onSuccessed(JSONObject data) {
						// If captcha_len is missing, the page is given length 0, while
						// mMessageLength keeps its earlier value.
						int len = 0;
						try {
							len = data.getInt("captcha_len");
							mMessageLength = len;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mMainPage.setCaptchaLength(len);
						LogUtil.log(TAG, "短信申请成功");
						handleRequestSMSCodeSuccess();
					}

					@Override
					public void onNetWorkError(int errCode, String errMsg) {
						handleRequestSMSCodeError();
						ToastUtil.show(mContainer, errMsg);
					}

					@Override
					public void onFailed(String errCode, String alert,
							String error_msg) {
						String mError = ErrorMessages
								.getMessage(ErrorMessageKey.request_sms_failed);
						if (TextUtils.isEmpty(error_msg)) {
							error_msg = mError;
						}
						handleRequestSMSCodeError();
						mErrorModel.errorType = BlankAct.ErrorType.PC;
						mErrorModel.errorMsg = error_msg;
						mErrorModel.pcErrorCode = errCode;
						// Error code "1008" sends result type "3" to the page and every other code
						// sends "2". The error model is filled first so a later exit can report
						// it.
						if ("1008".equals(errCode)) {
							mMainPage.handleResult(alert, "3", error_msg);
						} else {
							mMainPage.handleResult(alert, "2", error_msg);
						}

					}
				});

	}

	/** 从全q购提交验证码 */
	private void verifySMSCodeFromQCoin(String code) {

		LogUtil.log(TAG, "enter verifySMSCodeFromQCoin");
		mMainPage.showProgress();
		PayUtils.hideKeyboard(mContainer);

		RequestParams params = new RequestParams();
		// This is the number from the last request, or the intent's phone_num if no code was
		// requested on this screen.
		params.put("mobile", mMobile);
		params.put("type", "setyaphonepwd");
		params.put("captcha_code", code);
		QcoinHttpRequest request = new QcoinHttpRequest(mContainer);
		request.execute(ApiUrls.VERIFY_SMS_CODE_URL, params,
				new QcoinBaseResponseHandler() {

					@Override
					public void onSuccessed(JSONObject data) {
						mMainPage.dismissProgress();
						// A response without "token" still moves on, passing a null token.
						String token = null;
						try {
							token = data.getString("token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						gotoSetMobilePwd(token);
					}

					@Override
					public void onNetWorkError(int errCode, String errMsg) {
						LogUtil.log(TAG, "enter onNetWorkError");
						mMainPage.dismissProgress();
						ToastUtil.show(mContainer, errMsg);
					}

					@Override
					public void onFailed(String errCode, String alert,
							String error_msg) {
						LogUtil.log(TAG, "enter onFailed");
						mMainPage.dismissProgress();

						String mError = ErrorMessages
								.getMessage(ErrorMessageKey.error_set_identify);
						if (TextUtils.isEmpty(error_msg)) {
							error_msg = mError;
						}
						mErrorModel.errorType = BlankAct.ErrorType.PC;
						mErrorModel.errorMsg = error_msg;
						mErrorModel.pcErrorCode = errCode;
						if ("1008".equals(errCode)) {
							mMainPage.handleResult(alert, "3", error_msg);
						} else {
							mMainPage.handleResult(alert, "2", error_msg);
						}
					}
				});

	}

	/** 通过UserConnection获取验证码 */
	private void requestSMSCodeFromUC(String mobile) {
		handleStartRequestSMSCode();
		// The number entered here is the one the bind step submits.
		mMobile = mobile;

		UserConnection userConnection = new UserConnection(mContainer);
		userConnection.sendSmsCode(mobile,
				new UserConnection.ResultCallBack() {

					@Override
					public void onSucess() {
						// The page's code length is fixed at 6 here, but mMessageLength is left as
						// it was.
						mMainPage.setCaptchaLength(6);
						handleRequestSMSCodeSuccess();
					}

					@Override
					public void onError(int errCode, String errMsg) {
						handleRequestSMSCodeError();
						ToastUtil.show(mContainer, errMsg);
					}
				});

	}

	/** 通过UserConnection提交验证码并绑定手机 */
	private void verifySMSCodeFromUC(String code) {

		LogUtil.log(TAG, "enter verifySMSCodeFromUC");
		mMainPage.showProgress();
		PayUtils.hideKeyboard(mContainer);
		UserConnection userConnection = new UserConnection(mContainer);
		// The current session values are copied into mInfo for the bind, and on success whatever
		// mInfo then holds is written back to PayConfig.
		mInfo.qid = PayConfig.qid;
		mInfo.tCookie = PayConfig.tCookie;
		mInfo.qCookie = PayConfig.qCookie;
		userConnection.bindPhone(mMobile, mInfo, code,
				new UserConnection.ResultCallBack() {

					@Override
					public void onSucess() {
						PayConfig.qid = mInfo.qid;
						PayConfig.qCookie = mInfo.qCookie;
						PayConfig.tCookie = mInfo.tCookie;
						mMainPage.dismissProgress();
						if (ifSetPassword) {
							gotoSetMobilePwdUC();
						} else {
							handleSetSucc();
						}

					}

					@Override
					public void onError(int errCode, String errMsg) {

						// Falls back to the error_set_identify message when errMsg is empty.
						// Unlike the QCoin path, this path leaves the error model untouched.
						String temp = TextUtils.isEmpty(errMsg) ? ErrorMessages
								.getMessage(ErrorMessageKey.error_set_identify) : errMsg;
						ToastUtil.show(mContainer, temp);
						mMainPage.dismissProgress();
					}
				});

	}

	/**
	 * The dialog is built with a 10-second duration, but dismissRunable reports success and
	 * finishes the activities after 3 seconds.
	 */
	private void handleSetSucc() {
		Drawable d = DrawableProvider.getInstance(mContainer).getDrawable(
				1073741836);
		toastDialog = new ToastDialog.Builder(mContainer)
				.setMessage(ErrorMessages.getMessage(ErrorMessageKey.bind_mobile_success))
				.setIcon(d).setDuration(10000L).build();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000);
	}

	/**
	 * The verification token travels as verify_code_token. The UserConnection variant below starts
	 * the same page without it.
	 */
	private void gotoSetMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", token);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(intent);
	}

	private void gotoSetMobilePwdUC() {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(intent);
	}

	private void handleStartRequestSMSCode() {
		mMainPage.onRequestStart();
	}

	private void handleRequestSMSCodeSuccess() {
		ToastUtil.show(mContainer,
				ErrorMessages.getMessage(ErrorMessageKey.request_sms_success));
		mMainPage.onRequestSuccess();
		// On the UserConnection path this passes -1 unless an earlier QCoin request on this screen
		// set a length.
		mMainPage.setInputMaxLength(mMessageLength);
	}

	private void handleRequestSMSCodeError() {
		mMainPage.onRequestError();
	}

	/**
	 * Called from the SMS receiver once a code has been extracted.
	 */
	private void handleSMSCodeAutoInput(String scode) {
		ToastUtil.show(mContainer,
				ErrorMessages.getMessage(ErrorMessageKey.sms_auto_input));
		mMainPage.fillSmsCode(scode);
	}

	// 短信自动输入
	private MessageReceivedManager mMessageReceivedManager;
	private boolean isSMSReceiverReg = false;
	public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

	public class MessageReceivedManager extends BroadcastReceiver {
		private String logTag = "MyReceivedManagerPWP";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LogUtil.log("TAG", "MessageReceivedManager onReceive");
				if (intent.getAction().equals(RECEIVE_MESSAGE)) {
					// Each PDU is parsed into its own SmsMessage and each body is searched on its
					// own. Every code found is filled in, so a later message overwrites an earlier
					// one.
					Object[] pdus = (Object[]) intent.getExtras().get("pdus");
					if (pdus == null || pdus.length <= 0) {
						return;
					}
					LogUtil.log(logTag, "pdus.length is : " + pdus.length);
					SmsMessage[] messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					for (SmsMessage msg : messages) {
						String msgBody = msg.getMessageBody();
						LogUtil.log(logTag, "get message content");
						String sms_code = PayUtils.SmsFilter.extractSmsCode(
								context, msgBody, mMessageLength);
						if (null != sms_code) {
							handleSMSCodeAutoInput(sms_code);
						}
					}
				} else {
					LogUtil.log(logTag, "not our message.");
				}
			} catch (Exception e) {
				LogUtil.log(logTag, "Exception", e);
			} catch (OutOfMemoryError e) {
				LogUtil.log(logTag, "catch OutOfMemoryError");
			}
		}
	}

	public void myRegitsterBroadcast() {
		LogUtil.log("BindMobileSmsAct", "enter myRegitsterBroadcast()");
		// The receiver is created lazily, and the isSMSReceiverReg flag keeps repeated calls from
		// registering it twice.
		if (null == mMessageReceivedManager) {
			try {
				mMessageReceivedManager = new MessageReceivedManager();
			} catch (Exception e) {
				LogUtil.log("BindMobileSmsAct", "new MessageReceivedManager failed.");
			}
		}
		if (mMessageReceivedManager != null && !isSMSReceiverReg) {
			try {
				mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter(RECEIVE_MESSAGE));
				isSMSReceiverReg = true;
				LogUtil.log("BindMobileSmsAct", "register MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.log("BindMobileSmsAct", "register MessageReceivedManager failed.");
			}
		}
	}

	public void myUnRegisterBroadcast() {
		LogUtil.log("BindMobileSmsAct", "enter myUnRegisterBroadcast()");
		if (mMessageReceivedManager != null && isSMSReceiverReg) {
			try {
				mContainer.unregisterReceiver(mMessageReceivedManager);
				// Clearing the receiver lets a later registration create a fresh one. If
				// unregistering throws, both the receiver and the flag are kept.
				mMessageReceivedManager = null;
				isSMSReceiverReg = false;
				LogUtil.log("BindMobileSmsAct", "unregister MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.log("BindMobileSmsAct", "unregister MessageReceivedManager failed.");
			}
		}
	}

	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorType.PC;
		// A user exit is recorded as PC error code 1400 with the user_exit message before
		// handleExit runs.
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ErrorMessages.getMessage(ErrorMessageKey.user_exit);
		handleExit();
	}

	@Override
	public void handleExit() {
		if ("Y".equals(ifCanBack)) {
			mContainer.finish();
		} else {
			if (ifSetPassword) {
				// When a password was to be set, leaving counts as an error; otherwise it is
				// reported as a plain exit.
				ExitHelper.exitWithError(mContainer, mErrorModel, mModel.isReset(),
						mModel.getExitTarget());
			} else {
				ExitHelper.notifyExit(mContainer,
						mModel.getExitTarget());
			}
			QcoinActivity.finishActivities(mModel.getStartTag(), mModel.getKeepStart());
		}

	}
}
