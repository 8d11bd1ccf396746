/*
 * Variant of VerifySMSCodeDialog that replaces the message line and input row while keeping the
 * base layout, submit row, validation, refresh request and countdown. Its message line has no
 * background and leaves color and gravity unset, and its input row has no label before the field.
 * These overrides run from the base constructor's buildLayout, so they can rely only on state set
 * before that call, such as intent, activity and themeHelper.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.BackgroundDrawables;

public class VerifySMSCodeDialogPopup extends VerifySMSCodeDialog {
	/**
	 * All building happens inside the super call; this class has no fields of its own that could
	 * still be uninitialized then.
	 */
	public VerifySMSCodeDialogPopup(Activity activity, String verifyTag, Intent intent, ResultCallback l) {
		super(activity, verifyTag, intent, l);
	}

	@Override
	protected TextView createMessageView(Context context) {
		messageView = new CustomTextView(context);
		messageView.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams messageViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageViewLP.topMargin = ViewUtil.dpToPx(context, 18.0F);
		messageViewLP.bottomMargin = ViewUtil.dpToPx(context, 18.0F);
		messageViewLP.addRule(RelativeLayout.BELOW, ViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
		messageView.setLayoutParams(messageViewLP);
		messageView.setId(ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());

		String message = intent.getStringExtra("check_message");
		// The one-argument setTextSize reads TextSizes.message in scaled pixels, not in dip as the
		// base class does.
		messageView.setTextSize(TextSizes.message);
		if (TextUtils.isEmpty(message)) {
			messageView.setText(StringResources.getString(StringKey.verify_sms_code_message));
		} else {
			messageView.setText(message);
		}
		return messageView;
	}

	@Override
	protected LinearLayout createInputRow(final Context context) {
		RelativeLayout.LayoutParams rlplp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47.0F));
		rlplp.addRule(RelativeLayout.BELOW, ViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());

		LinearLayout inputRow = new LinearLayout(context);
		inputRow.setLayoutParams(rlplp);
		// Keeps the input id that the base submit row and error tip position themselves against.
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
		smsCodeInput = new CustEditText(context);
		smsCodeInput.setTextColor(Color.BLACK);
		smsCodeInput.setSingleLine(true);
		smsCodeInput.setHint(StringResources.getString(StringKey.verify_sms_code_hint));
		InputFilter[] FilterArray = new InputFilter[1];
		// Same six-character cap as the base field, the length submitCode checks.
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
				if ((EditorInfo.IME_ACTION_DONE == actionId) || (EditorInfo.IME_ACTION_UNSPECIFIED == actionId)) {
					// The code is submitted only on a null event or key-up; key-down is consumed
					// as well, as in the base class, so that key-up is delivered.
					if ((null == event) || (KeyEvent.ACTION_UP == event.getAction())) {
						String action = smsCodeInput.getText().toString();
						if (!TextUtils.isEmpty(action)) {
							submitCode();
						}
						return true;
					}
					// Reached only with a non-null event; any action other than key-down, such as
					// a repeated key, returns false and is left to TextView's default handling.
					return KeyEvent.ACTION_DOWN == event.getAction();
				}
				return false;
			}
		});
		smsCodeInput.initEditorAction();
		smsCodeInput.initImeBehavior();
		smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					// Takes the input manager from the activity rather than the passed context;
					// the syncing between field and smsCode is the same as in the base class.
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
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
				// smsCode is emptied as well, so the focus listener does not bring the cleared
				// code back.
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
				// Clear icon visibility follows the text, and a non-empty edit also removes the
				// error tip below.
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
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
		// Uses the inherited clickListener, which recognizes this button by identity and runs the
		// refresh request.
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
}
