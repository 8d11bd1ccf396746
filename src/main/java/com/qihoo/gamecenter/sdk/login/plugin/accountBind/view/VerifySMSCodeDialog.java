/*
 * Builds a form where the user enters a six-digit SMS code for the phone number taken from the
 * launching Intent, checks it locally and reports success through ResultCallback. The constructor
 * assembles a message line, an input row with a clear icon and a refresh button, and a submit row;
 * subclasses can replace the first two through the protected create methods. Submitting, by button
 * or by the keyboard action, runs submitCode, while the refresh button asks AccountExistChecker
 * for a new code, may prefill the field from the reply and starts a 120-second countdown. Errors
 * appear in one tip above the input row, which any new non-empty text removes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountExistChecker;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountExistChecker.AccountStatus;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.LoadingHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.BackgroundDrawables;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerifySMSCodeDialog extends RelativeLayout {
	/**
	 * Shared by the submit and refresh buttons and matched by identity, so actionButton and
	 * refreshButton must hold the very buttons this listener is attached to.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (actionButton == v) {
				submitCode();
			} else if (refreshButton == v) {
				// The loading indicator shown here is hidden on every path: at once if the network
				// check fails, otherwise first thing in the request callback.
				LoadingHelper.show(activity, false);
				if (ViewUtil.checkNetwork(activity, StringResources.getString(StringKey.network_not_connected), verifyTag)) {
					AccountExistChecker checker = new AccountExistChecker(activity, null);
					// Sends request type 5 with expected status AccountNotExist for the stored
					// phone number; the reply arrives in onResult as a string expected to hold
					// JSON.
					checker.check(5, phoneNumber, AccountStatus.AccountNotExist, new RequestCallback() {
						@Override
						public void onResult(String result) {
							LoadingHelper.hide(activity);
							// An empty reply is treated like a failed check and shows the
							// wrong-number message.
							if (TextUtils.isEmpty(result)) {
								String errorMessage = StringResources.getString(StringKey.verify_phone_number_wrong);
								showError(errorMessage);
							} else {
								try {
									JSONObject json = new JSONObject(result);
									// errno 0 means success; getInt throws when the key is missing
									// or not numeric, and the catch below turns that into the
									// generic error.
									if (0 == json.getInt("errno")) {
										// A code in the reply goes to both smsCode and the field,
										// so the focus listener can restore it later; without one
										// the user must type the code.
										String code = json.optString("smscode", "");
										if (!TextUtils.isEmpty(code)) {
											smsCode = code;
											smsCodeInput.setText(smsCode);
										}

										// The countdown starts on every successful reply, even one
										// without a code, so the refresh button is disabled for
										// the next 120 seconds.
										startCountdown();
									} else {
										// getString throws when errmsg is absent, which reaches
										// the catch; only an empty message falls back to the
										// default text here.
										String errorMessage = json.getString("errmsg");
										if (TextUtils.isEmpty(errorMessage)) {
											errorMessage = StringResources.getString(StringKey.verify_phone_number_wrong);
										}
										showError(errorMessage);
									}
								} catch (Exception e) {
									Logger.error("VerifySMSCodeDialog", "on click error!", e);
									showError(StringResources.getString(StringKey.verify_phone_number_wrong));
								}
							}
						}
					});
				} else {
					LoadingHelper.hide(activity);
				}
			}
		}
	};

	private ArrayList pendingList = new ArrayList();
	private ResultCallback resultCallback;
	/**
	 * Seconds left before refresh is enabled again; startCountdown resets it to 120 and each tick
	 * lowers it by one.
	 */
	private int countdown = 2 * 60;
	private boolean ignored = false;
	private boolean counting = false;
	/**
	 * Last code read from the field on submit or taken from a server reply, emptied by the clear
	 * icon; when non-empty, focusing the field rewrites its text with it.
	 */
	protected String smsCode;
	protected String verifyTag;
	protected Activity activity;
	protected PayResourceManager themeHelper;
	protected TextView messageView;
	protected CustEditText smsCodeInput;
	protected CustButton refreshButton;
	protected ImageView clearButton;
	protected Intent intent;
	private RelativeLayout contentLayout;
	private ManualLoginProgress verifyProgress;
	private View errorTip;
	private CustButton actionButton;
	private String phoneNumber;
	/**
	 * Created while the view is constructed, so it is bound to that thread's looper and the
	 * countdown ticks run there.
	 */
	private Handler handler = new Handler();

	/**
	 * intent must be non-null, as it is read here and again in createMessageView; themeHelper is
	 * set before buildLayout because the create methods use it. Those methods are overridable and
	 * run inside this constructor, before any subclass field initializers.
	 */
	public VerifySMSCodeDialog(Activity activity, String verifyTag, Intent intent, ResultCallback l) {
		super(activity);
		this.activity = activity;
		this.verifyTag = verifyTag;
		this.intent = intent;
		resultCallback = l;
		phoneNumber = intent.getStringExtra("phone_number");
		themeHelper = PayResourceManager.getInstance(activity);
		buildLayout(activity);
	}

	/** The code that passed the local check (what ResultCallback's type 5 announces). */
	public String getSmsCode() {
		return smsCode;
	}

	public void setVerifyProgress(ManualLoginProgress verifyProgress) {
		this.verifyProgress = verifyProgress;
	}

	/**
	 * Stacks the rows with RelativeLayout BELOW rules keyed by ViewId ordinals: the message, the
	 * input row below it, the submit row below that. Each child sets its own id, so ids and rules
	 * must stay in step.
	 */
	private void buildLayout(Context context) {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentLayout);
		contentLayout.addView(createMessageView(context));
		contentLayout.addView(createInputRow(context));
		contentLayout.addView(createActionRow(context));
	}

	/**
	 * Shows the Intent's check_message extra, or the default SMS-code prompt when that extra is
	 * absent or empty.
	 */
	protected TextView createMessageView(Context context) {
		messageView = new CustomTextView(context);
		RelativeLayout.LayoutParams messageViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageViewLP.topMargin = ViewUtil.dpToPx(context, 18.0F);
		messageViewLP.bottomMargin = ViewUtil.dpToPx(context, 18.0F);
		messageViewLP.addRule(RelativeLayout.BELOW, ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
		messageView.setLayoutParams(messageViewLP);
		messageView.setId(ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
		messageView.setGravity(Gravity.CENTER_VERTICAL);
		String message = intent.getStringExtra("check_message");
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.message);
		if (TextUtils.isEmpty(message)) {
			messageView.setText(StringResources.getString(StringKey.verify_sms_code_message));
		} else {
			messageView.setText(message);
		}
		messageView.setTextColor(Color.BLACK);
		return messageView;
	}

	/**
	 * Builds the 47dp row: a weighted wrapper holding label, code field and 20dp clear icon takes
	 * the width left beside the fixed 80dp refresh button. It also assigns smsCodeInput,
	 * clearButton and refreshButton, which the listeners, submitCode and the countdown read, so an
	 * override must assign all three.
	 */
	protected LinearLayout createInputRow(final Context context) {
		RelativeLayout.LayoutParams rlplp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47.0F));
		rlplp.addRule(RelativeLayout.BELOW, ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());

		LinearLayout inputRow = new LinearLayout(context);
		inputRow.setLayoutParams(rlplp);
		inputRow.setId(ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		inputRow.setGravity(Gravity.CENTER_VERTICAL);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams llplp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		llplp.weight = 1;
		llplp.rightMargin = ViewUtil.dpToPx(context, 6.0F);

		LinearLayout etWrapper = new LinearLayout(context);
		etWrapper.setLayoutParams(llplp);

		LinearLayout.LayoutParams etLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		etLP.weight = 1;

		LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		etWrapper.setOrientation(LinearLayout.HORIZONTAL);
		etWrapper.setBackgroundDrawable(BackgroundDrawables.create(activity));
		etWrapper.setPadding(ViewUtil.dpToPx(context, 6.0F), 0, ViewUtil.dpToPx(context, 6.0F), 0);
		etWrapper.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.BLACK);
		tv.setText(StringResources.getString(StringKey.sms_code));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.input);
		etWrapper.addView(tv, tvLP);
		smsCodeInput = new CustEditText(context);
		smsCodeInput.setTextColor(Color.BLACK);
		smsCodeInput.setSingleLine(true);
		smsCodeInput.setHint(StringResources.getString(StringKey.verify_sms_code_hint));
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps typed text at six characters, the length submitCode requires; shorter input is
		// still rejected there.
		FilterArray[0] = new InputFilter.LengthFilter(6);
		smsCodeInput.setFilters(FilterArray);
		smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.input);
		smsCodeInput.setBackgroundColor(Color.TRANSPARENT);
		smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsCodeInput.setPadding(0, 0, 0, 0);
		smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		smsCodeInput.initEditorAction();
		smsCodeInput.initImeBehavior();
		smsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which TextView passes
				// together with the key event when enter is pressed, so both keyboard paths reach
				// this branch.
				if ((EditorInfo.IME_ACTION_DONE == actionId) || (EditorInfo.IME_ACTION_UNSPECIFIED == actionId)) {
					// A null event comes from the soft keyboard's action; with a key event only
					// key-up submits, so one press submits once.
					if ((null == event) || (KeyEvent.ACTION_UP == event.getAction())) {
						String action = smsCodeInput.getText().toString();
						if (!TextUtils.isEmpty(action)) {
							submitCode();
						}
					}
					// The action is consumed even when nothing is submitted
					return true;
				}
				return false;
			}
		});
		smsCodeInput.initEditorAction();
		smsCodeInput.initImeBehavior();
		smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus it asks for the soft keyboard and syncs the field with smsCode:
				// a stored code replaces the text with the caret after it; otherwise the text
				// stays and the clear icon shows only if it is non-empty.
				if (hasFocus) {
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (TextUtils.isEmpty(smsCode)) {
						smsCodeInput.setSelection(smsCodeInput.getText().length());
						clearButton.setVisibility(TextUtils.isEmpty(smsCodeInput.getText()) ? View.GONE : View.VISIBLE);
					} else {
						smsCodeInput.setText(smsCode);
						smsCodeInput.setSelection(smsCode.length());
						clearButton.setVisibility(View.VISIBLE);
					}
					if (null != imm) {
						imm.showSoftInput(smsCodeInput, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		clearButton = new ImageView(context);
		themeHelper.setBackground(clearButton, 1073741841);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// smsCode is emptied too; otherwise the focus listener would put the old code back
				// the next time the field gains focus.
				clearError();
				smsCodeInput.setText("");
				smsCode = "";
			}
		});

		smsCodeInput.initEditorAction();
		smsCodeInput.initImeBehavior();
		smsCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the clear icon in step with the text, including text set by code such as a
				// code from the server.
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty edit removes the error tip; emptying the field leaves it in place.
				if (!TextUtils.isEmpty(s)) {
					clearError();
				}
			}
		});

		etWrapper.addView(smsCodeInput, etLP);
		etWrapper.addView(clearButton, new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 20.0F), ViewUtil.dpToPx(context, 20.0F)));
		inputRow.addView(etWrapper);

		LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 80.0F), ViewGroup.LayoutParams.MATCH_PARENT);
		refreshButton = new CustButton(context);
		refreshButton.setLayoutParams(buttonLP);
		refreshButton.setGravity(Gravity.CENTER);
		refreshButton.setTextColor(Color.parseColor("#BBB7B3"));
		refreshButton.setText("重新获取");
		refreshButton.initClickHook();
		refreshButton.attachClickHook();
		refreshButton.setOnClickListener(clickListener);
		refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		refreshButton.setId(ViewId.VERIFY_SMS_CODE_REFRESH_ID.ordinal());
		themeHelper.setStateDrawable(refreshButton,
				-1073741815,
				-1073741814,
				-1073741816);
		inputRow.addView(refreshButton);
		return inputRow;
	}

	/**
	 * Full-width 47dp submit button placed 16dp below the input row.
	 */
	private LinearLayout createActionRow(Context context) {
		RelativeLayout.LayoutParams rlplp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlplp.addRule(RelativeLayout.BELOW, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
		rlplp.topMargin = ViewUtil.dpToPx(context, 16.0F);

		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(rlplp);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		container.setId(ViewId.VERIFY_SMS_CODE_ACTION_ID.ordinal());

		actionButton = new CustButton(context);
		actionButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(activity, 47.0F)));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.button);
		actionButton.setText(StringResources.getString(StringKey.verify_sms_code_action));
		actionButton.initClickHook();
		actionButton.attachClickHook();
		actionButton.setOnClickListener(clickListener);

		themeHelper.setStateDrawable(actionButton,
				-1073741778,
				-1073741777,
				-1073741777);
		container.addView(actionButton);

		return container;
	}

	/**
	 * Keeps at most one tip: while errorTip exists only the text of its child with id 10001 is
	 * replaced; otherwise a wrapper is added to contentLayout above the input row and kept in
	 * errorTip.
	 */
	private void showError(String error) {
		TextView tv;
		if (null != errorTip) {
			tv = (TextView) errorTip.findViewById(10001);
			tv.setText(error);
		} else {
			RelativeLayout wrapper = new RelativeLayout(activity);

			RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wlp.addRule(RelativeLayout.ABOVE, ViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());

			contentLayout.addView(wrapper, wlp);

			tv = new TextView(activity);
			tv.setId(10001);
			tv.setText(error);
			tv.setTextColor(Color.parseColor("#e46052"));
			themeHelper.setBackground(tv, -1073741760);
			tv.setPadding(4, 0, 4, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);

			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapper.addView(tv, tvlp);

			// The new text starts invisible and is shown by a runnable posted to the view's
			// message queue, so it appears on a later pass, not during this call.
			tv.setVisibility(View.INVISIBLE);
			tv.post(new Runnable() {
				@Override
				public void run() {
					tv.setVisibility(View.VISIBLE);
				}
			});

			errorTip = wrapper;
		}
	}

	/**
	 * With errorTip set back to null, the next showError builds a fresh tip instead of reusing the
	 * removed one.
	 */
	protected void clearError() {
		if (null != errorTip) {
			contentLayout.removeView(errorTip);
			errorTip = null;
		}
	}

	/**
	 * Stores the field text in smsCode before checking it, so even rejected text comes back on
	 * focus. Checks run in order: empty, not numeric per InputValidator, length other than six;
	 * only input passing all three, such as 123456, triggers onResult(5, -1, null), while 12345
	 * shows the length error.
	 */
	protected void submitCode() {
		LoadingHelper.show(activity, false);
		clearError();
		smsCode = smsCodeInput.getText().toString();
		// Logs only whether a number is present and the code's length, never their values.
		Logger.debug("VerifySMSCodeDialog", "phone number is " + (TextUtils.isEmpty(phoneNumber) ? "empty" : "set"));
		Logger.debug("VerifySMSCodeDialog", "sms code length is " + smsCode.length());

		// When the network check fails nothing is validated or reported, but the loading indicator
		// is still hidden below.
		if (ViewUtil.checkNetwork(activity, StringResources.getString(StringKey.network_not_connected), verifyTag)) {
			if (TextUtils.isEmpty(smsCode)) {
				showError(StringResources.getString(StringKey.error_empty_sms_code));
			} else if (!InputValidator.isNumeric(smsCode)) {
				showError(StringResources.getString(StringKey.error_invaid_sms_code));
			} else if (6 != smsCode.length()) {
				showError(StringResources.getString(StringKey.error_invaid_sms_code_len));
			} else {
				// Runs synchronously, so the host handles the result before the loading indicator
				// is hidden on the next line.
				resultCallback.onResult(5, -1, null);
			}
		}
		LoadingHelper.hide(activity);
	}

	/**
	 * Does nothing if the refresh button was never built; otherwise disables it, resets the count
	 * to 120 and runs the first tick at once.
	 */
	private void startCountdown() {
		if (null != refreshButton) {
			refreshButton.setEnabled(false);
			countdown = 2 * 60;
			tickCountdown();
		}
	}

	// Updates the refresh button once per second until the countdown reaches zero
	private void tickCountdown() {
		if (countdown <= 0) {
			counting = false;
			refreshButton.setEnabled(true);
			refreshButton.setText(StringResources.getString(StringKey.verify_sms_code_refresh));
		} else {
			counting = true;
			// The post-decrement shows the current value first: with countdown at 120 the button
			// reads (120s) and countdown becomes 119. A second after the tick showing (1s), the
			// next tick finds 0 and enables the button, so it stays disabled for about 120
			// seconds.
			String text = StringResources.getString(StringKey.verify_sms_code_refresh) + "\n" +
					'(' + Integer.toString(countdown--) + 's' + ')';
			refreshButton.setText(text);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tickCountdown();
				}
			}, 1000);
		}
	}
}
