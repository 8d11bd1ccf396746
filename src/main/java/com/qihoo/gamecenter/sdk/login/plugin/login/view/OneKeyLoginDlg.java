/*
 * Builds, in code, a 320dp-wide card for one-tap phone login: a title, an optional close icon, a
 * large login button, an agreement row, and a link to other login methods. The constructor reads
 * launch-intent extras, lays out the views, then attaches one shared click listener that routes
 * clicks by view identity. Pressing the login button runs a network check, then an agreement
 * check, before sending a one-key registration request. Its callback parses the JSON reply and
 * passes either token login parameters or error details to the LoginCallback as event 2. The
 * loginInProgress flag and the saved agreement checkbox are the state these steps share.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.TipDialog;
import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginContract;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RefreshableModule;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.OneKeyRegRequest;
import com.qihoo.gamecenter.sdk.login.plugin.logic.RegisterCallback;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountUtil;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements DialogView so a host can toggle it with showDialog and hideDialog; hiding also hides
 * any attached progress view.
 */
public class OneKeyLoginDlg extends LinearLayout implements DialogView {

    /**
     * Supplies backgrounds and drawables by integer resource id. It must be set before initViews,
     * because every builder method draws through it.
     */
    private PayResourceManager themeManager;

    /**
     * Injected through setManualLoginProgress. doOneKeyLoginBySms calls show and hide on it
     * directly, so it must be set before the login button can be pressed; only hideDialog
     * tolerates null.
     */
    private ManualLoginProgress manualLoginProgress;

    private TextView otherAccountView; // 其他账号登录
    private ImageView closeButton; // 关闭弹窗
    /**
     * The whole 270x60dp button area takes clicks, not just its text; clickListener matches it by
     * identity.
     */
    private RelativeLayout loginButton;
    private Activity activity;
    private String errorTitle;
    /**
     * Kept from agreementCheckView so ensureAgreed reads and sets the same checkbox the user sees.
     */
    private ImageCheckBox agreementCheckBox;
    private Intent launchIntent;
    private LoginCallback loginListener;
    /**
     * Read from the launch intent before the views are built; when false, closeButton stays null,
     * which bindListeners checks for.
     */
    private boolean showCloseButton;
    /**
     * Chooses which first-line text loginView shows. It must hold its value before initViews runs,
     * because that text is set once at build time.
     */
    private boolean noGameMode = false;

    /**
     * Field assignments come first because initViews and its builders read showCloseButton,
     * themeManager, activity and launchIntent. bindListeners must follow initViews, since the
     * views it listens to are created there. A missing close-icon extra means no close button is
     * shown.
     */
    public OneKeyLoginDlg(Activity activity, String errorTitle, Intent launchIntent, LoginCallback loginCallback) {
        super(activity);
        this.activity = activity;
        this.errorTitle = errorTitle;
        this.launchIntent = launchIntent;
        this.loginListener = loginCallback;
        this.showCloseButton = launchIntent.getBooleanExtra("login_show_close_icon", false);
        themeManager = PayResourceManager.getInstance(this.activity);
        initViews();
        bindListeners();
    }

    /**
     * All three views share clickListener; closeButton is non-null only when showCloseButton was
     * true.
     */
    private void bindListeners() {
        otherAccountView.setOnClickListener(clickListener);
        if (closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
        loginButton.setOnClickListener(clickListener);
    }

    /**
     * Uses RelativeLayout params, so the card expects a RelativeLayout parent. Its height wraps
     * the two sections added in buildContent: 165dp plus 62dp, for 227dp in total.
     */
    private void initViews() {
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 320f),
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(contentLayoutParams);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        buildContent(activity);
    }


    /**
     * Adds two sections to this vertical layout: a 165dp container, made of a 118dp top band and
     * the agreement row, and a 62dp footer, all 320dp wide.
     */
    private void buildContent(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        // top
        themeManager.setBackground(container, -1073741782);
        RelativeLayout topRelativeLayout = new RelativeLayout(context);
        // A RelativeLayout draws its children in the order they are added, so the login button,
        // added last, sits above the title and close icon wherever they overlap.
        topRelativeLayout.addView(headerCenterView(context));
        if (showCloseButton) {
            topRelativeLayout.addView(closeView(context));
        }
        topRelativeLayout.addView(loginView(context));
        container.addView(topRelativeLayout, ViewUtil.dpToPx(activity, 320f),
                ViewUtil.dpToPx(activity, 118f));

        LinearLayout centerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams centerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        centerLayoutParams.topMargin = DimenUtil.dip2px(context, 10.0f);
        centerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Row order is the checkbox with its label, then the divider, then the license link,
        // centred under the top band with a 10dp gap.
        centerLayout.addView(agreementCheckView());
        centerLayout.addView(dividerView(context));
        centerLayout.addView(agreementTextView(context));
        centerLayout.setLayoutParams(centerLayoutParams);
        container.addView(centerLayout);
        addView(container, ViewUtil.dpToPx(activity, 320f),
                ViewUtil.dpToPx(activity, 165f));

        RelativeLayout bottomLayout = new RelativeLayout(context);
        themeManager.setBackground(bottomLayout, -1073741783);
        bottomLayout.addView(otherAccountsView(context));
        bottomLayout.setGravity(Gravity.CENTER);
        addView(bottomLayout, ViewUtil.dpToPx(activity, 320f), ViewUtil.dpToPx(activity, 62f));
    }

    /**
     * Assigns otherAccountView as a side effect, and bindListeners relies on that. The drawable
     * goes in the left compound-drawable slot, 6dp from the text.
     */
    private View otherAccountsView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);

        otherAccountView = new TextView(context);
        otherAccountView.setIncludeFontPadding(false);
        otherAccountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK_SIZE);
        otherAccountView.setText(StringResources.getString(StringResources.StringKey.login_onekey_other_account));
        otherAccountView.setTextColor(Color.parseColor("#666666"));
        otherAccountView.setCompoundDrawablePadding(ViewUtil.dpToPx(activity, 6.0f));
        otherAccountView.setGravity(Gravity.CENTER);
        themeManager.setCompoundDrawables(otherAccountView, 1073741868, 0, 0, 0);

        layout.addView(otherAccountView);

        return layout;
    }


    /**
     * Title text centred horizontally, with 12dp above and below. setFakeBoldText bolds it through
     * the paint rather than through a bold typeface.
     */
    private View headerCenterView(Context context) {
        TextView textView = new TextView(context);
        int topMargin = ViewUtil.dpToPx(activity, 12.0f);
        int bottomMargin = ViewUtil.dpToPx(activity, 12.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE_SIZE);
        textView.getPaint().setFakeBoldText(true);
        textView.setText(StringResources.getString(StringResources.StringKey.onkeylogin_dlg_title));
        return textView;
    }

    /**
     * Assigns loginButton and places its children by fixed left margins instead of relative rules.
     * The phone icon spans 16 to 36dp, the 2dp line spans 52 to 54dp, and both text lines start at
     * 67dp, which leaves 13dp between the line and the text. The button is pinned to the bottom of
     * the 118dp band, 5dp up.
     */
    private View loginView(Context context) {
        loginButton = new RelativeLayout(context);
        int bottomMargin = ViewUtil.dpToPx(activity, 5.0f);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 270f), ViewUtil.dpToPx(activity, 60f));
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rllp.bottomMargin = bottomMargin;
        loginButton.setLayoutParams(rllp);

        themeManager.setBackground(loginButton, -1073741778);

        ImageView phoneImageView = new ImageView(context);
        int leftMargin = ViewUtil.dpToPx(activity, 16f);

        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 20f), ViewUtil.dpToPx(activity, 28f));
        rl1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rl1.leftMargin = leftMargin;
        rl1.rightMargin = leftMargin;
        themeManager.setBackground(phoneImageView, 1073741867);
        loginButton.addView(phoneImageView, rl1);

        ImageView lineImageView = new ImageView(context);
        int rightMargin = ViewUtil.dpToPx(activity, 16f);
        leftMargin = ViewUtil.dpToPx(activity, 52f);

        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 2f), ViewUtil.dpToPx(activity, 30f));
        rl2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rl2.leftMargin = leftMargin;
        rl2.rightMargin = rightMargin;

        themeManager.setBackground(lineImageView, -1073741779);

        loginButton.addView(lineImageView, rl2);

        TextView loginTextView1 = new TextView(context);
        loginTextView1.setIncludeFontPadding(false);
        loginTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE_SIZE);

        // noGameMode is read only here, once, so changing it after construction leaves the shown
        // text as it was.
        if(noGameMode)
            loginTextView1.setText(StringResources.getString(StringResources.StringKey.login_onekey_first_title_nogame));
        else
            loginTextView1.setText(StringResources.getString(StringResources.StringKey.login_onekey_first_title));


        loginTextView1.setTextColor(Color.WHITE);
        int topMargin1 = ViewUtil.dpToPx(activity, 12f);
        leftMargin = ViewUtil.dpToPx(activity, 67f);
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl3.leftMargin = leftMargin;
        rl3.topMargin = topMargin1;
        loginButton.addView(loginTextView1, rl3);

        TextView loginTextView2 = new TextView(context);
        loginTextView2.setIncludeFontPadding(false);
        loginTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT_SIZE);
        loginTextView2.setText(StringResources.getString(StringResources.StringKey.login_onekey_second_title));
        loginTextView2.setTextColor(Color.parseColor("#ffe1c6"));
        // The second line starts 33dp down, below the first line, which starts at 12dp. The
        // smaller hint size keeps both lines inside the 60dp button.
        int topMargin2 = ViewUtil.dpToPx(activity, 33f);
        leftMargin = ViewUtil.dpToPx(activity, 67f);
        RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl4.leftMargin = leftMargin;
        rl4.topMargin = topMargin2;
        loginButton.addView(loginTextView2, rl4);

        return loginButton;
    }

    /**
     * Padding of 16dp left and right, 13dp top and 12dp bottom inside a 42x37dp view leaves a
     * 10x12dp image area. FIT_XY stretches the drawable into that area, while the full 42x37dp
     * still receives clicks. Margins are zeroed so the view sits flush in the top-right corner.
     */
    private View closeView(Context context) {
        closeButton = new ImageView(context);
        int leftMargin = ViewUtil.dpToPx(context, 16.0f);
        int rightMargin = ViewUtil.dpToPx(context, 16.0f);
        int topMargin = ViewUtil.dpToPx(context, 13.0f);
        int bottomMargin = ViewUtil.dpToPx(context, 12.0f);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(activity, 42f), ViewUtil.dpToPx(activity, 37f));
        closeButton.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        themeManager.setStateDrawable(closeButton, 1073741838, 1073741839, 1073741839);
        return closeButton;
    }

    /**
     * Returns a row holding a 12x12dp checkbox and its label. The checkbox starts from the stored
     * agreement state, so an earlier acceptance carries over to a new dialog.
     */
    private LinearLayout agreementCheckView() {
        int checkboxwh = ViewUtil.dpToPx(activity, 12f);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        ImageCheckBox checkbox = new ImageCheckBox(activity);
        checkbox.setChecked(AgreementPrefs.isAccepted(activity));
        checkbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state after the click has toggled it and persists it. A listener that
                // is a RefreshableModule is then refreshed, since the instanceof test already
                // rules out null.
                boolean checked = checkbox.isChecked();
                AgreementPrefs.setAccepted(activity, checked);
                if (loginListener != null && loginListener instanceof RefreshableModule) {
                    ((RefreshableModule) loginListener).refresh();
                }
            }
        });

        container.addView(checkbox, new LinearLayout.LayoutParams(checkboxwh, checkboxwh));

        //save checkbox
        agreementCheckBox = checkbox;

        TextView agreement = new TextView(activity);
        LayoutParams tlLp = new LayoutParams(-2, -2);
        tlLp.leftMargin = ViewUtil.dpToPx(activity, 4f);
        agreement.setText(StringResources.getString(StringResources.StringKey.reg_user_experience_join));
        agreement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT_SIZE);
        agreement.setGravity(Gravity.CENTER_VERTICAL);
        agreement.setTextColor(Color.parseColor("#bababa"));
        agreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the screen_orientation extra, false when absent, on to the page opener;
                // the license link does the same.
                ViewUtil.openUserExperience(activity, launchIntent.getBooleanExtra("screen_orientation", false));
            }
        });
        container.addView(agreement, tlLp);

        LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(-2, -2);
        linearLp.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams(linearLp);
        return container;
    }

    // 协议文字之间的竖线
    private View dividerView(Context context) {
        // Takes 11dp of row width, a 1dp line plus 5dp on each side, and is vertically centred
        // against the 12dp checkbox.
        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 1.0f),
                ViewUtil.dpToPx(context, 12.0f));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = layoutParams.leftMargin = ViewUtil.dpToPx(context, 5.0f);
        divider.setLayoutParams(layoutParams);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setImageDrawable(new ColorDrawable(0xffbababa));
        return divider;
    }

    /**
     * Single-line so the license text never wraps and pushes the row taller than its neighbours.
     */
    private View agreementTextView(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        TextView textView = new TextView(context);
        textView.setText(StringResources.getString(StringResources.StringKey.soft_license_tip));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT_SIZE);
        textView.setSingleLine(true);
        textView.setTextColor(Color.parseColor("#bababa"));
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.openSoftLicense(activity, launchIntent.getBooleanExtra("screen_orientation", false));
            }
        });
        return textView;
    }

    /**
     * Branches on view identity, not id, so only the instances stored in the fields match. Event 2
     * on dispatchEvent is sent here with null, while doOneKeyLoginBySms sends the same event with
     * a map.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == otherAccountView) {

                loginListener.dispatchEvent(2, null);
                DebugLog.debug("jw", "onekey login other click...");
                StatUtils.onEvent(activity, "360sdk_login_account_login_onekeyview_click_other");
            } else if (v == closeButton) {
                ((ActivityCallback)activity).execCallback(LoginContract.Result.CANCEL);
                ViewUtil.getExitHelper(loginListener).onExit(activity);
                activity.finish();
            } else if (v == loginButton) {
                // The statistics below are recorded even when a check inside doOneKeyLoginBySms's
                // callers stops the attempt early.
                doOneKeyLogin();
                DebugLog.debug("jw", "onekey login click...");
                StatUtils.onEvent(activity, "360sdk_login_account_login_click_onekey");
            }
        }
    };

    /**
     * The network check comes before the agreement check. Each check returns without sending a
     * request when it fails, and only then is doOneKeyLoginBySms called with progress shown.
     */
    private void doOneKeyLogin() {
        Logger.debug("OneKeyLoginDlg", new Object[]{"doOnekeyLogin Entry!"});

        if (!ViewUtil.checkNetwork(activity, StringResources.getString(StringResources.StringKey.network_not_connected), errorTitle)) {
            Logger.debug("OneKeyLoginDlg", new Object[]{"net work inavailable return"});
        } else {
            if (!ensureAgreed()) return;
            doOneKeyLoginBySms(true);
        }
    }

    /**
     * Returns true only when the saved checkbox exists and is checked. Otherwise it shows a
     * cancelable dialog and returns false at once, without waiting for an answer. Pressing agree
     * only ticks and stores the checkbox, so the user must press the login button again. If the
     * checkbox is null, agree changes nothing.
     */
    private boolean ensureAgreed() {
        boolean ret = true;
        if (agreementCheckBox == null || !agreementCheckBox.isChecked()) {
            CustomDialog contractDialog = new CustomDialog(activity, null);
            contractDialog.setMessage(null, StringResources.getString(StringResources.StringKey.reg_approve_contract));
            contractDialog.setRightButton("同意", new CustomDialog.ClickAction() {
                @Override
                public void onClick(View view) {
                    if (agreementCheckBox != null) {
                        agreementCheckBox.setChecked(true);
                        boolean checked = agreementCheckBox.isChecked();
                        AgreementPrefs.setAccepted(activity, checked);
                        if (loginListener != null && loginListener instanceof RefreshableModule) {
                            ((RefreshableModule) loginListener).refresh();
                        }
                    }
                }
            });
            contractDialog.setLeftButton("不同意", new CustomDialog.ClickAction() {

                @Override
                public void onClick(View view) {
                    ViewUtil.declineContract((Context) activity);
                }
            });
            contractDialog.setCancelable(true);
            contractDialog.show();
            ret = false;
        }
        return ret;
    }

    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
        this.manualLoginProgress = manualLoginProgress;
    }

    /**
     * Hides the soft keyboard before showing, and records two statistics events on every call,
     * including repeated calls.
     */
    public void showWithParams(Map extras) {
        DimenUtil.hideSoftInput(activity);
        setVisibility(View.VISIBLE);

        //统计
        StatUtils.onEvent(
                activity,
                "360sdk_login_manual_login_ui_show");
        //统计onekey 唤起量
        StatUtils.onEvent(activity, "360sdk_login_onekey_login_ui_show");
    }

    @Override
    public void hideDialog() {
        this.setVisibility(View.GONE);
        if(manualLoginProgress != null)
            manualLoginProgress.hide();
    }

    @Override
    public void showDialog() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the server errno to a TipDialog. Codes 0 and 1037 are both treated as success and lead
     * to login in the caller; 5010 and 5011 show a fixed message with the code. Any other code
     * takes the default branch, with the bare number as detail and true as the third argument. It
     * only displays; the caller's own switch decides what happens next.
     */
    private void handleRegisterResult(int regrescode){
        switch (regrescode) {
            case 0: {
                TipDialog.show(activity,
                        "大手机号一键注册成功",
                        false, "", false, true,
                        true);
                break;
            }
            case 1037: {
                TipDialog.show(activity,
                        "大手机号一键注册帐号已存在成功",
                        false, "", false, true,
                        true);
                break;
            }
            case 5010: {
                TipDialog.show(activity,
                        "大手机号一键注册失败",
                        false,
                        "errno：" + regrescode + ",errmsg：需要验证码",
                        false,
                        true, true);
                break;
            }

            case 5011: {
                TipDialog.show(activity,
                        "大手机号一键注册失败",
                        false,
                        "errno：" + regrescode + ",errmsg：验证码错误",
                        false,
                        true, true);
                break;
            }

            default: {
                TipDialog.show(activity,
                        "大按钮手机号一键注册失败",
                        true,
                        "" + regrescode,
                        false,
                        true, true);
                break;
            }
        }
    }

    // 防止重复点击，请求返回后复位
    private boolean loginInProgress = false;
    /**
     * Sets loginInProgress before the request, and the callback clears it after parsing. A second
     * press in the meantime returns at once, without showing progress again.
     */
    private void doOneKeyLoginBySms(boolean showProgress) {
        if (loginInProgress) {
            Logger.debug("OneKeyLoginDlg", new Object[]{"doOneKeyLoginBySms already clicked once!"});
            return;
        }

        if (showProgress) {
            manualLoginProgress.show("正在验证手机号...");
        }
        loginInProgress = true;

        RegisterCallback loginCallback = new RegisterCallback() {
            @Override
            public void onResult(Map extras) {
                // Progress is hidden before parsing, so it also closes when the reply cannot be
                // read.
                manualLoginProgress.hide();
                try {
                    // The reply must carry a JSON string under result with an int errno. A missing
                    // key, a wrong type or bad JSON throws, and the catch below only logs it, so
                    // no event is dispatched in that case.
                    JSONObject json = new JSONObject((String) extras
                            .get("result"));
                    int resCode = json.getInt("errno");
                    Logger.debug("OneKeyLoginDlg", new Object[]{"reg result code: " + Integer.toString(resCode)});
                    handleRegisterResult(resCode);
                    switch (resCode) {
                        case 0:
                        case 1037: {
                            // Only a fresh registration, code 0, is recorded; code 1037 logs in
                            // without recording.
                            if(resCode == 0)
                                InputValidator.record(json.toString(), "up_line_sms", activity);

                            // tmptoken and mobile become a type-4 token login passed to the
                            // listener. If either key is missing, getString throws and no login
                            // event is sent.
                            String pwdme = json.getString("tmptoken");
                            String mobileme = json.getString("mobile");
                            DebugLog.debug("jw","phone login:" + mobileme);
                            DimenUtil.hideSoftInput(activity);
                            Map loginParameters = new HashMap();
                            loginParameters.put("token_login_account", mobileme);
                            loginParameters.put("token_login_token", pwdme);
                            loginParameters.put("login_type", "4");
                            loginParameters.put("is_local_phone_account", "true");
                            loginParameters.put("show_auto_login_progress", "true");
                            loginListener.dispatchEvent(2, loginParameters);
                            break;
                        }
                        default: {
                            // Failures go to the same event 2 as success, but with show_error keys
                            // instead of token keys, so the listener tells them apart by content.
                            Map resultMap = new HashMap();
                            resultMap.put("show_error_msg", StringResources.getString(StringResources.StringKey.phone_check_failed));
                            resultMap.put("show_error_code", Integer.toString(resCode));
                            resultMap.put("show_one_key_reg", "false");
                            resultMap.put("server_code","a");
                            loginListener.dispatchEvent(2, resultMap);
                            //错误报警
                            HashMap<String, String> params = new HashMap<String, String>();
                            String errmsg = "";
                            try {
                                errmsg = json.optString("errmsg", "");
                            } catch (Exception e) {
                                errmsg = "";
                            }
                            params.put("login_error_no", "" + resCode);
                            params.put("login_error_msg", errmsg);
                            params.put("login_account_type", "phone");
                            params.put("login_is_auto", "false");
                            params.put("lastqid", AccountUtil.getLastQid(activity));
                            params.put("trustAllCer", LoginLogic.isTrustAllCert() ? "true" : "false");
                            StatUtils.onEvent(activity, "360sdk_login_failed", params);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.error("OneKeyLoginDlg",
                            "onekey login res error!", e);
                }
                // Cleared after the try block, so an exception cannot leave later presses blocked
                // by the guard.
                loginInProgress = false;
            }
        };

        // Shown before the request is sent, so this start tip appears before any result tip from
        // handleRegisterResult.
        TipDialog.show(activity,
                "大按钮手机号一键注册开始",
                false, "", false, true,
                true);
        // OneKeyRegRequest receives the launch intent and delivers its reply to loginCallback
        // above.
        new OneKeyRegRequest().request(activity, launchIntent, loginCallback);
    }
}
