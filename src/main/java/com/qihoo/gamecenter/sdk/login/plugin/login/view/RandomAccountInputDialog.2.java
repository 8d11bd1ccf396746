package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.TipDialog;
import com.qihoo.gamecenter.sdk.common.util.ChannelUtils;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaLoader;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaTask;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RandomAccountInputDialog extends RelativeLayout implements DialogView {
    private LinearLayout accountLayout;
    private CustEditText passwordInput;
    private CustEditText captchaInput;
    private LinearLayout buttonLayout;
    private ImageCheckBox agreementCheckBox;
    private LinearLayout contentLayout;
    private ImageView captchaImage;
    private ManualLoginProgress loadingProgress;

    private String accountName = null;
    private Bitmap captchaBitmap = null;
    private CustButton quickLoginButton;
    private Activity activity;
    private View contentView;

    private View createOptionsView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ViewUtil.dp2px(context, 13.5f);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout checkBoxLayout = new LinearLayout(context);
        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        checkBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        checkBoxLayoutParams.weight = 1.0F;
        checkBoxLayout.setLayoutParams(checkBoxLayoutParams);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkBoxLayout.setGravity(Gravity.CENTER_VERTICAL);

        final ImageCheckBox agreementCheckBox = new ImageCheckBox(context);
        agreementCheckBox.setContentDescription("360reg_quick_show_useragent");
        LinearLayout.LayoutParams agreementCheckBoxParams = new LinearLayout.LayoutParams(ViewUtil.dp2px(context, 16.0F), ViewUtil.dp2px(context, 16.0F));
        agreementCheckBox.setLayoutParams(agreementCheckBoxParams);
        if (ChannelUtils.isDefaultAgreed(context)) {
            agreementCheckBox.setChecked(true);
        } else {
            agreementCheckBox.setChecked(false);
        }
        checkBoxLayout.addView(agreementCheckBox);
        this.agreementCheckBox = agreementCheckBox;

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.leftMargin = ViewUtil.dp2px(context, 1);
        tv.setLayoutParams(textParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 13));
        tv.setTextColor(0xff999999);
        tv.setText("示例用户服务协议");
        tv.setIncludeFontPadding(false);
        tv.setPadding(0, 0, 0, 0);
        checkBoxLayout.addView(tv);
        layout.addView(checkBoxLayout);

        LinearLayout passwordCheckboxLayout = new LinearLayout(context);
        LinearLayout.LayoutParams passwordCheckboxLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        passwordCheckboxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        passwordCheckboxLayout.setLayoutParams(passwordCheckboxLayoutParams);

        final ImageCheckBox passwordCheckbox = new ImageCheckBox(context);
        passwordCheckbox.setContentDescription("360reg_quick_showpwd");
        LinearLayout.LayoutParams imageCheckBoxParams = new LinearLayout.LayoutParams(ViewUtil.dp2px(context, 16.0F), ViewUtil.dp2px(context, 16.0F));
        passwordCheckbox.setLayoutParams(imageCheckBoxParams);
        passwordCheckbox.setChecked(false);
        passwordCheckbox.setClickable(false);
        passwordCheckbox.setDuplicateParentStateEnabled(true);
        passwordCheckboxLayout.addView(passwordCheckbox);

        TextView passwordCheckboxText = new TextView(context);
        LinearLayout.LayoutParams passwordCheckboxTextParams = new LinearLayout.LayoutParams(-2, -2);
        passwordCheckboxTextParams.leftMargin = ViewUtil.dp2px(context, 1);
        passwordCheckboxText.setLayoutParams(passwordCheckboxTextParams);
        passwordCheckboxText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 13));
        passwordCheckboxText.setTextColor(0xff666666);
        passwordCheckboxText.setText("显示密码");
        passwordCheckboxText.setIncludeFontPadding(false);
        passwordCheckboxText.setPadding(0, 0, 0, 0);
        passwordCheckboxLayout.addView(passwordCheckboxText);

        layout.addView(passwordCheckboxLayout);

        passwordCheckboxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordCheckbox.setChecked(!passwordCheckbox.isChecked());
                int inputType = InputType.TYPE_CLASS_TEXT |
                        (passwordCheckbox.isChecked()
                            ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setInputType(inputType);
                CharSequence passwordText = passwordInput.getText();
                if (passwordText instanceof Spannable) {
                    Spannable spanText = (Spannable)passwordText;
                    Selection.setSelection(spanText, passwordText.length());
                }
            }
        });
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomAccountInputDialog.this.showUserAgreement();
            }
        });

        return layout;
    }

    private void showTip(final String tip)
    {
        removeTip();
        FrameLayout tipsLayout = new FrameLayout(activity);
        LayoutParams loadingViewLayoutParams = new LayoutParams(-1, -1);
        addView(tipsLayout, loadingViewLayoutParams);

        final int top = accountLayout.getTop() + contentLayout.getTop() + ViewUtil.dp2px(activity, 10F);

        final TextView tipTv = new TextView(activity);
        tipTv.setText(tip);
        tipTv.setTextColor(Color.parseColor("#e46052"));
        PayResourceManager.getInstance(activity).setBackground(tipTv, -1073741760);
        tipTv.setPadding(4, 0, 4, 0);
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipTextSize);
        tipTv.setGravity(Gravity.CENTER_VERTICAL);
        tipsLayout.addView(tipTv, new LayoutParams(-2, -2));
        tipTv.setVisibility(View.INVISIBLE);
        // The tip's height is only known after layout, so it is placed just above the input area then.
        tipTv.post(new Runnable() {
            @Override
            public void run() {
                int t = top - tipTv.getHeight();
                t = t < 0 ? 0 : t;
                tipsLayout.setPadding(ViewUtil.dp2px(activity, 16F), t, ViewUtil.dp2px(activity, 16F), 0);
                tipTv.setVisibility(View.VISIBLE);
            }
        });

        contentView = tipsLayout;
    }

    private void removeTip()
    {
        if (contentView != null)
        {
            removeView(contentView);
            contentView = null;
        }

    }

    private View createRegisterButton(Context paramContext)
    {
        quickLoginButton = new CustButton(paramContext);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, ViewUtil.dp2px(paramContext, 47.0f));
        localLayoutParams.topMargin = ViewUtil.dp2px(paramContext, 13.5f);
        quickLoginButton.setLayoutParams(localLayoutParams);
        quickLoginButton.setContentDescription("360reg_quick_regist");
        quickLoginButton.setGravity(Gravity.CENTER);
        quickLoginButton.setTextColor(Color.WHITE);
        quickLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.buttonTextSize);
        quickLoginButton.setText("立即注册");
        quickLoginButton.initClickHook();
        quickLoginButton.attachClickHook();
        quickLoginButton.setOnClickListener(clickListener);
        PayResourceManager.getInstance(paramContext).setStateDrawable(quickLoginButton, -1073741778, -1073741777, -1073741777);
        return quickLoginButton;
    }

    private void showCaptcha() {
        if (buttonLayout.getVisibility() != View.VISIBLE) {
            buttonLayout.setVisibility(View.VISIBLE);
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            captchaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private void hideCaptcha() {
        buttonLayout.setVisibility(View.GONE);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
    }

    // Fetches a new captcha image and keeps its "sc" code for the register request.
    private void loadCaptcha() {
        new CaptchaLoader(activity, activity.getIntent()).load(new CaptchaTask() {
            @Override
            public void onComplete(String captcha, Context paramContext) {
                super.onComplete(captcha, paramContext);
                String json = getResult();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        accountName = jsonObject.optString("sc", "");
                        byte[] raw = CryptoUtils.decode(jsonObject.optString("bitmap"), 23);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
                        captchaImage.setImageBitmap(bitmap);
                        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                            captchaBitmap.recycle();
                        }
                        captchaBitmap = bitmap;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    // Asks the server for a random account name, then registers it with the entered password.
    private void register() {
        if (!isContractChecked()) {
            return;
        }

        final String password = passwordInput.getText().toString();
        if (!isPasswordValid(password)) {
            return;
        }

        final String[] code = {""};
        if (buttonLayout.getVisibility() == View.VISIBLE) {
            code[0] = captchaInput.getText().toString();
            if (TextUtils.isEmpty(code[0])) {
                showTip("请输入验证码");
                return;
            }
        }

        if (ViewUtil.checkNetwork(activity, StringResources.getString(StringResources.StringKey.network_not_connected), null)) {
            ViewUtil.hideSoftInput(activity);
            loadingProgress.show("处理中...");
            TipDialog.show(activity, "随机帐号密码注册开始", false, "", false, true, true);
            new AsyncTask<Void, Void, AccountInfo>() {
                @Override
                protected AccountInfo doInBackground(Void... params) {
                    AccountInfo accountInfo = new AccountInfo();
                    List<ViewUtil.Param> uriParams = new ArrayList<>();
                    String appId = DimenUtil.getAppKey(activity);
                    String nonce = ViewUtil.createNonce();
                    uriParams.add(new ViewUtil.Param("appid", appId));
                    uriParams.add(new ViewUtil.Param("nonce", nonce));

                    List<ViewUtil.Param> signParams = new ArrayList<>();
                    String sdkVersion = ViewUtil.getSdkVersion();
                    signParams.add(new ViewUtil.Param("sdkver", sdkVersion));

                    final String secret = ViewUtil.generateKey();
                    final String loadUri = ViewUtil.buildUrl("http://api.service.example/10/user/genname?", uriParams, signParams, signParams, secret);
                    Logger.debug("RandomAccountInputDialog", "appid", appId);
                    Logger.debug("RandomAccountInputDialog", "nonce", nonce);
                    Logger.debug("RandomAccountInputDialog", "sdkver", sdkVersion);
                    Logger.debug("RandomAccountInputDialog", "url", loadUri);

                    final String loadResult = HttpClient.get(activity, loadUri);
                    Logger.debug("RandomAccountInputDialog", "serverRes: ", loadResult);
                    final ApiResult result = ViewUtil.parseResult("RandomAccountInputDialog", activity, loadResult, secret, loadUri);
                    if (result != null && result.json != null) {
                        JSONObject json;
                        try {
                            json = result.json;
                            accountInfo.errorCode = json.optInt("errno", -1);
                            accountInfo.username = json.optString("errmsg", "");
                            if (accountInfo.errorCode == 0) {
                                json = json.getJSONObject("data");
                                accountInfo.password = json.optString("name", "");
                                if (!TextUtils.isEmpty(accountInfo.password)) {
                                    String username = accountInfo.password;
                                    ApiResult result1 = InputValidator.register(activity, username, password, code[0], TextUtils.isEmpty(accountName) ? "" : accountName);
                                    Logger.debug("RandomAccountInputDialog", "register server return: ", result1);
                                    if (result1 != null && result1.json != null) {
                                        Logger.debug("RandomAccountInputDialog", "register server return json: ", result1.json);
                                        accountInfo.errorCode = result1.code;
                                        accountInfo.token = password;

                                        try {
                                            json = result1.json;
                                            accountInfo.username = json.optString("errmsg", "");
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                            Logger.debug("RandomAccountInputDialog", "parse register ret error: ", t);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Logger.error("RandomAccountInputDialog", "parse genname ret error: ", t);
                        }
                    }

                    return accountInfo;
                }

                @Override
                protected void onPostExecute(AccountInfo accountInfo) {
                    loadingProgress.hide();
                    if (accountInfo.errorCode == 0) {
                        TipDialog.show(activity, "随机帐号密码注册成功", false, "", false, true, true);
                        loginWithRandomAccount(accountInfo.password, accountInfo.token);
                    } else {
                        // 5010 and 5011 mean the server wants a captcha.
                        if (5010 == accountInfo.errorCode || 5011 == accountInfo.errorCode) {
                            TipDialog.show(activity, "随机帐号密码注册失败", false, "" + accountInfo.errorCode, false, true, true);
                            showCaptcha();
                            loadCaptcha();
                        } else {
                            TipDialog.show(activity, "随机帐号密码注册失败", true, "" + accountInfo.errorCode, false, true, true);
                        }
                        String tip = "注册失败";
                        if (!TextUtils.isEmpty(accountInfo.username)) {
                            tip = accountInfo.username;
                        }
                        showTip(tip + "（" + accountInfo.errorCode + "）");
                    }
                }
            }.execute();
        }
    }

    private static class AccountInfo {
        public String username;
        public String password;
        public String token;
        public int errorCode;

        public AccountInfo() {
            this.errorCode = -1;
        }
    }
}
