/*
 * Builds and drives an account-and-password registration form as a FrameLayout: name field,
 * password field, an optional captcha row, a show-password toggle, an agreement checkbox and a
 * submit button, all created in code by buildLayout from the three-argument constructor. Typing is
 * checked live through a Handler that posts length tips, and focusing the password field starts a
 * background account-existence query. submitRegistration validates every field in order before
 * handing the values to the OperationListener, which later calls onRegisterResult; that method
 * maps the server errno to a tip above the offending row, reveals and reloads the captcha when
 * asked, or passes the new credentials back. Shared state such as verifyRequired, isEmailAccount,
 * verifyCode and the last-taken account ties these steps together, and tips live in a single
 * overlay tracked by tipContainer.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.TipDialog;
import com.qihoo.gamecenter.sdk.common.net.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.ChannelUtils;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaLoader;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaTask;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as one page of the registration flow: getView returns this view itself, resetForm and
 * focusNameInput are driven from outside, and onRegisterResult receives the reply to the
 * onRegister call made from submitRegistration, which passes this object as the callback.
 */
public class RegisterName extends FrameLayout implements RegisterMainLayout.Operation, RegisterMainLayout.RegisterResultListener, com.qihoo.gamecenter.sdk.login.plugin.register.view.RegisterCallback {
	private static final String TAG = "RegisterName";
	/**
	 * What codes for the two live length checks; InputCheckHandler dispatches on them, and the
	 * text watchers remove any pending message by these values before posting a new one.
	 */
	private static final int MSG_WHAT_NAME_LENGTH_CHECK = 100;
	private static final int MSG_WHAT_PASSWORD_LENGTH_CHECK = 101;

	/**
	 * Set only by the three-argument constructor from its Context, which must therefore be an
	 * Activity; every view, dialog and network call in this class uses it.
	 */
	private Activity activity;

	private LinearLayout contentLayout;
	private LinearLayout verifyRow;
	/**
	 * nameRow and passwordRow are the row containers, not the EditTexts; showTip reads their
	 * getTop to place a tip just above them.
	 */
	private View nameRow;
	private View passwordRow;
	private CustEditText nameInput;
	private CustEditText passwordInput;
	private CustEditText verifyInput;
	private ImageView verifyImage;
	private TextView refreshText;
	private ImageView clearNameButton;
	private ImageView clearPasswordButton;

	/**
	 * The one tip overlay currently shown, or null; showTip replaces it and hideTip removes it
	 * from tipHost, so at most one tip exists at a time.
	 */
	private View tipContainer;
	private PayResourceManager resourceHelper;
	/**
	 * submitRegistration refuses to call onRegister until this is checked; its first state comes
	 * from ChannelUtils.isAgreeByDefault.
	 */
	private ImageCheckBox agreeCheckBox;

	/**
	 * Captcha token taken from the "sc" field of the captcha response; it is sent to onRegister
	 * only while verifyRequired is true, and resetForm clears it.
	 */
	private String verifyCode;

	/**
	 * May be null; submitRegistration then never registers, and a successful result falls back to
	 * a local success dialog.
	 */
	private RegisterMainLayout.OperationListener operationListener;

	private String dialogTitle;

	/**
	 * Recomputed by every validateAccount call, which first sets it false and then true only for a
	 * well-formed email; later read to pick the check type ("1" or "4") and the account and type
	 * handed back after success.
	 */
	private boolean isEmailAccount = false;
	/**
	 * True once the server has asked for a captcha (errno 5010, or 5010/5011 from registration);
	 * it makes a code mandatory on submit, selects the IME actions, and is cleared by resetForm
	 * and at the start of each onRegisterResult.
	 */
	private boolean verifyRequired = false;

	private boolean isPortrait = true;

	/**
	 * Last account the server reported as taken (errno 1037) and the time it was seen;
	 * validateAccount rejects the same text for 180000 ms (3 × 60 × 1000) without asking the
	 * server again.
	 */
	private String lastUsedAccount = null;
	private long lastUsedTime = 0L;
	/**
	 * Root child holding contentLayout; tips are added to it as sibling overlays after the
	 * content, so they draw above the form rows.
	 */
	private FrameLayout tipHost;
	private TextView strengthText;

	/**
	 * Runs the name and password length checks on the main looper. It keeps only a WeakReference
	 * to the form so a queued message does not hold the view alive; each message carries the
	 * CharSequence from onTextChanged, and the length of its String form picks the tip.
	 */
	private static class InputCheckHandler extends Handler {

		private WeakReference nameRef;

		public InputCheckHandler(RegisterName registerName) {
			nameRef = new WeakReference(registerName);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterName rn = (RegisterName) nameRef.get();
			if (msg.what == MSG_WHAT_NAME_LENGTH_CHECK) {
				// For names, lengths above 100 or below 2 show a tip: a one-character name gives
				// length 1 and the too-short tip formatted with 2, while lengths 2 to 100 show
				// nothing here.
				int length = String.valueOf(msg.obj).length();
				if (length > 100) {
					rn.showTip(String.format(StringResources.getString(StringKey.reg_name_too_long), 100), rn.getNameRow());
				} else if (length < 2) {
					rn.showTip(String.format(StringResources.getString(StringKey.reg_name_too_short), 2), rn.getNameRow());
				}
			} else if (msg.what == MSG_WHAT_PASSWORD_LENGTH_CHECK) {
				// Passwords follow the same pattern with bounds 20 and 6; a five-character entry
				// yields the too-short tip formatted with 6.
				int passwordLength = String.valueOf(msg.obj).length();
				if (passwordLength > 20) {
					rn.showTip(String.format(StringResources.getString(StringKey.reg_pwd_too_long), 20), rn.getPasswordRow());
				} else if (passwordLength < 6) {
					rn.showTip(String.format(StringResources.getString(StringKey.reg_pwd_too_short), 6), rn.getPasswordRow());
				}
			}
		}
	}

	/**
	 * Created at field initialisation, before the constructor body, so the watchers installed in
	 * buildLayout can already post to it.
	 */
	private Handler handler = new InputCheckHandler(this);

	/**
	 * Inflation constructor: it builds no child views and leaves activity and resourceHelper
	 * unset; only the three-argument constructor sets up the form.
	 */
	public RegisterName(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Casts the context to Activity and stores the dialog title and orientation flag, then loads
	 * the resource helper before buildLayout, which needs it for the clear-button, captcha and
	 * submit-button backgrounds.
	 */
	public RegisterName(Context context, String title, boolean isPortrait) {
		super(context);
		activity = (Activity) context;
		dialogTitle = title;
		this.isPortrait = isPortrait;
		Logger.debug(TAG, new Object[] { "current orintation is " + this.isPortrait });
		initResourceHelper();
		buildLayout();
	}

	public void setOperationListener(RegisterMainLayout.OperationListener listener) {
		operationListener = listener;
	}

	private void initResourceHelper() {
		// A shared instance from PayResourceManager.getInstance; it supplies backgrounds and state
		// drawables by numeric id throughout buildLayout and showTip.
		resourceHelper = PayResourceManager.getInstance(activity);
	}

	/**
	 * Prefills the name field; an empty or null account leaves the current text. Setting text
	 * fires the name watcher, so a length check runs on the new value.
	 */
	public void setAccount(String account) {
		if (!TextUtils.isEmpty(account))
			nameInput.setText(account);
	}

	/**
	 * Creates every view in order: tipHost, contentLayout, name row, password row, show-password
	 * and agreement line, hidden captcha row, submit button, then IME options and the two focus
	 * listeners. nameRow, passwordRow and verifyRow are assigned here before any tip can be
	 * anchored on them.
	 */
	private void buildLayout() {
		tipHost = new FrameLayout(activity);
		addView(tipHost);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the 5 dp top and bottom margins are shared
		// by the bottom line and the captcha row.
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(-1,
				-2);
		rowLayoutParams.setMargins(0, ViewUtil.dpToPx(activity, 5.0F), 0,
				ViewUtil.dpToPx(activity, 5.0F));
		contentLayout = new LinearLayout(activity);
		// Orientation 1 is vertical, so rows stack in the order they are added below.
		contentLayout.setOrientation(1);
		contentLayout.setPadding(ViewUtil.dpToPx(activity, 16.0F),
				ViewUtil.dpToPx(activity, 16.0F), ViewUtil.dpToPx(activity, 16.0F),
				0);
		// contentLayout fills tipHost; every tip container is added to tipHost later and so sits
		// on top of it.
		tipHost.addView(contentLayout, new FrameLayout.LayoutParams(-1,
				-1));

		LinearLayout.LayoutParams inputLayout = new LinearLayout.LayoutParams(-1,
				ViewUtil.dpToPx(activity, 47.0F));
		inputLayout.setMargins(0, 0, 0, ViewUtil.dpToPx(activity, 5.0F));
		LinearLayout.LayoutParams inputRowLayout = new LinearLayout.LayoutParams(-1,
				ViewUtil.dpToPx(activity, 47.0F));
		// The name row uses a -1 px bottom margin instead of inputLayout's 5 dp, so it overlaps
		// the password row below by one pixel.
		inputRowLayout.setMargins(0, 0, 0, -1);

		LinearLayout nameLayout = new LinearLayout(activity);
		// Width 0 with weight 1 lets each EditText take the space left after its label and clear
		// button; the same params object is reused for the password field and the captcha row.
		LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
				0, -2);
		nameLp.weight = 1.0F;
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(-2, -2);

		nameRow = nameLayout;
		nameLayout.setOrientation(0);
		nameLayout.setBackgroundDrawable(BackgroundDrawables.create(activity));
		nameLayout.setPadding(ViewUtil.dpToPx(activity, 5.0F),
				ViewUtil.dpToPx(activity, 4.0F), 0,
				ViewUtil.dpToPx(activity, 2.0F));
		// Gravity 16 is CENTER_VERTICAL, aligning the label, field and clear button on one line.
		nameLayout.setGravity(16);
		contentLayout.addView(nameLayout, inputRowLayout);

		TextView nameText = new TextView(activity);
		nameText.setTextColor(-16777216);
		nameText.setText(StringResources.getString(StringKey.pay_login_user_name_tip));
		nameText.setTextSize(1, TextSizes.inputSize);
		nameLayout.addView(nameText, textLayout);

		// 调整左右间距
		nameInput = new CustEditText(activity);
		nameInput.setContentDescription("360reg_accAndpwd_acc");
		nameInput.setTextColor(-16777216);
		nameInput.setHintTextColor(-3355444);
		nameInput.setHint(StringResources.getString(StringKey.reg_name_hint));
		nameInput.setTextSize(1, TextSizes.inputSize);
		nameInput.setBackgroundColor(0);
		nameInput.setPadding(ViewUtil.dpToPx(activity, 10.0F), 0, 0, 0);
		nameInput.setSingleLine();
		nameLayout.addView(nameInput, nameLp);

		int pad = ViewUtil.dpToPx(activity, 8.0F);

		// 添加清除按钮，点击即可清除
		clearNameButton = new ImageView(activity);
		resourceHelper.setBackground(clearNameButton, 1073741841);
		// Starts GONE; the watcher shows it once the field has text, and the focus listeners
		// switch clear buttons between the two rows.
		clearNameButton.setVisibility(View.GONE);
		clearNameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires the watcher, which hides this button again and, through
				// afterTextChanged on empty text, hides any tip.
				nameInput.setText("");
			}
		});

		nameLayout.addView(clearNameButton, new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(activity, 34.0F), ViewUtil.dpToPx(activity, 34.0F)));
		clearNameButton.setPadding(pad, pad, pad, pad);

		// 设置用户名长度限制
		InputFilter[] nameFilters = new InputFilter[1];
		// Stops input beyond 100 characters, the same bound as the live check; validateAccount
		// applies a tighter 14-character limit to non-email names on submit.
		InputFilter nameFilter = new InputFilter.LengthFilter(100);
		nameFilters[0] = nameFilter;
		nameInput.setFilters(nameFilters);

		nameInput.initEditorAction();
		nameInput.initImeBehavior();
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Dropping any queued check before posting keeps at most one pending message for
				// this field, so only the latest text is judged.
				handler.removeMessages(MSG_WHAT_NAME_LENGTH_CHECK);
				if (!TextUtils.isEmpty(s)) {
					Message msg = handler.obtainMessage(
							MSG_WHAT_NAME_LENGTH_CHECK, s);
					handler.sendMessage(msg);
					// 0 is VISIBLE and 8 is GONE: the clear button shows only while there is text.
					clearNameButton.setVisibility(0);
				} else {
					clearNameButton.setVisibility(8);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// && binds tighter than ||, so the tip is hidden when the field is empty or its
				// length is 2 to 100. onTextChanged has just posted a check for this same text, so
				// removing it here means in-range text never shows a length tip; hideTip removes
				// whatever tip is showing, not only length tips.
				if (TextUtils.isEmpty(s) || s.length() <= 100
						&& s.length() >= 2) {
					handler.removeMessages(MSG_WHAT_NAME_LENGTH_CHECK);
					hideTip();
				}
			}
		});

		LinearLayout passLayout = new LinearLayout(activity);
		passwordRow = passLayout;
		passLayout.setOrientation(0);
		passLayout.setBackgroundDrawable(BackgroundDrawables.create(activity));
		passLayout.setPadding(ViewUtil.dpToPx(activity, 5.0F),
				ViewUtil.dpToPx(activity, 4.0F), 0,
				ViewUtil.dpToPx(activity, 2.0F));
		passLayout.setGravity(16);
		contentLayout.addView(passLayout, inputLayout);

		TextView passwordText = new TextView(activity);
		passwordText.setTextColor(-16777216);
		passwordText.setText(StringResources
				.getString(StringKey.pay_login_user_pwd_tip));
		passwordText.setTextSize(1, TextSizes.inputSize);
		passLayout.addView(passwordText, textLayout);

		// 调整左右间距
		passwordInput = new CustEditText(activity);
		passwordInput.setTextColor(-16777216);
		passwordInput.setContentDescription("360reg_accAndpwd_pwd");
		passwordInput.setSingleLine();
		passwordInput.setHintTextColor(-3355444);
		passwordInput.setHint(String.format(
				StringResources.getString(StringKey.reg_pwd_hint), new Object[] { 6, 20 }));
		passwordInput.setTextSize(1, TextSizes.inputSize);
		passwordInput.setBackgroundColor(0);
		// 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the text starts
		// masked; the show-password row swaps the variation.
		passwordInput.setInputType(129);
		passwordInput.setPadding(ViewUtil.dpToPx(activity, 10.0F), 0, 0, 0);
		passwordInput.initEditorAction();
		passwordInput.initImeBehavior();
		// The only field with the editor-action listener, so pressing DONE submits only from here.
		passwordInput.setOnEditorActionListener(editorActionListener);
		passLayout.addView(passwordInput, nameLp);

		// 添加密码清除按钮，点击即可清除
		clearPasswordButton = new ImageView(activity);
		resourceHelper.setBackground(clearPasswordButton, 1073741841);
		clearPasswordButton.setVisibility(View.GONE);
		clearPasswordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		passLayout.addView(clearPasswordButton, new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(activity, 34.0F), ViewUtil.dpToPx(activity, 34.0F)));
		clearPasswordButton.setPadding(pad, pad, pad, pad);

		// 设置密码长度限制
		InputFilter[] passwordFilters = new InputFilter[1];
		// Caps typing at 20 characters, the upper bound that validatePassword also checks.
		InputFilter passwordFilter = new InputFilter.LengthFilter(20);
		passwordFilters[0] = passwordFilter;
		passwordInput.setFilters(passwordFilters);

		passwordInput.initEditorAction();
		passwordInput.initImeBehavior();

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same one-pending-message rule as the name field, with the password check code.
				handler.removeMessages(MSG_WHAT_PASSWORD_LENGTH_CHECK);
				if (!TextUtils.isEmpty(s)) {
					Message msg = handler.obtainMessage(
							MSG_WHAT_PASSWORD_LENGTH_CHECK, s);
					handler.sendMessage(msg);
					clearPasswordButton.setVisibility(0);
				} else {
					clearPasswordButton.setVisibility(8);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tip is hidden for empty text or lengths 6 to 19; at those lengths the check
				// just posted is removed too.
				if (TextUtils.isEmpty(s)
						|| s.length() < 20 && s.length() >= 6) {
					handler.removeMessages(MSG_WHAT_PASSWORD_LENGTH_CHECK);
					hideTip();
				}
				
				if (!TextUtils.isEmpty(s)) {
					// When filterPassword returns a replacement, setText swaps it in and the
					// cursor moves to the end. setText re-enters this watcher, so the nested pass
					// must get null back from filterPassword to stop.
					Editable _s = InputValidator.filterPassword(s);
					if (_s != null) {
						passwordInput.setText(_s);
						passwordInput.setSelection(_s.length());
					}
				}
			}
		});

		// 渲染 显示密码
		RelativeLayout bottom = new RelativeLayout(activity);
		LinearLayout left = new LinearLayout(activity);
		left.setOrientation(LinearLayout.HORIZONTAL);
		left.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams checkboxLp = new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(activity, 16), ViewUtil.dpToPx(activity, 16));
		// The box is not clickable and duplicates its parent's pressed state, so taps land on the
		// whole left row, whose listener flips it.
		final ImageCheckBox checkBox = new ImageCheckBox(activity);
		checkBox.setContentDescription("360reg_accAndpwd_showpwd");
		checkBox.setChecked(false);
		checkBox.setLayoutParams(checkboxLp);
		checkBox.setClickable(false);
		checkBox.setDuplicateParentStateEnabled(true);
		left.addView(checkBox);

		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
				-2, -2);
		TextView password_text = new TextView(activity);
		
		password_text.setLayoutParams(textLp);
		password_text.setTextSize(1, TextSizes.inputSize);
		password_text.setText(StringResources.getString(StringKey.reg_show_pwd));
		password_text.setTextColor(Color.BLACK);
		password_text.setClickable(false);
		password_text.setDuplicateParentStateEnabled(true);
		left.addView(password_text);

		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
				Logger.debug(TAG, "Show Password -> " + checkBox.isChecked());
				// Rebuilds the input type from TYPE_CLASS_TEXT plus the visible or masked password
				// variation; setInputType can move the cursor, so the selection is put back at the
				// end of the text afterwards.
				int inputType = InputType.TYPE_CLASS_TEXT
						| (checkBox.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordInput.setInputType(inputType);
				CharSequence text = passwordInput.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(
				-2, -2);
		// -1 here is RelativeLayout.TRUE: the toggle sits at the left edge and the agreement row
		// at the right edge of the same line.
		leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		bottom.addView(left, leftLp);

		RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(
				-2, -2);
		rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// createAgreementRow also assigns agreeCheckBox, which submitRegistration reads.
		bottom.addView(createAgreementRow(), rightLp);
		contentLayout.addView(bottom, rowLayoutParams);

		// Verify UI
		verifyRow = new LinearLayout(activity);
		verifyRow.setOrientation(0);
		contentLayout.addView(verifyRow, rowLayoutParams);
		// Hidden until the server asks for a captcha; checkAccountRemotely and onRegisterResult
		// make it visible, and resetForm hides it again.
		verifyRow.setVisibility(8);

		LinearLayout verifyCodeLayout = new LinearLayout(activity);
		verifyCodeLayout.setBackgroundDrawable(BackgroundDrawables
				.create(activity));
		verifyCodeLayout.setPadding(ViewUtil.dpToPx(activity, 5.0F),
				ViewUtil.dpToPx(activity, 4.0F),
				ViewUtil.dpToPx(activity, 3.0F),
				ViewUtil.dpToPx(activity, 2.0F));
		verifyRow.addView(verifyCodeLayout, nameLp);

		TextView verifyText = new TextView(activity);
		verifyText.setTextColor(-16777216);
		verifyText.setText(StringResources.getString(StringKey.pay_security_code_tip));
		verifyText.setTextSize(1, TextSizes.normalSize);
		verifyCodeLayout.addView(verifyText, textLayout);

		verifyInput = new CustEditText(activity);
		verifyInput.setContentDescription("360reg_accAndpwd_verify");
		verifyInput.setTextColor(-16777216);
		verifyInput.setSingleLine();
		verifyInput.setHint(StringResources
				.getString(StringKey.pay_security_code_hint_tip));
		verifyInput.setTextSize(1, TextSizes.normalSize);
		verifyInput.setBackgroundColor(0);
		verifyInput.initEditorAction();
		verifyInput.initImeBehavior();
		// Focusing or editing the captcha clears the current tip, which is often the
		// captcha-needed tip anchored on this row.
		verifyInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideTip();
				}

			}
		});
		verifyInput.initEditorAction();
		verifyInput.initImeBehavior();
		verifyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				hideTip();
			}
		});
		verifyCodeLayout.addView(verifyInput, nameLp);

		LinearLayout verifyImageLayout = new LinearLayout(activity);
		verifyImageLayout.setOrientation(1);
		verifyImageLayout.setGravity(17);
		verifyRow.addView(verifyImageLayout, textLayout);

		verifyImage = new ImageView(activity);
		resourceHelper.setBackground(verifyImage, 1073741875);
		LinearLayout.LayoutParams verifyLayout = new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(activity, 94.0F),
				ViewUtil.dpToPx(activity, 34.0F));
		verifyImageLayout.setPadding(ViewUtil.dpToPx(activity, 4.0F), 0,
				0, 0);
		verifyImageLayout.addView(verifyImage, verifyLayout);

		refreshText = new TextView(activity);
		refreshText.setTextSize(1, TextSizes.normalSize);
		refreshText.setText(StringResources
				.getString(StringKey.pay_click_security_code_tip));
		refreshText.setGravity(17);
		refreshText.setTextColor(-3355444);
		// Tapping the image or its caption clears the typed code and requests a new captcha image,
		// so the code typed always matches the latest token.
		verifyImageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyInput.setText("");
				loadVerifyCode();
			}
		});
		verifyImageLayout.addView(refreshText, textLayout);

		// Submit button
		LinearLayout.LayoutParams submitLayout = new LinearLayout.LayoutParams(-1,
				ViewUtil.dpToPx(activity, 47.0F));
		submitLayout.setMargins(0, ViewUtil.dpToPx(activity, 5.0F), 0,
				ViewUtil.dpToPx(activity, 15.0F));
		CustButton submitButton = new CustButton(activity);
		submitButton.setContentDescription("360reg_accAndpwd_regist");
		submitButton.setText(StringResources.getString(StringKey.reg_btn));
		submitButton.initClickHook();
		submitButton.attachClickHook();
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitRegistration();
			}
		});
		submitButton.setTextColor(-1);
		submitButton.setTextSize(1, TextSizes.normalSize);
		resourceHelper.setStateDrawable(submitButton, -1073741778, -1073741777, 0);
		submitButton.setPadding(ViewUtil.dpToPx(activity, 7.0F),
				ViewUtil.dpToPx(activity, 13.0F),
				ViewUtil.dpToPx(activity, 7.0F),
				ViewUtil.dpToPx(activity, 13.0F));
		contentLayout.addView(submitButton, submitLayout);

		// Sets IME actions for the no-captcha case before any server reply: name gives NEXT,
		// password gives DONE.
		updateImeOptions();

		nameInput.initEditorAction();
		nameInput.initImeBehavior();
		nameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Mode 4 is SOFT_INPUT_STATE_VISIBLE, so the keyboard is requested on focus
					// alongside the explicit showSoftInput call.
					activity.getWindow().setSoftInputMode(4);
					ViewUtil.showSoftInput(activity, nameInput);
					// A tip is hidden on focus only when the name is empty, so an error about a
					// typed name stays visible while the user corrects it.
					if (TextUtils.isEmpty(nameInput.getText() + "")) {
						hideTip();
					}
					// updateClearButtons(false) shows the name clear button unconditionally; the
					// next check hides it again when there is no text.
					updateClearButtons(false);
					if (TextUtils.isEmpty(nameInput.getText().toString())) {
						clearNameButton.setVisibility(8);
					}
				} else {
					hideClearButtons();
				}
			}
		});

		passwordInput.initEditorAction();
		passwordInput.initImeBehavior();

		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moving focus to the password field starts the existence check, with the
					// source from the launching Intent; checkAccountRemotely first validates the
					// name locally and stops on failure or without network.
					String name = nameInput.getText() + "";
					String source = IntentUtils.getSource(activity.getIntent());
					checkAccountRemotely(name, source);
					updateClearButtons(true);
					if (TextUtils
							.isEmpty(passwordInput.getText().toString())) {
						clearPasswordButton.setVisibility(8);
					}
				} else {
					hideClearButtons();
				}
			}
		});
	}

	/**
	 * Toggles touch and focus on all three inputs; each is null-checked, so the call does nothing
	 * for fields that were never built.
	 */
	public void setInputsEnabled(boolean enable) {
		if (nameInput != null) {
			nameInput.setClickable(enable);
			nameInput.setFocusable(enable);
			nameInput.setFocusableInTouchMode(enable);
		}
		if (passwordInput != null) {
			passwordInput.setClickable(enable);
			passwordInput.setFocusable(enable);
			passwordInput.setFocusableInTouchMode(enable);
		}
		if (verifyInput != null) {
			verifyInput.setClickable(enable);
			verifyInput.setFocusable(enable);
			verifyInput.setFocusableInTouchMode(enable);
		}
	}

	/**
	 * Builds the agreement checkbox and its coloured link text. Tapping the text hands a fixed
	 * HTML document to the OperationListener; without a listener the tap does nothing.
	 */
	private LinearLayout createAgreementRow() {
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(-2, -2);
		LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(activity, 16),
				ViewUtil.dpToPx(activity, 16));

		LinearLayout agreementLayout = new LinearLayout(activity);
		agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
		agreeCheckBox = new ImageCheckBox(activity);
		if (ChannelUtils.isAgreeByDefault(activity)) {
			agreeCheckBox.setChecked(true);
		} else {
			agreeCheckBox.setChecked(false);
		}
		agreeCheckBox.setLayoutParams(checkboxParams);

		agreementLayout.addView(agreeCheckBox);

		TextView agreementText = new TextView(activity);
		agreementText.setText(StringResources.getString(StringKey.reg_user_contract));
		
		agreementText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (operationListener != null) {
	                 // Passes the inline agreement HTML as the payload under "to_view_protocal"
	                 // with a null third argument; the listener decides how to show it.
	                 operationListener.onOperation("to_view_protocal", 
	                		 "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"Nova\u7528\u6237\u670d\u52a1\u534f\u8bae.files/filelist.xml\"></head><body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>" +
	                		 "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u8bf7\u52a1\u5fc5\u8ba4\u771f\u9605\u8bfb\u548c\u7406\u89e3\u672c\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b\uff08\u4ee5\u4e0b\u7b80\u79f0\u300a\u534f\u8bae\u300b\uff09\u4e2d\u89c4\u5b9a\u7684\u6240\u6709\u6743\u5229\u548c\u9650\u5236\u3002\u9664\u975e\u60a8\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u6761\u6b3e\uff0c\u5426\u5219\u60a8\u65e0\u6743\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u534f\u8bae\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u3002\u60a8\u4e00\u65e6\u6ce8\u518c\u3001\u767b\u5f55\u3001\u4f7f\u7528\u6216\u4ee5\u4efb\u4f55\u65b9\u5f0f\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u7684\u884c\u4e3a\u5c06\u89c6\u4e3a\u5bf9\u672c\u300a\u534f\u8bae\u300b\u7684\u63a5\u53d7\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u5404\u9879\u6761\u6b3e\u7684\u7ea6\u675f\u3002\u5982\u679c\u60a8\u4e0d\u540c\u610f\u672c\u300a\u534f\u8bae\u300b\u4e2d\u7684\u6761\u6b3e\uff0c\u8bf7\u4e0d\u8981\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u76f8\u5173\u670d\u52a1\u3002\u672c\u300a\u534f\u8bae\u300b\u662f\u7528\u6237\u4e0e\u661f\u6cb3Nova\u96c6\u56e2\uff08\u4e0b\u79f0\u201c\u661f\u6cb3<span lang=EN-US>Nova</span>\u201d\uff09\u4e4b\u95f4\u7684\u6cd5\u5f8b\u534f\u8bae\u3002<span lang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>1.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u5185\u5bb9</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u661f\u6cb3</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>Nova</span><spanstyle='font-size:9.0pt;color:#666666'>\u4e3a<span lang=EN-US>Nova</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08\u7f51\u5740\uff1a</span><spanlang=EN-US><a href=\"http://www.nova.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.nova.example</span></a></span><span style='font-size:9.0pt;color:#666666'>\uff0c\u4ee5\u4e0b\u7b80\u79f0\u201c<span lang=EN-US>Nova</span>\u201d\uff09\u7684\u6240\u6709\u8005\u53ca\u7ecf\u8425\u8005\uff0c\u5b8c\u5168\u6309\u7167\u5176\u53d1\u5e03\u7684\u670d\u52a1\u6761\u6b3e\u548c\u64cd\u4f5c\u89c4\u5219\u63d0\u4f9b\u57fa\u4e8e\u4e92\u8054\u7f51\u4ee5\u53ca\u79fb\u52a8\u4e92\u8054\u7f51\u7684\u76f8\u5173\u670d\u52a1\uff08\u4ee5\u4e0b\u7b80\u79f0\u201c\u7f51\u7edc\u670d\u52a1\u201d\uff09<spanlang=EN-US>Nova</span>\u7f51\u7edc\u670d\u52a1\u7684\u5177\u4f53\u5185\u5bb9\u7531<span lang=EN-US>Nova</span>\u6839\u636e\u5b9e\u9645\u60c5\u51b5\u63d0\u4f9b\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u6211\u7684<spanlang=EN-US>Nova</span>\u7b49\u3002<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>\u60a8\u4e00\u65e6\u6ce8\u518c\u6210\u529f\u6210\u4e3a\u7528\u6237\uff0c\u60a8\u5c06\u5f97\u5230\u4e00\u4e2a\u5bc6\u7801\u548c\u8d26\u53f7\uff0c\u60a8\u9700\u8981\u5bf9\u81ea\u5df1\u5728\u5e10\u6237\u4e2d\u7684\u6240\u6709\u6d3b\u52a8\u548c\u4e8b\u4ef6\u8d1f\u5168\u8d23\u3002\u5982\u679c\u7531\u4e8e\u60a8\u7684\u8fc7\u5931\u5bfc\u81f4\u60a8\u7684\u8d26\u53f7\u548c\u5bc6\u7801\u8131\u79bb\u60a8\u7684\u63a7\u5236\uff0c\u5219\u7531\u6b64\u5bfc\u81f4\u7684\u9488\u5bf9\u60a8\u3001<spanlang=EN-US>Nova</span>\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u9020\u6210\u7684\u635f\u5bb3\uff0c\u60a8\u5c06\u627f\u62c5\u5168\u90e8\u8d23\u4efb\u3002<span lang=EN-US><br>1.3</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\uff0c\u661f\u6cb3<span lang=EN-US>Nova</span>\u4ec5\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u9664\u6b64\u4e4b\u5916\u4e0e\u76f8\u5173\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u8bbe\u5907\uff08\u5982\u4e2a\u4eba\u7535\u8111\u3001\u624b\u673a\u3001\u53ca\u5176\u5b83\u4e0e\u63a5\u5165\u4e92\u8054\u7f51\u6216\u79fb\u52a8\u4e92\u8054\u7f51\u6709\u5173\u7684\u88c5\u7f6e\uff09\u53ca\u6240\u9700\u7684\u8d39\u7528\uff08\u5982\u4e3a\u63a5\u5165\u4e92\u8054\u7f51\u800c\u652f\u4ed8\u7684\u7535\u8bdd\u8d39\u53ca\u4e0a\u7f51\u8d39\u3001\u4e3a\u4f7f\u7528\u79fb\u52a8\u7f51\u800c\u652f\u4ed8\u7684\u624b\u673a\u8d39\uff09\u5747\u5e94\u7531\u7528\u6237\u81ea\u884c\u8d1f\u62c5\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>2.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u7528\u6237\u4f7f\u7528\u89c4\u5219</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>\u7528\u6237\u5728\u7533\u8bf7<span class=GramE>\u4f7f\u7528\u661f\u6cb3</span><spanlang=EN-US>Nova</span>\u7f51\u7edc\u670d\u52a1\u65f6\uff0c\u5fc5\u987b<span class=GramE>\u5411\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u63d0\u4f9b\u51c6\u786e\u7684\u4e2a\u4eba\u8d44\u6599\uff0c\u5982\u4e2a\u4eba\u8d44\u6599\u6709\u4efb\u4f55\u53d8\u52a8\uff0c\u5fc5\u987b\u53ca\u65f6\u66f4\u65b0\u3002\u56e0\u7528\u6237\u63d0\u4f9b\u4e2a\u4eba\u8d44\u6599\u4e0d\u51c6\u786e\u3001\u4e0d\u771f\u5b9e\u800c\u5f15\u53d1\u7684\u4e00\u5207\u540e\u679c\u7531\u7528\u6237\u627f\u62c5\u3002<spanlang=EN-US><br>2.2</span>\u7528\u6237\u4e0d\u5e94\u5c06\u5176<span class=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u8f6c\u8ba9\u3001\u51fa\u501f\u6216\u4ee5\u4efb\u4f55\u8131\u79bb\u7528\u6237\u63a7\u5236\u7684\u5f62\u5f0f\u4ea4\u7531\u4ed6\u4eba\u4f7f\u7528\u3002\u5982\u7528\u6237\u53d1\u73b0\u5176<spanclass=GramE>\u8d26\u53f7</span>\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c\u5e94\u7acb\u5373<span class=GramE>\u901a\u77e5\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u3002\u56e0\u9ed1\u5ba2\u884c\u4e3a\u6216\u7528\u6237\u7684\u4fdd\u7ba1\u758f\u5ffd\u5bfc\u81f4<spanclass=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c<span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002<spanlang=EN-US><br>2.3</span>\u7528\u6237\u5e94\u5f53\u4e3a\u81ea\u8eab\u6ce8\u518c<span class=GramE>\u5e10\u6237</span>\u4e0b\u7684\u4e00\u5207\u884c\u4e3a\u8d1f\u8d23\uff0c\u56e0\u7528\u6237\u884c\u4e3a\u800c\u5bfc\u81f4\u7684\u7528\u6237\u81ea\u8eab\u6216\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4efb\u4f55\u635f\u5931\u6216\u635f\u5bb3\uff0c<spanclass=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u4e0d\u627f\u62c5\u8d23\u4efb\u3002<span lang=EN-US><br>2.4</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\u6211<span class=GramE>\u559c\u6b22\u7f51</span>\u63d0\u4f9b\u7684\u670d\u52a1\u4e2d\u53ef\u80fd\u5305\u62ec\u5e7f\u544a\uff0c\u7528\u6237\u540c\u610f\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d<spanclass=GramE>\u663e\u793a\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u548c\u7b2c\u4e09<span class=GramE>\u65b9\u4f9b\u5e94</span>\u5546\u3001\u5408\u4f5c\u4f19\u4f34\u63d0\u4f9b\u7684\u5e7f\u544a\u3002<spanlang=EN-US><br>2.5</span>\u7528\u6237\u5728<span class=GramE>\u4f7f\u7528\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u7f51\u7edc\u670d\u52a1\u8fc7\u7a0b\u4e2d\uff0c\u5fc5\u987b\u9075\u5faa\u4ee5\u4e0b\u539f\u5219\uff1a<spanlang=EN-US><br>2.5.1</span>\u9075\u5b88\u4e2d\u56fd\u6709\u5173\u7684\u6cd5\u5f8b\u548c\u6cd5\u89c4\uff1b<span lang=EN-US><br>2.5.2</span>\u9075\u5b88\u6240\u6709\u4e0e\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u7f51\u7edc\u534f\u8bae\u3001\u89c4\u5b9a\u548c\u7a0b\u5e8f\uff1b<span lang=EN-US><br>2.5.3</span>\u4e0d\u5f97\u4e3a\u4efb\u4f55\u975e\u6cd5\u76ee\u7684\u800c\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\uff1b<span lang=EN-US><br>2.5.4</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55\u53ef\u80fd\u5bf9\u4e92\u8054\u7f51\u6216\u79fb\u52a8<spanclass=GramE>\u7f51\u6b63\u5e38</span>\u8fd0\u8f6c\u9020\u6210\u4e0d\u5229\u5f71\u54cd\u7684\u884c\u4e3a\uff1b<span lang=EN-US><br>2.5.5</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e0a\u4f20\u3001\u5c55\u793a\u6216\u4f20\u64ad\u4efb\u4f55\u865a\u5047\u7684\u3001\u9a9a\u6270\u6027\u7684\u3001\u4e2d\u4f24\u4ed6\u4eba\u7684\u3001\u8fb1\u9a82\u6027\u7684\u3001\u6050\u5413\u6027\u7684\u3001\u5eb8\u4fd7\u6deb\u79fd\u7684\u6216\u5176\u5b83\u4efb\u4f55\u975e\u6cd5\u7684\u4fe1\u606f\u8d44\u6599\uff1b<spanlang=EN-US><br>2.5.6</span>\u4e0d\u5f97<span class=GramE>\u4fb5\u72af\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u548c\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4e13\u5229\u6743\u3001\u8457\u4f5c\u6743\u3001\u5546\u6807\u6743\u3001\u540d\u8a89\u6743\u6216\u5176\u5b83\u4efb\u4f55\u5408\u6cd5\u6743\u76ca\uff1b<spanlang=EN-US><br>2.5.7</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55<spanclass=GramE>\u4e0d\u5229\u4e8e\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u7684\u884c\u4e3a\uff1b<span lang=EN-US><br>2.5.8</span>\u5982\u53d1\u73b0\u4efb\u4f55\u975e\u6cd5\u4f7f\u7528\u7528\u6237<span class=GramE>\u8d26\u53f7</span>\u6216<span class=GramE>\u8d26\u53f7</span>\u51fa\u73b0\u5b89\u5168\u6f0f\u6d1e\u7684\u60c5\u51b5\uff0c\u5e94\u7acb\u5373<spanclass=GramE>\u901a\u544a\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u3002<span lang=EN-US><br>2.6</span>\u5982\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u8fdd\u53cd\u4efb\u4f55\u4e0a\u8ff0\u89c4\u5b9a\uff0c<span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u6216\u5176\u6388\u6743\u7684\u4eba\u6709\u6743\u8981\u6c42\u7528\u6237\u6539\u6b63\u6216\u76f4\u63a5\u91c7\u53d6\u4e00\u5207\u5fc5\u8981\u7684\u63aa\u65bd\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u66f4\u6539\u6216\u5220\u9664\u7528\u6237\u6536\u85cf\u7684\u5185\u5bb9\u7b49\u3001\u6682\u505c\u6216\u7ec8\u6b62\u7528\u6237\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7684\u6743\u5229\uff09\u4ee5\u51cf\u8f7b\u7528\u6237\u4e0d\u5f53\u884c\u4e3a\u9020\u6210\u7684\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>3.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>\u9274\u4e8e\u7f51\u7edc\u670d\u52a1\u7684\u7279\u6b8a\u6027\uff0c\u7528\u6237<spanclass=GramE>\u540c\u610f\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u6709\u6743\u6839\u636e\u4e1a\u52a1\u53d1\u5c55\u60c5\u51b5\u968f\u65f6\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62\u90e8\u5206\u6216\u5168\u90e8\u7684\u7f51\u7edc\u670d\u52a1\u800c\u65e0\u9700\u901a\u77e5\u7528\u6237\uff0c\u4e5f\u65e0\u9700\u5bf9\u4efb\u4f55\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1b<spanlang=EN-US><br>3.2</span>\u7528\u6237\u7406\u89e3\uff0c<span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u9700\u8981\u5b9a\u671f\u6216\u4e0d\u5b9a\u671f\u5730\u5bf9\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u7684\u5e73\u53f0\uff08\u5982\u4e92\u8054\u7f51\u7f51\u7ad9\u3001\u79fb\u52a8\u7f51\u7edc\u7b49\uff09\u6216\u76f8\u5173\u7684\u8bbe\u5907\u8fdb\u884c\u68c0\u4fee\u6216\u8005\u7ef4\u62a4\uff0c\u5982\u56e0\u6b64\u7c7b\u60c5\u51b5\u800c\u9020\u6210\u7f51\u7edc\u670d\u52a1\u5728\u5408\u7406\u65f6\u95f4\u5185\u7684\u4e2d\u65ad\uff0c<spanclass=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u65e0\u9700\u4e3a\u6b64\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c<span class=GramE>\u4f46\u661f\u6cb3</span><spanlang=EN-US>Nova</span>\u5e94\u5c3d\u53ef\u80fd\u4e8b\u5148\u8fdb\u884c\u901a\u544a\u3002<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>\u5982\u53d1\u751f\u4e0b\u5217\u4efb\u4f55\u4e00\u79cd\u60c5\u5f62\uff0c<span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u6709\u6743\u968f\u65f6\u4e2d\u65ad\u6216\u7ec8\u6b62\u5411\u7528\u6237\u63d0\u4f9b\u672c\u300a\u534f\u8bae\u300b\u9879\u4e0b\u7684\u7f51\u7edc\u670d\u52a1\uff08\u5305\u62ec\u6536\u8d39\u7f51\u7edc\u670d\u52a1\uff09\u800c\u65e0\u9700\u5bf9\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1a<spanlang=EN-US><br>3.3.1</span>\u7528\u6237\u63d0\u4f9b\u7684\u4e2a\u4eba\u8d44\u6599\u4e0d\u771f\u5b9e\uff1b<span lang=EN-US><br>3.3.2</span>\u7528\u6237\u8fdd\u53cd\u672c\u300a\u534f\u8bae\u300b\u4e2d\u89c4\u5b9a\u7684\u4f7f\u7528\u89c4\u5219\u3002<span lang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>4.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u77e5\u8bc6\u4ea7\u6743</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 Nova</span><span style='font-size:9.0pt;color:#666666'>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e2d\u5305\u542b\u7684\u4efb\u4f55\u6587\u672c\u3001\u56fe\u7247\u3001\u56fe\u5f62\u3001\u97f3\u9891\u548c<spanlang=EN-US>/</span>\u6216\u89c6\u9891\u8d44\u6599\u5747\u53d7\u7248\u6743\u3001\u5546\u6807\u548c<span lang=EN-US>/</span>\u6216\u5176\u5b83\u8d22\u4ea7\u6240\u6709\u6743\u6cd5\u5f8b\u7684\u4fdd\u62a4\uff0c\u672a\u7ecf\u76f8\u5173\u6743\u5229\u4eba\u540c\u610f\uff0c\u4e0a\u8ff0\u8d44\u6599\u5747\u4e0d\u5f97\u7528\u4e8e\u4efb\u4f55\u5546\u4e1a\u76ee\u7684\u3002<spanlang=EN-US><br>4.2 Nova</span>\u4e3a\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u800c\u4f7f\u7528\u7684\u4efb\u4f55\u8f6f\u4ef6\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u8f6f\u4ef6\u4e2d\u6240\u542b\u7684\u4efb\u4f55<span class=GramE>\u56fe\u8c61</span>\u3001\u7167\u7247\u3001\u52a8\u753b\u3001\u5f55\u50cf\u3001\u5f55\u97f3\u3001\u97f3\u4e50\u3001\u6587\u5b57\u548c\u9644\u52a0\u7a0b\u5e8f\u3001\u968f\u9644\u7684\u5e2e\u52a9\u6750\u6599\uff09\u7684\u4e00\u5207\u6743\u5229\u5747\u5c5e\u4e8e\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\uff0c\u672a\u7ecf\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\u8bb8\u53ef\uff0c\u7528\u6237\u4e0d\u5f97\u5bf9\u8be5\u8f6f\u4ef6\u8fdb\u884c\u53cd\u5411\u5de5\u7a0b\uff08<spanlang=EN-US>reverse engineer</span>\uff09\u3001\u53cd\u5411\u7f16\u8bd1\uff08<span lang=EN-US>decompile</span>\uff09\u6216\u53cd\u6c47\u7f16\uff08<spanlang=EN-US>disassemble</span>\uff09\u3002<span lang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>5.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u9690\u79c1\u4fdd\u62a4</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>\u4fdd\u62a4\u7528\u6237\u9690\u79c1<span class=GramE>\u662f\u661f\u6cb3</span><spanlang=EN-US>Nova</span>\u7684\u4e00\u9879\u57fa\u672c\u653f\u7b56\uff0c<span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u4fdd\u8bc1\u4e0d\u5bf9\u5916\u516c\u5f00\u6216\u5411\u7b2c\u4e09\u65b9\u63d0\u4f9b\u5355\u4e2a\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u53ca\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u5b58\u50a8<spanclass=GramE>\u5728\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u7684\u975e\u516c\u5f00\u5185\u5bb9\uff0c\u4f46\u4e0b\u5217\u60c5\u51b5\u9664\u5916\uff1a<spanlang=EN-US><br>5.1.1</span>\u4e8b\u5148\u83b7\u5f97\u7528\u6237\u7684\u660e\u786e\u6388\u6743\uff1b<span lang=EN-US><br>5.1.2</span>\u6839\u636e\u6709\u5173\u7684\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.3</span>\u6309\u7167\u76f8\u5173\u653f\u5e9c\u4e3b\u7ba1\u90e8\u95e8\u7684\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.4</span>\u4e3a\u7ef4\u62a4\u793e\u4f1a\u516c\u4f17\u7684\u5229\u76ca\uff1b<span lang=EN-US><br>5.1.5</span>\u4e3a<span class=GramE>\u7ef4\u62a4\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u7684\u5408\u6cd5\u6743\u76ca\u3002<spanlang=EN-US><br>5.2</span><span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u53ef\u80fd\u4f1a\u4e0e\u7b2c\u4e09\u65b9\u5408\u4f5c\u5411\u7528\u6237\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u5728\u6b64\u60c5\u51b5\u4e0b\uff0c\u5982\u8be5\u7b2c\u4e09\u65b9\u540c\u610f\u627f\u62c5<spanclass=GramE>\u4e0e\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u540c\u7b49\u7684\u4fdd\u62a4\u7528\u6237\u9690\u79c1\u7684\u8d23\u4efb\uff0c<spanclass=GramE>\u5219\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u6709\u6743\u5c06\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u7b49\u63d0\u4f9b\u7ed9\u8be5\u7b2c\u4e09\u65b9\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>\u5728\u4e0d\u900f\u9732\u5355\u4e2a\u7528\u6237\u9690\u79c1\u8d44\u6599\u7684\u524d\u63d0\u4e0b\uff0c<span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u6709\u6743\u5bf9\u6574\u4e2a\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5206\u6790\u5e76\u5bf9\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5546\u4e1a\u4e0a\u7684\u5229\u7528\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u5236\u5b9a\u4e86\u4ee5\u4e0b\u56db\u9879\u9690\u79c1\u6743\u4fdd\u62a4\u539f\u5219\uff0c\u6307\u5bfc\u6211\u4eec\u5982\u4f55\u6765\u5904\u7406\u4ea7\u54c1\u4e2d\u6d89\u53ca\u5230\u7528\u6237\u9690\u79c1\u6743\u548c\u7528\u6237\u4fe1\u606f\u7b49\u65b9\u9762\u7684\u95ee\u9898\uff1a<spanlang=EN-US><br></span>\uff08<span lang=EN-US>1</span>\uff09 \u5229\u7528\u6211\u4eec\u6536\u96c6\u7684\u4fe1\u606f\u4e3a\u7528\u6237\u63d0\u4f9b\u6709\u4ef7\u503c\u7684\u4ea7\u54c1\u548c\u670d\u52a1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>2</span>\uff09 \u5f00\u53d1\u7b26\u5408\u9690\u79c1\u6743\u6807\u51c6\u548c\u9690\u79c1\u6743\u60ef\u4f8b\u7684\u4ea7\u54c1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>3</span>\uff09 \u5c06\u4e2a\u4eba\u4fe1\u606f\u7684\u6536\u96c6\u900f\u660e\u5316\uff0c\u5e76\u7531\u6743\u5a01\u7b2c\u4e09\u65b9\u76d1\u7763\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>4</span>\uff09 \u5c3d\u6700\u5927\u7684\u52aa\u529b\u4fdd\u62a4\u6211\u4eec\u638c\u63e1\u7684\u4fe1\u606f\u3002<span lang=EN-US><br></span>\u60a8\u53ef<span class=GramE>\u901a\u8fc7\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u67e5\u770b\u6211\u4eec\u6709\u5173\u9690\u79c1\u4fdd\u62a4\u7684\u8be6\u7ec6\u5185\u5bb9\uff0c\u7f51\u5740\u4e3a\uff1a</span><spanlang=EN-US><a href=\"http://www.nova.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.nova.example/privacy/index.html</span></a></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>6.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u514d\u8d23\u58f0\u660e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u661f\u6cb3</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>Nova</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>\u4e0d</span></span><span style='font-size:9.0pt;color:#666666'>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e00\u5b9a\u80fd\u6ee1\u8db3\u7528\u6237\u7684\u8981\u6c42\uff0c\u4e5f<span class=GramE>\u4e0d</span>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e0d\u4f1a\u4e2d\u65ad\uff0c\u5bf9\u7f51\u7edc\u670d\u52a1\u7684\u53ca\u65f6\u6027\u3001\u5b89\u5168\u6027\u3001\u51c6\u786e\u6027\u4e5f\u90fd\u4e0d\u4f5c\u62c5\u4fdd\u3002<spanlang=EN-US><br>6.2</span><span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u4e0d\u4fdd\u8bc1\u4e3a\u5411\u7528\u6237\u63d0\u4f9b\u4fbf\u5229\u800c\u8bbe\u7f6e\u7684\u5916\u90e8\u94fe\u63a5\u7684\u51c6\u786e\u6027\u548c\u5b8c\u6574\u6027\uff0c\u540c\u65f6\uff0c\u5bf9\u4e8e\u8be5\u7b49\u5916\u90e8\u94fe\u63a5\u6307\u5411\u7684<spanclass=GramE>\u4e0d\u7531\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u5b9e\u9645\u63a7\u5236\u7684\u4efb\u4f55\u7f51\u9875\u4e0a\u7684\u5185\u5bb9\uff0c<spanclass=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002<span lang=EN-US><br>6.3</span>\u5bf9\u4e8e\u56e0\u7535\u4fe1\u7cfb\u7edf\u6216\u4e92\u8054\u7f51\u7f51\u7edc\u6545\u969c\u3001\u8ba1\u7b97\u673a\u6545\u969c\u6216\u75c5\u6bd2\u3001\u4fe1\u606f\u635f\u574f\u6216\u4e22\u5931\u3001\u8ba1\u7b97\u673a\u7cfb\u7edf\u95ee\u9898\u6216\u5176\u5b83\u4efb\u4f55\u4e0d\u53ef\u6297\u529b\u539f\u56e0\u800c\u4ea7\u751f\u635f\u5931\uff0c<spanclass=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c\u4f46\u5c06\u5c3d\u529b\u51cf\u5c11\u56e0\u6b64\u800c\u7ed9\u7528\u6237\u9020\u6210\u7684\u635f\u5931\u548c\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>7.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u6cd5\u5f8b\u53ca\u4e89\u8bae\u89e3\u51b3</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>\u672c\u534f\u8bae\u9002\u7528\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd\u6cd5\u5f8b\u3002<spanlang=EN-US><br>7.2</span>\u56e0\u672c\u534f\u8bae\u5f15\u8d77\u7684\u6216\u4e0e\u672c\u534f\u8bae\u6709\u5173\u7684\u4efb\u4f55\u4e89\u8bae\uff0c\u5404\u65b9\u5e94\u53cb\u597d\u534f\u5546\u89e3\u51b3\uff1b\u534f\u5546\u4e0d\u6210\u7684\uff0c\u4efb\u4f55\u4e00\u65b9\u5747\u53ef\u5c06\u6709\u5173\u4e89\u8bae\u63d0\u4ea4\u81f3\u5317\u4eac\u4ef2\u88c1\u59d4\u5458\u4f1a\u5e76\u6309\u7167\u5176\u5c4a\u65f6\u6709\u6548\u7684\u4ef2\u88c1\u89c4\u5219\u4ef2\u88c1\uff1b\u4ef2\u88c1\u88c1\u51b3\u662f\u7ec8\u5c40\u7684\uff0c\u5bf9\u5404\u65b9\u5747\u6709\u7ea6\u675f\u529b\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>8.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u5176\u5b83\u6761\u6b3e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>\u5982\u679c\u672c\u534f\u8bae\u4e2d\u7684\u4efb\u4f55\u6761\u6b3e\u65e0\u8bba\u56e0\u4f55\u79cd\u539f\u56e0\u5b8c\u5168\u6216\u90e8\u5206\u65e0\u6548\u6216\u4e0d\u5177\u6709\u6267\u884c\u529b\uff0c\u6216\u8fdd\u53cd\u4efb\u4f55\u9002\u7528\u7684\u6cd5\u5f8b\uff0c\u5219\u8be5\u6761\u6b3e\u88ab\u89c6\u4e3a\u5220\u9664\uff0c\u4f46\u672c\u534f\u8bae\u7684\u5176\u4f59\u6761\u6b3e\u4ecd\u5e94\u6709<spanclass=GramE>\u6548</span>\u5e76\u4e14\u6709\u7ea6\u675f\u529b\u3002<span lang=EN-US><br>8.2</span><span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u6709\u6743\u968f\u65f6\u6839\u636e\u6709\u5173\u6cd5\u5f8b\u3001\u6cd5\u89c4\u7684\u53d8\u5316\u4ee5\u53ca\u516c\u53f8\u7ecf\u8425\u72b6\u51b5\u548c\u7ecf\u8425\u7b56\u7565\u7684\u8c03\u6574\u7b49\u4fee\u6539\u672c\u534f\u8bae\uff0c\u800c\u65e0\u9700\u53e6\u884c\u5355\u72ec\u901a\u77e5\u7528\u6237\u3002\u4fee\u6539\u540e\u7684\u534f\u8bae\u4f1a\u5728<spanlang=EN-US>Nova</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08</span><span lang=EN-US><a href=\"http://www.nova.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.nova.example</span></a></span><spanstyle='font-size:9.0pt;color:#666666'>\uff09\u4e0a\u516c\u5e03\u3002\u7528\u6237\u53ef\u968f\u65f6\u901a\u8fc7<span lang=EN-US>Nova</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u6d4f\u89c8\u6700\u65b0\u670d\u52a1\u534f\u8bae\u6761\u6b3e\u3002\u5f53\u53d1\u751f\u6709\u5173\u4e89\u8bae\u65f6\uff0c\u4ee5\u6700\u65b0\u7684\u534f\u8bae\u6587\u672c\u4e3a\u51c6\u3002\u5982\u679c\u4e0d<spanclass=GramE>\u540c\u610f\u661f\u6cb3<span lang=EN-US>Nova</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\uff0c\u7528\u6237\u6709\u6743\u505c\u6b62\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u3002\u5982\u679c\u7528\u6237\u7ee7\u7eed\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\uff0c\u5219\u89c6\u4e3a\u7528\u6237<spanclass=GramE>\u63a5\u53d7\u661f\u6cb3<span lang=EN-US>Nova</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\u3002<spanlang=EN-US><br>8.3</span><span class=GramE>\u661f\u6cb3</span><span lang=EN-US>Nova</span>\u5728\u6cd5\u5f8b\u5141\u8bb8\u6700\u5927\u8303\u56f4\u5bf9\u672c\u534f\u8bae\u62e5\u6709\u89e3\u91ca\u6743\u4e0e\u4fee\u6539\u6743\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +
	                		 "<p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>", null);
	            }
				
			}
		});
		agreementText.setTextSize(1, TextSizes.normalSize);

		agreementText.setTextColor(Color.parseColor("#b8680c"));
		agreementLayout.addView(agreementText, textLayout);
		// Applies the strength colour from settings; setStrengthColor only acts once strengthText
		// is set.
		setStrengthColor(SettingsUtil.isStrengthEnabled(activity));
		return agreementLayout;
	}

	/**
	 * Asks the server whether the account exists, off the main thread. It returns early when
	 * validateAccount fails, which also shows the matching tip, or when there is no network; the
	 * reply is handled in onPostExecute on the main thread.
	 */
	private void checkAccountRemotely(final String account,final String source) {
		if (!validateAccount(account) || !ViewUtil.isNetworkAvailable((Context) activity)) {
			return;
		}
		AsyncTask<Void, Void, String> checkTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Request fields: method name, the raw account, and type "1" for an email or "4"
				// otherwise, taken from the isEmailAccount flag the preceding validateAccount call
				// set; UrlBuilder combines them with the request key from DimenUtil.
				Map requestParams = new HashMap();
				requestParams.put("method", "CommonAccount.checkAccountExist");
				requestParams.put("account", account);
				// 类型1：邮箱  类型4：其他帐号
				requestParams.put("type", isEmailAccount ? "1" : "4");
				Logger.debug(TAG, "asyncCheckName params = "
						+ requestParams.toString());
				String initUrl = UrlBuilder.build(requestParams, DimenUtil.getRequestKey(activity));
				Logger.debug(TAG, "asyncCheckName url = " + initUrl);
				// Returns the raw response body; an empty result skips all parsing in
				// onPostExecute.
				return HttpClient.get(activity, initUrl);
			}

			@Override
			protected void onPostExecute(String result) {
				Logger
						.debug(TAG, "Async Check result: ++++++++++++++++ " + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// optInt yields 0 when errno is missing, which matches none of the handled
						// codes, so no tip appears.
						int errno = json.optInt("errno");
						Logger.debug(TAG, "Async Check: " + errno);
						// 5010 sets verifyRequired so submit insists on a code, then reveals the
						// captcha row and loads an image; 225 and 1037 show name tips.
						if (errno == 5010) {
							verifyRequired = true;
							verifyRow.setVisibility(View.VISIBLE);
							loadVerifyCode();
							showTip(StringResources.getString(StringKey.reg_verify_need), verifyRow);
						} else if (errno == 225) {
							showTip(StringResources.getString(StringKey.reg_name_invalid), nameRow);
						} else if (errno == 1037) {
							// 输入的用户名已经存在，我们保存该用户名和当前时间，用于三分钟的判断
							lastUsedAccount = nameInput.getText().toString();
							if (!TextUtils.isEmpty(lastUsedAccount)) {
								lastUsedTime = System.currentTimeMillis();
							}
							showTip(StringResources.getString(StringKey.reg_name_used), nameRow);
						}
					} catch (JSONException e) {
						Logger.error(TAG, "check name result error!", e);
					}
				}
				// Runs for every response, including errors and empty results, so IME actions
				// follow a verifyRequired that may just have changed.
				updateImeOptions();
			}
		};
		checkTask.execute(new Void[0]);
	}

	// 校验用户名，同时设置是否是邮箱的标志
	private boolean validateAccount(String account) {
		// Reset first so a non-email name never keeps the flag from an earlier email.
		isEmailAccount = false;
		Logger.debug(TAG, new Object[] { "to check username +++++++ " + account });

		//如果用户名没有改变，直接返回提示
        if (!TextUtils.isEmpty(lastUsedAccount) && lastUsedAccount.equals(account)
				&& System.currentTimeMillis() - lastUsedTime <= 3 * 60 * 1000) {
			// A name the server reported taken within the last 180000 ms is rejected here without
			// a request; different text or an older record falls through to the normal checks.
			showTip(StringResources.getString(StringKey.reg_account_used), nameRow);
            return false;
		} else if (TextUtils.isEmpty(account)) {
			showTip(StringResources.getString(StringKey.reg_name_empty), nameRow);
		} else if (account.length() < 2) {
			showTip(String.format(
					StringResources.getString(StringKey.reg_name_too_short), 2), nameRow);
		} else if (TextUtils.isDigitsOnly(account)) {
			showTip(StringResources.getString(StringKey.reg_name_only_digit), nameRow);
		} else if (account.toUpperCase(Locale.getDefault()).startsWith("360U")) {
			showTip(StringResources.getString(StringKey.reg_name_start_360U), nameRow);
		} else if (InputValidator.isEmail(account)) {
			isEmailAccount = true;
			// Emails may be up to 100 characters; 101 would show the mail-too-long tip, though the
			// 100-character input filter keeps typed text within that bound.
			if (account.length() > 100) {
				showTip(String.format(
						StringResources.getString(StringKey.reg_mail_too_long), 100), nameRow);
			} else {
				return true;
			}
		} else if (account.length() > 14) {
			showTip(String.format(
					StringResources.getString(StringKey.reg_name_too_long), 14), nameRow);
		} else if (!isEmailAccount && InputValidator.containsChinese(account)) {
			// isEmailAccount is always false by this point, so these two checks apply to every
			// non-email name of 2 to 14 characters.
			showTip(StringResources.getString(StringKey.reg_name_have_chinese), nameRow);
		} else if (!isEmailAccount && !InputValidator.hasOnlyNormalChars(account)) {
			showTip(StringResources.getString(StringKey.reg_name_with_special), nameRow);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Rejects empty, shorter than 6, longer than 20, all-numeric or continuously repeated
	 * passwords, in that order, with a tip for the first failure; "123456" passes the length
	 * checks but fails as numeric.
	 */
	private boolean validatePassword(String password) {
		Logger.debug(TAG, new Object[] { "to check password" });
		if (TextUtils.isEmpty(password)) {
			showTip(StringResources.getString(StringKey.reg_pwd_empty), passwordRow);
		} else if (password.length() < 6) {
			showTip(String.format(StringResources.getString(StringKey.reg_pwd_too_short), 6), passwordRow);
		} else if (password.length() > 20) {
			showTip(String.format(StringResources.getString(StringKey.reg_pwd_too_long), 20), passwordRow);
		} else if (InputValidator.isNumeric(password) || ViewUtil.isContinuousSame(password)) {
			showTip(StringResources.getString(StringKey.reg_pwd_poor), passwordRow);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Runs from the submit button and from DONE on the password field. Order: hide keyboard,
	 * network check with its own dialog, account, password, captcha presence, agreement; the first
	 * failing step focuses its field or shows a dialog and stops.
	 */
	private void submitRegistration() {
		Logger.debug(TAG, new Object[] { "------------ register begin ------------------ " });
		DimenUtil.hideSoftInput(activity);
		if (!ViewUtil.checkNetwork(activity,
				StringResources.getString(StringKey.network_not_connected), dialogTitle)) {
			return;
		}
		String username = nameInput.getText().toString();
		if (!validateAccount(username)) {
			nameInput.requestFocus();
		} else {
			String password = passwordInput.getText().toString();
			if (!validatePassword(password)) {
				passwordInput.requestFocus();
			} else {
				// 判断验证码
				Logger.debug(TAG, new Object[] { "username and password check ok" });
				String code = verifyInput.getText().toString();
				// A missing code only matters once verifyRequired is set; before that the hidden
				// captcha field is ignored.
				if (TextUtils.isEmpty(code) && verifyRequired) {
					verifyInput.requestFocus();
					showTip(StringResources.getString(StringKey.pay_security_code_hint_tip), verifyRow);
				} else if (!agreeCheckBox.isChecked()) {
					CustomDialog dialog = new CustomDialog(activity, dialogTitle);
					dialog.setMessage(null,
							StringResources.getString(StringKey.reg_approve_contract));
					dialog.setLeftButton(StringResources.getString(StringKey.reg_cancle),
							new CustomDialog.ClickAction() {

								@Override
								public void onClick(View v) {
									// Cancel finishes the whole Activity and so leaves
									// registration; the other button only hides the keyboard.
									activity.finish();
								}
							});
					dialog.setRightButton(StringResources.getString(StringKey.reg_back_check),
							new CustomDialog.ClickAction() {

								@Override
								public void onClick(View v) {
									DimenUtil.hideSoftInput(activity);
								}
							});
					dialog.setCancelable(true);
					dialog.show();
				} else {
					if (operationListener != null) {
						// Captcha text and token are sent only while verifyRequired is true,
						// otherwise both are empty strings; this object is the callback that later
						// receives onRegisterResult.
						operationListener.onRegister(username, password, !verifyRequired ? ""
								: code, verifyRequired ? verifyCode : "", this);
					}
				}
			}
		}
	}

	/**
	 * Replaces any current tip with a new overlay in tipHost. The text starts INVISIBLE (4) and is
	 * placed in a posted Runnable, because its height is known only after layout, while the
	 * anchor's top is read now.
	 */
	private void showTip(String tipMsg, View anchor) {
		if (tipContainer != null) {
			hideTip();
		}
		final FrameLayout container = new FrameLayout(activity);
		tipHost.addView(container, new FrameLayout.LayoutParams(-1, -1));
		final int top = anchor.getTop();
		final TextView text = new TextView(activity);

		text.setText(tipMsg);
		//文字的颜色
		text.setTextColor(Color.parseColor("#e46052"));
		resourceHelper.setBackground(text, -1073741760);
		text.setPadding(4, 0, 4, 0);

		text.setTextSize(1, TextSizes.tipSize);
		text.setGravity(16);
		container.addView(text, new FrameLayout.LayoutParams(-2, -2));

		text.setVisibility(4);
		text.post(new Runnable() {

			@Override
			public void run() {
				// Positions the tip so its bottom meets the anchor's top: anchor top 120 px and
				// tip height 40 px give padding 80; a top of 10 px gives -30, clamped to 0.
				int paddingTop = top - text.getHeight();
				if (paddingTop < 0) {
					paddingTop = 0;
				}
				container.setPadding(ViewUtil.dpToPx(activity, 16.0F), paddingTop,
						ViewUtil.dpToPx(activity, 16.0F), 0);
				text.setVisibility(View.VISIBLE);
			}
		});
		// Stored right away, before the Runnable runs, so an early hideTip still removes this
		// overlay.
		tipContainer = container;
	}

	/**
	 * Safe to call repeatedly; only the first call after showTip removes anything.
	 */
	private void hideTip() {
		if (tipContainer != null) {
			tipHost.removeView(tipContainer);
			tipContainer = null;
		}
	}

	/**
	 * Starts a captcha load with the Activity's Intent; VerifyImageCallback stores the token and
	 * sets the image when it arrives.
	 */
	private void loadVerifyCode() {
		new CaptchaLoader(activity, activity.getIntent())
				.load(new VerifyImageCallback());
	}

	/**
	 * Attached to the password field only. It handles DONE and IME_NULL, reacting on key-up or on
	 * a null event from the soft keyboard, so one key press submits once. With the captcha row
	 * shown it submits only when a code is typed, otherwise only when a password is typed; it
	 * returns true for both actions even when nothing is submitted, consuming them.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Logger.debug(TAG, new Object[] { "actionId = " + actionId });
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_NULL) {
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					if (verifyRow.getVisibility() == View.VISIBLE) {
						if (!TextUtils.isEmpty(verifyInput.getText()
								.toString())) {
							submitRegistration();
							Logger.debug(TAG,
									new Object[] { "验证码登录" });
						}
					}else if (!TextUtils.isEmpty(passwordInput.getText()
							.toString())) {
						submitRegistration();
						Logger.debug(TAG,
								new Object[] { "密码登录" });
					}
				}
				return true;
			}
			return false;

		}
	};

	/**
	 * Receives the captcha response; the base onResponse runs first, after which getResponse
	 * supplies the JSON read here.
	 */
	private class VerifyImageCallback extends CaptchaTask {

		@Override
		public void onResponse(String resultJson, Context context) {
			super.onResponse(resultJson, context);
			Bitmap verifyBitmap = null;
			String json = getResponse();
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject resultObject = new JSONObject(json);
					// "sc" becomes the token sent with registration; the "bitmap" field is turned
					// into image bytes by CryptoUtils.decode.
					verifyCode = resultObject.optString("sc");
					String bitmapProp = resultObject.optString("bitmap");
					byte[] bitmap = CryptoUtils.decode(bitmapProp, 23);
					verifyBitmap = BitmapFactory.decodeByteArray(bitmap, 0,
							bitmap.length);
				} catch (JSONException e) {
					Logger.error(TAG, "decode verify bmp error!", e);
				}
				// If parsing fails or BitmapFactory cannot decode the bytes, verifyBitmap stays
				// null and the previous image remains, though verifyCode may already hold the new
				// token.
				if (verifyBitmap != null) {
					Logger.debug(TAG, "size: " + verifyBitmap.getWidth() + " | "
							+ verifyBitmap.getHeight());
					verifyImage.setImageBitmap(verifyBitmap);
				}
			}
		}
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Returns the form to its first state. It hides the captcha row and clears all fields along
	 * with the stored captcha code and the captcha requirement.
	 */
	@Override
	public void resetForm() {
		hideTip();
		verifyCode = "";

		passwordInput.setText("");
		nameInput.setText("");
		verifyInput.setText("");
		nameInput.clearFocus();
		passwordInput.clearFocus();
		verifyRow.setVisibility(View.GONE);
		verifyRequired = false;
		// Called after verifyRequired is cleared, so the password field goes back to DONE.
		updateImeOptions();
	}

	@Override
	public void focusNameInput() {
		nameInput.requestFocus();
		setStrengthColor(SettingsUtil.isStrengthEnabled(activity));
	}

	/**
	 * Shows a TipDialog for every register result, success included: 0 gives the success message,
	 * 5010 and 5011 get fixed text with the code, and any other code, including -1 from a failed
	 * HTTP request, uses the default form with the code as text.
	 */
	private void showRegisterError(int errorCode) {
		switch (errorCode) {
		case 0:
			TipDialog.show(activity, "指定帐号密码注册成功", false, "",
					false, true, true);
			break;
		case 5010:
			TipDialog.show(
					activity,
					"指定帐号密码注册失败",
					false,
					("errno：" + errorCode + "，errmsg：")
							+ "需要验证码", false, true, true);
			break;
		case 5011:
			TipDialog.show(
					activity,
					"指定帐号密码注册失败",
					false,
					("errno：" + errorCode + "，errmsg：")
							+ "验证码错误", false, true, true);
			break;
		default:
			TipDialog.show(activity, "指定帐号密码注册失败", true,
					("" + errorCode), false, true, true);
			break;
		}
	}

	@Override
	public void onRegisterResult(boolean isRegisterSuccess, Map result) {
		CustomDialog dialog = null;
		// result must be non-null; it is read here, before the try, so a null map is not caught
		// below.
		Logger.debug(TAG, new Object[] { "++++++++++++++ register ok result code = " + result.get("http_error_code") });
		try {
			verifyRequired = false;
			int errCode = -1;
			String errorMessage = null;
			JSONObject resultJson = null;
			// String.valueOf(0) is "0"; equalsIgnoreCase returns false for a null code, so a
			// missing code counts as failure and errCode stays -1.
			if (String.valueOf(0).equalsIgnoreCase(
					(String) result.get("http_error_code"))) {
				resultJson = new JSONObject((String) result.get("result"));
				// getInt and getString throw when errno or errmsg is absent, which lands in the
				// catch and resets the form.
				errCode = resultJson.getInt("errno");
				errorMessage = resultJson.getString("errmsg");
			}
			// Runs before the switch, so the TipDialog appears for every outcome alongside the tip
			// or dialog chosen below.
			showRegisterError(errCode);
			switch (errCode) {
			case 0:
				// data, username, qid, loginemail and password are all required here; a missing
				// one throws into the catch.
				JSONObject data = resultJson.getJSONObject("data");

				final String username = data.getString("username");
				String qid = data.getString("qid");
				String loginEmail = data.getString("loginemail");
				String password = data.getString("password");
				if (operationListener != null) {
					// Positional list handed back under "to_back_by_titlebar": account (loginemail
					// for email sign-ups, else username), password, type "6" for email or "1"
					// otherwise, and qid. The listener reads entries by this order.
					List list = new ArrayList();
					list.add(isEmailAccount ? loginEmail : username);
					list.add(password);
					// 1：普通帐号  6：邮箱帐号
					list.add(isEmailAccount ? "6" : "1");
					list.add(qid);
					operationListener.onOperation("to_back_by_titlebar", list, null);
				} else {
					// Without a listener the success message is formatted with the returned
					// username; the dialog is shown only after the try block.
					dialog = new CustomDialog(activity, dialogTitle);
					dialog.setRightButton(StringResources
							.getString(StringKey.confirm), null);
					dialog.setMessage(null,
							String.format(
											StringResources
													.getString(StringKey.reg_success),
											username));
					dialog.setCancelable(false);
				}
				break;
			case 225:
				// Name and account codes focus the name field and anchor a tip on nameRow, each
				// with its own string key.
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_name_invalid),
						nameRow);
				break;
			case 213:
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_name_used),
						nameRow);
				break;
			case 215:
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_name_vacant),
						nameRow);
				break;
			case 231:
				nameInput.requestFocus();
				showTip(String.format(
						StringResources
								.getString(StringKey.reg_name_too_long), 14),
						nameRow);
				break;
			case 232:
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_mail_format),
						nameRow);
				break;

			case 1035:
				nameInput.requestFocus();
				showTip(StringResources.getString(StringKey.reg_account_invalid), nameRow);
				break;

			case 1030:
				// 1030：登录用户名为空.
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_account_vacant),
						nameRow);
				break;
			case 1033:
				// 1033：帐号类型无效
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_account_type),
						nameRow);
				break;
			case 1034:
				// 1034：帐号长度无效
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_account_length),
						nameRow);
				break;
			case 1037:
				// 1037：帐号被占用或不可用
				lastUsedAccount = nameInput.getText().toString();
				if (!TextUtils.isEmpty(lastUsedAccount)) {
					lastUsedTime = System.currentTimeMillis();
				}
				nameInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_account_used),
						nameRow);
				break;
			case 1070:
				// Password rejections clear the password before focusing it, so the user retypes
				// from scratch.
				passwordInput.setText("");
				passwordInput.requestFocus();
				showTip(
						StringResources.getString(StringKey.reg_pwd_poor),
						passwordRow);
				break;
			case 1060:
				passwordInput.setText("");
				passwordInput.requestFocus();
				showTip(
						StringResources
								.getString(StringKey.reg_pwd_invalid),
						passwordRow);
				break;
			case 1250:
				// 1250 to 1252 show tips on nameRow without moving focus.
				showTip(
						StringResources.getString(StringKey.reg_req_source),
						nameRow);
				break;
			case 1251:
				showTip(
						StringResources.getString(StringKey.reg_encryption_invalid),
						nameRow);
				break;
			case 1252:
				showTip(
						StringResources.getString(StringKey.reg_mid_invalid),
						nameRow);
				break;
			case 5010:
				// 5010 and 5011 set verifyRequired again, reveal the captcha row and fetch a new
				// image; 5011 also clears the wrongly typed code.
				verifyRequired = true;
				verifyRow.setVisibility(View.VISIBLE);
				verifyInput.requestFocus();
				loadVerifyCode();
				showTip(
						StringResources
								.getString(StringKey.reg_verify_need),
						verifyRow);
				break;
			case 5011:
				verifyRequired = true;
				verifyInput.setText("");
				verifyRow.setVisibility(View.VISIBLE);
				verifyInput.requestFocus();
				loadVerifyCode();
				showTip(
						StringResources
								.getString(StringKey.reg_verify_error),
						verifyRow);
				break;
		
			default:
				// Unknown codes, and -1 from a failed HTTP request, show the server errmsg as a
				// name tip, or an I/O toast when there is no message.
				Logger.w(TAG, errCode + " | " + errorMessage);
				if (!TextUtils.isEmpty(errorMessage)) {
					showTip(errorMessage, nameRow);
				} else {
					ToastUtil.show(
							activity,
							StringResources.getString(StringKey.io_exception), 0,
							80);
				}
				break;
			}
		} catch (Exception e) {
			Logger.error(TAG, "on result error!", e);
			// Clearing everything after an unexpected reply also drops verifyRequired and hides
			// the captcha row.
			resetForm();
			ToastUtil.show(activity,
					StringResources.getString(StringKey.io_exception), 0, 80);
		}
		// dialog is only non-null on success when there is no operationListener; it is shown
		// here, once.
		if (dialog != null) {
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Read by InputCheckHandler to anchor password length tips.
	 */
	public View getPasswordRow() {
		return passwordRow;
	}

	/**
	 * Read by InputCheckHandler to anchor name length tips.
	 */
	public View getNameRow() {
		return nameRow;
	}

	/**
	 * Colours strengthText by the setting: a fixed green when enabled, gray otherwise; nothing
	 * happens while strengthText is null.
	 */
	public void setStrengthColor(boolean has) {
		if (strengthText != null) {
			if (has) {
				strengthText.setTextColor(Color.parseColor("#32a124"));
			} else {
				strengthText.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * With a captcha, name and password give NEXT and the captcha field gives DONE. Without one,
	 * the password gives DONE and the captcha field keeps whatever it had.
	 */
	private void updateImeOptions() {
		if (verifyRequired) {
			nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			verifyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}
	
	/**
	 * Called when either text field loses focus.
	 */
	private void hideClearButtons() {
		clearNameButton.setVisibility(View.GONE);
		clearPasswordButton.setVisibility(View.GONE);
	}
	
	/**
	 * Shows exactly one clear button, for the focused field; the caller hides it again when that
	 * field is empty.
	 */
	private void updateClearButtons(boolean isPassword) {
		if (isPassword) {
			clearNameButton.setVisibility(View.GONE);
			clearPasswordButton.setVisibility(View.VISIBLE);
		} else {
			clearNameButton.setVisibility(View.VISIBLE);
			clearPasswordButton.setVisibility(View.GONE);
		}
	}
}
