/*
 * Builds and runs the account and password login panel. Once the saved user names arrive,
 * onUserListLoaded builds the input rows, captcha row, agreement row, button group and drop-down
 * of stored accounts, then chooses between auto-login, the SafeSso path or the manual form. Button
 * taps, the keyboard action and entry data all lead to doLogin, which builds a LoginState through
 * LoginLogic and registers a LoginResultListener; handleLoginResult then shows an error, loads a
 * captcha or finishes the activity. The flags memoryPwdMode, fakePwdUi, pwdEdited and
 * skipNextError are shared by these paths and decide whether the stored or the typed password is
 * sent and whether an error is shown. The view fields stay null until onUserListLoaded runs, and
 * show(), restoreFocus and the login methods dereference them, so loadUserNames must have
 * completed first; setMainLayoutParent must be called even earlier because the drop-down list is
 * added to that parent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.TipDialog;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoseType;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoser;
import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginContract;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.login.plugin.adapter.UserNameAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginEventDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.logic.OneKeyRegRequest;
import com.qihoo.gamecenter.sdk.login.plugin.logic.RegisterCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SafeSsoClient;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SafeSsoValidator;
import com.qihoo.gamecenter.sdk.login.plugin.logic.UserNamesCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginState;
import com.qihoo.gamecenter.sdk.login.plugin.login.account.StoredAccount;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RefreshableModule;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaLoader;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaTask;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountUtil;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form view that the dispatcher shows and hides as a DialogView; it is also the
 * RegisterResultListener for the one-key SMS registration, whose result it turns into a token
 * login through handleEntryData.
 */
public class LoginInputDialog extends RelativeLayout implements DialogView,
		RegisterMainLayout.RegisterResultListener {
	private static final String TAG = "LoginInputDialog";
	/** 标题文本 **/
	private TextView titleText;
	/** 关闭按钮 **/
	private ImageView closeButton;
	/**
	 * Transparent 10dp square placed at the top-left of the content layout; tapping it shows a
	 * toast with errorCode and the SDK version code and name, but only when errorCode is not
	 * empty.
	 */
	private RelativeLayout debugTrigger;
    private LinearLayout errorReportContainer;
    /**
     * Injected through setManualLoginProgress. doLogin, oneKeyRegister and the SMS callback call
     * show or hide on it without a null check, so it must be set before any manual login or
     * registration; hideDialog and isProgressShowing tolerate null.
     */
    private ManualLoginProgress mManualLoginProgress;
    // 忘记密码
	private TextView forgetPwdRightText;
	/**
	 * Second forget-password row, laid out below the button group in the same slot as phoneRow; it
	 * starts GONE and becomes visible only when hideOneKeyRegister hides phoneRow.
	 */
	private RelativeLayout forgetPwdRow;
	// 原始账号编辑框
	private CustEditText accountInput;
	// 原始密码编辑框
	private CustEditText pwdInput;
    /**
     * Row holding the phone icon, the phone tip text and a forget-password link;
     * hideOneKeyRegister sets it to GONE.
     */
    private LinearLayout phoneRow;

	// 验证码编辑框
	private CustEditText verifyCodeInput;
	private Activity activity;
	/**
	 * Package name of the launching app, passed to UserNameAdapter and to the network checks
	 * before manual login and one-key registration.
	 */
	private String launchPkgName;
	/**
	 * Launch intent; its extras "function_code", "try_auto_login", "login_show_close_icon" and
	 * "screen_orientation" steer behaviour, and its extras are copied into the intent that
	 * startRegisterActivity launches.
	 */
	private Intent launchIntent;
	/**
	 * Dispatcher that receives the numeric events from this view, supplies the LoginLogic, reports
	 * the current dialog id checked by clickListener, and shows or dismisses confirm dialogs.
	 */
	private LoginCallback loginEventDispatcher;
	private ImageView clearPwdButton, clearNameButton;
	// 下拉箭头
	private ImageView dropDownArrow;
	private ListView userListView;
	private UserNameAdapter userListAdapter;
	/**
	 * Shared layout params of clearNameButton; their rightMargin is switched between 4dp and 40dp
	 * so the button sits left of the drop-down arrow only while stored accounts exist.
	 */
	private RelativeLayout.LayoutParams clearButtonParams;
	// 主体布局
	private RelativeLayout contentLayout;
	private RelativeLayout mainLayoutParent;
	// 主体输入布局
	private RelativeLayout mainInputLayout;
	// 按钮组布局
	private RelativeLayout buttonGroupLayout;
	// 错误提示
	private TextView errorTipText;

	// 用户名标记
	private TextView nameTipText;
	// 验证码布局
	private RelativeLayout securityCodeLayout;
	// 密码标记
	private TextView pwdTipText;

	private TextView forgetPwdText;
	// 验证码标记
	private TextView securityCodeTipText;
	// 验证码图片布局
	private LinearLayout securityCodeClickLayout;
	// 验证码图片
	private ImageView verifyCodeImage;
	// 验证码提示
	private TextView securityCodeClickText;
    private ImageView phoneIcon;

	private TextView ipAddressText;

	private TextView phoneTipText;
	private LinearLayout dropDownListLayout;
	// 1:账号编辑框，2:密码编辑框 3:验证码输入编辑框
	private int focusedField = 1;
	private boolean dropDownShown = false;
	/**
	 * True when the login should rely on remembered credentials; doLogin then takes the auto-login
	 * event path unless the login is manual, and a false value forces the SDK login.
	 */
	private boolean memoryPwdMode = true;
    /**
     * Also handed to loginLogic.saveLoginResult on success; setUserNameAndStoredPwd clears it
     * after filling a saved account, because its own setText calls fire the password watcher that
     * sets it.
     */
    private boolean pwdEdited = false;
	/**
	 * True while the password field shows a fixed text because a token is stored for the account.
	 * getInputPwd returns "" in this mode, doManualLogin accepts an empty or "none" password, and
	 * every clear or edit of the field ends it and calls loginLogic.resetPwdState.
	 */
	private boolean fakePwdUi = false;
	/**
	 * The "sc" value of the last captcha response, handed to createLogin together with the typed
	 * code; it stays null until a captcha has been loaded.
	 */
	private String captchaToken = null;
	/**
	 * Set right after an auto or SafeSso login has started, so that showErrorText drops the next
	 * error text once; showErrorText itself or resetLoginParams clears it.
	 */
	private boolean skipNextError = false;
	private PayResourceManager drawableLoader;
    /**
     * Last non-zero errno as a string, or the "show_error_code" value from entry data. While it is
     * not empty, showErrorText appends a formatted code line, and the debug trigger displays it.
     */
    private String errorCode = "";
    /**
     * Written from a background thread by resolveServerIp after a failed manual login; it is read
     * here only by the log line in the title touch handler.
     */
    private String openApiServerIp = null;
	private AlertDialog alertDialog = null;
	private ImageCheckBox agreementCheckBox = null;
    private LoginInputDialogButtonsView buttonsView = null;

	/**
	 * Captcha response handler. For a non-empty response it stores "sc" as captchaToken, turns the
	 * "bitmap" field into bytes with CryptoUtils.decode and decodes those into the image. If "sc"
	 * is missing, getString throws JSONException, which is logged, and the old captcha image stays
	 * in place.
	 */
	private CaptchaTask captchaCallback = new CaptchaTask() {
		@Override
		public void onResponse(String result, Context ctx) {
			super.onResponse(result, ctx);
			Bitmap bitmap = null;
			String res = getResponse();
			if (!TextUtils.isEmpty(res)) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					// The token is stored before the image is decoded, so a valid token can be
					// kept even when no bitmap results.
					LoginInputDialog.this.captchaToken = jsonObject.getString("sc");
					byte[] tmp = CryptoUtils.decode(jsonObject.optString("bitmap"), 23);
					bitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
				} catch (JSONException e) {
					Logger.error(TAG, "verify task cb error!", e);
				}
				if (bitmap != null) {
					verifyCodeImage.setImageBitmap(bitmap);
				}
			}
		}
	};

	/**
	 * Listener of the most recent login. createLoginResultListener cancels the previous one before
	 * replacing it, so a late result from an older request no longer reaches onLoginResult.
	 */
	private LoginResultListener loginResultListener;
	private UserNamesCallback userNamesCallback;
	/**
	 * Besides receiving remote removal results, this object is the monitor that guards
	 * removingUser in both onRemove and onUserRemoved.
	 */
	private LoginEventDispatcher removeUserCallback;
	private long lastLoadTime;
    private boolean showCloseIcon;
    private LinearLayout titleLayout;

	private LoginLogic loginLogic;

    /**
     * Set when entry data has "show_auto_login_progress" equal to "true"; doLogin then takes the
     * auto-login event path even for a manual login. resetLoginParams clears it.
     */
    private boolean showAutoLoginProgress = false;

    /**
     * The constructor builds no child views; it stores its inputs, reads the close-icon flag,
     * fetches LoginLogic from the dispatcher and creates the callbacks. The intent must not be
     * null because getBooleanExtra is called on it right away.
     */
    public LoginInputDialog(Activity activity, String launchPkgName,
                            Intent intent,
                            LoginCallback loginEventDispatcher) {
		super(activity);
		this.activity = activity;
		this.launchPkgName = launchPkgName;
		this.launchIntent = intent;
		this.loginEventDispatcher = loginEventDispatcher;
        this.showCloseIcon = intent.getBooleanExtra("login_show_close_icon", false);
		drawableLoader = PayResourceManager.getInstance(this.activity);
        loginLogic = loginEventDispatcher.getLoginLogic();
		// The panel is 320dp wide, converted to pixels for this screen, and wraps its height.
		this.setLayoutParams(new LayoutParams(ViewUtil.dpToPx(
				this.activity, 320), LayoutParams.WRAP_CONTENT));
		initCallbacks();
	}

    /**
     * Must be called before the user names load, because initDropDownList adds the floating
     * account list to this parent instead of to the panel itself.
     */
    public void setMainLayoutParent(RelativeLayout mainLayoutParent) {
        this.mainLayoutParent = mainLayoutParent;
    }

    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
        this.mManualLoginProgress = manualLoginProgress;
    }

    /**
     * The drop-down is positioned from the arrow's window coordinates, so it is closed on scroll
     * rather than left at a stale position.
     */
    public void onScrolled() {
		Logger.debug(TAG, "onScrolled");
		showDropDown(false);
	}

	/**
	 * Every layout pass closes the drop-down for the same reason; before the views exist,
	 * showDropDown only skips its work because userListAdapter is still null.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Logger.debug(TAG, "onLayout");
		this.showDropDown(false);
	}

	/**
	 * 初始化下拉框列表
	 */
	private void initDropDownList(Context context) {
		// Builds the floating account list. A vertical LinearLayout with 16dp side margins (8dp
		// doubled) holds a ListView without dividers, the container is added to mainLayoutParent,
		// and a UserNameAdapter wired to removeUserListener is filled with the stored names before
		// the list starts hidden.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = ViewUtil.dpToPx(this.activity, 8) * 2;
		params.rightMargin = ViewUtil.dpToPx(this.activity, 8) * 2;
		dropDownListLayout = new LinearLayout(this.activity);
		dropDownListLayout.setLayoutParams(params);
		dropDownListLayout.setOrientation(LinearLayout.VERTICAL);
        dropDownListLayout.setBackgroundDrawable(drawableLoader.getDrawable(-1073741799));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		userListView = new ListView(this.activity);
		userListView.setLayoutParams(params1);
		userListView.setScrollingCacheEnabled(true);
		userListView.setFadingEdgeLength(0);
		// A transparent cache colour hint keeps the list's scrolling cache from painting a solid
		// colour over the container background.
		userListView.setCacheColorHint(0);
		userListView.setDivider(null);
		userListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View itemView,
											int position, long id) {
						// Picking an entry fills the name and its stored password from the account
						// store. The account field gets focus first because its text watcher shows
						// the clear button only while the field is focused.
						Logger.debug(TAG,
								"mUserListView onItemClick " + itemView.toString());
						String name = userListAdapter.getUserName(position);
						String pwd = loginLogic.getAccountStore().getPassword(name);
						accountInput.requestFocus();
						setUserNameAndStoredPwd(name, pwd);
						showDropDown(false);
					}
				});
		dropDownListLayout.addView(userListView);
		// Attaching to mainLayoutParent is the reason setMainLayoutParent has to come before
		// loadUserNames.
		this.mainLayoutParent.addView(dropDownListLayout);
		userListAdapter = new UserNameAdapter(context, launchPkgName,
				removeUserListener);
		userListView.setAdapter(userListAdapter);
		initDropDownListData();
		showDropDown(false);
	}

	/**
	 * Starts building the form. The load time is recorded for the cost log, and the result comes
	 * back through userNamesCallback, then filterUserNames, then onUserListLoaded.
	 */
	public void loadUserNames() {
		lastLoadTime = System.currentTimeMillis();
		// 加载账号列表
		loginLogic.loadUserNames(userNamesCallback);
	}

	private void initCallbacks() {
		userNamesCallback = new UserNamesCallback() {
			@Override
			public void onUserNamesLoaded(String[] userList) {
				logUserNames(userList);
				// The raw array, which may be null or contain null entries as the logging above
				// allows for, is reduced by LoginLogic to a list before the UI is built from it.
				LinkedList validList = loginLogic.filterUserNames(userList);
				LoginInputDialog.this.onUserListLoaded(validList);
			}

			private void logUserNames(String[] userList) {
				Logger.debug(TAG, "LoadRemoteNames cost="
						+ (System.currentTimeMillis() - lastLoadTime));
				Logger.debug(TAG, "userList=");
				if (userList != null) {
					for (String name : userList) {
						if (name != null) {
							Logger.debug(TAG, name);
						} else {
							Logger.debug(TAG, "null");
						}
					}
				} else {
					Logger.debug(TAG, "list null");
				}
			}
		};
		removeUserCallback = new LoginEventDispatcher() {
			@Override
			public void onUserRemoved(boolean isRemoteSuccess,
								final String userName) {
				Logger.debug(TAG, "onRemovedUser=" + userName
						+ " isRemoteSuccess=" + isRemoteSuccess);
				// The result is applied only while a confirmed removal is pending, and the flag is
				// cleared in the same locked block, so a duplicate or unrequested result changes
				// nothing.
				synchronized (removeUserCallback) {
					if (removingUser) {
						LoginInputDialog.this.removeUser(isRemoteSuccess, userName);
						removingUser = false;
					}
				}
			}
		};
	}

	/**
	 * 账号列表加载完成回调
	 */
	public void onUserListLoaded(final LinkedList list) {
		// 缓存账号列表
		loginLogic.cacheUserNames(list);
		// Caches the list, then on the UI thread builds the views and picks the start path. If
		// shouldAutoLogin holds, an auto login starts at once with report "1". Otherwise, when
		// auto-login is allowed and DimenUtil reports a safe environment, the SafeSso path
		// requests a qt. Any other case, or a SafeSso failure, falls to normalLogin.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addInputViews();
				initInputState();
				if (shouldAutoLogin()) {
					Logger.debug(TAG, "shouldAutoLogin");
					doLogin(false);
					// Set after doLogin has started the request, so the first error shown for this
					// automatic attempt is dropped and the user sees the plain form instead.
					skipNextError = true;
					new LoginExecutor(activity, launchIntent)
							.report("1");
				} else {
					Logger.debug(TAG,
							"shouldAutoLogin else");
					Logger.debug(TAG, "shouldAutoLogin else isSafeEnv ="
							+ DimenUtil.isSafeEnv(activity));
					Logger.debug(TAG, "shouldAutoLogin else isSafeEnv ="
							+ DimenUtil.isSafeEnv(activity));
					Logger.debug(TAG, "shouldAutoLogin else isAllowAutoLogin ="
							+ isAllowAutoLogin());
					if (isAllowAutoLogin() && DimenUtil.isSafeEnv(activity)) {
                        DebugLog.debug("dev", "safe login......");
						StatUtils.onEvent(activity, "360sdk_login_account_login_safe_start");
						loginEventDispatcher.dispatchEvent(4, null);
						Logger.debug(TAG, "SafeSSO.requestQT");
						// When the SafeSso service is not usable the method falls back to
						// normalLogin and returns before any tip dialog is shown.
						if (!SafeSsoValidator.checkValidService(activity)) {
							Logger.debug(TAG,
									"shouldAutoLogin else !SafeSsoTask.checkValidService 不能使用手机卫士登录，使用正常登录");
							normalLogin();
							return;
						}
						TipDialog.show(activity, "手机卫士服务登录开始", false, "",
								false, false, true);
						Logger.debug(TAG, "手机卫士登录开始了");
						// On errNo 0 the qt is split on ";" and handed to LoginLogic with the
						// account, the account fills the name field, memory mode and login type
						// "5" are set, and the login starts silently; any other errNo shows a
						// failure tip and falls back to normalLogin.
						SafeSsoClient.requestQt(activity, new SafeSsoValidator.SafeSsoCallback() {

							@Override
							public void onQtResult(final int errNo, final String account,
													final String qt) {
								Logger.debug(TAG,
										"[GetQTFromServiceNotify] errNo=" + errNo
												+ ",account=" + account);
								if (errNo == 0) {
									TipDialog.show(activity, "手机卫士服务获取QT成功",
											false, "", true, false, true);
									AccountUtil.parseQt(qt, ";");
									loginLogic.setQt(AccountUtil.getParsedQt(), account);
									accountInput.setText(account);
									accountInput.setSelection(account.length());
									memoryPwdMode = true;
									LoginState.setLoginType("5");
									doLogin(false);
									skipNextError = true;
								} else { // 手机卫士qt获取失败
									Logger.debug(TAG,
											"手机卫士登录失败，使用正常登录");
									TipDialog.show(activity, "手机卫士服务登录失败",
											true, "" + errNo, false, false, true);
									normalLogin();
								}
							}
						});
					} else {
						normalLogin();
					}
				}
			}
		});
	}

	/**
	 * Decides which screen follows when no automatic login ran. Token auto-login is checked
	 * through the account service and then through the SDK itself; event 12 with report "2" is
	 * dispatched only when no token path exists, the intent is not a register call, association is
	 * enabled, the LoginConfig auto-login flag is off and LoginHelper says association auto-login
	 * is needed. Every other case dispatches event 2 with report "3".
	 */
	protected void normalLogin() {
		Logger.debug(TAG, "normalLogin");
        boolean autoByToken = loginLogic.checkAutoLoginByAccountService(false);
        // The SDK-self check runs only when the account-service check found nothing.
        if (!autoByToken)
            autoByToken = loginLogic.checkAutoLoginBySdkSelf(false);
        boolean isAllowQiHooAutoLogin = LoginConfig.getInstance()
                .isQihooAutoLoginAllowed();
        boolean needAssociateAutoLogin = LoginHelper
                .isAssociateAutoLoginNeeded(activity);
        if (!autoByToken && !isRegisterFunction()
				&& ViewUtil.isAssociateEnabled(activity) && !isAllowQiHooAutoLogin && needAssociateAutoLogin) {
			DimenUtil.hideSoftInput(activity);
            loginEventDispatcher.dispatchEvent(12, null);
            new LoginExecutor(activity,
                    launchIntent).report("2");
		} else {
            loginEventDispatcher.dispatchEvent(2, null);
            new LoginExecutor(activity,
                    launchIntent).report("3");
		}
	}

	/**
	 * Compares the "function_code" extra with 259; a missing extra reads as -1 and gives false.
	 * startRegisterActivity puts 259 into the intent it launches, so that copy of the activity
	 * skips auto-login.
	 */
	private boolean isRegisterFunction() {
        return launchIntent.getIntExtra("function_code", -1) == 259;
	}

	/**
	 * All four inputs must allow auto-login: the setting key (default true), not a register call,
	 * the intent's "try_auto_login" extra (default true) and the "try_auto_login" pref in
	 * "autologin_config" not equal to "0" (default "1"). With nothing configured the result is
	 * true, and the network and shouldSkipAutoLogin checks below can still turn it to false.
	 */
	private boolean isAllowAutoLogin() {
		boolean isAllowAutoLogin = SettingsUtil
				.getBoolean(activity,
						"gamecenter_sdk_plugin_key_setting_autologin", true)
				&& !isRegisterFunction()
				&& launchIntent.getBooleanExtra(
                        "try_auto_login", true)
                && !"0"
						.equals(PrefsUtil.getString(activity,
								"try_auto_login", "1",
								"autologin_config"));
		if (isAllowAutoLogin) {
			if (!ViewUtil.isNetworkAvailable(activity)) {
				Logger.debug(TAG, "net work inavailable return");
				isAllowAutoLogin = false;
			} else if (loginLogic.shouldSkipAutoLogin()) {
				isAllowAutoLogin = false;
			} else {
				isAllowAutoLogin = true;
			}
		}
		return isAllowAutoLogin;
	}

	/**
	 * When auto-login is allowed, both token checks run with true. If the SDK can log in by
	 * itself, the stored login name is filled with the "auto" marker, which
	 * setUserNameAndStoredPwd maps to memory mode and type "5". The answer is whether the login
	 * method type is non-zero after these checks; isAllowAutoLogin is evaluated twice, once for
	 * the log and once for the test.
	 */
	private boolean shouldAutoLogin() {
		Logger.debug(TAG, "shouldAutoLogin() start");
		boolean result = false;
		Logger.debug(TAG,
				"shouldAutoLogin() isAllowAutoLogin is false则不能自动登录 ，isAllowAutoLogin："
						+ isAllowAutoLogin());
		if (isAllowAutoLogin()) {
			Logger.debug(TAG, "shouldAutoLogin() checkAutoLoginByAccountService");
			// The return value is not used here; the outcome is read back below through
			// getLoginMethodType.
			loginLogic.checkAutoLoginByAccountService(true);
			Logger.debug(TAG, "shouldAutoLogin() checkAutoLoginBySdkSelf");
			if (loginLogic.checkAutoLoginBySdkSelf(true)) {
				Logger.debug(TAG, "shouldAutoLogin() SDK可以通过自己自动登录");
                setUserNameAndStoredPwd(loginLogic.getLoginName(), "auto");
				LoginState.setLoginType("5");
				Logger.debug(TAG,
                        "shouldAutoLogin() Login.setLoginType="
								+ LoginState.getLoginType());
			}
			Logger.debug(TAG,
                    "shouldAutoLogin() mLoginLogic.getLoginMethodType()="
							+ loginLogic.getLoginMethodType());
			result = loginLogic.getLoginMethodType() != 0;
			return result;
		}
		return result;
	}

	/**
	 * Runs each time the form is shown, and needs the views built. The old listener is cancelled
	 * so its result cannot reach onLoginResult, the login flags are reset, focus is restored, and
	 * an error from data is shown before handleEntryData may start a login. The one-key row is
	 * hidden unless association is enabled and association auto-login is needed, and the stat
	 * event is sent only when no login was started.
	 */
	public void show(Map data) {
		Logger.debug(TAG, "show Entry!");
		cancelLoginListener();
        resetLoginParams();
        restoreFocus();
		this.setVisibility(View.VISIBLE);
		showErrorFromData(data);
		boolean intentResult = handleEntryData(data, true);
        if (!ViewUtil.isAssociateEnabled(activity)
                || !LoginHelper.isAssociateAutoLoginNeeded(activity)) {
            hideOneKeyRegister();
        }

		if (fakePwdUi) {
			String curUserName = accountInput.getText().toString();
			loginLogic.hasStoredToken(curUserName);
		}
		if (!intentResult) {
			StatUtils.onEvent(activity, "360sdk_login_manual_login_ui_show");
		}
	}

	/**
	 * Hides the panel together with any manual progress that is showing.
	 */
	@Override
	public void hideDialog() {
		this.setVisibility(View.GONE);
		if (mManualLoginProgress != null){
            mManualLoginProgress.hide();
        }
	}

	public boolean isProgressShowing() {
		boolean result = false;
		if (mManualLoginProgress != null){
            result = mManualLoginProgress.isShowing();
        }
		return result;
	}

	/**
	 * The content layout must exist before the child rows are added to it; the close button is
	 * added after the content so it sits at the top right above it, and the error report view is
	 * built last.
	 */
	private void addInputViews() {
        createContentLayout(activity);
		addContentViews(activity);
        if (showCloseIcon) {
            addCloseButton(activity);
        }
		initErrorReportView(activity);
	}

	/**
	 * Builds the optional close button. A 42x37dp view with 16dp side padding and 13/12dp vertical
	 * padding leaves a 10x12dp area for the FIT_XY image.
	 */
	private void addCloseButton(Context context) {
		int width = ViewUtil.dpToPx(activity, 42);
		int height = ViewUtil.dpToPx(activity, 37);
		int leftPadding = ViewUtil.dpToPx(context, 16);
		int rightPadding = ViewUtil.dpToPx(context, 16);
		int topPadding = ViewUtil.dpToPx(context, 13);
		int bottomPadding = ViewUtil.dpToPx(context, 12);
		LayoutParams params = new LayoutParams(width,
				height);
		params.topMargin = 0;
		params.rightMargin = 0;
		closeButton = new ImageView(context);
		// -1 is the value of RelativeLayout.TRUE, so these rules align the button to the parent's
		// top and right.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		closeButton.setLayoutParams(params);
		closeButton.setPadding(leftPadding, topPadding, rightPadding,
				bottomPadding);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		drawableLoader.setStateDrawable(closeButton, 1073741838, 1073741839, 1073741839);
		contentLayout.addView(closeButton);
		closeButton.setOnClickListener(clickListener);
	}

	/**
	 * 创建主体布局
	 */
	private void createContentLayout(Context context) {
		// The content layout is the parent of every row; its click listener lets a tap on an empty
		// area close the drop-down. The topMargin of 8 below is in raw pixels, not dp.
		contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundDrawable(drawableLoader.getDrawable(-1073741784));

		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = 8;
		contentLayout.setLayoutParams(params);
		this.addView(contentLayout);
		contentLayout.setOnClickListener(clickListener);
	}

	/**
	 * Rows are chained with BELOW rules on ids: main input, captcha row, agreement row, button
	 * group, then the phone row and the forget row, which share the slot under the button group.
	 * The drop-down comes after the rows because it measures against the arrow, and the IME
	 * options are set for the hidden captcha state.
	 */
	private void addContentViews(Context context) {
		addTitle(context);
		addMainInputLayout(context); // 主体输入布局
		// 验证码布局
		addSecurityCodeLayout(context);
        addLicenseLayout(context);
        // 按钮布局
        addButtonGroup(context);
        addPhoneTipRow(context);

        addForgetPwdRow(context);
        initDropDownList(context);

        updateImeOptions(false);
		addDebugTrigger(context);
	}

	/**
	 * The captcha row's visibility is the only record of captcha mode; doManualLogin and the
	 * editor action both read it.
	 */
	private boolean isSecurityCodeShown() {
        return this.securityCodeLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Starts each build with the captcha hidden. With stored accounts, the clear button moves to
	 * 40dp from the right to make room for the arrow and the account text gets 68dp right padding.
	 * The last account is filled in; a stored "none" password moves focus to the password field
	 * for typing, and with no account the name field gets focus and the login type becomes "2".
	 */
	private void initInputState() {
        this.securityCodeLayout.setVisibility(View.GONE);
        if (loginLogic.getAccountStore().hasAccounts()) {
            clearButtonParams.rightMargin = ViewUtil.dpToPx(activity, 40);
            clearNameButton.setLayoutParams(clearButtonParams);
            clearNameButton.setVisibility(View.VISIBLE);
            accountInput
                    .setPadding(ViewUtil.dpToPx(activity, 10), 0,
                            ViewUtil.dpToPx(activity, 68), 0);
		}
		showDropDown(false);
		memoryPwdMode = true;
        StoredAccount account = loginLogic.getAccountStore().getLastAccount();
		if (account != null) {
			String name = account.getName();
			String pwd = account.getPassword();
			setUserNameAndStoredPwd(name, pwd);
			if ("none".equals(pwd)) {
				this.pwdInput.requestFocus();
                ViewUtil.showSoftInput(activity, pwdInput);
			}
		} else {
			this.accountInput.requestFocus();
            ViewUtil.showSoftInput(activity, accountInput);
			LoginState.setLoginType("2");
		}
	}

	/**
	 * Empties the name, puts focus and the keyboard on it, and returns to memory mode for the next
	 * account.
	 */
	private void clearAccountInput() {
		this.accountInput.setText("");
		this.accountInput.requestFocus();
        ViewUtil.showSoftInput(activity, accountInput);
		memoryPwdMode = true;
	}

	/**
	 * Fills a saved account and returns early before the inputs exist. A stored token wins: the
	 * password field gets fixed text and fake mode starts. Otherwise "none" means manual entry
	 * with type "2", and "auto" or any password shorter than 32 chars gives type "5". For example,
	 * "none" gives memoryPwdMode false; "abc" gives true and type "5"; a 32-char value keeps the
	 * true set below and leaves the type as it was.
	 */
	private void setUserNameAndStoredPwd(String name, String pwd) {
		// 用保存的账号密码填充编辑框
		if (accountInput == null || pwdInput == null) {
			return;
		}
		memoryPwdMode = true;
		Logger.debug(TAG, "setUserNameTextAndPwdTextByStorePwd=" + name);
		// Setting the name fires the account watcher, which clears the password, ends fake mode
		// and closes the drop-down before the branches below run.
		this.accountInput.setText(name);
		this.accountInput.setSelection(name.length());
		final boolean pwdFlag = loginLogic.hasStoredToken(name);
		if (pwdFlag) {
			fakePwdUi = true;
			memoryPwdMode = true;
			pwdInput.setText("1234567");
		} else {
			if ("none".equals(pwd)) {
				memoryPwdMode = false;
				LoginState.setLoginType("2");
			} else if ("auto".equals(pwd)
					|| pwd.length() < 32) {
				memoryPwdMode = true;
				LoginState.setLoginType("5");
			}
		}
		// Cleared after the setText calls above, because the password watcher marks the field as
		// edited on each of them.
		pwdEdited = false;
		Logger.debug(TAG,
                "setUserNameTextAndPwdTextByStorePwd() mIsMemoryPwd ="
						+ memoryPwdMode);
		Logger.debug(TAG,
                "setUserNameTextAndPwdTextByStorePwd() mIsFakePwdUI ="
						+ fakePwdUi);
		Logger.debug(TAG,
                "setUserNameTextAndPwdTextByStorePwd() Login.setLoginType ="
						+ LoginState.getLoginType());
        // Marks the name in the drop-down and makes it the login name on LoginLogic.
        highlightUser(name);
        loginLogic.setLoginName(name);
	}

	/**
	 * Builds the captcha row: a 149x44dp box with a tip and a four-character input, and to its
	 * right a clickable column with the image and a tap hint. Only a tap on the image column
	 * reloads the captcha in clickListener; a tap on the input box reaches the same listener but
	 * only closes the drop-down.
	 */
	private void addSecurityCodeLayout(Context context) {
        // 距离两边的距离.
		int margin = ViewUtil.dpToPx(context, 8) * 2;
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,
                LoginViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.bottomMargin = ViewUtil.dpToPx(context, 8);
        securityCodeLayout = new RelativeLayout(context);
        securityCodeLayout.setId(LoginViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        securityCodeLayout.setLayoutParams(params);
		contentLayout.addView(securityCodeLayout);
        RelativeLayout securityCodeRl = new RelativeLayout(context);
        securityCodeRl.setId(LoginViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
        securityCodeRl.setLayoutParams(new LayoutParams(
				ViewUtil.dpToPx(context, 149),
				ViewUtil.dpToPx(context, 44)));
        securityCodeRl.setGravity(Gravity.CENTER_VERTICAL);
        securityCodeRl.setBackgroundDrawable(BackgroundDrawables.create(activity));
        securityCodeLayout.addView(securityCodeRl);
		LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				ViewUtil.dpToPx(context, 44));
		mParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        securityCodeTipText = new TextView(context);
        securityCodeTipText.setId(LoginViewId.SECURITY_CODE_TIP_ID.ordinal());
        securityCodeTipText.setLayoutParams(mParams);
        securityCodeTipText.setPadding(
				ViewUtil.dpToPx(context, 4), 0, 0, 0);
        securityCodeTipText.setGravity(Gravity.CENTER_VERTICAL);
        securityCodeTipText.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        securityCodeTipText.setTextColor(Color.BLACK);
        securityCodeTipText.setText(StringResources
				.getString(StringKey.pay_security_code_tip));
        securityCodeRl.addView(securityCodeTipText);
		LayoutParams params1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, 44));
		params1.addRule(RelativeLayout.RIGHT_OF,
                LoginViewId.SECURITY_CODE_TIP_ID.ordinal());
		params1.addRule(RelativeLayout.CENTER_VERTICAL,
				-1);
        verifyCodeInput = new CustEditText(context);
        verifyCodeInput.setLayoutParams(params1);
        verifyCodeInput.setBackgroundColor(Color.TRANSPARENT);
        verifyCodeInput.setContentDescription("360login_accAndpwd_verify");
        verifyCodeInput.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        verifyCodeInput.setPadding(
				ViewUtil.dpToPx(context, 10), 0, ViewUtil.dpToPx(context, 4),
				0);
        verifyCodeInput.setGravity(Gravity.CENTER_VERTICAL);
        verifyCodeInput.setSingleLine();
        verifyCodeInput.setHintTextColor(0xffcccccc);
        verifyCodeInput.setHint(StringResources
				.getString(StringKey.pay_security_code_hint_tip));
        verifyCodeInput.setOnKeyListener(keyListener);
        verifyCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        verifyCodeInput.initEditorAction();
        verifyCodeInput.initImeBehavior();
        verifyCodeInput.setOnEditorActionListener(editorActionListener);
		// The captcha input accepts at most four characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(4) };
        verifyCodeInput.setFilters(filters);

        securityCodeRl.addView(verifyCodeInput);
		RelativeLayout.LayoutParams verifyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		verifyParams.addRule(RelativeLayout.RIGHT_OF,
                LoginViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
		verifyParams.addRule(RelativeLayout.CENTER_VERTICAL,
				-1);
        securityCodeClickLayout = new LinearLayout(context);
        securityCodeLayout.addView(securityCodeClickLayout);
        securityCodeClickLayout.setOrientation(LinearLayout.VERTICAL);
        securityCodeClickLayout.setGravity(Gravity.CENTER);
        securityCodeClickLayout.setLayoutParams(verifyParams);
        // 验证码图片
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				ViewUtil.dpToPx(context, 94),
				ViewUtil.dpToPx(context, 34));
		params5.leftMargin = ViewUtil.dpToPx(context, 4);
		params5.rightMargin = ViewUtil.dpToPx(context, 2);
        verifyCodeImage = new ImageView(context);
        verifyCodeImage.setId(LoginViewId.SECURITY_CODE_BITMAP_ID.ordinal());
        verifyCodeImage.setLayoutParams(params5);
        securityCodeRl.setOnClickListener(clickListener);
        securityCodeClickLayout.addView(verifyCodeImage);
		RelativeLayout.LayoutParams params51 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        securityCodeClickText = new TextView(context);
        securityCodeClickText.setLayoutParams(params51);
        securityCodeClickText.setPadding(
				ViewUtil.dpToPx(context, 4), 0, 0, 0);
        securityCodeClickText.setGravity(Gravity.CENTER);
        securityCodeClickText.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        securityCodeClickText.setTextColor(-3684155);
        securityCodeClickText.setText(StringResources
				.getString(StringKey.pay_click_security_code_tip));
        securityCodeClickLayout.setOnClickListener(clickListener);
        securityCodeClickLayout.addView(securityCodeClickText);
        verifyCodeInput.initEditorAction();
        verifyCodeInput.initImeBehavior();
        verifyCodeInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Set on both gaining and losing focus, like the other two focus
						// listeners.
						focusedField = 3;
					}
				});
	}

    /**
     * Hosts LoginInputDialogButtonsView below the agreement row. Its clicks come back through
     * onButtonClick, which reads the ButtonType tag, and LoginConfig decides whether the
     * rapid-register button appears.
     */
    private void addButtonGroup(Context context) {
		int margin = ViewUtil.dpToPx(context, 8) * 2;
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, LoginViewId.USER_EXP_LICENSE_ID.ordinal());
		params.leftMargin = margin;
		params.rightMargin = margin;
        buttonGroupLayout = new RelativeLayout(context);
        buttonGroupLayout.setId(LoginViewId.BUTTON_GROUP_ID.ordinal());
        buttonGroupLayout.setLayoutParams(params);
        buttonGroupLayout.setGravity(Gravity.CENTER_VERTICAL);

        boolean isShowRapidRegButton = LoginConfig.getInstance().isRapidRegButtonShown();
        LoginInputDialogButtonsView.ButtonClickListener buttonsViewListener = new LoginInputDialogButtonsView.ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                LoginInputDialog.this.onButtonClick(v);
            }
        };
        buttonsView = new LoginInputDialogButtonsView(context, isShowRapidRegButton, buttonsViewListener);
        buttonGroupLayout.addView(buttonsView);

        contentLayout.addView(buttonGroupLayout);
	}

	/**
	 * Builds the phone tip row under the button group: a 15dp icon with weight 0, the tip text
	 * with weight 1 taking the remaining width, and a wrap-content underlined forget-password link
	 * at the end.
	 */
	private void addPhoneTipRow(Context context) {
		int margin = ViewUtil.dpToPx(context, 8) * 2;
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, LoginViewId.BUTTON_GROUP_ID.ordinal());
		params.topMargin = ViewUtil.dpToPx(context, 4);
		params.bottomMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
        phoneRow = new LinearLayout(context);
        phoneRow.setPadding(0, 0, 0, ViewUtil.dpToPx(context,
                         10));
        phoneRow.setLayoutParams(params);
        phoneRow.setOrientation(LinearLayout.HORIZONTAL);

        phoneIcon = new ImageView(context);
		int wh = ViewUtil.dpToPx(context, 15);
		LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(wh,
				wh);
		phoneRowParams.weight = 0f;
		phoneRowParams.leftMargin = ViewUtil.dpToPx(context, 16);
		phoneRowParams.rightMargin = ViewUtil.dpToPx(context, 3);
		phoneRowParams.topMargin = ViewUtil.dpToPx(context, 3);
        phoneIcon.setLayoutParams(phoneRowParams);
        phoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneIcon.setImageDrawable(drawableLoader.getDrawable(1073741880));

        phoneTipText = new TextView(context);
		LinearLayout.LayoutParams textRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textRowParams.weight = 1f;
        phoneTipText.setLayoutParams(textRowParams);
        phoneTipText.setPadding(0, ViewUtil.dpToPx(context, 5), 0, ViewUtil.dpToPx(context, 5));
        phoneTipText.setSingleLine(false);
        phoneTipText.setText(StringResources.getString(StringKey.reg_phone_tips2));
        phoneTipText.setLineSpacing(ViewUtil.dpToPx(activity, 3), 1.0f);
        phoneTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        phoneTipText.setTextColor(Color.parseColor("#999999"));
		int padding = ViewUtil.dpToPx(activity, 4);

        forgetPwdText = new TextView(context);
		LinearLayout.LayoutParams textRowRightParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        forgetPwdText.setLayoutParams(textRowRightParams);
        forgetPwdText.setOnClickListener(clickListener);
        forgetPwdText.setText(StringResources
				.getString(StringKey.pay_login_forget_pwd));
        forgetPwdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.NORMAL);
        forgetPwdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.TIP);
        forgetPwdText.setTextColor(Color.parseColor("#999999"));
        forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdText.getPaint().setAntiAlias(true);
        forgetPwdText.setPadding(padding, padding, padding, padding);
        forgetPwdText.setOnClickListener(clickListener);
        phoneRow.addView(phoneIcon);
        phoneRow.addView(phoneTipText);
        phoneRow.addView(forgetPwdText);
        contentLayout.addView(phoneRow);
	}

    /**
     * Builds the right-aligned forget-password link in the same slot as the phone row; it stays
     * GONE until hideOneKeyRegister swaps the two rows.
     */
    private void addForgetPwdRow(Context context) {
		int margin = ViewUtil.dpToPx(context, 8) * 2;
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, LoginViewId.BUTTON_GROUP_ID.ordinal());
		params.topMargin = ViewUtil.dpToPx(context, 4);
		params.bottomMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
        forgetPwdRow = new RelativeLayout(context);
        forgetPwdRow.setPadding(0, 0, 0, ViewUtil.dpToPx(context, 10));
        forgetPwdRow.setLayoutParams(params);

		int padding = ViewUtil.dpToPx(activity, 4);
        forgetPwdRightText = new TextView(context);
		RelativeLayout.LayoutParams textRowRightLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textRowRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        forgetPwdRightText.setLayoutParams(textRowRightLayoutParams);
        forgetPwdRightText.setOnClickListener(clickListener);
        forgetPwdRightText.setText(StringResources
				.getString(StringKey.pay_login_forget_pwd));
        forgetPwdRightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.TIP);
        forgetPwdRightText.setTextColor(Color.parseColor("#999999"));
        forgetPwdRightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdRightText.getPaint().setAntiAlias(true);
        forgetPwdRightText.setPadding(padding, padding, padding, padding);
        forgetPwdRightText.setOnClickListener(clickListener);
        forgetPwdRow.addView(forgetPwdRightText);
        forgetPwdRow.setVisibility(View.GONE);
		contentLayout.addView(forgetPwdRow);
	}

	/**
	 * Centres one horizontal row under the captcha slot: the agreement box with its text, a
	 * divider, and the license text. Its id is the anchor of the button group's BELOW rule.
	 */
	private void addLicenseLayout(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, LoginViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
		params.bottomMargin = ViewUtil.dpToPx(context, 5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		LinearLayout layout = new LinearLayout(context);
		layout.setId(LoginViewId.USER_EXP_LICENSE_ID.ordinal());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(createUserExpLayout());
		layout.addView(createDivider(context));
		layout.addView(createSoftLicenseText(context));
		layout.setLayoutParams(params);
		contentLayout.addView(layout);
	}

    /**
     * The checkbox starts from AgreementPrefs, and each click writes its new state back, so
     * checkAgreement and the prefs stay in step; tapping the text opens the user-experience page
     * using the "screen_orientation" extra.
     */
    private LinearLayout createUserExpLayout() {
		LinearLayout.LayoutParams agreementViewParams = new LinearLayout.LayoutParams(ViewUtil.dpToPx(activity, 12), ViewUtil.dpToPx(activity, 12));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		agreementCheckBox = new ImageCheckBox(activity);
		boolean isReadProtocol = AgreementPrefs.isAccepted(activity);
		agreementCheckBox.setChecked(isReadProtocol);
		agreementCheckBox.setLayoutParams(agreementViewParams);
        agreementCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isReadProtocol = agreementCheckBox.isChecked();
				AgreementPrefs.setAccepted(activity, isReadProtocol);
			}
		});
		layout.addView(agreementCheckBox);
        // 用户体验改进CheckBox后的文本
		TextView userExpText = new TextView(this.activity);
		LinearLayout.LayoutParams agreementTxtViewlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		agreementTxtViewlp.leftMargin = ViewUtil.dpToPx(activity, 4);
        userExpText
				.setText(StringResources
						.getString(StringKey.reg_user_experience_join));
        userExpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.SMALL);
        userExpText.setGravity(Gravity.CENTER_VERTICAL);
        userExpText.setTextColor(Color.parseColor("#bababa"));
        userExpText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtil.openUserExperience(activity,
                        launchIntent.getBooleanExtra("screen_orientation", false));
			}
		});
		layout.addView(userExpText, agreementTxtViewlp);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		layout.setLayoutParams(lp);
		return layout;
	}

	/**
	 * A 1x12dp grey line with 5dp margins on both sides, centred vertically between the two texts.
	 */
	private View createDivider(Context context) {
		ImageView line = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(context, 1),
				ViewUtil.dpToPx(context, 12));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = lp.rightMargin = ViewUtil.dpToPx(context, 5);
		line.setLayoutParams(lp);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setImageDrawable(new ColorDrawable(0xffbababa));
		return line;
	}

	/**
	 * Single-line license text; a tap opens the license page using the "screen_orientation" extra.
	 */
	private View createSoftLicenseText(Context context) {
		LinearLayout.LayoutParams softLicenseTextLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		softLicenseTextLp.gravity = Gravity.CENTER_VERTICAL;
		TextView softLicenseText = new TextView(context);
		softLicenseText.setText(StringResources.getString(StringKey.soft_license_tip));
		softLicenseText
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
		softLicenseText.setSingleLine(true);
		softLicenseText.setTextColor(Color.parseColor("#bababa"));
		softLicenseText.setLayoutParams(softLicenseTextLp);
		softLicenseText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtil.openSoftLicense(activity, launchIntent.getBooleanExtra("screen_orientation", false));
			}
		});
		return softLicenseText;
	}

    /**
     * Adds the centred bold title. Its touch handler counts quick taps and starts a login network
     * diagnosis on the fifth release.
     */
    private void addTitle(Context context) {
        titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(titleLayout);
        int padding = ViewUtil.dpToPx(context, 12);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        param.topMargin = padding;
        param.bottomMargin = padding;
		titleText = new TextView(context);
		titleText.setLayoutParams(param);
		titleText.setTextColor(0xff333333);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setText(StringResources
				.getString(StringKey.logininput_dlg_title));
        titleLayout.addView(titleText);
        titleText.setOnTouchListener(new OnTouchListener() {
			private long lastDownTime;
			private int clickCount;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Logger.debug(TAG, "点击事件" + action);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					long time = System.currentTimeMillis();
					// A press 300 ms or more after the previous one starts a new count of 1,
					// otherwise the count grows. Presses at 0, 200, 400, 600 and 800 ms reach 5,
					// and a gap of exactly 300 ms starts over.
					if (time - lastDownTime >= 300) {
						clickCount = 1;
					} else {
						clickCount++;
					}
					lastDownTime = time;
					break;
				case MotionEvent.ACTION_UP:
					// After the diagnosis starts, the count and time are reset, so five more quick
					// taps are needed to run it again.
					if (clickCount >= 5) {
						Logger.debug(TAG, "点击5次icon+mOpenApiServerIp:"
								+ openApiServerIp);
						// 连续点击5次，开启网络诊断
                        NetDiagnoser.getInstance().start(activity, NetDiagnoseType.LOGIN, new NetDiagnoseCallback() {
							@Override
							public void onFinish() {
								Logger.debug(TAG, "onNetDiagnoseFinish!");
							}
						});
						clickCount = 0;
						lastDownTime = 0;
					}
					break;
				default:
					break;
				}
				// Returning true consumes every touch on the title, so the DOWN and UP events keep
				// coming to this handler.
				return true;
			}

		});
	}

    /**
     * The square has no position rules, so it sits at the top-left of the content layout, and
     * being transparent it is not visible.
     */
    private void addDebugTrigger(Context context) {

        debugTrigger = new RelativeLayout(context);
		LinearLayout.LayoutParams debugTriggerLayout = new LinearLayout.LayoutParams(
				ViewUtil.dpToPx(context, 10),
                ViewUtil.dpToPx(context, 10));
		debugTriggerLayout.leftMargin = 0;
		debugTriggerLayout.topMargin = 0;
        debugTrigger.setBackgroundColor(Color.TRANSPARENT);
        debugTrigger.setLayoutParams(debugTriggerLayout);
        contentLayout.addView(debugTrigger);
        debugTrigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!TextUtils.isEmpty(errorCode)) {
                    ToastUtil.showWithGravity(activity,
                            "EC: " + errorCode + " vc: "
                                    + SDKVersion.SDK_NEW_VERSION_CODE + " vn: "
                                    + SDKVersion.SDK_NEW_VERSION_NAME,
                            Gravity.BOTTOM);
                }
			}
		});
	}

	/**
	 * 账号与密码输入区域
	 */
	private void addMainInputLayout(Context context) {

		// 边距
		int margin = ViewUtil.dpToPx(context, 8);
		// 主体输入布局
		RelativeLayout.LayoutParams rl_mainInput_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Builds the error tip, the account row (label, input, arrow, clear button) and the
		// password row below it, setting ids so the RIGHT_OF and BELOW rules can resolve. The
		// watchers and focus listeners added here keep the clear buttons, the drop-down and the
		// error tip in step with the text and the focus.
		rl_mainInput_params.leftMargin = margin;
		rl_mainInput_params.rightMargin = margin;
		rl_mainInput_params.topMargin = ViewUtil.dpToPx(
				context, 28);
		rl_mainInput_params.bottomMargin = margin;
        mainInputLayout = new RelativeLayout(context);
        mainInputLayout.setId(LoginViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        mainInputLayout.setLayoutParams(rl_mainInput_params);
		contentLayout.addView(mainInputLayout);

		// 错误提示内容
		RelativeLayout.LayoutParams errorTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorTextParams.leftMargin = margin;
        errorTipText = new TextView(context);
        errorTipText.setBackgroundDrawable(drawableLoader.getDrawable(-1073741760));
        errorTipText.setId(LoginViewId.INPUT_TIP_ID.ordinal());
        errorTipText.setPadding(4, 0, 4, 0);
        errorTipText.setLayoutParams(errorTextParams);
        errorTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        errorTipText.setTextColor(-1408142);
        errorTipText.setText(StringResources
				.getString(StringKey.pay_login_name_or_pwd_error));
        errorTipText.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the tip's height, so the account row below does not
        // move when an error appears.
        errorTipText.setVisibility(View.INVISIBLE);
        mainInputLayout.addView(errorTipText);

		// 账号输入布局
		RelativeLayout.LayoutParams rl_name_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, 44));
		rl_name_params.leftMargin = margin;
		rl_name_params.rightMargin = margin;
		rl_name_params.addRule(RelativeLayout.BELOW, LoginViewId.INPUT_TIP_ID.ordinal());
        RelativeLayout accountRl = new RelativeLayout(context);
        accountRl.setId(LoginViewId.INPUT_NAME_LAYOUT_ID.ordinal());
        accountRl.setLayoutParams(rl_name_params);
        accountRl.setGravity(Gravity.CENTER_VERTICAL);
        accountRl.setBackgroundDrawable(BackgroundDrawables.create(activity));
        mainInputLayout.addView(accountRl);

		// 用户名标记
		LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				ViewUtil.dpToPx(context, 44));
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		nameTipText = new TextView(context);
        nameTipText.setId(LoginViewId.INPUT_NAME_TIP_ID.ordinal());
        nameTipText.setLayoutParams(nameParams);
        nameTipText.setPadding(ViewUtil.dpToPx(context, 4), 0, 0, 0);
        nameTipText.setGravity(Gravity.CENTER_VERTICAL);
        nameTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        nameTipText.setTextColor(Color.BLACK);
        nameTipText.setText(StringResources
				.getString(StringKey.pay_login_user_name_tip));
        accountRl.addView(nameTipText);
		// 用户名输入
		RelativeLayout.LayoutParams rl_nameTxt_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, 44));
		rl_nameTxt_params.addRule(RelativeLayout.RIGHT_OF, LoginViewId.INPUT_NAME_TIP_ID.ordinal());
		rl_nameTxt_params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        accountInput = new CustEditText(context);
        accountInput.setId(LoginViewId.INPUT_NAME_TXT_ID.ordinal());
        accountInput.setContentDescription("360login_accAndpwd_acc");
        accountInput.setLayoutParams(rl_nameTxt_params);
        accountInput.setBackgroundColor(Color.TRANSPARENT);
        accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        accountInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
				ViewUtil.dpToPx(context, 33), 0);
        accountInput.setGravity(Gravity.CENTER_VERTICAL);
        accountInput.setSingleLine();
        accountInput.setHintTextColor(0xffcccccc);
        accountInput.setHint(StringResources
				.getString(StringKey.pay_login_user_name_hint_tip));
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.initEditorAction();
        accountInput.initImeBehavior();
        // Any change to the name clears the password, ends fake mode, closes the drop-down and
        // clears the highlight. The clear button is shown only for non-empty text in a focused
        // field.
        accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				LoginInputDialog.this.hideErrorTip();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Clearing the password fires the password watcher, which sets pwdEdited and type
				// "2"; setUserNameAndStoredPwd resets pwdEdited after its own fill.
				pwdInput.setText("");
				if (fakePwdUi) {
					fakePwdUi = false;
					loginLogic.resetPwdState();
				}
				if (TextUtils.isEmpty(s)) {
					clearNameButton.setVisibility(View.GONE);
				} else {
					if (accountInput.isFocused()) {
						clearNameButton.setVisibility(View.VISIBLE);
					}
				}
				showDropDown(false);
				highlightUser((String) null);
			}
		});
		ViewUtil.showSoftInput(context, accountInput);

        accountInput.setOnKeyListener(keyListener);
        accountRl.addView(accountInput);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewUtil.dpToPx(context, 38),
				LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, LoginViewId.INPUT_NAME_TXT_ID.ordinal());
		lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // On devices where ViewUtil asks for it, the arrow is nudged 2dp left and 4dp up.
        if (ViewUtil.needsArrowOffset(activity)) {
            lp.rightMargin = ViewUtil.dpToPx(context, 2);
            lp.bottomMargin = ViewUtil.dpToPx(context, 4);
        }
        dropDownArrow = new ImageView(context);
        dropDownArrow.setId(LoginViewId.DROP_DOWN_VIEW_ID.ordinal());
        dropDownArrow.setLayoutParams(lp);
        dropDownArrow.setClickable(true);
        dropDownArrow.setOnClickListener(clickListener);
        accountRl.addView(dropDownArrow);
		showDropDown(false);

		// 清除账号按钮
		int p = ViewUtil.dpToPx(activity, 8);
		clearButtonParams = new RelativeLayout.LayoutParams(
                ViewUtil.dpToPx(activity, 34),
                ViewUtil.dpToPx(activity, 34));
		clearButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, LoginViewId.INPUT_NAME_TXT_ID.ordinal());
		clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // 4dp from the right edge of the name input when no arrow is present; initInputState and
        // refreshAfterRemove move it between this and 40dp.
        clearButtonParams.rightMargin = ViewUtil.dpToPx(activity, 4);
		clearNameButton = new ImageView(activity);
        drawableLoader.setBackground(clearNameButton, 1073741841);
        clearNameButton.setVisibility(GONE);
        clearNameButton.setLayoutParams(clearButtonParams);
        // After the text is cleared, the account watcher hides this button because the field is
        // empty.
        clearNameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				accountInput.setText("");
				hideErrorTip();
			}
		});
        clearNameButton.setPadding(p, p, p, p);
        accountRl.addView(clearNameButton);

		// 密码输入布局
		RelativeLayout.LayoutParams rl_pws_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, 44));
		rl_pws_params.leftMargin = margin;
		rl_pws_params.rightMargin = margin;
		// The -1 top margin overlaps the password row with the account row by one pixel.
		rl_pws_params.topMargin = -1;
		rl_pws_params.bottomMargin = margin;
		rl_pws_params.addRule(RelativeLayout.BELOW, LoginViewId.INPUT_NAME_LAYOUT_ID.ordinal());
        RelativeLayout pwsRl = new RelativeLayout(context);
        pwsRl.setLayoutParams(rl_pws_params);
        pwsRl.setGravity(Gravity.CENTER_VERTICAL);
        pwsRl.setBackgroundDrawable(BackgroundDrawables.create(activity));
        mainInputLayout.addView(pwsRl);

		// 密码标记
		LayoutParams pwdParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
				ViewUtil.dpToPx(context, 44));
		pwdParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        pwdTipText = new TextView(context);
        pwdTipText.setId(LoginViewId.INPUT_PWS_LAYOUT_ID.ordinal());
        pwdTipText.setLayoutParams(pwdParams);
        pwdTipText.setPadding(ViewUtil.dpToPx(context, 4), 0, 0, 0);
        pwdTipText.setGravity(Gravity.CENTER_VERTICAL);
        pwdTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        pwdTipText.setTextColor(Color.BLACK);
        pwdTipText.setText(StringResources
				.getString(StringKey.pay_login_user_pwd_tip));
        pwsRl.addView(pwdTipText);
		// 密码编辑框
		LayoutParams pwdParams1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, 44));
		pwdParams1.addRule(RelativeLayout.RIGHT_OF, LoginViewId.INPUT_PWS_LAYOUT_ID.ordinal());
		pwdParams1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        pwdInput = new CustEditText(context);
        pwdInput.setLayoutParams(pwdParams1);
        pwdInput.setBackgroundColor(Color.TRANSPARENT);
        pwdInput.setContentDescription("360login_accAndpwd_pwd");
        pwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        pwdInput.setGravity(Gravity.CENTER_VERTICAL);
        pwdInput.setSingleLine();
        pwdInput.setHintTextColor(0xffcccccc);
        // Class text with the password variation, so the field masks its characters.
        pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        pwdInput.setHint(StringResources
				.getString(StringKey.pay_login_user_pwd_hint_tip));
        pwdInput.setOnKeyListener(keyListener);
        pwdInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
				ViewUtil.dpToPx(activity, 33), 0);
        pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pwdInput.initEditorAction();
        pwdInput.initImeBehavior();
        pwdInput.setOnEditorActionListener(editorActionListener);
        pwdInput.initEditorAction();
        pwdInput.initImeBehavior();
        pwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The tip is hidden only for typing into the focused field with a name present, so
				// the empty-name tip that appears on focusing the password stays visible.
				if (!TextUtils.isEmpty(accountInput.getText())
						&& pwdInput.isFocused()) {
					hideErrorTip();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any change to the password sets login type "2", replacing the "5" set for stored
				// credentials.
				LoginState.setLoginType("2");
				if (TextUtils.isEmpty(s)) {
					clearPwdButton.setVisibility(View.GONE);
				} else {
					if (pwdInput.isFocused()) {
						clearPwdButton.setVisibility(View.VISIBLE);
					}
				}
				// Any change marks the password as edited, and getPassword then digests the field
				// text instead of reading the store. Filling a saved account resets the mark
				// (setUserNameAndStoredPwd), so its stored password is used.
				pwdEdited = true;
				// Fake mode ends only for an edit in the focused field; text set while the field
				// is unfocused, such as the fixed text from setUserNameAndStoredPwd, leaves it on.
				if (fakePwdUi && pwdInput.isFocused()) {
					fakePwdUi = false;
					loginLogic.resetPwdState();
				}
			}
		});
        pwsRl.addView(pwdInput);
		lp = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 34),
				ViewUtil.dpToPx(activity, 34));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lp.rightMargin = ViewUtil.dpToPx(activity, 4);
        clearPwdButton = new ImageView(context);
        clearPwdButton.setLayoutParams(lp);
        clearPwdButton.setImageDrawable(drawableLoader.getDrawable(1073741841));
        clearPwdButton.setOnClickListener(clickListener);
        clearPwdButton.setVisibility(View.GONE);
        clearPwdButton.setPadding(p, p, p, p);
        pwsRl.addView(clearPwdButton);
        accountInput.initEditorAction();
        accountInput.initImeBehavior();
        accountInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Gaining focus on the name closes the drop-down and clears the tip before
						// the paddings and clear buttons are updated.
						if (hasFocus) {
							showDropDown(false);
							hideErrorTip();
						}
						focusedField = 1;
						onAccountFocusChanged(hasFocus);
					}
				});
        pwdInput.initEditorAction();
        pwdInput.initImeBehavior();
        pwdInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Moving to the password with no name entered shows the empty name or
							// password tip at once.
							if (TextUtils
									.isEmpty(accountInput.getText())) {
								showErrorTip(
										StringKey.pay_username_or_password_null,
										"");
							} else {
								hideErrorTip();
							}
						}
						focusedField = 2;
						onPwdFocusChanged(hasFocus);
					}
				});
	}

    /**
     * 下拉框是否显示
     *
     * @param show
     */
    private void showDropDown(boolean show) {
		// Before the views are built the adapter is null and only the invalidate below runs. With
		// no accounts the arrow and the list are hidden whatever show says. Otherwise the state is
		// recorded, the list is shown or hidden, and while it is open the clear-name button is
		// drawn at alpha 0 and ignores clicks.
		if (userListAdapter != null) {
			if (userListAdapter.getCount() == 0) {
				dropDownArrow.setVisibility(View.GONE);
				setDropDownListVisible(false);
			} else {
				dropDownArrow.setVisibility(View.VISIBLE);
				dropDownShown = show;
				setDropDownListVisible(show);
				if (show) {
					resizeUserList(activity, userListAdapter.getCount());
                    clearNameButton.setAlpha(0);
                    clearNameButton.setClickable(false);
				} else {
                    clearNameButton.setAlpha(255);
                    clearNameButton.setClickable(true);
				}
				updateDropDownArrow(show);
			}
		}
		if (contentLayout != null) {
			// A zero-delay invalidate is posted so the content redraws after these visibility
			// changes.
			contentLayout.postInvalidateDelayed(0L);
		}
	}

	private void setDropDownListVisible(boolean show) {
		if (show) {
			layoutDropDownList();
			dropDownListLayout.setVisibility(View.VISIBLE);
		} else {
			dropDownListLayout.setVisibility(View.GONE);
		}
	}

	private void layoutDropDownList() {

		int margin = ViewUtil.dpToPx(activity, 8);
		// The list is as wide as the input block minus 8dp on each side. Its top margin is the
		// arrow's window Y plus the arrow height minus 8dp: with the arrow at 300px, 88px tall and
		// a 16px margin, the list starts at 372px inside mainLayoutParent.
		int width = mainInputLayout.getWidth() - margin * 2;
		LayoutParams params = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];
		dropDownArrow.getLocationInWindow(location);
		params.topMargin = location[1] + dropDownArrow.getHeight() - margin;
		params.leftMargin = margin * 2;
		params.rightMargin = margin * 2;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dropDownListLayout.setLayoutParams(params);
	}

	private void setStateDrawables(View v, int normalResouceId, int pressResouceId,
				   int enableId) {
		Drawable normal = drawableLoader.getDrawable(normalResouceId);
		Drawable pressd = drawableLoader.getDrawable(pressResouceId);
		Drawable enable = drawableLoader.getDrawable(enableId);
		// Nothing changes unless all three drawables load, so a missing resource leaves the view's
		// current look.
		if (normal != null && pressd != null && enable != null) {
			drawableLoader.setButtonDrawables(v, normal, pressd, enable);
		}
	}

	/**
	 * Swaps the arrow between its open and closed drawable sets.
	 */
	private void updateDropDownArrow(boolean show) {
		if (show) {
			setStateDrawables(
                    dropDownArrow,
					1073741851,
					1073741853,
					1073741853);
		} else {
			setStateDrawables(
                    dropDownArrow,
					1073741850,
					1073741852,
					1073741852);
		}
	}

	/**
	 * 获取当前账号编辑框的文本值
     */
	public String getUserName() {
		// Raw text of the name field, untrimmed; doLogin uses this value as the login name.
		return accountInput.getText().toString();
	}

	private String getPassword() {
		String curPwd = "";
        // When edited, the typed text goes through FileNameUtils.toFileName, and in fake mode
        // getInputPwd gives "" instead. Otherwise the account store supplies the stored password
        // for the current name, which can be the "none" value that doManualLogin treats as empty.
        if (pwdEdited) {
            curPwd = FileNameUtils.toFileName(getInputPwd());
		} else {
			String userName = getUserName();
            curPwd = loginLogic.getAccountStore()
					.getPassword(userName);
		}
		return curPwd;
	}

	/**
	 * Text of the captcha field, at most four characters because of its length filter.
	 */
	private String getSecurityCode() {
		String securityCode = verifyCodeInput.getText()
				.toString();
		return securityCode;
	}

	/**
	 * 设置主面板显示之后需要自动执行的操作
	 * 
	 * @return 返回true，表示一开始就直接触发了登录动作。返回false,表示登录主窗口除初始化之外，并没有启动其他动作
	 */
	public boolean handleEntryData(Map data, boolean isManualDialog) {
        // Null data starts nothing. "is_local_phone_account" and "show_auto_login_progress" set
        // flags only for the exact value "true". Then only the first of "login_name",
        // "token_login_account" and "login_just_doauth" present is acted on, so a map with both a
        // name and a token logs in by name. isManualDialog is passed on as the manual flag.
        boolean entryIntentResult = false;
		if (data == null) {
            return entryIntentResult;
        }
		String localNumber = (String) data
				.get("is_local_phone_account");
		// TextUtils.isEmpty guards a missing key before the string comparison.
		if (!TextUtils.isEmpty(localNumber) && localNumber.equals("true")) {
			loginLogic.setLocalPhoneAccount(true);
		}
        String showAutoProgress = (String) data.get("show_auto_login_progress");
        if (!TextUtils.isEmpty(showAutoProgress) && showAutoProgress.equals("true")) {
            showAutoLoginProgress = true;
        }
		// 账号直接登录
        if (data
				.containsKey("login_name")) {
            // 随机登录
            if (data
					.containsKey("login_random_account")
                    && "true".equals(data
                            .get("login_random_account"))) {
                // The name is marked as a random account before the login starts.
                loginLogic.setRandomAccount((String) data
						.get("login_name"));
			}
            // 登录
            loginByName((String) data
                    .get("login_name"),
                    (String) data
							.get("login_pwd"),
                    (String) data.get("login_type"),
					isManualDialog);

			// true tells show() that a login was started, so the manual-UI stat event is skipped.
			entryIntentResult = true;
		} else if (data
                .containsKey("token_login_account")) { // token
            // 登录
            loginByToken((String) data
                    .get("token_login_account"),
                    (String) data
							.get("token_login_token"),
                    (String) data
							.get("token_login_new_password"),
                    (String) data.get("login_type"),
					isManualDialog);
			entryIntentResult = true;
		} else if (data.containsKey("login_just_doauth")) {
            loginForAuth(
                    (String) data.get("login_account"),
					true);
			entryIntentResult = true;
		}

		return entryIntentResult;
	}

	/**
	 * 使用token登录
	 */
	public void loginByToken(String userName, String userToken,
					   String userToken_new, String loginTypeTag, boolean needShowAutoLoginProgress) {
		// Fills the name and clears the password with fake mode before the token login. The name
		// must be set first, because the account watcher would clear a password set earlier.
		if (accountInput != null) {
			accountInput.setText(userName);
		}
		if (pwdInput != null) {
			pwdInput.setText("");
			if (fakePwdUi) {
				fakePwdUi = false;
				loginLogic.resetPwdState();
			}
		}
        // Method type 3 also makes handleLoginResult map errno 221, 222, 1030, 1034, 105000 and
        // 105001 to local messages.
        loginLogic.setTokenInfo(new LoginLogic.LoginAccountInfo(userName, userToken, userToken_new));
		loginLogic.setLoginMethodType(3);
        loginLogic.setLoginName(userName);
        LoginState.setLoginType(loginTypeTag);
		doLogin(needShowAutoLoginProgress);
	}

	/**
	 * The name is set before the password so the account watcher's clearing runs first; the
	 * password text then fires the password watcher, which marks it edited so getPassword uses the
	 * typed text.
	 */
	public void loginByName(String userName,
                String pwdType, String loginTypeTag, boolean needShowAutoLoginProgress) {
		if (accountInput != null) {
			accountInput.setText(userName);
		}
		if (pwdInput != null) {
			pwdInput.setText(pwdType);
			if (fakePwdUi) {
				fakePwdUi = false;
				loginLogic.resetPwdState();
			}
		}
        loginLogic.setLoginName(userName);
        LoginState.setLoginType(loginTypeTag);
		doLogin(needShowAutoLoginProgress);
	}

	/**
	 * Authorization login with the name only; the password field is cleared and fake mode ends, so
	 * only the stored state of the account is used.
	 */
	public void loginForAuth(String userName, boolean needShowAutoLoginProgress) {
		if (accountInput != null) {
			accountInput.setText(userName);
		}
		if (pwdInput != null) {
			pwdInput.setText("");
			if (fakePwdUi) {
				fakePwdUi = false;
				loginLogic.resetPwdState();
			}
		}
        loginLogic.setLoginName(userName);
		doLogin(needShowAutoLoginProgress);
	}

	/**
	 * The cancelled listener stops calling onLoginResult, but it still resets the login flags when
	 * its result arrives.
	 */
	public void cancelLoginListener() {
        if (loginResultListener != null) {
            loginResultListener.cancel();
        }
	}

	/**
	 * 获取登录结果回调处理函数
	 * 
	 * @return
	 */
	public LoginResultListener createLoginResultListener() {
		// Cancels the earlier listener so only the newest login updates the form.
		if (loginResultListener != null) {
			loginResultListener.cancel();
		}
        loginResultListener = new LoginResultListener() {

            @Override
            public void onResult(JSONObject data) {
                // On any result, cancelled or not, resetLoginParams runs, and fake mode ends with
                // an empty field once no token is stored for the shown name any longer.
                if (!isCanceled()) {
                    LoginInputDialog.this.onLoginResult(data);
                }
				LoginInputDialog.this.resetLoginParams();
				if (fakePwdUi) {
					String curUserName = accountInput.getText()
							.toString();
                    if (!loginLogic.hasStoredToken(curUserName)) {
						fakePwdUi = false;
						pwdInput.setText("");
					}
				}
			}
		};
		return loginResultListener;
	}

    /**
     * 执行登录
     *
     */
	private void doLogin(boolean needShowAutoLoginProgress) {
		// Hides the keyboard and records whether the login is manual. An automatic login in memory
		// mode, or a pending auto-progress request, dispatches event 4 and sets type "5"; any
		// other case shows the manual progress. A manual login with method type 0 becomes type 2.
		// The request then goes out with a fresh listener.
		DimenUtil.hideSoftInput(activity);
        DebugLog.debug("dev", "isManualLogin:" + needShowAutoLoginProgress + ",type:" + loginLogic.getLoginMethodType());
        loginLogic.setManualLogin(needShowAutoLoginProgress);
        if ((!needShowAutoLoginProgress && memoryPwdMode) || showAutoLoginProgress) {
            loginEventDispatcher
					.dispatchEvent(4,
							null);
            LoginState.setLoginType("5");
		} else {
            mManualLoginProgress.show(StringResources
					.getString(StringKey.login_ongoing));
		}
        if (needShowAutoLoginProgress
                && loginLogic.getLoginMethodType() == 0) {
            loginLogic.setLoginMethodType(2);
		}
        // The name is read again from the field, since it may have been typed or changed after the
        // last setLoginName.
        loginLogic.setLoginName(getUserName());
        LoginState loginState = buildLogin();
		loginResultListener = createLoginResultListener();
		// The SDK login is forced when memory mode is off or the built state reports a "none"
		// password; an account stored with "none" whose password was then typed gives true.
		boolean isForceSdkLogin = !memoryPwdMode || loginState.isPwdNone();
		Logger.debug(TAG, "doLogin(isManualLogin) isForceSdkLogin = "
				+ isForceSdkLogin);
		Logger.debug(TAG, "doLogin(isManualLogin) mIsMemoryPwd = "
				+ memoryPwdMode);
		Logger.debug(TAG, "doLogin(isManualLogin) login.isPwdNone() = "
				+ loginState.isPwdNone());
        loginLogic.login(loginResultListener, loginState,
                isForceSdkLogin);
	}

	private LoginState buildLogin() {
        // The password is stored on LoginLogic first, then createLogin gets the memory mode, the
        // captcha token and the typed code.
        loginLogic.setPassword(getPassword());
        LoginState loginState = loginLogic.createLogin(true, memoryPwdMode,
                captchaToken, getSecurityCode());
		return loginState;
	}

	/**
	 * 账号中不能包含等号(=)，百分号(%)，大于号(>)，小于号(<)，单引号(')，双引号(")，和号(&), 反扬号(^)
	 * 
	 * @param name
	 * @return
	 */
	private boolean hasSpecialChars(String name) {
		// Scans the characters and stops at the first listed one; an empty name gives false.
		boolean ret = false;
        char[] chars = name.toCharArray();
        for (char c : chars) {
            if (c == '=' || c == '%' || c == '<' || c == '>'
                    || c == '\'' || c == '"' || c == '&'
                    || c == '^') {
                ret = true;
                break;
            }
        }
		return ret;
	}

	private void hideErrorTip() {
		errorTipText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resolves the string key and passes it on with the server code.
	 */
	private void showErrorTip(StringKey strKey, String errCode) {
		String tipText = StringResources.getString(strKey);
        showErrorText(tipText, errCode);
	}

    private void showErrorText(String text, String errCode) {
		// One error is dropped after an automatic start, and the flag is cleared so the next one
		// shows.
		if (skipNextError) {
			skipNextError = false;
			return;
		}
		errorTipText.setVisibility(View.VISIBLE);
        // With a recorded errno, a formatted line with the errno and the server code is appended;
        // text longer than 20 chars gets a line break first, so a 25-char message shows its code
        // on a second line.
        if (!TextUtils.isEmpty(errorCode)) {
            String errtip = String
                    .format(StringResources
                            .getString(StringKey.login_errcode_tip_fmt),
                            errorCode, errCode);
            if (text.length() > 20) {
                text = text + '\n';
            }
            text = text + errtip;
        }
        errorTipText.setText(text);
	}

	/**
	 * Shows the captcha row, loads a fresh image, and makes the password key move on to the
	 * captcha field, which then finishes the entry.
	 */
	private void showSecurityCode() {
        securityCodeLayout.setVisibility(View.VISIBLE);
        new CaptchaLoader(activity, launchIntent).load(captchaCallback);
		updateImeOptions(true);
	}

	private void initDropDownListData() {
        String[] userList = loginLogic.getAccountStore().getUserNames();
		if (userList != null) {
            // The last account's name is passed so the adapter can mark it.
            String curAccount = loginLogic.getAccountStore().getLastAccount().getName();
            Logger.debug(TAG, "initDropDownListData = " + curAccount);
			userListAdapter.setUserNames(userList, curAccount);
		}
	}

	/**
	 * Marks the given name in the list; the account watcher calls it with null after every change.
	 */
	private void highlightUser(String userName) {
		userListAdapter.highlight(userName);
	}

	/**
	 * Removes the account from the store, then refreshes the form on the UI thread.
	 */
	private void removeUser(boolean isRemoteSuccess, String userName) {
		loginLogic.getAccountStore().removeAccount(isRemoteSuccess, userName);
		refreshAfterRemove(userName);
	}

	private void refreshAfterRemove(final String userName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The name field is cleared if it shows the removed account. With no accounts
				// left, the padding and the clear-button margin go back to the no-arrow layout
				// before the list shrinks and closes, and showDropDown then hides the arrow.
				if (userName.equals(accountInput.getText().toString())) {
					clearAccountInput();
				}
				if (!loginLogic.getAccountStore().hasAccounts()) {
					accountInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
							ViewUtil.dpToPx(activity, 33), 0);
					clearButtonParams.rightMargin = ViewUtil.dpToPx(activity, 4);
					clearNameButton.setLayoutParams(clearButtonParams);
				}
				userListAdapter.removeUser(userName);
				resizeUserList(activity, userListAdapter.getCount());
				showDropDown(false);
			}
		});
	}

	// 下拉列表最多显示3项
	private void resizeUserList(Context context, int count) {
		// Shows at most three rows: height = (item height + divider height) x min(count, 3) +
		// divider height. The dividers were set to null, so with 120px items five accounts give
		// 360px; a count of 0 leaves the height unchanged.
		if (count > 3) {
			count = 3;
		}
		if (count > 0) {
			int itemHeight = DropDownItemView.getItemHeight(context);
			int dividerHeight = userListView.getDividerHeight();
			Logger.debug(TAG, "itemHeight=" + itemHeight);
			Logger.debug(TAG, "dividerHeight=" + dividerHeight);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(itemHeight + dividerHeight) * count + dividerHeight);
			userListView.setLayoutParams(params);
		}
	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			showDropDown(false);
			// Any key in the three fields closes the drop-down, and returning false lets the key
			// go on to normal handling.
			return false;
		}
	};

	private DropDownItemView.RemoveListener removeUserListener = new DropDownItemView.RemoveListener() {
		@Override
		public void onRemove(final String userName) {
			synchronized (removeUserCallback) {
				// While a removal waits for confirmation or a server result, further remove taps
				// are ignored; the flag is set under the same lock that onUserRemoved uses.
				if (!removingUser) {
					removingUser = true;
					String message = "您确定要删除Acme帐号" + userName + "?";
					ConfirmCallback o = new ConfirmCallback() {

						@Override
						public void onConfirm() {
                            // On confirm the flag stays set until onUserRemoved applies the
                            // result; cancel or dismiss clear it at once.
                            loginLogic.removeUser(removeUserCallback,
									userName);
                            loginEventDispatcher.dismissConfirm();
						}

						@Override
						public void onCancel() {
                            loginEventDispatcher.dismissConfirm();
							removingUser = false;
						}

						@Override
						public void onDismiss() {
                            loginEventDispatcher.dismissConfirm();
							removingUser = false;
						}

					};
                    loginEventDispatcher.showConfirm(message, "取消", "删除", o);
				}
			}
		}
	};
	/**
	 * Guarded by removeUserCallback's monitor in the two locked blocks; true from the remove tap
	 * until the result or a cancel.
	 */
	private boolean removingUser = false;
	/** 点击事件 **/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Clicks do nothing unless the dispatcher's current dialog is 2. Any view other than the
		// arrow first closes the drop-down; the arrow toggles it.
		@Override
		public void onClick(View view) {
			// 判断是否为输入状态
            if (!(loginEventDispatcher
                    .getCurrentDialog() == 2)) {
                return;
            }
			if (dropDownArrow != view) {
				showDropDown(false);
			}
			if (dropDownArrow == view) {
				// Toggles from the last recorded state, which showDropDown also overwrites on
				// every call that has accounts.
				dropDownShown = !dropDownShown;
				showDropDown(dropDownShown);
            } else if (forgetPwdText == view || forgetPwdRightText == view) {
                // Event 9 receives the current name under "find_pwd_account", or "" when the field
                // is empty.
                Map<String, String> extraInfo = new HashMap<String, String>();
                String accountValue = getUserName();
                if (!TextUtils.isEmpty(accountValue)) {
                    extraInfo.put("find_pwd_account", accountValue);
				} else {
                    extraInfo.put("find_pwd_account", "");
				}
                loginEventDispatcher.dispatchEvent(9, extraInfo);
                StatUtils.onEvent(activity, "360sdk_login_find_pwd_click");
            } else if (securityCodeClickLayout == view) {
                // A tap on the captcha image column loads a new image and token.
                new CaptchaLoader(activity, launchIntent).load(captchaCallback);
            } else if (contentLayout == view) {
                showDropDown(false);
            } else if (clearPwdButton == view) {
                pwdInput.setText("");
				if (fakePwdUi) {
					fakePwdUi = false;
					loginLogic.resetPwdState();
				}
            } else if (closeButton == view) {
                ((ActivityCallback) activity).execCallback(LoginContract.Result.CANCEL);
                // For the close button the activity callback gets CANCEL, then the exit helper
                // runs, and only after that does the activity finish.
                ViewUtil.getExitHelper(loginEventDispatcher).onExit(activity);
                activity.finish();
			}
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int action,
									  KeyEvent event) {
			Logger.debug(TAG, "actionId = ", action, " eventaction: ",
                    event == null ? "event null" : event.getAction());
			if ((action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_NULL)) {
				// DONE or IME_NULL (the enter key) acts once: on the UP event for a key, or at
				// once when there is no event. Both DOWN and UP are consumed.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					// It calls doLogin directly, without the network, agreement and name checks
					// that doManualLogin runs. In captcha mode an empty code does nothing;
					// otherwise an empty password shows the empty tip.
					if (isSecurityCodeShown()) {
						if (!TextUtils.isEmpty(getSecurityCode())) {
							Logger.debug(TAG, "验证码登录");
							doLogin(true);
						}
					} else {
						if (!TextUtils.isEmpty(pwdInput.getText()
								.toString())) {
							Logger.debug(TAG, "密码登录");
							doLogin(true);
						} else {
							errorTipText.setVisibility(View.VISIBLE);
							errorTipText.setText(StringResources
									.getString(StringKey.pay_username_or_password_null));
						}
					}
				}
				return true;
			}
			return false;
		}
	};

	@Override
	public void showDialog() {
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取服务器 IP
	 */
    private void resolveServerIp() {
		// Resolves the server host on a new thread and writes the IP to openApiServerIp;
		// handleLoginResult starts it for failed manual logins.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
                openApiServerIp = ViewUtil
						.resolveHostIp("openapi.service.example");
			}
		});
		thread.start();
	}

    /**
     * Built only once, while errorReportContainer is null: a centred card with a title, the IP
     * text, a help message and an OK button. The button dismisses alertDialog only when the
     * container has a parent and a dialog has been set.
     */
    private void initErrorReportView(Context context) {
        if (errorReportContainer == null) {
            errorReportContainer = new LinearLayout(context);
            errorReportContainer
                    .setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            errorReportContainer.setOrientation(LinearLayout.VERTICAL);
            errorReportContainer.setBackgroundColor(0x00ffffff);
            errorReportContainer.setGravity(Gravity.CENTER);

            LinearLayout reportMessage = new LinearLayout(context);
            reportMessage.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewUtil.dpToPx(context, 300), LayoutParams.WRAP_CONTENT));
            reportMessage.setOrientation(LinearLayout.VERTICAL);
            reportMessage.setBackgroundDrawable(drawableLoader.getDrawable(-1073741784));
            reportMessage.setGravity(Gravity.CENTER);
            int padding = ViewUtil.dpToPx(context, 10);
            reportMessage.setPadding(0, padding, 0, padding);
            TextView textContent = new TextView(context);
            textContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            textContent.setText("登录异常报告");
            textContent.setTextColor(-33002);
            textContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
            reportMessage.addView(textContent);

            LinearLayout reportText = new LinearLayout(context);
            reportText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            reportText.setOrientation(LinearLayout.VERTICAL);
            reportText.setGravity(Gravity.CENTER_HORIZONTAL);
            reportText.setPadding(0, ViewUtil.dpToPx(activity, 20), 0, ViewUtil.dpToPx(activity, 20));
            ipAddressText = new TextView(context);
            ipAddressText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            ipAddressText.setText("ip地址：127.0.0.1");
            ipAddressText.setTextColor(0xff000000);
            ipAddressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
            reportText.addView(ipAddressText);
            String message = new StringBuilder().append("<html>")
                    .append("请将以上IP地址反馈给Acme客服：")
                    .append("<br>")
                    .append("service@support.example")
                    .append("</html>").toString();
            TextView booksText = new TextView(activity);
            booksText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            booksText.setPadding(0, ViewUtil.dpToPx(activity, 10), 0, 0);
            booksText.setGravity(Gravity.CENTER);
            booksText.setText(Html.fromHtml(message));
            booksText.setTextColor(0xff000000);
            booksText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
            reportText.addView(booksText);

            reportMessage.addView(reportText);

            CustButton reportButton = new CustButton(context);
            reportButton.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dpToPx(activity, 70), ViewUtil.dpToPx(
                    activity, 40)));
            reportButton.setText("确定");
            reportButton.setTextColor(0xffffffff);
            reportButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);

            setStateDrawables(reportButton,
                    -1073741778,
                    -1073741778,
                    -1073741778);
            reportButton.initClickHook();
            reportButton.attachClickHook();
            reportButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (errorReportContainer != null) {
                        if (errorReportContainer.getParent() != null) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    }
                }
            });
            reportMessage.addView(reportButton);
            errorReportContainer.addView(reportMessage);
        }
    }

    /**
     * Reloads the box from AgreementPrefs; before the views are built it does nothing.
     */
    public void refreshAgreementState() {
		if (agreementCheckBox != null) {
			agreementCheckBox.setChecked(AgreementPrefs.isAccepted(activity));
		}
	}

	private String getInputPwd() {
		String curPwd = "";
        // In fake mode the fixed text is not returned; the result is "", so it is never sent or
        // saved as a password.
        if (fakePwdUi) {
		} else {
			Editable text = pwdInput.getText();
			if (text != null) {
				curPwd = text.toString();
			}
		}
		return curPwd;
	}

	/**
	 * Closes the drop-down, then acts on the ButtonType tag of the tapped button; a tag matching
	 * no branch does nothing. The rapid-register button goes to the random-account flow (event 15)
	 * or to the register dialog (event 7), as LoginHelper decides.
	 */
	private void onButtonClick(View view) {
		showDropDown(false);
		LoginInputDialogButtonsView.ButtonType key = (LoginInputDialogButtonsView.ButtonType) view.getTag();
        if (LoginInputDialogButtonsView.ButtonType.emLoginBtn == key) {
            Logger.debug(TAG, "emLoginBtn click");
            doManualLogin();
            DebugLog.debug("dev", "now_login_click");
            StatUtils.onEvent(activity, "360sdk_login_account_login_click");
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalAccountPasswordRegisterBtn == key) {
            Logger.debug(TAG, "emNormalAccountPasswordRegisterBtn click");
            startRegisterActivity();
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalOnekeyBtn == key) {
            Logger.debug(TAG, "emNormalOnekeyBtn click");
            oneKeyRegister(this);
            DebugLog.debug("dev", "one_key login click...");
            StatUtils.onEvent(activity, "360sdk_login_account_login_click_phone");
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalRapidRegisterBtn == key) {
            Logger.debug(TAG, "emNormalRapidRegisterBtn click");
			boolean showRandomAccountRegisterUi = LoginHelper
					.showRandomAccountRegister(activity, ViewUtil.isAssociateEnabled(activity));
			if (showRandomAccountRegisterUi) {
                doRandomAccountRegister();
			} else {
				showRegisterDialog();
			}
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuOneKeyBtn == key) {
            Logger.debug(TAG, "emQikuOneKeyBtn click");
            oneKeyRegister(this);
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuRapidRegisterBtn == key) {
            Logger.debug(TAG, "emQikuRapidRegisterBtn click");
            showRegisterDialog();
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuSwitchBtn == key) {
            Logger.debug(TAG, "emQikuSwitchBtn click");
            switchToQiku();
        }
	}

	/**
	 * A checked box gives true. Otherwise a dialog opens and false is returned at once, so
	 * agreeing only ticks the box and saves the pref, and the user must press login again;
	 * declining calls ViewUtil.declineContract.
	 */
	private boolean checkAgreement() {
		if (agreementCheckBox != null && agreementCheckBox.isChecked()) {
			return true;
		}
		CustomDialog dialog = new CustomDialog(activity, null);
		dialog.setMessage(null,
                StringResources.getString(StringKey.reg_approve_contract));
		dialog.setRightButton("同意", new CustomDialog.ClickAction() {
			@Override
			public void onClick(View v) {
				if (agreementCheckBox != null) {
					agreementCheckBox.setChecked(true);
					boolean isReadProtocol = agreementCheckBox.isChecked();
					AgreementPrefs.setAccepted(activity, isReadProtocol);
				}
			}
		});
		dialog.setLeftButton("不同意", new CustomDialog.ClickAction() {
			@Override
			public void onClick(View v) {
                ViewUtil.declineContract((Context) activity);
			}
		});
		dialog.setCancelable(true);
		dialog.show();
		return false;
	}

	/**
	 * Checks run in order: network, agreement, then input. An empty trimmed name, or an empty or
	 * "none" password outside fake mode, shows the empty tip. Next come the recent-failure block,
	 * the special-character check and an empty captcha in captcha mode, and only then
	 * doLogin(true).
	 */
	private void doManualLogin() {
		if (!ViewUtil.checkNetwork(activity,
                StringResources.getString(StringKey.network_not_connected), launchPkgName)) {
			return;
		}
		if (!checkAgreement()) {
			return;
		}
		String curUserName = getUserName().trim();
		String curPwd = getPassword();
		if (TextUtils.isEmpty(curUserName)
                || ((TextUtils.isEmpty(curPwd) || curPwd
                .equals("none")) && !fakePwdUi)) {
			errorTipText.setVisibility(View.VISIBLE);
			errorTipText
					.setText(StringResources
							.getString(StringKey.pay_username_or_password_null));
		} else {
			hideErrorTip();
            // A name that failed with 5007 is refused locally for 180000 ms (3 x 60 x 1000). A
            // retry 2 minutes after the failure is blocked, while one at 3 minutes plus 1 ms is
            // sent.
            if (!TextUtils.isEmpty(lastFailedAccount)
                    && lastFailedAccount.equals(curUserName)
                    && (System.currentTimeMillis() - lastFailedTime <= 3 * 60 * 1000)) {
                showErrorTip(StringKey.pay_login_name_or_pwd_error, "");
			} else if (hasSpecialChars(curUserName)) {
                showErrorTip(StringKey.reg_name_with_special, "");
			} else {
				if (isSecurityCodeShown()) {
					String securityCode = getSecurityCode();
					if (securityCode == null || securityCode.length() == 0) {
                        showErrorTip(StringKey.security_code_tip, "");
						return;
					}
				}
				doLogin(true);
			}
		}
	}

	/**
	 * Sends two stat events, then LoginConfig starts the other login flow from this activity.
	 */
	private void switchToQiku() {
        StatUtils.onEvent(activity, "360sdk_login_360_qikulogin_click");
        StatUtils.onEvent(activity, "360sdk_login_click_qiku_button");
        LoginConfig.getInstance().startQikuLogin(activity);
    }

    /**
     * Relaunches this activity class with the original extras plus function_code 259, callback_id
     * 0 and the in-SDK flag, for result code 0x66 (102); the 259 makes isRegisterFunction true
     * there, so that instance skips auto-login.
     */
    private void startRegisterActivity() {
        loginEventDispatcher.onLeave();
        final Intent intent = new Intent(activity, activity.getClass());
        intent.putExtras(launchIntent.getExtras());
        intent.putExtra("function_code", 259);
        intent.putExtra("callback_id", 0L);
        intent.putExtra("is_in_sdk_call", true);
        activity.startActivityForResult(intent, 0x66);
    }

	/**
	 * Asks the dispatcher to open the register dialog through event 7 with a "dlgtype" parameter.
	 */
	private void showRegisterDialog() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dlgtype",
                "360register");
        loginEventDispatcher.dispatchEvent(7,
				params);
	}

    private void doRandomAccountRegister() {
		Logger.debug(TAG, "doRandomAccountRegister entry!");
        loginEventDispatcher.dispatchEvent(15,
                null);
    }

    /**
     * The right padding reserves room for the buttons over the name: with focus, 68dp when the
     * arrow shows and 33dp when it does not; without focus, 48dp and 18dp. Focus shows the clear
     * button, which is hidden again if the name is empty.
     */
    private void onAccountFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            switchClearButtons(false);
            if (loginLogic.getAccountStore().hasAccounts()) {
                accountInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
                        ViewUtil.dpToPx(activity, 68), 0);
			} else {
                accountInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
                        ViewUtil.dpToPx(activity, 33), 0);
			}
			if (TextUtils.isEmpty(accountInput.getText().toString())) {
				clearNameButton.setVisibility(View.GONE);
			}
		} else {
			hideClearButtons();
            if (loginLogic.getAccountStore().hasAccounts()) {
                accountInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
                        ViewUtil.dpToPx(activity, 48), 0);
			} else {
                accountInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
                        ViewUtil.dpToPx(activity, 18), 0);
			}
		}
	}

	/**
	 * With focus the password keeps 33dp right padding for its clear button, which is shown only
	 * for non-empty text; without focus the padding drops to 18dp and both clear buttons hide.
	 */
	private void onPwdFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			switchClearButtons(true);
            pwdInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
                    ViewUtil.dpToPx(activity, 33), 0);

			if (TextUtils.isEmpty(pwdInput.getText().toString())) {
				clearPwdButton.setVisibility(View.GONE);
			} else {
				clearPwdButton.setVisibility(View.VISIBLE);
			}
		} else {
			hideClearButtons();
            pwdInput.setPadding(ViewUtil.dpToPx(activity, 10), 0,
                    ViewUtil.dpToPx(activity, 18), 0);
		}
	}

	private void hideClearButtons() {
		clearNameButton.setVisibility(View.GONE);
		clearPwdButton.setVisibility(View.GONE);
	}

	/**
	 * true means the password has focus: its clear button shows and the name's hides; false does
	 * the reverse.
	 */
	private void switchClearButtons(boolean hasFocus) {
		if (hasFocus) {
			clearNameButton.setVisibility(View.GONE);
			clearPwdButton.setVisibility(View.VISIBLE);
		} else {
			clearNameButton.setVisibility(View.VISIBLE);
			clearPwdButton.setVisibility(View.GONE);
		}
	}

	/**
	 * true when the captcha row is visible: the password key moves on to the captcha field, which
	 * finishes the entry; false makes the password the last field.
	 */
	private void updateImeOptions(boolean needShowForget) {
		if (needShowForget) {
            accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            verifyCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
	}

    /**
     * Gives focus back to the field recorded in focusedField; values other than 1, 2 or 3 leave
     * the focus alone.
     */
    private void restoreFocus() {
        if (focusedField == 1) {
            accountInput.requestFocus();
        } else if (focusedField == 2) {
            pwdInput.requestFocus();
        } else if (focusedField == 3) {
            verifyCodeInput.requestFocus();
        }
    }

	/**
	 * Hides the one-key buttons and the phone row and shows the forget-password row in its place.
	 */
	private void hideOneKeyRegister() {
        buttonsView.hideOneKeyButtons();
        phoneTipText.setVisibility(View.INVISIBLE);
        phoneIcon.setVisibility(View.INVISIBLE);
        phoneRow.setVisibility(View.GONE);
        forgetPwdRow.setVisibility(View.VISIBLE);
    }

	/**
	 * Checks the network first. A SIM that is not in the READY state dispatches event 7 with
	 * "nosim"; otherwise the keyboard is hidden, the registering progress shown, and the SMS
	 * registration starts.
	 */
	private void oneKeyRegister(RegisterMainLayout.RegisterResultListener listener) {
		if (!ViewUtil.checkNetwork(
                activity,
                StringResources.getString(StringKey.network_not_connected),
                launchPkgName)) {
			return;
		}
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("dlgtype",
                    "nosim");
            loginEventDispatcher.dispatchEvent(7, params);
		} else {
			DimenUtil.hideSoftInput(activity);
            mManualLoginProgress.show(StringResources
					.getString(StringKey.reg_account_process));
			registerBySms();
		}
	}

    /**
     * Guards against a second request from repeated taps; the registration callback clears it.
     */
    private boolean smsRegisterInProgress = false;

    private void registerBySms() {
        if (smsRegisterInProgress) {
            Logger.debug(TAG, "registerBySms already clicked once!");
            return;
        }
        smsRegisterInProgress = true;
        RegisterCallback cb = new RegisterCallback() {
            @Override
            public void onResult(Map data) {
                mManualLoginProgress.hide();
                // The progress is hidden before the result is handled; the first argument is false
                // only when "error_md5" equals "md5 failure".
                LoginInputDialog.this.onRegisterResult(!"md5 failure".equals(data.get("error_md5")), data);
                smsRegisterInProgress = false;
            }
        };

        TipDialog.show(activity, "小按钮手机号一键注册开始", false, "", false, true, true);
        new OneKeyRegRequest().request(activity, launchIntent, cb);
    }

    /**
     * Shows a TipDialog whose text depends on the registration errno; the failure cases include
     * the errno in the tip.
     */
    private void reportRegisterResult(int errorNo) {
        switch (errorNo) {
            case 0:
                TipDialog.show(activity, "小手机号一键注册成功", false, "", false, true, true);
                break;
            case 1037:
                TipDialog.show(activity, "小手机号一键注册帐号已存在成功", false, "", false, true, true);
                break;
            case 5010:
                TipDialog.show(activity, "小手机号一键注册失败", false, "errno：" + errorNo
                        + "，errmsg：需要验证码", false, true, true);
                break;
            case 5011:
                TipDialog.show(activity, "小手机号一键注册失败", false, "errno：" + errorNo
                        + "，errmsg：验证码错误", false, true, true);
                break;
            default:
                TipDialog.show(activity, "小按钮手机号一键注册失败", true, "" + errorNo, false, true, true);
                break;
        }
    }

    /**
     * Parses the JSON string under "result". Errno 0 and 1037 both read "tmptoken" and "mobile"
     * and start a token login through handleEntryData with login_type "4" as a local phone
     * account, and only 0 is recorded by InputValidator. 9997 opens the "nosim" dialog; any other
     * value opens "nophonenum" and sends a failure stat event. Parse errors are logged.
     */
    @Override
    public void onRegisterResult(boolean removed, Map data) {
        Logger.debug("check", data.get("result"));
        try {
            JSONObject result = new JSONObject((String) data.get("result"));
            int errno = result.getInt("errno");
            reportRegisterResult(errno);
            switch (errno) {
                case 0:
                case 1037:
                    if (errno == 0) {
                        InputValidator.record(result.toString(), "up_line_sms", activity);
                    }
                    String token = result.getString("tmptoken");
                    String mobile = result.getString("mobile");
                    DimenUtil.hideSoftInput(activity);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token_login_account", mobile);
                    params.put("token_login_token", token);
                    params.put("login_type", "4");
                    params.put("is_local_phone_account", "true");
                    // The true flag makes doLogin show the manual progress for this token login.
                    handleEntryData(params, true);
                    break;
                case 9997:
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("dlgtype", "nosim");
                    loginEventDispatcher.dispatchEvent(7, params2);
                    break;
                default:
                    Map<String, String> params3 = new HashMap<String, String>();
                    params3
                            .put("dlgtype", "nophonenum");
                    loginEventDispatcher.dispatchEvent(7, params3);
                    String error_msg = "";
                    try {
                        error_msg = result.optString("errmsg", "");

                    } catch (Exception e) {
                    }
                    Map<String, String> call_params = new HashMap<String, String>();
                    call_params.put("login_error_no", errno + "");
                    call_params.put("login_error_msg", error_msg);
                    call_params.put("login_account_type", "phone");
                    call_params.put("login_is_auto", "false");
                    call_params.put("lastqid", AccountUtil.getLastQid(activity));
                    call_params.put("trustAllCer", LoginLogic.isTrustAllCert() ? "true" : "false");
                    StatUtils.onEvent(activity, "360sdk_login_failed", call_params);
                    break;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "onRes error!", e);
        }
    }

    /**
     * 判断是否直接显示报错信息
     */
    private void showErrorFromData(Map data) {
		// A non-empty "show_error_msg" is shown with "server_code" (or ""). errorCode is reset to
		// "" first and taken from "show_error_code" only when that key is present, so the code
		// line appears only then. "show_one_key_reg" equal to "false" hides the one-key row.
		if (data != null) {
			if (data.containsKey("show_error_msg")) {
				String errorMsg = (String) data
						.get("show_error_msg");
                String errorCodeMsg = (String) data.get("server_code");
                if (errorCodeMsg == null) {
                    errorCodeMsg = "";
                }
				if (!TextUtils.isEmpty(errorMsg)) {
                    errorCode = "";
					if (data.containsKey("show_error_code")) {
                        errorCode = (String) data
								.get("show_error_code");
					}
                    showErrorText(errorMsg, errorCodeMsg);
				}
			}
			if (data.containsKey("show_one_key_reg")) {
				String one_key_reg = (String) data
						.get("show_one_key_reg");
				if (one_key_reg.equals("false")) {
                    hideOneKeyRegister();
				}
			}
		}
	}

    /**
     * Runs on every show() and after every login result. errorCode is not cleared here and keeps
     * its value until the next error or showErrorFromData.
     */
    private void resetLoginParams() {
        Logger.debug(TAG, "resetLoginParams Entry!");
        showAutoLoginProgress = false;
        skipNextError = false;
		loginLogic.resetPwdState();
	}

    private void onLoginResult(JSONObject data) {
        // A result that arrives when LoginLogic no longer holds a current login is ignored.
        if (loginLogic.getCurrentLogin() == null) {
			Logger.debug(TAG, "login invilidate");
			return;
		}
        boolean loginSucceeded = handleLoginResult(data);
		if (loginSucceeded) {
			loginEventDispatcher.dispatchEvent(
                    0,
					null);
		} else {
            // A failed automatic login shows a toast asking for the account and password again; a
            // failed manual login does not. Both then dispatch event 2.
            if (!loginLogic.isManualLogin()) {
				ToastUtil.show(
						activity,
                        "自动登录已过期，请重新输入账号密码登录");
			}
            loginEventDispatcher.dispatchEvent(2,
					null);
		}
	}

    /**
     * Set on errno 5007 to the name tried, with lastFailedTime set only when that name is not
     * empty; doManualLogin blocks the same name for 3 minutes.
     */
    private String lastFailedAccount = null;
    private long lastFailedTime = 0;
    /**
     * Counts consecutive 5007 or 5009 results; any other errno, success included, resets it to 0.
     */
    private int loginErrorCount = 0;

    /**
     * 解析服务器返回的登录结果(包含360和开放平台消息),返回是否登录成功
     */
    private boolean handleLoginResult(JSONObject data) {
        // Null data shows the generic failure tip. A missing errno reads as -1. Any non-zero errno
        // is recorded in errorCode, and for manual logins the server IP is resolved. Each known
        // errno then maps to its own tip, and an unknown one uses the method-type-3 mappings, the
        // WAP APN tip or the server's "errmsg". The result tells onLoginResult whether the login
        // succeeded.
        Logger.debug(TAG, "return data = " + (data != null ? data.toString() : "null"));
        boolean loginSucceeded = false;
		if (data == null) {
            showErrorTip(StringKey.pay_login_fail, "");
            return loginSucceeded;
		}
        try {
            if (false) {
                throw (JSONException) null;
            }
            int errno = data.optInt("errno", -1);
            String server_code = data.optString("server_code", "");

            if (0 != errno) {
                errorCode = String.valueOf(errno);
                if (loginLogic.isManualLogin()) {
                    resolveServerIp();
                }
            }

            if (5009 == errno || 5007 == errno) { // 账号或密码错误
                loginErrorCount++;
                // The toast appears on the third consecutive account or password error and on each
                // one after it.
                if (loginErrorCount >= 3) {
                    ToastUtil.show(activity,
                            "您可以找回密码或注册一个新帐号");
                }
            } else {
                loginErrorCount = 0;
            }

            String text = data.optString("errmsg", null);
            // 成功
			if (errno == 0) {
                onLoginSuccess(data);
                loginSucceeded = true;
            } else if (errno == 5006) { // 登录用户名不能为空
                showErrorTip(StringKey.pay_login_name_can_not_be_empty,
                        server_code);
                loginSucceeded = false;
            } else if (errno == 5007) { // 我们无法识别您输入的帐号
                lastFailedAccount = getUserName();
                if (!TextUtils.isEmpty(lastFailedAccount)) {
                    lastFailedTime = System.currentTimeMillis();
                }
                showErrorTip(StringKey.pay_login_name_isnotexist_error,
                        server_code);
                loginSucceeded = false;
            } else if (errno == 5008) { // 帐号验证失败
                showErrorTip(StringKey.pay_login_account_invalid, server_code);
                loginSucceeded = false;
            } else if (errno == 5009) { // 密码错误
                showErrorTip(StringKey.pay_login_pwd_error, server_code);
                loginSucceeded = false;
            } else if (errno == 5010) { // 需要输入验证码
                showErrorTip(StringKey.pay_security_code_hint_tip, server_code);
                // Errno 5010 shows the tip, reveals the captcha row, loads an image and changes
                // the IME actions; the next login then sends the token and the typed code.
                showSecurityCode();
                loginSucceeded = false;
            } else if (errno == 5011) { // 验证码错误
                showErrorTip(StringKey.pay_security_code_error, server_code);
                // A wrong code loads a new image and token at once, so the next attempt uses the
                // fresh captcha.
                new CaptchaLoader(activity, launchIntent).load(captchaCallback);
                loginSucceeded = false;
            } else if (errno == 5012) { // 登录失败
                showErrorTip(StringKey.pay_login_fail, server_code);
                loginSucceeded = false;
            } else if (errno == 5025) { // 输错账号或密码次数太多
                showErrorTip(StringKey.pay_login_too_times, server_code);
                loginSucceeded = false;
            } else if (errno == 5099) {
                showErrorTip(StringKey.pay_login_fail, server_code);
                loginSucceeded = false;
            } else if (errno == 99101) {
                showErrorTip(StringKey.pay_login_fail, server_code);
                loginSucceeded = false;
            } else if (errno == 99102) {
                showErrorTip(StringKey.pay_login_fail, server_code);
                loginSucceeded = false;
            } else if (errno == 4010206) {
                showErrorTip(StringKey.pay_login_name_or_pwd_error, server_code);
                loginSucceeded = false;
            } else if (errno == 4010207) {
				// 自动登录已过期
                showErrorTip(StringKey.pay_login_expiry, server_code);
                loginSucceeded = false;
            } else if (errno == 1020400) {
                if (!TextUtils.isEmpty(text)) {
                    showErrorText(text, server_code);
                } else {
                    showErrorTip(StringKey.serverret_autch_wronge_toomuch_times, server_code);
                }
                loginSucceeded = false;
            } else if (errno == -1) {
				// 网络连接失败
                if (loginLogic.isNetworkUnavailable()) {
                    // With errno -1 a toast is shown if LoginLogic reports no network; otherwise
                    // the generic failure tip.
                    ToastUtil.showWithDuration(activity,
                            StringResources
                                    .getString(StringKey.network_not_connected),
							Toast.LENGTH_SHORT);
                    loginSucceeded = false;
                } else {
                    showErrorTip(StringKey.pay_login_fail, server_code);
                    loginSucceeded = false;
                }
            } else {
                boolean known = false;
                if (loginLogic.getLoginMethodType() == 3) {
                    switch (errno) {
						case 221: // 账号被禁止
							text = StringResources.getString(StringKey.serverret_account_disabled);
                            known = true;
							break;
						case 222: // 没有该账号
							text = StringResources.getString(StringKey.serverret_account_invalid);
                            known = true;
							break;
						case 1030: // 输入为空
							text = StringResources.getString(StringKey.serverret_phonenum_empty);
                            known = true;
							break;
						case 1034:
							text = StringResources.getString(StringKey.serverret_phone_length);
                            known = true;
							break;
						case 105000:
						case 105001:
							text = StringResources.getString(StringKey.serverret_login_failed);
                            known = true;
							break;
						default:
							break;
					}
                }
                // A locally mapped message bypasses the WAP APN check; an unmapped errno on a WAP
                // APN shows the APN tip instead of the server text.
                if (!known && DimenUtil.isWapApn(activity)) {
                    showErrorText(StringResources.getString(StringKey.apn_wap_tips), server_code);
                    loginSucceeded = false;
                } else {
                    if (TextUtils.isEmpty(text)) {
                        showErrorTip(StringKey.pay_login_name_or_pwd_error, server_code);
                        loginSucceeded = false;
                    } else {
                        showErrorText(text, server_code);
                        loginSucceeded = false;
                    }
                }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "set res error!", e);
            }
            return loginSucceeded;
        }

    private void onLoginSuccess(JSONObject loginThirdRes) {
        // Saves the result with the login name, the typed password ("" in fake mode) and
        // pwdEdited, then reloads the drop-down data before the activity is finished.
        loginLogic.saveLoginResult(loginThirdRes,
                      loginLogic.getLoginName(), getInputPwd(), pwdEdited);
        // 刷新下拉列表数据
        initDropDownListData();
        if ("SOCIAL_PAY".equalsIgnoreCase("pay")) {
            RefreshableModule refreshableModule = (RefreshableModule) loginEventDispatcher;
            refreshableModule.onLoggedIn(activity,
                    loginThirdRes.toString());
		} else {
			setFinish(loginThirdRes);
        }
        String loginInfo = LoginHelper.getLoginTip(activity,
                loginLogic.getLoginName());
        ToastUtil.show(activity, loginInfo);
    }

	/**
	 * 还原数据到启动的act
	 */
    private void setFinish(JSONObject loginResp) {
        // Sends the LoginReceiverHelper notice, hands the response JSON as a string to the
        // activity callback, and finishes the activity only after that.
        ActivityCallback callback = (ActivityCallback) activity;
        Logger.debug(TAG, "setFinish , data is " + loginResp.toString());
        LoginReceiverHelper.send(activity, true);
		callback.execCallback(loginResp.toString());
		activity.finish();
	}
}
