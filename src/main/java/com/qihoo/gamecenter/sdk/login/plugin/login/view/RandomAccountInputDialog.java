package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import java.util.Map;

/**
 * Registration dialog for a quick account: the user sets a password, may enter a captcha, and
 * registers. All views are built once in the constructor, and show() and hide() only toggle
 * visibility.
 */
public class RandomAccountInputDialog extends RelativeLayout implements DialogView {
    private Activity activity;


    private View contentView;
    private LinearLayout contentLayout;


    private ImageView closeButton;

    private LinearLayout accountLayout;
    private CustEditText passwordInput;

    private LinearLayout buttonLayout;
    private ImageView captchaImage;
    private CustEditText captchaInput;

    private CustButton quickLoginButton;
    private ManualLoginProgress loadingProgress;

    private ImageCheckBox agreementCheckBox;
    private Intent intent = null;

    private static class AccountInfo {
        public String username;
        public String password;
        public String token;
        public int errorCode = -1;
    }

    private LoginCallback callback = null;

    private String accountName = null;

    private Bitmap captchaBitmap = null;

    /**
     * One listener is shared by several views, so the clicked view is told apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (closeButton == v) {
                cancelLogin();
            } else if (quickLoginButton == v) {
                register();
                DebugLog.debug("jw", "quick btn click...");
                StatUtils.onEvent(activity, "360sdk_login_account_login_click_quick");
            }
        }
    };

    public RandomAccountInputDialog(Activity activity, Intent intent, LoginCallback callback) {
        super(activity);
        // activity must be assigned before buildLayout runs, because the row builders and their
        // listeners read this field rather than the context argument.
        this.activity = activity;
        this.intent = intent;
        this.callback = callback;
        buildLayout(activity);
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);

    }

    /**
     * params is not read. Focus is requested before the soft keyboard is shown so the keyboard
     * attaches to the password field.
     */
    public void onShow(Map params) {
        passwordInput.requestFocus();
        ViewUtil.showSoftInput(activity, passwordInput);
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns false while no progress object has been set.
     */
    public boolean isLoginInProgress() {
        if (loadingProgress != null) {
            return loadingProgress.isInProgress();
        }
        return false;
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.loadingProgress = progress;
    }

    /**
     * The placeholder image is put back before recycling so the ImageView never draws a recycled
     * bitmap. Clearing the field makes repeated calls do nothing.
     */
    public void recycleCaptchaBitmap(){
        if (captchaBitmap != null && !captchaBitmap.isRecycled()){
            PayResourceManager.getInstance(activity).setBackground(captchaImage, 1073741875);
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
    }

    private void buildLayout(Context context) {
        // The fixed width is 320dp and the height follows the content.
        setLayoutParams(new LayoutParams(ViewUtil.dip2px(context, 320.0F), LayoutParams.WRAP_CONTENT));
        setBackgroundDrawable(PayResourceManager.getInstance(context).getDrawable(-1073741784));

        LinearLayout center = new LinearLayout(context);

        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int margin = ViewUtil.dip2px(context, 15.0F);
            params.topMargin = margin;
            params.rightMargin = margin;
            params.leftMargin = margin;

            center.setLayoutParams(params);

            center.setPadding(0, 0, 0, ViewUtil.dip2px(context, 15.0F));
            center.setOrientation(LinearLayout.VERTICAL);

            // Order matters: createVerifyRow reads passwordInput, so createPasswordRow must run
            // before it or the field is still null.
            center.addView(createTitleView(context));
            center.addView(createPasswordLabel(context));
            center.addView(createPasswordRow(context));
            center.addView(createVerifyRow(context));
            center.addView(createOptionsView(context));
            center.addView(createRegisterButton(context));
        }

        contentLayout = center;
        addView(center);
        // The close button is added after the content column so it draws on top of it inside this
        // RelativeLayout.
        addView(createCloseButton(context));

        // This runs only after every row exists, so the captcha views it may touch are already
        // built.
        hideCaptcha();
    }

    private View createTitleView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtil.dip2px(context, 6.0F);
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView titleView = new TextView(context);
            {
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleParams.gravity = Gravity.CENTER_HORIZONTAL;

                titleView.setLayoutParams(titleParams);
                titleView.setGravity(Gravity.CENTER);

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.standardSize);
                titleView.setTextColor(0xFF333333);
                titleView.getPaint().setFakeBoldText(true);

                titleView.setText("360帐号注册");
            }
            linearLayout.addView(titleView);

            ImageView titleDivider = new ImageView(context);
            {
                // The divider height is 2 raw pixels, not dip, so it stays thin on dense screens.
                LinearLayout.LayoutParams dividerParams =
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                dividerParams.topMargin = ViewUtil.dip2px(context, 15.0F);
                titleDivider.setLayoutParams(dividerParams);

                titleDivider.setScaleType(ImageView.ScaleType.FIT_XY);
                PayResourceManager.getInstance(context).setBackground(
                        titleDivider, 1073741885);
            }
            linearLayout.addView(titleDivider);
        }

        return linearLayout;
    }

    private View createCloseButton(Context context) {
        // With the 4dp padding on each side, the drawn icon area is 12dp by 20dp inside the
        // 20x28dp touch box.
        LayoutParams params = new LayoutParams(
                ViewUtil.dip2px(context, 20.0F), ViewUtil.dip2px(context, 28.0F));
        params.addRule(RelativeLayout.ALIGN_LEFT);
        params.leftMargin = ViewUtil.dip2px(context, 12.0F);
        params.topMargin = ViewUtil.dip2px(context, 16.0F);

        closeButton = new ImageView(context);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(clickListener);

        int padding = ViewUtil.dip2px(context, 4.0F);
        closeButton.setPadding(padding, padding, padding, padding);

        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResourceManager.getInstance(context).setStateDrawable(closeButton,
                1073741882,
                1073741883,
                1073741883);

        return closeButton;
    }

    private View createPasswordLabel(Context context) {
        TextView label = new TextView(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtil.dip2px(context, 20.0F);
            label.setLayoutParams(params);

            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
            label.setTextColor(0xFFFB6A00);

            label.setPadding(0, 0, 0, 0);
            label.setIncludeFontPadding(false);

            label.setText("请设置您的密码：");
        }

        return label;
    }

    private View createPasswordRow(Context context) {
        // The row has a fixed 47dp height. The label, the input and the clear button are centred
        // vertically inside it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dip2px(context, 47.0F));
        lp.topMargin = ViewUtil.dip2px(context, 10.0F);
        LinearLayout linearLayout = new LinearLayout(context);
        {
            linearLayout.setLayoutParams(lp);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundDrawable(BackgroundDrawables.createInputBackground(context));
            linearLayout.setPadding(ViewUtil.dip2px(context, 5.0F), 0, 0, 0);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView typeText = new TextView(context);
            typeText.setTextColor(0xFF000000);
            typeText.setText("密码：");
            typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.standardSize);
            linearLayout.addView(typeText,textParams);

            // A width of 0 with weight 1 lets the input take whatever is left after the label and
            // the 34dp clear button.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            passwordInput = new CustEditText(context);
            passwordInput.setContentDescription("360reg_quick_pwd");

            passwordInput.setTextColor(0xFF000000);
            passwordInput.setSingleLine(true);

            passwordInput.setHintTextColor(0xFFCCCCCC);
            passwordInput.setHint("6-20个字符");
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.standardSize);
            passwordInput.setBackgroundColor(Color.TRANSPARENT);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setPadding(ViewUtil.dip2px(activity, 10.0F), 0, 0, 0);
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // 密码以掩码显示
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.initEditorAction();
            passwordInput.initImeBehavior();
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done from the soft keyboard arrives with a null event. A hardware Enter key
                    // arrives as UNSPECIFIED, once for key down and once for key up.
                    if ((actionId == EditorInfo.IME_ACTION_DONE)
                            || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                        // Only the null event or key up triggers, so one Enter press registers
                        // once, not twice.
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            // An empty password does not submit here. The captcha is not checked
                            // from this field.
                            if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                                register();
                            }
                        }
                        // Returning true marks the action as handled, so the default Done handling
                        // of the TextView does not run, even when nothing was submitted.
                        return true;
                    }
                    return false;
                }
            });
            passwordInput.initEditorAction();
            passwordInput.initImeBehavior();
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus on the field forces the window's keyboard state to visible as well
                        // as asking for the keyboard directly. The null check covers a missing
                        // input method service.
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            });
            linearLayout.addView(passwordInput, params);

            // A 34dp button with 8dp padding on each side leaves an 18dp icon.
            int buttonSize = ViewUtil.dip2px(context, 34.0F);
            int space = ViewUtil.dip2px(context, 8.0F);
            ImageView clearButton = new ImageView(context);
            PayResourceManager.getInstance(context).setBackground(clearButton, 1073741841);
            // The clear button starts hidden and is shown only while the field has text, as
            // decided by the watcher below.
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordInput.setText("");
                    // 去除提示tip
                    removeTip();
                }
            });
            linearLayout.addView(clearButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
            clearButton.setPadding(space, space, space, space);
            passwordInput.initEditorAction();
            passwordInput.initImeBehavior();
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }

                    // 去除提示tip
                    removeTip();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        accountLayout = linearLayout;
        return linearLayout;
    }

    private View createVerifyRow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtil.dip2px(context, 5.0F);

            linearLayout.setLayoutParams(params);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            captchaInput = new CustEditText(context);
            captchaInput.setContentDescription("360reg_quick_verify");
            // Weight 1 lets the captcha input fill the row beside the image column, which is 94dp
            // wide plus a 5dp margin.
            LinearLayout.LayoutParams pw = new LinearLayout.LayoutParams(0,
                    ViewUtil.dip2px(context, 45.0F));
            pw.weight = 1;
            captchaInput.setLayoutParams(pw);

            captchaInput.setTextColor(0xFF000000);
            captchaInput.setSingleLine(true);

            captchaInput.setHintTextColor(0xFFCCCCCC);
            captchaInput.setHint("验证码");
            captchaInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.standardSize);
            captchaInput.setBackgroundDrawable(BackgroundDrawables.createInputBackground(context));

            captchaInput.setInputType(InputType.TYPE_CLASS_TEXT);
            captchaInput.setPadding(ViewUtil.dip2px(activity, 10.0F), 0, 0, 0);
            captchaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            captchaInput.initEditorAction();
            captchaInput.initImeBehavior();
            captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_ACTION_DONE)
                            || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            // Unlike the password field, Done here submits only when both the
                            // password and the captcha are non-empty.
                            if (!TextUtils.isEmpty(passwordInput.getText().toString())
                                    && !TextUtils.isEmpty(captchaInput.getText().toString())) {
                                register();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            captchaInput.initEditorAction();
            captchaInput.initImeBehavior();
            captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(captchaInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            });
            // This runs after createPasswordRow and works on the same password field.
            passwordInput.initEditorAction();
            passwordInput.initImeBehavior();
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 去除提示tip
                    removeTip();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            linearLayout.addView(captchaInput);

            LinearLayout optionLayout = new LinearLayout(context);
            LinearLayout.LayoutParams captchaParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            captchaParams.leftMargin = ViewUtil.dip2px(context, 5.0F);
            optionLayout.setLayoutParams(captchaParams);
            optionLayout.setOrientation(LinearLayout.VERTICAL);
            optionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            captchaImage = new ImageView(context);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    ViewUtil.dip2px(context, 94.0F), ViewUtil.dip2px(context, 34.0F));
            captchaImage.setLayoutParams(imageParams);
            captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The captcha image starts as the theme placeholder. recycleCaptchaBitmap puts the
            // same image back.
            PayResourceManager.getInstance(context).setBackground(captchaImage, 1073741875);
            optionLayout.addView(captchaImage);

            TextView tipView = new TextView(context);
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tipView.setLayoutParams(tipParams);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.smallSize);
            tipView.setText(StringResources.getString(StringKey.pay_click_security_code_tip));
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextColor(0xFFCCCCCC);
            tipView.setIncludeFontPadding(false);
            tipView.setPadding(0, 0, 0, 0);
            optionLayout.addView(tipView);

            // The listener sits on the whole column, so tapping either the image or the tip text
            // below it reloads the captcha.
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCaptcha();
                }
            });

            linearLayout.addView(optionLayout);
        }
        buttonLayout = linearLayout;
        return linearLayout;
    }

}
