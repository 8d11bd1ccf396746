/*
 * Builds and runs the first step of a password-recovery dialog: a card where the user enters an
 * account name, email or phone number and submits it with the button or the keyboard's done key.
 * submitAccount checks the input locally, shows the progress view and posts a request on an
 * AsyncTask. Its handleResult then does one of four things: it checks the bound phone number with
 * AccountExistChecker and sends loginCallback event 11, opens a web page from WebUrlBuilder,
 * switches the top tip to a register suggestion, or shows a red tip. tipView, tipText and
 * isPhoneInput hold the shared tip state, and every text edit resets it. setManualLoginProgress
 * must be called before any submission.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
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

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountExistChecker;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.WebUrlBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestSender;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordInputDlg extends RelativeLayout implements DialogView {
    /**
     * Records which text tipText shows: true after updateTipText(true, ...) sets the
     * register-suggestion variant, false for the general tip; updateTipText compares against it to
     * skip redundant redraws.
     */
    private boolean isPhoneInput = false;
    /**
     * Lower bound used by isValidUsername for the "too short" check and formatted into its
     * message.
     */
    private//忘记密码输入账号页面
    static int minNameLength = 2;

    private RelativeLayout formLayout;
    private CustEditText accountInput;
    private TextView  helpLink;
    private ImageView backButton;

    private TextView tipText;
    private PayResourceManager themeResources;
    /**
     * Shared by the submit button and the back button, told apart by identity; the back press only
     * reaches loginCallback when one was supplied.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (submitButton == v)
                submitAccount();
            else if(backButton == v && loginCallback != null){
                loginCallback.dispatchEvent(2,null);//pre
            }
        }
    };
    private Activity activity;
    private Intent launchIntent;
    private String callerName;
    private CustButton  submitButton;
    /**
     * Container of the red tip, created lazily by showTip and removed by hideTip; null means no
     * tip is on screen.
     */
    private View tipView;
    /**
     * submitAccount and its callbacks call show/hide on this without a null check, so it must be
     * set through setManualLoginProgress before the user can submit.
     */
    private  ManualLoginProgress loadingProgress;
    /**
     * Phone number bound to the entered account, filled from the server reply in handleResult;
     * submitAccount clears it before each attempt so a number from an earlier account cannot carry
     * over.
     */
    private String phoneNumber;
    private LoginCallback loginCallback;


    public FindPasswordInputDlg(Activity activity, String callerName,Intent launchIntent,LoginCallback loginCallback) {
        super(activity);
        this.activity = activity;
        this.callerName = callerName;
        this.launchIntent = launchIntent;
        this.loginCallback= loginCallback;
        this.themeResources = PayResourceManager.getInstance(this.activity);
        // The whole view tree is built here, so every view field is non-null once the constructor
        // returns.
        initLayout();
    }

    public void setManualLoginProgress(  ManualLoginProgress loadingProgress){
        this.loadingProgress = loadingProgress;
    }


    private void initLayout() {//初始化总页面
        setBackgroundDrawable(themeResources.getDrawable(-1073741784));
        // Fixed 320dp width with height wrapping the form, so the card keeps the same width on
        // every screen size.
        setLayoutParams(new LayoutParams(ViewUtil.dpToPx(this.activity,320f),ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        buildContent(this.activity);
    }

    private void buildContent(Context context) {//创建内容
        int d10 = ViewUtil.dpToPx(context,16f);
        LayoutParams p =  new LayoutParams(-1, -2);
        p.leftMargin = d10;
        p.rightMargin = d10;
        p.topMargin = d10;
        p.bottomMargin = d10;
        formLayout = new RelativeLayout(context);
        formLayout.setLayoutParams(p);
        // The 16dp margins on every side leave a border between the card background and the form.
        this.addView(formLayout);

        formLayout.addView(createTitleView(context));
        formLayout.addView(createFirstChoiceTip(context));
        formLayout.addView(createPhoneInputRow(context));
        formLayout.addView(createSubmitRow(context));
        formLayout.addView(createSecondChoiceRow(context));
        // The back button is added to this outer layout after formLayout, so it is drawn on top of
        // the form's top-left corner rather than taking space inside it.
        this.addView(createBackButton(context));
    }

    private View createBackButton(Context context) {//返回按钮
        RelativeLayout.LayoutParams p = new LayoutParams(ViewUtil.dpToPx(context,20),ViewUtil.dpToPx(context,28));
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT,TRUE);
        p.leftMargin = ViewUtil.dpToPx(context,12f);
        p.topMargin = ViewUtil.dpToPx(context,16f);

        backButton = new ImageView(context);
        backButton.setLayoutParams(p);
        backButton.setOnClickListener(clickListener);

        int padding = ViewUtil.dpToPx(context,4f);
        backButton.setPadding(padding,padding,padding,padding);

        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        themeResources.setStateDrawable(backButton, 1073741882, 1073741883, 1073741883);

        return backButton;
    }

    private  View createTitleView(Context context){//忘记密码标题
        LinearLayout titleView = new LinearLayout(context);
        LayoutParams titleViewParams = new LayoutParams(-1,  -2);
        titleViewParams.topMargin = ViewUtil.dpToPx(context,6f);
        titleViewParams.bottomMargin = ViewUtil.dpToPx(context,15f);
        titleView.setLayoutParams(titleViewParams);
        // The ordinal of this enum constant becomes the view id that createFirstChoiceTip's BELOW
        // rule points at; the other rows are chained the same way.
        titleView.setId(FindPasswordViewId.FIND_PWD_INPUT_TITLE_ID.ordinal());
        titleView.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
        p.gravity= Gravity.CENTER_HORIZONTAL;

        textView.setLayoutParams(p);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeMedium);
        textView.setTextColor(-13421773);
        textView.getPaint().setFakeBoldText(true);
        textView.setText(StringResources.getString(StringResources.StringKey.findpwd_dlg_title));
        titleView.addView(textView);

        ImageView imageview = new ImageView(context);
        // The divider's height is 2 raw pixels, not dp, while its width fills the title.
        LinearLayout.LayoutParams p2= new LinearLayout.LayoutParams(-1,  2);
        p2.topMargin = ViewUtil.dpToPx(context,15f);
        imageview.setLayoutParams(p2);
        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        themeResources.setBackground(imageview, 1073741885);
        titleView.addView(imageview);

        return titleView;
    }

    private  LinearLayout createFirstChoiceTip(Context context){//一般建议自动提示框
        RelativeLayout.LayoutParams p = new LayoutParams(-1,  -2);
        p.addRule(RelativeLayout.BELOW, FindPasswordViewId.FIND_PWD_INPUT_TITLE_ID.ordinal());
        LinearLayout firstChoiceTip = new LinearLayout(context);
        firstChoiceTip.setLayoutParams(p);
        firstChoiceTip.setId(FindPasswordViewId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
        firstChoiceTip.setOrientation(LinearLayout.HORIZONTAL);
        firstChoiceTip.setGravity(Gravity.TOP);

        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        tipText.setTextColor(-16777216);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeMedium);

        // Forced so the general tip is drawn even though isPhoneInput already starts as false;
        // without the force flag nothing would be set, because the mode has not changed.
        updateTipText(false, true );//设置成一般提示建议状态

        firstChoiceTip.addView(tipText);
        return firstChoiceTip;
    }

    private  LinearLayout createPhoneInputRow(Context context){//绑定手机帐号输入行
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1,  ViewUtil.dpToPx(context,47f));
        // The input row is placed under the tip row, and showTip later anchors the red tip above
        // this row by its id.
        p.addRule(RelativeLayout.BELOW, FindPasswordViewId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());//绑定手机视图布局
        p.topMargin = ViewUtil.dpToPx(context,10f);

        LinearLayout phoneInput = new LinearLayout(context);
        phoneInput.setLayoutParams(p);
        phoneInput.setId(FindPasswordViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());

        // Zero width with weight 1 makes the edit field take all width left between the fixed
        // label and the 34dp clear button.
        LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(0, -2);
        p6.weight=1f;

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(-2, -2);

        phoneInput.setOrientation(LinearLayout.HORIZONTAL);
        phoneInput.setBackgroundDrawable(BackgroundDrawables.create(activity));
        phoneInput.setPadding(ViewUtil.dpToPx(context,5f), 0, 0, 0);
        phoneInput.setGravity(Gravity.CENTER_VERTICAL);

        final TextView textview2 = new TextView(context);
        textview2.setTextColor(-16777216);
        textview2.setText(StringResources.getString(StringResources.StringKey.find_pwd_input_edit_txt));
        textview2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeMedium);
        phoneInput.addView(textview2, p2);

        accountInput = new CustEditText(context);
        accountInput.setTextColor(-16777216);
        accountInput.setSingleLine(true);
        accountInput.setHintTextColor(-3355444);
        accountInput.setHint(StringResources.getString(StringResources.StringKey.find_pwd_input_edit_hint));
        accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeMedium);
        accountInput.setBackgroundColor(Color.TRANSPARENT);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        accountInput.setPadding(ViewUtil.dpToPx(activity,10f),0,0,0);
        accountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置 EditText 右下角的确定按钮的功能
        accountInput.initEditorAction();
        accountInput.initImeBehavior();
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    // A null event comes from the soft keyboard's action; for a hardware Enter,
                    // only ACTION_UP is accepted so one key press does not submit twice (once on
                    // down, once on up). Empty input is ignored, but the action is still consumed.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP)
                        if (!TextUtils.isEmpty(accountInput.getText().toString()))
                            submitAccount();

                    // Returning true consumes the done action so the default handling, such as
                    // closing the keyboard, does not also run.
                    return true;
                }
                return false;
            }
        });

        accountInput.initEditorAction();
        accountInput.initImeBehavior();

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // On gaining focus, the window is asked to keep the soft keyboard visible and
                    // it is shown at once, so fillAccount's requestFocus also brings up the
                    // keyboard.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if(imm !=null)
                        imm.showSoftInput(accountInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        phoneInput.addView(accountInput, p6);

        final int padding = ViewUtil.dpToPx(context,8f);
        final ImageView iv_clean = new ImageView(context);
        themeResources.setBackground(iv_clean, 1073741841);
        // Hidden until the field has text; the TextWatcher below toggles it.
        iv_clean.setVisibility(View.GONE);
        iv_clean.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the field also drops any red tip, which would otherwise point at input
                // that is gone.
                hideTip();
                accountInput.setText("");
            }
        });
        LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
                ViewUtil.dpToPx(context,34f), ViewUtil.dpToPx(context,34f));
        phoneInput.addView(iv_clean, p5);
        iv_clean.setPadding(padding, padding, padding, padding);

        accountInput.initEditorAction();
        accountInput.initImeBehavior();

        accountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Shows the clear button for any non-empty text, including text set by fillAccount.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s))
                    iv_clean.setVisibility(View.VISIBLE);
                else
                    iv_clean.setVisibility(View.GONE);
            }
            // Any non-empty edit removes the red tip. updateTipText(false, false) only redraws
            // when the register suggestion is showing: after error 1036 sets isPhoneInput to true,
            // the first edit restores the general tip, and later edits change nothing.
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s))
                    hideTip();

                updateTipText(false, false);
            }
        });

        return phoneInput;
    }

    private LinearLayout createSubmitRow(Context context){//下一步提交按钮行
        RelativeLayout.LayoutParams p = new LayoutParams(-1,  -2);
        p.addRule(RelativeLayout.BELOW, FindPasswordViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());//绑定审核码视图布局
        p.topMargin = ViewUtil.dpToPx(context,16f);

        LinearLayout confirmPhoneCode = new LinearLayout(context);
        confirmPhoneCode.setLayoutParams(p);
        confirmPhoneCode.setOrientation(LinearLayout.HORIZONTAL);
        confirmPhoneCode.setGravity(Gravity.CENTER);
        confirmPhoneCode.setId(FindPasswordViewId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());

        this.submitButton = new CustButton(context);
        // 47dp high to match the input row.
        this.submitButton.setLayoutParams(new LinearLayout.LayoutParams(-1,  ViewUtil.dpToPx(activity,47)));
        this.submitButton.setGravity(Gravity.CENTER);
        this.submitButton.setTextColor(-1);
        this.submitButton.setText(StringResources.getString(StringResources.StringKey.find_pwd_input_btn_txt));
        this.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeLarge);
        this.submitButton.initClickHook();
        this.submitButton.attachClickHook();
        this.submitButton.setOnClickListener(this.clickListener);

        themeResources.setStateDrawable(this.submitButton, -1073741778, -1073741777, -1073741777);

        confirmPhoneCode.addView(this.submitButton);//绑定审核码按钮

        return confirmPhoneCode;
    }


    private  LinearLayout createSecondChoiceRow(Context context){//其他选择建议自动提示框
        RelativeLayout.LayoutParams p = new LayoutParams(-1,  -2);
        p.addRule(RelativeLayout.BELOW, FindPasswordViewId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());//其它选择建议视图布局
        p.topMargin = ViewUtil.dpToPx(context,16f);

        LinearLayout secondChoice = new LinearLayout(context);
        secondChoice.setLayoutParams(p);
        secondChoice.setId(FindPasswordViewId.FIND_PWD_INPUT_SECOND_CHOICE_ID.ordinal());
        secondChoice.setGravity(Gravity.TOP);
        secondChoice.setOrientation(LinearLayout.HORIZONTAL);



        helpLink = new TextView(context);
        helpLink.setLayoutParams(new LinearLayout.LayoutParams(-2,  -2));
        helpLink.setGravity(Gravity.CENTER_VERTICAL);
        helpLink.setTextColor(-16777216);
        helpLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeMedium);
        SpannableString ss2 = new SpannableString(StringResources.getString(StringResources.StringKey.find_pwd_input_tip2));
        // The link span receives helpLink clicks, which ColoredLinkSpan.onClick answers by opening
        // the web recovery page.
        ViewUtil.applyLink(helpLink, ss2, new ColoredLinkSpan(-16777216,1,-1), 9, 13,8,14);
        secondChoice.addView(helpLink);
        secondChoice.setPadding(0, 0, 0, ViewUtil.dpToPx(context,10f));
        return secondChoice;
    }

    private void showTip(String tip) {//显示红色警告框
        // Later calls reuse the existing tip and only swap its text, found by the fixed id given
        // below, so repeated errors never stack several tips.
        if (tipView != null)
            ((TextView)tipView.findViewById(10001)).setText(tip);
        else {
            final RelativeLayout tipContainer = new RelativeLayout(activity);
            RelativeLayout.LayoutParams p2 = new LayoutParams(-2,  -2);
            p2.addRule(RelativeLayout.ABOVE, FindPasswordViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
            // The negative bottom margin pulls the tip 14dp down so it overlaps the top edge of
            // the input row instead of sitting above it.
            p2.bottomMargin = ViewUtil.dpToPx(activity,-14f);
            formLayout.addView(tipContainer, p2);

            TextView tipTextView = new TextView(activity);
            tipTextView.setId(10001);
            tipTextView.setText(tip);

            tipTextView.setTextColor(Color.parseColor("#e46052"));
            themeResources.setBackground(tipTextView, -1073741760);


            tipTextView.setPadding(4, 0, 4, 0);
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.textSizeSmall);
            tipContainer.addView(tipTextView, new RelativeLayout.LayoutParams(-2,  -2));

            // Kept invisible until the next message-loop pass, so it appears after the new
            // container has been laid out.
            tipTextView.setVisibility(View.INVISIBLE);
            tipTextView.post(new Runnable() {
                public void run() {
                    tipTextView.setVisibility(View.VISIBLE);
                }
            });
            tipView = tipContainer;
        }
    }

    private void hideTip() {
        if (tipView != null) {
            // The container is removed, not just hidden, and the field is nulled so the next
            // showTip rebuilds it from scratch.
            formLayout.removeView(tipView);
            tipView = null;
        }
    }

    public void showWithAccount(Map account) {
        setVisibility(View.VISIBLE);
        // Makes the view visible first, then loads the account text, which also focuses the field.
        fillAccount(account);//开启对话框读取上次输入的帐号
    }

    @Override
    public void hideDialog() {
        setVisibility(View.GONE);
        // Called before the progress view may have been set, so this path checks for null.
        if(this.loadingProgress!=null)
            this.loadingProgress.hide();
        // Leaves no red tip behind for the next time the dialog is shown.
        this.hideTip();
    }

    //加载数据
    public void fillAccount(Map account) {//上个界面传来的帐号参数

        // Cleared first so text from an earlier showing never stays when the map is null or has no
        // account; the clear also runs the TextWatcher, which hides the clear button.
        accountInput.setText("");
        if(account!=null){
            String input = (String)account.get("find_pwd_account");
            if (!TextUtils.isEmpty(input)) {
                accountInput.setText(input);
                int position = input.length();
                // Moves the cursor to the end of the restored text, e.g. "user01" leaves it at
                // position 6, so typing continues after the existing characters.
                Selection.setSelection(accountInput.getText(), position);
            }
        }
        accountInput.requestFocus();
    }

    /**
     * 第一步
     * 执行输入帐号提交
     */
    private void submitAccount() {
        // With no network, ViewUtil.checkNetwork reports it with the given message and the
        // submission stops before any checks or tips.
        if(!ViewUtil.checkNetwork(activity,
                StringResources.getString(StringResources.StringKey.network_not_connected),callerName)){
            return;
        }
        final String text = accountInput.getText().toString();
        phoneNumber = "";
        if (TextUtils.isEmpty(text)) {
            showTip(StringResources.getString(StringResources.StringKey.serverret_account_empty));
        } else if (text.length() < 2 || text.length() > 100) {
            showTip( StringResources.getString(StringResources.StringKey.serverret_account_length));
        } else {
            if (ViewUtil.isPhoneNumber(text)) {
                // Input that ViewUtil.isPhoneNumber accepts must also be exactly 11 characters and
                // pass the format check; a 10-digit entry gets the length tip rather than the
                // format tip.
                if (text.length() != 11) {
                    showTip(StringResources.getString(StringResources.StringKey.serverret_account_length));
                    return;
                }
                if (!ViewUtil.isValidPhoneFormat(text)) {
                    showTip(StringResources.getString(StringResources.StringKey.serverret_account_format_wronge));
                    return;
                }
            }else{
                // isValidUsername shows its own tip when it rejects, so returning here is enough.
                if( !isValidUsername(text) )
                    return;
            }
            DimenUtil.hideSoftInput(activity);
            loadingProgress.show("正在验证...");
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {//后台耗时操作
                    String result = null;
                    try {
                        // The field is read again here rather than reusing the validated text
                        // above.
                        String accountInputText = accountInput.getText().toString();
                        // The request carries the account text, the fixed "q" argument and the
                        // launch intent's extras turned into a query string by IntentUtils.
                        String url = RequestSender.buildRequest(activity,
                                accountInputText, "q", IntentUtils.toQueryString(launchIntent));
                        // Any exception from building or posting the request is swallowed, leaving
                        // result null, which handleResult turns into the generic failure tip.
                        result = HttpClient.post(activity, url, null);
                    } catch (Exception e) {
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs on the UI thread, so every view change in handleResult is made there.
                    handleResult((String)result);
                }

                protected void handleResult(String result) {
                    String errMsg = "";
                    if(!TextUtils.isEmpty(result)){
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            int errno = resultObj.getInt("errno");
                            if(errno == 0){
                                errMsg = "该帐号未绑定手机号码";
                                // getString returns a nested object's text form, which is then
                                // parsed again, so data and secmobile can each arrive as a JSON
                                // object or a JSON-encoded string. A missing key throws and ends
                                // in the catch below.
                                String jsonData = resultObj.getString("data");
                                if(!TextUtils.isEmpty(jsonData)){
                                    JSONObject dataObj = new JSONObject(jsonData);
                                    String secmobile = dataObj.getString("secmobile");
                                    if(!TextUtils.isEmpty(secmobile)){
                                        JSONObject secobj = new JSONObject(secmobile);
                                        phoneNumber = secobj.getString("number");
                                    }
                                }
                                // Success without a bound number sends the user to the web
                                // recovery page for this account; nothing else happens and no tip
                                // is shown.
                                if(TextUtils.isEmpty(phoneNumber)){//帐号没有
                                    loadingProgress.hide();
                                    String accountInputText = accountInput.getText().toString();
                                    String url = WebUrlBuilder.build(activity,accountInputText);
                                    ViewUtil.openWebView(activity, url, new IDispatcherCallback(){
                                        @Override
                                        public void onFinished(String data) { Logger.debug("FindPasswordInputDlg","callFramedWebView finished: ", data);}
                                    });
                                    return;
                                }
                            }else{
                                loadingProgress.hide();

                                // For error 1036, input that is not a phone number gets the
                                // register-suggestion tip instead of a red tip; a phone number
                                // falls through to the usual message.
                                if(1036 == errno){
                                    boolean isPhone = ViewUtil.isPhoneNumber(accountInput.getText().toString());
                                    if(!isPhone){
                                        updateTipText(true , false );//设置成推荐注册状态
                                        return;
                                    }
                                }

                                String msg = resultObj.optString("errmsg");
                                // Known codes get a local message; any other code keeps the
                                // server's errmsg, and the generic text is used only when that is
                                // empty as well.
                                errMsg =  getServerErrorMessage(errno,msg);
                                if(TextUtils.isEmpty(errMsg))
                                    errMsg = "验证失败";
                            }
                        } catch (Exception e) {
                            Logger.error("FindPasswordInputDlg", "find pwd res error!", e);
                            // Emptied so a parse failure shows only the toast and no red tip.
                            errMsg = "";
                            ToastUtil.show(activity,StringResources.getString(StringResources.StringKey.io_exception), 0, 80);
                        }
                    }else{
                        errMsg = "验证失败";
                    }
                    // phoneNumber is non-empty only when the first reply had errno 0 and a number,
                    // so this second check runs only for accounts with a bound phone.
                    if(!TextUtils.isEmpty(phoneNumber)){
                        new AccountExistChecker(activity,callerName).check(1, phoneNumber, AccountExistChecker.AccountStatus.AccountExist, new RequestCallback(){
                            @Override
                            public void onResult(String rawJson) {
                                loadingProgress.hide();
                                try{
                                    JSONObject root = new JSONObject(rawJson);
                                    int errno = root.getInt("errno");
                                    if(errno == 0){
                                        Map accountMap = new HashMap();
                                        accountMap.put("phone_number",phoneNumber);
                                        accountMap.put("login_account",accountInput.getText().toString());
                                        // Hands the bound phone number and the typed account to
                                        // the next step through event 11; any non-zero errno shows
                                        // the checker's own errmsg as a red tip.
                                        loginCallback.dispatchEvent(11,accountMap);//next
                                    }else{
                                        String errMsg2 = root.getString("errmsg");
                                        showTip(errMsg2);
                                    }
                                }catch (Exception e) {
                                    Logger.error("FindPasswordInputDlg", "find pwd res2 error!", e);
                                    ToastUtil.show(activity,StringResources.getString(StringResources.StringKey.io_exception), 0, 80);
                                }
                            }
                        });
                    }else{
                        loadingProgress.hide();
                        if(!TextUtils.isEmpty(errMsg))
                            showTip(errMsg);
                    }
                }
            }.execute(new Void [] { });
        }
    }

    private void openRegister(String accountInputText){//点击注册提示,点击获取注册验证码提示
        // The current screen is notified before the activity starts itself again to show
        // registration.
        this.loginCallback.onLeave();

        Intent i = new Intent(activity,activity.getClass());
        // Copies every extra of the original launch intent, then overrides the function code and
        // adds the typed name as the registration name.
        i.putExtras(this.launchIntent.getExtras());
        i.putExtra("function_code", 259);
        i.putExtra("register_name", accountInputText);//注册用的 username

        //回调的参数相关
        i.putExtra("callback_id", 0L);
        i.putExtra("is_in_sdk_call", true);
        // Started for a result with request code 102; handling that result is left to the
        // activity.
        activity.startActivityForResult(i,102);
        StatUtils.onEvent(activity, "360sdk_login_reg_ui_show");
    }


    private void updateTipText(boolean isPhone,boolean forceUpdate) {//更新提示框
        // Only redraws when forced or when the mode changes, so frequent calls from the
        // TextWatcher cost nothing while the mode stays the same.
        if(forceUpdate || (isPhoneInput != isPhone)){
            isPhoneInput = isPhone;

            if(isPhone){
                String input = accountInput.getText().toString();
                // The register link is offered only for names isValidRegisterName accepts; other
                // input gets the plain text variant with no link.
                boolean validRegisterName = isValidRegisterName(input);
                if (validRegisterName) {
                    SpannableString phoneTip30 = new SpannableString(StringResources.getString(StringResources.StringKey.find_pwd_input_tip1_2));
                    // The span on tipText sends clicks to openRegister through
                    // ColoredLinkSpan.onClick.
                    ViewUtil.applyLink(tipText, phoneTip30,new ColoredLinkSpan(-16777216,1,-1), 12, 16,11,17);
                }else{
                    tipText.setText(StringResources.getString(StringResources.StringKey.find_pwd_input_tip1_3));
                }
            }else{
                tipText.setText(StringResources.getString(StringResources.StringKey.find_pwd_input_tip1_1));
            }
        }
    }

    /**
     * 此方法用来检验用户名或者邮箱是否合法
     * @param userName 用户输入的用户名或邮箱
     */
    private boolean isValidUsername(String userName) {//name
        boolean isValid = false;
        Logger.debug("FindPasswordInputDlg", new Object[] { "to check username +++++++ " + userName });
        // Checks run in order and the first failure shows its tip. For example, "ab" passes the
        // length check, an email is capped at 100 characters, and any other name is capped at 14
        // and must avoid the characters containsSpecialChar looks for.
        if (TextUtils.isEmpty(userName)) {
            showTip(StringResources.getString(StringResources.StringKey.reg_name_empty));
        } else if (userName.length() < minNameLength) {
            showTip(String.format(StringResources.getString(StringResources.StringKey.reg_name_too_short), minNameLength));
        } else if (InputValidator.isEmail(userName)) {
            if (userName.length() > 100) {
                showTip(String.format(StringResources.getString(StringResources.StringKey.reg_mail_too_long), 100));
            } else
                isValid = true;
        } else if (userName.length() > 14) {
            showTip(String.format(StringResources.getString(StringResources.StringKey.reg_name_too_long), 14));
        } else if (containsSpecialChar(userName)) {//含有特殊字符
            showTip(StringResources.getString(StringResources.StringKey.reg_name_with_special));
        } else
            isValid = true;
        return isValid;
    }

    private boolean isValidRegisterName(String string) {
        boolean isValid = false;
        Logger.debug("FindPasswordInputDlg", new Object[] { "to check username for register +++++++ " + string });
        // Registration names must be non-empty, at least 2 characters, not all digits, and must
        // not start with the prefix in the condition, compared in upper case in the default
        // locale; "12345" fails as all digits.
        if((!TextUtils.isEmpty(string))
                && (string.length() >= 2)
                && (!TextUtils.isDigitsOnly(string))
                && (!string.toUpperCase(Locale.getDefault()).startsWith("360U"))){
            if (InputValidator.isEmail(string)) {
                if (string.length() <= 100) {
                    isValid = true;
                }
            } else {
                if (string.length() <= 14 ) {
                    // Non-email names up to 14 characters still need
                    // InputValidator.hasOnlyNormalChars; longer ones stay false.
                    isValid = InputValidator.hasOnlyNormalChars(string);
                }
            }
        }
        return isValid;
    }

    private String getServerErrorMessage(int error,String warnMsg)
    {//访问错误信息
        // Codes not listed keep the server message passed in. For example, 1351 gives the local
        // wrong-SMS-code string, while an unlisted code with errmsg "x" returns "x".
        switch (error)
        {
            case 1030:
                warnMsg = StringResources.getString(StringResources.StringKey.serverret_account_empty);
                break;
            case 1034:
                warnMsg =StringResources.getString(StringResources.StringKey.serverret_account_length);
                break;
            case 1036:
                warnMsg = StringResources.getString(StringResources.StringKey.serverret_account_not_exist);
                break;
            case 1350:
                warnMsg = StringResources.getString(StringResources.StringKey.serverret_smscode_empty);
                break;
            case 1351:
                warnMsg = StringResources.getString(StringResources.StringKey.serverret_smscode_wrong);
                break;
            case 1353:
                warnMsg = StringResources.getString(StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
                break;
            case 1090:
                warnMsg = StringResources.getString(StringResources.StringKey.serverret_pwd_set_toomuch_times);
                break;

        }
        return warnMsg;
    }

    private boolean containsSpecialChar(String userName) {//含有特殊字符=%<>'"&^
        boolean isContain = false;
        char[] chars = userName.toCharArray();
        int charCount = chars.length;

        // Scans the characters and stops at the first one matching any of the eight code points in
        // the condition.
        for (int index = 0; index < charCount; ++index) {
            char c = chars[index];
            if ((c == 61) || (c == 37) || (c == 60) || (c == 62) || (c == 39) || (c == 34) || (c == 38) || (c == 94)){
                isContain = true;
                break;
            }
        }
        return isContain;
    }


    @Override
    public void showDialog() {//  DialogView
        // Only toggles visibility; unlike showWithAccount it leaves the field's text and focus
        // unchanged.
        setVisibility(VISIBLE);
    }

    /**
     * One span type serves both links, told apart in onClick by the TextView it is attached to.
     */
    private  class ColoredLinkSpan extends LinkSpan {

        private int linkColor = Color.BLACK;

        public ColoredLinkSpan(int linkColor,int start,int end)
        {
            super(start,end);
            this.linkColor = linkColor;
        }

        @Override
        public void onClick(View widget) {
            // The same network check as submitAccount runs before the web recovery page opens for
            // the typed account.
            if (helpLink ==  widget  ) {//网页链接
                if(!ViewUtil.checkNetwork(activity,
                        StringResources.getString(StringResources.StringKey.network_not_connected),callerName)){
                    Logger.debug("FindPasswordInputDlg", new Object[] { "net work inavailable return" });
                    return;
                }

                String accountInputText = accountInput.getText().toString();
                String url = WebUrlBuilder.build(activity,accountInputText);
                ViewUtil.openWebView(activity, url, new IDispatcherCallback(){
                    @Override
                    public void onFinished(String data) { Logger.debug("FindPasswordInputDlg","callFramedWebView finished: ", data);}
                });
            } else if (tipText == widget) {//注册链接
                String input = accountInput.getText().toString();
                // Guards against a null text before it is handed to openRegister as the
                // registration name.
                input = (input == null) ? "" : input;
                openRegister(input);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws link text in the given color with no underline and a transparent background,
            // so it blends into the surrounding tip text.
            ds.setColor(this.linkColor);
            ds.setUnderlineText(false);
            ds.bgColor = Color.TRANSPARENT;
        }
    }
}
