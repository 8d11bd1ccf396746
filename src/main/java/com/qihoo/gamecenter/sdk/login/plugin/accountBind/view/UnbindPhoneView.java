/*
 * Builds a vertical form with a single input field that first takes the account password and, when
 * needed, is reused to take a new user name before the phone binding is removed. A tap on the next
 * button or the keyboard's done action goes through onConfirm, which picks verifyPassword or
 * submitName by the isSettingName flag. Both paths end, on success, in unbindAccount, which sends
 * the delete-binding request. While a request is pending both buttons are disabled, and each
 * failure path turns them back on. Progress and results are reported to the UnbindListener given
 * to setOnUnbindListener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.request.DelAccountBindRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SetUserNameRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.VerifyPasswordRequest;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.BackgroundDrawables;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 自解绑view
 */
public class UnbindPhoneView extends LinearLayout {
	
	/**
	 * Used as the context for every child view, toast and request built here.
	 */
	private Activity activity;
	/**
	 * Launch intent: read once for the orientation extra and handed unchanged to
	 * SetUserNameRequest.
	 */
	private Intent intent;
    private UnbindListener listener;
    private PayResourceManager resourceManager;
	private CustButton nextButton;
	private CustButton cancelButton;
	/**
	 * 输入密码或者输入用户名
	 */
	private CustEditText passwordInput ;
	/**
	 * 输入密码/用户名的hint
	 */
	private TextView passwordLabel;
	/**
	 * True when the "screen_orientation" extra is missing, so portrait is the default layout.
	 */
	private boolean isPortrait;
	/**
	 * Switches the meaning of the shared input field and of onConfirm. Only showNameInput sets it,
	 * and nothing here sets it back to false, so once in name mode the view stays there.
	 */
	private boolean isSettingName = false;
	/**
	 * Left empty in password mode; it is given text only when showNameInput runs.
	 */
	private TextView tipText;

	/**
	 * Reached only through this(activity) in the public constructor, so every instance also gets
	 * its intent and activity set.
	 */
	private UnbindPhoneView(Context context) {
		super(context);
	}

	/**
	 * The fields must be assigned before initViews, because initViews reads activity,
	 * resourceManager and isPortrait.
	 */
	public UnbindPhoneView(final Activity activity, Intent intent) {
		this(activity);
		this.intent = intent;
		this.activity = activity;
		this.resourceManager = PayResourceManager.getInstance(getContext());
		isPortrait = intent.getBooleanExtra("screen_orientation", true);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 顶部的提示文字
		tipText = new TextView(activity);
		tipText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, TextSizes.TIP_TEXT));
		tipText.setTextColor(-11776948);
		addView(tipText);

		// Vertical spacing between the rows: 20dp in landscape, cut to 15dp in portrait.
		int gap = ViewUtil.dpToPx(activity, 20.0F);
		if (isPortrait) {
			gap = ViewUtil.dpToPx(activity, 15.0F);
		}

		//用户名/密码段
		LayoutParams flp = new LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(activity, 47.0F));
		flp.topMargin = gap;
		int padding = ViewUtil.dpToPx(activity, 8.0F);
		LinearLayout flayout = new LinearLayout(activity);
		flayout.setLayoutParams(flp);// 设置布局参数
		flayout.setGravity(Gravity.CENTER_VERTICAL);
		flayout.setOrientation(LinearLayout.HORIZONTAL);
		flayout.setBackgroundDrawable(BackgroundDrawables.create(activity));
		// Left padding only, so the label sits 8dp in from the left edge of the rounded row.
		flayout.setPadding(padding, 0, 0, 0);
		this.addView(flayout);

		//密码输入段，hint
		passwordLabel = new TextView(activity);
		passwordLabel.setText(StringResources.getString(StringResources.StringKey.login_password_is));
		passwordLabel.setTextColor(-11776948);
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, TextSizes.INPUT_TEXT));
		flayout.addView(passwordLabel);

		//密码输入段
		passwordInput = new CustEditText(activity);
		passwordInput.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		passwordInput.setHint(StringResources.getString(StringResources.StringKey.input_password_hint));
		passwordInput.setBackgroundColor(Color.TRANSPARENT);
		passwordInput.setGravity(Gravity.CENTER_VERTICAL);
		passwordInput.setSingleLine();
		passwordInput.setHintTextColor(-3355444);
		passwordInput.setTextColor(-11776948);
		passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DimenUtil.scaleTextSize(activity, TextSizes.INPUT_TEXT));
		passwordInput.setPadding(padding, 0, padding, 0);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordInput.initEditorAction();
		passwordInput.initImeBehavior();
		// Lets the keyboard's done key act like the next button.
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					ret = true;
					// A soft keyboard usually sends a null event, while a hardware enter key sends
					// both down and up; acting only on null or ACTION_UP runs onConfirm once per
					// press. The isEnabled check makes the keyboard obey the same lock as the
					// button while a request is pending.
					if ((event == null
							|| event.getAction() == KeyEvent.ACTION_UP) && nextButton.isEnabled()) {
						onConfirm();
					}
				}
				// Returns true for DONE and IME_NULL even when nothing is sent, so the keyboard
				// does not run its own default action.
				return ret;
			}
		});
		flayout.addView(passwordInput);
		
		// 下一步
		Drawable orange = resourceManager.getDrawable(-1073741778);
		Drawable orange_pressed = resourceManager.getDrawable(-1073741777);
		nextButton = new CustButton(activity);
		nextButton.setGravity(Gravity.CENTER);
		nextButton.setTextColor(Color.WHITE);
		nextButton.setText(StringResources.getString(StringKey.next_step));
		nextButton.initClickHook();
		nextButton.attachClickHook();
		nextButton.setOnClickListener(confirmClickListener);
		resourceManager.setButtonDrawables(nextButton, orange, orange_pressed, orange);
		
		// 取消
		Drawable cancelDrawable = resourceManager.getDrawable(-1073741787);
		Drawable cancelPressedDrawable = resourceManager.getDrawable(-1073741786);
		cancelButton = new CustButton(activity);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setText(StringResources.getString(StringResources.StringKey.cancel));
		// Hidden until setCancelEnable(true) is called.
		cancelButton.setVisibility(View.GONE);
		resourceManager.setButtonDrawables(cancelButton, cancelDrawable, cancelPressedDrawable, cancelDrawable);
		cancelButton.initClickHook();
		cancelButton.attachClickHook();
		cancelButton.setOnClickListener(cancelClickListener);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = gap;
		LinearLayout logLayout = new LinearLayout(activity);
		logLayout.setGravity(Gravity.CENTER);
		// Portrait puts cancel and next side by side with weight 1 each, so they share the width
		// equally after cancel's 15dp right margin. When cancel is GONE, next takes the whole row.
		if (isPortrait) {
			logLayout.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams buttonLp = new LayoutParams(0, ViewUtil.dpToPx(activity, 47.0F), 1.0f);
			buttonLp.rightMargin = ViewUtil.dpToPx(activity, 15.0F);
			logLayout.addView(cancelButton, buttonLp);
			logLayout.addView(nextButton, new LayoutParams(
					0, ViewUtil.dpToPx(activity, 47.0F), 1.0f));
		} else {
			// Landscape stacks the buttons full width, next on top and cancel one gap below it.
			logLayout.setOrientation(LinearLayout.VERTICAL);
			logLayout.addView(nextButton, new LayoutParams(
					LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(activity, 47.0F)));
			LayoutParams buttonLp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(activity, 47.0F));
			buttonLp.topMargin = gap;
			logLayout.addView(cancelButton, buttonLp);
		}
		this.addView(logLayout, lp);
	}

    /**
     * 设置是否显示取消按钮
     */
    public void setCancelEnable(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space and the layout
        // closes up.
        cancelButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

	/**
	 * Reuses the password row for the user name: new tip, label and hint, plain text input, and an
	 * empty field so the password typed earlier is not left in it. The buttons are enabled again
	 * because this is reached from request callbacks that had disabled them.
	 */
	private void showNameInput() {
		isSettingName = true;
		nextButton.setEnabled(true);
		cancelButton.setEnabled(true);
		tipText.setText(StringResources.getString(StringKey.set_user_name_note));
		passwordLabel.setText(StringResources.getString(StringKey.pay_login_user_name_tip));
		passwordInput.setHint(StringResources.getString(StringKey.reg_name_hint));
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
		passwordInput.setText("");
	}

	/**
	 * Checks the trimmed name locally, then sends it with SetUserNameRequest. Invalid input shows
	 * a toast and sends nothing, leaving the buttons enabled.
	 */
	private void submitName() {
		final String name = passwordInput.getText().toString().trim();
		if (!validateName(activity, name))
			return;
		
		nextButton.setEnabled(false);
		cancelButton.setEnabled(false);
		final SetUserNameRequest request = new SetUserNameRequest(activity, intent);
		request.setName(name);
		request.send(new RequestCallback() {
			@Override
			public void onResult(int rtnCode, String errDesp,
							 org.json.JSONObject data) {
				// A non-zero rtnCode or missing data means the request itself failed. That branch
				// only re-enables the buttons and shows no toast.
				if (rtnCode == 0 && data != null) {
					int errno = data.optInt("errno", -1);
					switch (errno) {
						case 0:
						// errno 519 is handled the same way as 0.
						case 519:
							// The name is taken from the request object, not from the local
							// variable. The login info is updated before unbinding is attempted
							// again.
							AccountHelper.setUserName(request.getName());
							AccountUtil.updateLoginInfo(request.getResult().getLoginInfo());
							unbindAccount();
							break;
						case 200:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.reg_name_only_digit));
							break;
						case 5020:
							// The bounds are 2 (too short, here) and 14 (too long, below), the same
							// bounds validateName checks locally.
							ToastUtil.show(getContext(), String.format(StringResources.getString(StringKey.reg_name_too_short), 2));
							break;
						case 5021:
							ToastUtil.show(getContext(), String.format(StringResources.getString(StringKey.reg_name_too_long), 14));
							break;
						case 5022:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.reg_name_with_special));
							break;
						case 5023:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.reg_name_start_360U));
							break;
						case 5016:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.pay_login_expiry));
							break;
						case 5006:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.pay_login_name_can_not_be_empty));
							break;
						case 219:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.pay_login_not_exist));
							break;
						case 5018:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.suggest_name_none_tips));
							break;
						default:
							ToastUtil.show(getContext(), StringResources.getString(StringKey.name_set_error));
					}

					// Only the two success codes keep the buttons disabled, because unbindAccount
					// is still running and its callback decides their state.
					if (errno != 0 && errno != 519) {
						nextButton.setEnabled(true);
						cancelButton.setEnabled(true);
					}
				} else {
					nextButton.setEnabled(true);
					cancelButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * First step of password mode. An empty field keeps focus on the input and shows a toast
	 * without contacting the server or calling onStart.
	 */
	private void verifyPassword() {
		if (passwordInput == null)
			return;

		// Leading and trailing spaces are removed before the empty check and before the text is
		// passed through FileNameUtils.toFileName. The request receives that result, not the typed
		// text.
		String pwd = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			passwordInput.requestFocus();
			ToastUtil.show(activity, StringResources.getString(StringKey.reinput_card_password));
			return;
		}

		// 开始验证密码
		if (listener != null) {
			// onStart is called only here. Each later branch, or unbindAccount's callback, makes
			// the matching onComplete call.
			listener.onStart();
		}

		nextButton.setEnabled(false);
		cancelButton.setEnabled(false);
		String qid = AccountHelper.getQid();
		String md5Pwd = FileNameUtils.toFileName(pwd);
		VerifyPasswordRequest request = new VerifyPasswordRequest(activity, qid, md5Pwd, null);
		request.send(new RequestCallback() {
			@Override
			public void onResult(int rtnCode, String errDesp,
					JSONObject data) {
				if (rtnCode == 0 && data != null) {
					int errno = data.optInt("errno", -1);
					if (errno == 0) {
						JSONObject user = data.optJSONObject("user");
						if (user != null) {
							String username = user.optString("username");
							String loginemail = user.optString("loginemail");
							// Name mode is needed when the username is empty or begins with "360U"
							// in any letter case, and there is also no loginemail. For example,
							// username "360u12345" with an empty loginemail switches to name
							// input, while the same username with a loginemail goes straight to
							// unbindAccount.
							if ((TextUtils.isEmpty(username) || username.toUpperCase().startsWith("360U")) && TextUtils.isEmpty(loginemail)) {
								if (listener != null) {
									listener.onComplete();
								}
								// The return skips unbindAccount; the flow resumes from submitName
								// once a name has been accepted.
								showNameInput();
								return;
							}
						}
						// Also reached when the response has no "user" object.
						unbindAccount();
					} else if (errno == 5025) {
						if (listener != null) {
							listener.onComplete();
						}
						
						// After errno 5025, next stays disabled and only cancel is usable. Because
						// just showNameInput re-enables next, the user cannot try another password
						// in this view.
						nextButton.setEnabled(false);
						cancelButton.setEnabled(true);
						ToastUtil.show(activity, StringResources.getString(StringKey.unbind_phone_input_pwd_too_times));
					} else {
						if (listener != null) {
							listener.onComplete();
						}
						
						nextButton.setEnabled(true);
						cancelButton.setEnabled(true);
						ToastUtil.show(activity, StringResources.getString(StringKey.error_card_password));
					}
				} else {
					if (listener != null) {
						listener.onComplete();
					}
					
					nextButton.setEnabled(true);
					cancelButton.setEnabled(true);
					ToastUtil.show(activity, StringResources.getString(StringKey.error_card_password));
				}
			}
		});
	}

	/**
	 * Hides the soft keyboard first, so toasts and the changed form are not covered by it.
	 */
	private void onConfirm() {
		DimenUtil.hideSoftInput(activity);
		if (isSettingName) {
			submitName();
		} else {
			verifyPassword();
		}
	}

	/**
	 * Sends DelAccountBindRequest with the current access token and qid. Every response calls
	 * onComplete before anything else, which closes the onStart made in verifyPassword.
	 */
	private void unbindAccount() {
		new DelAccountBindRequest(activity).send(new RequestCallback() {

			@Override
			public void onResult(int rtnCode, String errDesp,
					org.json.JSONObject data) {
				if (listener != null) {
					listener.onComplete();
				}
				if (rtnCode == 0 && data != null) {
					Logger.debug("UnbindPhoneView", "onReqDelAccountBind=", data);
					int errno = data.optInt("errno", -1);
					if (errno == 0) {
						// On success the stored bound phone is cleared and the change is flagged.
						// Both buttons stay disabled, since the caller is told through onSuccess.
						AccountHelper.setBoundPhone(null);
						AccountHelper.setBindChanged(true);
						listener.onSuccess();
						ToastUtil.show(activity, StringResources.getString(StringKey.unbind_success_tips));
					} else if (errno == 308) {
						showNameInput();
					} else {
						nextButton.setEnabled(true);
						cancelButton.setEnabled(true);
						ToastUtil.show(activity, StringResources.getString(StringKey.pls_login_to_continue));
					}
				} else {
					nextButton.setEnabled(true);
					cancelButton.setEnabled(true);
					ToastUtil.show(activity, StringResources.getString(StringKey.unbind_fail_tips));
				}
			}
		}, AccountHelper.getAccessToken(), AccountHelper.getQid());

	}

    /**
     * Only reports the cancel; the view itself changes nothing.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			listener.onCancel();
		}
	};

	private OnClickListener confirmClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same path as the keyboard's done action, but without the enabled check, because a
			// disabled button does not deliver clicks.
			onConfirm();
		}
	};

    /**
     * 设置解绑的回调listener
     */
    public void setOnUnbindListener(UnbindListener listener) {
        this.listener = listener;
    }
    
    /**
     * 解绑监听器
     */
    public interface UnbindListener {

        public void onStart();
    	
        public void onSuccess();
        
        public void onComplete();

        public void onCancel();
    }
    
	/**
	 * 验证用户名是否有效
	 */
	private boolean validateName(Activity activity, String name) {
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(activity, StringResources.getString(
					StringResources.StringKey.pay_login_name_can_not_be_empty));
			return false;
		} else if (name.length() < 2) {
			ToastUtil.show(activity, String.format(StringResources.getString(
					StringResources.StringKey.reg_name_too_short), 2));
			return false;
		} else if (TextUtils.isDigitsOnly(name)) {
			ToastUtil.show(activity, StringResources.getString(
					StringResources.StringKey.reg_name_only_digit));
			return false;
		} else if (name.toUpperCase(Locale.getDefault()).startsWith("360U")) {
			ToastUtil.show(activity, StringResources.getString(
					StringResources.StringKey.reg_name_start_360U));
			return false;
		}

		if (name.length() > 14) {
			ToastUtil.show(activity, String.format(StringResources.getString(
					StringResources.StringKey.reg_name_too_long), 14));
			return false;
		}
		// The Chinese-character and special-character checks run only after all the length and
		// prefix rules have passed.
		if (InputValidator.containsChinese(name)) {
			ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.reg_name_have_chinese));
			return false;
		}
		if (!InputValidator.hasOnlyNormalChars(name)) {
			ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.reg_name_with_special));
			return false;
		}
		return true;
	}

}
