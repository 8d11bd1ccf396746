/*
 * Builds and runs a registration panel in which the user only sets a password, plus a captcha when
 * the server asks for one, while the server supplies a random account name. A tap on the register
 * button or the keyboard's done action runs register(), which checks the agreement box, the
 * password rules and the captcha row in turn. It then asks the server for a generated name and
 * registers that name with the typed password, both on a background thread. On success the name
 * and password go to the LoginCallback as a login request; on failure an error tip is drawn over
 * the panel, and codes 5010 or 5011 also reveal the captcha row and fetch an image. The captcha
 * row's visibility decides whether a captcha is sent, the last captcha's sc code is kept for the
 * register call, and a ManualLoginProgress must be supplied through setManualLoginProgress before
 * register can run.
 */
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
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import java.util.Map;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Selection;
import android.text.Spannable;
import android.widget.FrameLayout;
import com.qihoo.gamecenter.sdk.common.TipDialog;
import com.qihoo.gamecenter.sdk.common.utils.ChannelUtils;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaLoader;
import com.qihoo.gamecenter.sdk.login.plugin.captcha.CaptchaTask;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import java.util.HashMap;

/**
 * Is itself the dialog's root view: a RelativeLayout whose first child is the vertical content
 * column and whose second is the close button, with tip overlays added later as further children
 * on top. showDialog and hideDialog only toggle this view's visibility, so typed text, captcha
 * state and any tip stay as they were between showings.
 */
public class RandomAccountInputDialog extends RelativeLayout implements DialogView {
    /**
     * Host activity; besides serving as context it supplies the window whose soft-input mode the
     * focus listeners change, the input method service, the package name for the agreement screen
     * and the intent handed to CaptchaLoader.
     */
    private Activity activity;


    /**
     * The tip overlay currently attached to this view, or null when none is shown. showTip sets it
     * after adding the overlay and removeTip detaches and clears it, which keeps at most one
     * overlay at a time.
     */
    private View contentView;
    /**
     * The vertical column built in buildLayout; showTip adds its top offset to the password row's
     * top to turn the row's position into this view's coordinates.
     */
    private LinearLayout contentLayout;


    /**
     * Compared by reference in clickListener, which it shares with the register button.
     */
    private ImageView closeButton;

    /**
     * Holds the password row (label, field and clear button), not an account field; showTip
     * anchors the tip to this row's top edge.
     */
    private LinearLayout accountLayout;
    /**
     * The only password field; register, both editor-action handlers and the show-password toggle
     * read it, and two text watchers are attached to it.
     */
    private CustEditText passwordInput;

    /**
     * Holds the captcha row. Its visibility is the one switch for captcha handling: register only
     * demands and sends a captcha while it is VISIBLE, showCaptcha makes it visible, and
     * hideCaptcha sets it GONE at the end of buildLayout.
     */
    private LinearLayout buttonLayout;
    /**
     * Shows the captcha bitmap; it carries a placeholder background, set both at creation and in
     * recycleCaptchaBitmap.
     */
    private ImageView captchaImage;
    private CustEditText captchaInput;

    /**
     * The register button; clickListener routes its taps to register.
     */
    private CustButton quickLoginButton;
    /**
     * Not created here: it stays null until setManualLoginProgress is called. register shows it
     * and onPostExecute hides it with no null check, so it must be set before the user can submit;
     * isLoginInProgress handles null by reporting false.
     */
    private ManualLoginProgress loadingProgress;

    /**
     * Assigned from createOptionsView; isContractChecked reads it before every registration
     * attempt.
     */
    private ImageCheckBox agreementCheckBox;
    /**
     * Launch intent passed to the constructor; only showUserAgreement reads it, for the
     * screen_orientation extra, so it must be non-null when the agreement link is tapped.
     */
    private Intent intent = null;

    /**
     * Carries the outcome of the background work to onPostExecute. errorCode holds the last server
     * code, username holds the last errmsg text for the failure tip, password holds the
     * server-generated account name and token holds the password the user typed. onPostExecute and
     * loginWithRandomAccount rely on this mapping, so any change to a field's use must be made in
     * all three places.
     */
    private static class AccountInfo {
        public String username;
        public String password;
        public String token;
        /**
         * Stays -1 when the name request yields no parsable response, so the failure tip then ends
         * in （-1）.
         */
        public int errorCode = -1;
    }

    /**
     * Receives event code 2 in two cases: with null data when the user cancels, and with a map of
     * login extras after a successful registration.
     */
    private LoginCallback callback = null;

    /**
     * Holds the sc value from the latest captcha response; it is null until a captcha loads, and
     * register sends an empty string while it is null or empty. Each newer captcha replaces it.
     */
    private String accountName = null;

    /**
     * The bitmap currently shown in captchaImage; this view recycles it when a newer captcha
     * replaces it, in hideCaptcha and in recycleCaptchaBitmap.
     */
    private Bitmap captchaBitmap = null;

    /**
     * One listener serves both the close button and the register button, told apart by reference;
     * any other view gets no action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (closeButton == v) {
                cancelLogin();
            } else if (quickLoginButton == v) {
                // The stat event below is sent on every tap, including when register returns early
                // because a check failed.
                register();
                DebugLog.debug("jw", "quick btn click...");
                StatUtils.onEvent(activity, "360sdk_login_account_login_click_quick");
            }
        }
    };

    /**
     * Builds the whole view tree at once, so every view field is set when the constructor returns;
     * loadingProgress is the exception and must be supplied afterwards.
     */
    public RandomAccountInputDialog(Activity activity, Intent intent, LoginCallback callback) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.callback = callback;
        buildLayout(activity);
    }

    @Override
    public void hideDialog() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void showDialog() {
        this.setVisibility(View.VISIBLE);

    }

    /**
     * The params map is not read. Focus goes to the password field first so the keyboard opened by
     * ViewUtil.showSoftInput targets it, then the view is made visible.
     */
    public void onShow(Map params) {
        passwordInput.requestFocus();
        ViewUtil.showSoftInput(activity, passwordInput);
        setVisibility(View.VISIBLE);
    }

    /**
     * Reports the indicator's own showing state, which register turns on before the network work
     * and onPostExecute turns off; false when no indicator was set.
     */
    public boolean isLoginInProgress() {
        if (loadingProgress != null) {
            return loadingProgress.isShowing();
        }
        return false;
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.loadingProgress = progress;
    }

    /**
     * Puts back the placeholder background, then recycles the bitmap and nulls the field, so a
     * second call finds null and does nothing.
     */
    public void recycleCaptchaBitmap(){
        if (captchaBitmap != null && !captchaBitmap.isRecycled()){
            PayResourceManager.getInstance(activity).setBackground(captchaImage, 1073741875);
            captchaBitmap.recycle();
            captchaBitmap = null;
        }
    }

    /**
     * Assembles the layout in a fixed order. The column's children must be created in the listed
     * order because createVerifyRow attaches a text watcher to passwordInput, which only exists
     * after createPasswordRow. The close button is added after the column so it draws above it,
     * and hideCaptcha runs last because it needs both buttonLayout and passwordInput.
     */
    private void buildLayout(Context context) {
        // Width is fixed at 320dp and height follows the content, which grows when the captcha row
        // appears.
        setLayoutParams(new LayoutParams(ViewUtil.dpToPx(context, 320.0F), LayoutParams.WRAP_CONTENT));
        setBackgroundDrawable(PayResourceManager.getInstance(context).getDrawable(-1073741784));

        LinearLayout center = new LinearLayout(context);

        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 15dp margins on top and both sides, plus the 15dp bottom padding below, inset the
            // column inside the panel background.
            int margin = ViewUtil.dpToPx(context, 15.0F);
            params.topMargin = margin;
            params.rightMargin = margin;
            params.leftMargin = margin;

            center.setLayoutParams(params);

            center.setPadding(0, 0, 0, ViewUtil.dpToPx(context, 15.0F));
            center.setOrientation(LinearLayout.VERTICAL);

            center.addView(createTitleView(context));
            center.addView(createPasswordLabel(context));
            center.addView(createPasswordRow(context));
            center.addView(createVerifyRow(context));
            center.addView(createOptionsView(context));
            center.addView(createRegisterButton(context));
        }

        contentLayout = center;
        addView(center);
        addView(createCloseButton(context));

        // The captcha row starts GONE, so a first attempt sends no captcha; the row only appears
        // after the server answers 5010 or 5011.
        hideCaptcha();
    }

    /**
     * Bold centred title followed by a full-width divider image 15dp below it.
     */
    private View createTitleView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtil.dpToPx(context, 6.0F);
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
                LinearLayout.LayoutParams dividerParams =
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                dividerParams.topMargin = ViewUtil.dpToPx(context, 15.0F);
                titleDivider.setLayoutParams(dividerParams);

                titleDivider.setScaleType(ImageView.ScaleType.FIT_XY);
                PayResourceManager.getInstance(context).setBackground(
                        titleDivider, 1073741885);
            }
            linearLayout.addView(titleDivider);
        }

        return linearLayout;
    }

    /**
     * Makes the 20x28dp close button with 4dp padding on every side and stores it in closeButton
     * so clickListener can recognise it; its tap ends in cancelLogin.
     */
    private View createCloseButton(Context context) {
        LayoutParams params = new LayoutParams(
                ViewUtil.dpToPx(context, 20.0F), ViewUtil.dpToPx(context, 28.0F));
        params.addRule(RelativeLayout.ALIGN_LEFT);
        params.leftMargin = ViewUtil.dpToPx(context, 12.0F);
        params.topMargin = ViewUtil.dpToPx(context, 16.0F);

        closeButton = new ImageView(context);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(clickListener);

        int padding = ViewUtil.dpToPx(context, 4.0F);
        closeButton.setPadding(padding, padding, padding, padding);

        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        PayResourceManager.getInstance(context).setStateDrawable(closeButton,
                1073741882,
                1073741883,
                1073741883);

        return closeButton;
    }

    /**
     * Orange prompt above the password row; font padding is removed so the 20dp top margin alone
     * sets the gap.
     */
    private View createPasswordLabel(Context context) {
        TextView label = new TextView(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtil.dpToPx(context, 20.0F);
            label.setLayoutParams(params);

            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.labelSize);
            label.setTextColor(0xFFFB6A00);

            label.setPadding(0, 0, 0, 0);
            label.setIncludeFontPadding(false);

            label.setText("请设置您的密码：");
        }

        return label;
    }

    /**
     * Builds the 47dp password row: a fixed label, the field stretched by weight, and a clear
     * button that is only visible while the field has text. Besides returning the row it sets
     * passwordInput and accountLayout, which other methods read.
     */
    private View createPasswordRow(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47.0F));
        lp.topMargin = ViewUtil.dpToPx(context, 10.0F);
        LinearLayout linearLayout = new LinearLayout(context);
        {
            linearLayout.setLayoutParams(lp);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundDrawable(BackgroundDrawables.create(context));
            linearLayout.setPadding(ViewUtil.dpToPx(context, 5.0F), 0, 0, 0);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView typeText = new TextView(context);
            typeText.setTextColor(0xFF000000);
            typeText.setText("密码：");
            typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.standardSize);
            linearLayout.addView(typeText,textParams);

            // Width 0 with weight 1 gives the field all width left after the label and the 34dp
            // clear button.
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
            passwordInput.setPadding(ViewUtil.dpToPx(activity, 10.0F), 0, 0, 0);
            // DONE is the starting action; showCaptcha switches it to NEXT and hideCaptcha back to
            // DONE.
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // 密码以掩码显示
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.initEditorAction();
            passwordInput.initImeBehavior();
            // Handles the keyboard's done key. A null event comes from the soft keyboard; for key
            // events only ACTION_UP submits, so the down and up of one Enter press cause a single
            // attempt. Both accepted action ids return true to consume the action. When the
            // captcha row is visible the field's action is NEXT, which falls through to false and
            // leaves focus movement to the framework.
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_ACTION_DONE)
                            || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            // Only emptiness is checked here; the length and strength rules run
                            // inside register through isPasswordValid.
                            if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                                register();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            passwordInput.initEditorAction();
            passwordInput.initImeBehavior();
            // On focus the window's soft-input mode is set to visible and the keyboard is
            // requested; the null check skips the request when the input method service is not
            // returned.
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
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

            // 34dp square clear button with 8dp padding on each side.
            int buttonSize = ViewUtil.dpToPx(context, 34.0F);
            int space = ViewUtil.dpToPx(context, 8.0F);
            ImageView clearButton = new ImageView(context);
            PayResourceManager.getInstance(context).setBackground(clearButton, 1073741841);
            clearButton.setVisibility(View.GONE);
            // Clearing the text also fires the text watcher below, which hides this button again;
            // removeTip running twice does no harm because the second call finds no overlay.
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
            // Keeps the clear button in step with the field: visible when text is present, gone
            // when empty. It also drops any tip on every edit, so an error message vanishes as
            // soon as the user starts correcting the password.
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

    /**
     * Builds the captcha row: a weighted 45dp input and, to its right, a tappable column with the
     * captcha image and a hint text. It sets captchaInput, captchaImage and buttonLayout, and it
     * adds a second tip-removing watcher to passwordInput.
     */
    private View createVerifyRow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtil.dpToPx(context, 5.0F);

            linearLayout.setLayoutParams(params);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            captchaInput = new CustEditText(context);
            captchaInput.setContentDescription("360reg_quick_verify");
            LinearLayout.LayoutParams pw = new LinearLayout.LayoutParams(0,
                    ViewUtil.dpToPx(context, 45.0F));
            pw.weight = 1;
            captchaInput.setLayoutParams(pw);

            captchaInput.setTextColor(0xFF000000);
            captchaInput.setSingleLine(true);

            captchaInput.setHintTextColor(0xFFCCCCCC);
            captchaInput.setHint("验证码");
            captchaInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.standardSize);
            // Uses the same BackgroundDrawables.create background as the password row, since this
            // field has no row of its own around it.
            captchaInput.setBackgroundDrawable(BackgroundDrawables.create(context));

            captchaInput.setInputType(InputType.TYPE_CLASS_TEXT);
            captchaInput.setPadding(ViewUtil.dpToPx(activity, 10.0F), 0, 0, 0);
            captchaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            captchaInput.initEditorAction();
            captchaInput.initImeBehavior();
            // Same done-key handling as the password field, but it submits only when both the
            // password and the captcha are non-empty; with either one empty the action is consumed
            // and nothing happens.
            captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_ACTION_DONE)
                            || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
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
            // Gives the captcha field the same focus behaviour as the password field.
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

            // The image and its hint are stacked in one column that is the tap target; a tap
            // anywhere on it requests a new captcha.
            LinearLayout optionLayout = new LinearLayout(context);
            LinearLayout.LayoutParams captchaParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            captchaParams.leftMargin = ViewUtil.dpToPx(context, 5.0F);
            optionLayout.setLayoutParams(captchaParams);
            optionLayout.setOrientation(LinearLayout.VERTICAL);
            optionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            captchaImage = new ImageView(context);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    ViewUtil.dpToPx(context, 94.0F), ViewUtil.dpToPx(context, 34.0F));
            captchaImage.setLayoutParams(imageParams);
            captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The same placeholder background that recycleCaptchaBitmap puts back.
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

            // Each tap starts its own load; whichever response arrives last sets both the shown
            // image and accountName.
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

    /**
     * Builds the row under the inputs: on the left the agreement checkbox with its link text,
     * given weight 1 so it pushes the show-password toggle to the right edge; on the right the
     * show-password toggle, whose whole area is the tap target.
     */
    private View createOptionsView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ViewUtil.dpToPx(context, 13.5f);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout checkBoxLayout = new LinearLayout(context);
        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        checkBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        checkBoxLayoutParams.weight = 1.0F;
        checkBoxLayout.setLayoutParams(checkBoxLayoutParams);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkBoxLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The local has the same name as the field; it is copied into the field below so
        // isContractChecked can read it.
        final ImageCheckBox agreementCheckBox = new ImageCheckBox(context);
        agreementCheckBox.setContentDescription("360reg_quick_show_useragent");
        LinearLayout.LayoutParams agreementCheckBoxParams = new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 16.0F), ViewUtil.dpToPx(context, 16.0F));
        agreementCheckBox.setLayoutParams(agreementCheckBoxParams);
        // Initial state comes from ChannelUtils.isAgreeByDefault; when it is false the user must
        // tick the box before register proceeds.
        if (ChannelUtils.isAgreeByDefault(context)) {
            agreementCheckBox.setChecked(true);
        } else {
            agreementCheckBox.setChecked(false);
        }
        checkBoxLayout.addView(agreementCheckBox);
        this.agreementCheckBox = agreementCheckBox;

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.leftMargin = ViewUtil.dpToPx(context, 1);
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

        // The box itself is not clickable and mirrors its parent's pressed state, so taps land on
        // the parent layout, whose listener below flips the box.
        final ImageCheckBox passwordCheckbox = new ImageCheckBox(context);
        passwordCheckbox.setContentDescription("360reg_quick_showpwd");
        LinearLayout.LayoutParams imageCheckBoxParams = new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 16.0F), ViewUtil.dpToPx(context, 16.0F));
        passwordCheckbox.setLayoutParams(imageCheckBoxParams);
        // Starts unchecked to match the masked input type set on the password field.
        passwordCheckbox.setChecked(false);
        passwordCheckbox.setClickable(false);
        passwordCheckbox.setDuplicateParentStateEnabled(true);
        passwordCheckboxLayout.addView(passwordCheckbox);

        TextView passwordCheckboxText = new TextView(context);
        LinearLayout.LayoutParams passwordCheckboxTextParams = new LinearLayout.LayoutParams(-2, -2);
        passwordCheckboxTextParams.leftMargin = ViewUtil.dpToPx(context, 1);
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
                // Checked gives TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and unchecked gives the
                // masked TYPE_TEXT_VARIATION_PASSWORD; TYPE_CLASS_TEXT is kept in both so the
                // keyboard stays a text keyboard.
                int inputType = InputType.TYPE_CLASS_TEXT |
                        (passwordCheckbox.isChecked()
                            ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setInputType(inputType);
                CharSequence passwordText = passwordInput.getText();
                // After the type change the caret is placed at the end of the text so the user can
                // keep typing where they left off; the instanceof guard skips this when the text
                // is not Spannable.
                if (passwordText instanceof Spannable) {
                    Spannable spanText = (Spannable)passwordText;
                    Selection.setSelection(spanText, passwordText.length());
                }
            }
        });
        // The link text, not the checkbox, opens the agreement screen.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomAccountInputDialog.this.showUserAgreement();
            }
        });

        return layout;
    }

    /**
     * Shows an error message over the panel. Any previous tip is removed first, then a full-size
     * FrameLayout overlay is added as the top child of this view and stored in contentView so
     * removeTip can find it. The text stays INVISIBLE until its height is known after layout, when
     * the overlay's top padding is set.
     */
    private void showTip(final String tip)
    {
        removeTip();
        FrameLayout tipsLayout = new FrameLayout(activity);
        LayoutParams loadingViewLayoutParams = new LayoutParams(-1, -1);
        addView(tipsLayout, loadingViewLayoutParams);

        // Captured now, not after layout: the password row's top inside this view plus 10dp. If
        // showTip runs before the first layout pass both tops are 0.
        final int top = accountLayout.getTop() + contentLayout.getTop() + ViewUtil.dpToPx(activity, 10F);

        final TextView tipTv = new TextView(activity);
        tipTv.setText(tip);
        tipTv.setTextColor(Color.parseColor("#e46052"));
        PayResourceManager.getInstance(activity).setBackground(tipTv, -1073741760);
        // Horizontal padding is 4 raw pixels, not dp.
        tipTv.setPadding(4, 0, 4, 0);
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipTextSize);
        tipTv.setGravity(Gravity.CENTER_VERTICAL);
        tipsLayout.addView(tipTv, new LayoutParams(-2, -2));
        tipTv.setVisibility(View.INVISIBLE);
        // The tip's height is only known after layout, so it is placed just above the input area then.
        tipTv.post(new Runnable() {
            @Override
            public void run() {
                // Lifts the tip so its bottom edge sits at top. Example at density 2: a column top
                // of 30px, a row top of 120px and 10dp as 20px give top 170; a 40px tall tip gets
                // padding 130 and spans 130 to 170. A negative result is clamped to 0 so the tip
                // does not start above the view.
                int t = top - tipTv.getHeight();
                t = t < 0 ? 0 : t;
                // 16dp side padding keeps the tip away from the panel edges.
                tipsLayout.setPadding(ViewUtil.dpToPx(activity, 16F), t, ViewUtil.dpToPx(activity, 16F), 0);
                tipTv.setVisibility(View.VISIBLE);
            }
        });

        contentView = tipsLayout;
    }

    /**
     * Does nothing when no tip is shown; it runs before every new tip and on each password edit.
     */
    private void removeTip()
    {
        if (contentView != null)
        {
            removeView(contentView);
            contentView = null;
        }

    }

    /**
     * Builds the full-width 47dp register button, 13.5dp below the options row; its taps go
     * through clickListener to register. The click hooks are set up before the listener is
     * attached.
     */
    private View createRegisterButton(Context paramContext)
    {
        quickLoginButton = new CustButton(paramContext);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, ViewUtil.dpToPx(paramContext, 47.0f));
        localLayoutParams.topMargin = ViewUtil.dpToPx(paramContext, 13.5f);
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

    /**
     * Does its work only while the row is hidden, so repeated 5010 or 5011 answers do not redo it.
     * Switching the password field to NEXT lets the keyboard move on to the captcha field, which
     * then takes the DONE action.
     */
    private void showCaptcha() {
        if (buttonLayout.getVisibility() != View.VISIBLE) {
            buttonLayout.setVisibility(View.VISIBLE);
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            captchaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Hides the captcha row, restores DONE on the password field and recycles any held bitmap.
     * With the row hidden, register stops requiring and sending a captcha; accountName is left as
     * it was.
     */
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
        // CaptchaLoader gets the activity's own intent, not the intent given to the constructor.
        // The response JSON is read through getResponse after the superclass handler has run; an
        // empty response changes nothing.
        new CaptchaLoader(activity, activity.getIntent()).load(new CaptchaTask() {
            @Override
            public void onResponse(String captcha, Context paramContext) {
                super.onResponse(captcha, paramContext);
                String json = getResponse();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The sc code is stored before the image is decoded, so it is kept even
                        // when decoding then fails and the old image stays.
                        accountName = jsonObject.optString("sc", "");
                        byte[] raw = CryptoUtils.decode(jsonObject.optString("bitmap"), 23);
                        // If BitmapFactory cannot decode the bytes it returns null, and
                        // setImageBitmap then shows no image.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
                        captchaImage.setImageBitmap(bitmap);
                        // The new bitmap is shown before the old one is recycled, so this swap
                        // does not leave a recycled bitmap on screen.
                        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                            captchaBitmap.recycle();
                        }
                        captchaBitmap = bitmap;
                    } catch (Throwable t) {
                        // A failure while parsing or decoding is only printed; the previous image
                        // and bitmap stay in place.
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    // Asks the server for a random account name, then registers it with the entered password.
    private void register() {
        // Runs the checks in a fixed order and stops at the first failure, each of which shows its
        // own prompt: the agreement box, the password rules, the captcha when its row is visible,
        // then network availability. Only then does it start the two-step background request.
        if (!isContractChecked()) {
            return;
        }

        // Read on the UI thread and captured by the background task, which therefore uses the text
        // as it was at tap time.
        final String password = passwordInput.getText().toString();
        if (!isPasswordValid(password)) {
            return;
        }

        // A final one-element array, so the value assigned inside the if can still be captured by
        // the anonymous task. It stays an empty string when the captcha row is hidden.
        final String[] code = {""};
        if (buttonLayout.getVisibility() == View.VISIBLE) {
            code[0] = captchaInput.getText().toString();
            if (TextUtils.isEmpty(code[0])) {
                showTip("请输入验证码");
                return;
            }
        }

        // When checkNetwork returns false nothing more happens here: no progress, no tip dialog
        // and no request.
        if (ViewUtil.checkNetwork(activity, StringResources.getString(StringResources.StringKey.network_not_connected), null)) {
            // The keyboard is hidden and the progress shown before the task starts; onPostExecute
            // hides the progress on every outcome it receives.
            DimenUtil.hideSoftInput(activity);
            loadingProgress.show("处理中...");
            // A TipDialog marks the start of the attempt; onPostExecute shows a matching success
            // or failure dialog.
            TipDialog.show(activity, "随机帐号密码注册开始", false, "", false, true, true);
            // doInBackground makes both network calls off the UI thread and only fills an
            // AccountInfo; every view change happens in onPostExecute on the UI thread.
            new AsyncTask<Void, Void, AccountInfo>() {
                @Override
                protected AccountInfo doInBackground(Void... params) {
                    // A fresh result for each attempt, starting with errorCode -1.
                    AccountInfo accountInfo = new AccountInfo();
                    // Query parameters are appid and nonce, with a new nonce for each attempt.
                    List<ViewUtil.NameValuePair> uriParams = new ArrayList<>();
                    String appId = DimenUtil.getAppKey(activity);
                    String nonce = ViewUtil.createNonce();
                    uriParams.add(new ViewUtil.NameValuePair("appid", appId));
                    uriParams.add(new ViewUtil.NameValuePair("nonce", nonce));

                    // sdkver goes in a separate list, which buildSignedUrl receives in both of its
                    // list slots after the query parameters, together with the key from getDesKey.
                    List<ViewUtil.NameValuePair> signParams = new ArrayList<>();
                    String sdkVersion = ViewUtil.getSdkVersion();
                    signParams.add(new ViewUtil.NameValuePair("sdkver", sdkVersion));

                    // The same key also goes to parseResult below, along with the signed URL.
                    final String secret = ViewUtil.getDesKey();
                    final String loadUri = ViewUtil.buildSignedUrl("http://api.service.example/10/user/genname?", uriParams, signParams, signParams, secret);
                    Logger.debug("RandomAccountInputDialog", "appid", appId);
                    Logger.debug("RandomAccountInputDialog", "nonce", nonce);
                    Logger.debug("RandomAccountInputDialog", "sdkver", sdkVersion);
                    Logger.debug("RandomAccountInputDialog", "url", loadUri);

                    // Blocking GET on the background thread; its raw result is handed to
                    // parseResult with the key and the URL.
                    final String loadResult = HttpClient.get(activity, loadUri);
                    Logger.debug("RandomAccountInputDialog", "serverRes: ", loadResult);
                    final ApiResult result = ViewUtil.parseResult("RandomAccountInputDialog", activity, loadResult, secret, loadUri);
                    // A null result or missing json leaves errorCode at -1.
                    if (result != null && result.json != null) {
                        JSONObject json;
                        try {
                            json = result.json;
                            // errno defaults to -1 when absent; errmsg is kept in username so the
                            // failure tip can show the server's text.
                            accountInfo.errorCode = json.optInt("errno", -1);
                            accountInfo.username = json.optString("errmsg", "");
                            // Only a zero errno leads on to the data object; its name field is the
                            // generated account name, kept in password.
                            if (accountInfo.errorCode == 0) {
                                json = json.getJSONObject("data");
                                accountInfo.password = json.optString("name", "");
                                // The register request is sent only when a name came back. It
                                // passes the generated name, the typed password, the captcha
                                // (empty when none was asked for) and the sc code, or an empty
                                // string when no captcha was loaded.
                                if (!TextUtils.isEmpty(accountInfo.password)) {
                                    String username = accountInfo.password;
                                    ApiResult result1 = InputValidator.register(activity, username, password, code[0], TextUtils.isEmpty(accountName) ? "" : accountName);
                                    Logger.debug("RandomAccountInputDialog", "register server return: ", result1);
                                    if (result1 != null && result1.json != null) {
                                        Logger.debug("RandomAccountInputDialog", "register server return json: ", result1.json);
                                        // From here the register response decides the outcome: its
                                        // code replaces the name request's zero, token keeps the
                                        // typed password for the login, and its errmsg replaces
                                        // the earlier message.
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

                    // Parsing exceptions are caught above, so a malformed response still returns a
                    // result holding whatever fields were set before the failure.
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
                        // The tip text is the server message when present, else a default, with
                        // the code appended in full-width parentheses: errmsg X with code 5011
                        // gives X（5011）, and no response at all gives 注册失败（-1）.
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

    /**
     * 显示用户协议
     */
    private void showUserAgreement() {
        // Hides the keyboard so it does not stay over the agreement screen.
        DimenUtil.hideSoftInput(activity);

        // agreementHtml holds a whole HTML document, not an address. Any edit to this text
        // must be copied character for character into the string it is compared with below. If the
        // two drift apart, even by one space or escaped quote, hasAgreementHtml turns false and the
        // agreement screen silently stops opening. Embedded double quotes are escaped with a
        // backslash, and attribute values elsewhere use single quotes, so the Java literal stays
        // intact.
        String agreementHtml = "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"Example用户服务协议.files/filelist.xml\"></head>" +
                "<body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>" +
                "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>请务必认真阅读和理解本《用户服务协议》（以下简称《协议》）中规定的所有权利和限制。" +
                "除非您接受本《协议》条款，否则您无权注册、登录或使用本协议所涉及的相关服务。" +
                "您一旦注册、登录、使用或以任何方式使用本《协议》所涉及的相关服务的行为将视为对本《协议》的接受，即表示您同意接受本《协议》各项条款的约束。" +
                "如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。" +
                "本《协议》是用户与示例网络集团（下称“示例<span lang=EN-US>Example</span>”）之间的法律协议。<span lang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>1.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务内容</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>示例</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'>Example</span><spanstyle='font-size:9.0pt;color:#666666'>为<span lang=EN-US>Example</span>安全中心网站（网址：</span>" +
                "<spanlang=EN-US><a href=\"http://www.portal.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.portal.example</span></a></span>" +
                "<span style='font-size:9.0pt;color:#666666'>，以下简称“<span lang=EN-US>Example</span>”）的所有者及经营者，完全按照其发布的服务条款和操作规则提供基于互联网以及移动互联网的相关服务（以下简称“网络服务”）" +
                "<spanlang=EN-US>Example</span>网络服务的具体内容由<span lang=EN-US>Example</span>根据实际情况提供，包括但不限于我的<spanlang=EN-US>Example</span>等。" +
                "<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>您一旦注册成功成为用户，您将得到一个密码和账号，您需要对自己在帐户中的所有活动和事件负全责。" +
                "如果由于您的过失导致您的账号和密码脱离您的控制，则由此导致的针对您、<spanlang=EN-US>Example</span>或任何第三方造成的损害，您将承担全部责任。" +
                "<span lang=EN-US><br>1.3</span>用户理解并接受，示例<span lang=EN-US>Example</span>仅提供相关的网络服务，除此之外与相关网络服务有关的设备（如个人电脑、手机、及其它与接入互联网或移动互联网有关的装置）及所需的费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费）均应由用户自行负担。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>2.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>用户使用规则</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>用户在申请<span class=GramE>使用示例</span><spanlang=EN-US>Example</span>网络服务时，必须<span class=GramE>向示例</span><span lang=EN-US>Example</span>提供准确的个人资料，如个人资料有任何变动，必须及时更新。因用户提供个人资料不准确、不真实而引发的一切后果由用户承担。" +
                "<spanlang=EN-US><br>2.2</span>用户不应将其<span class=GramE>账号</span>、密码转让、出借或以任何脱离用户控制的形式交由他人使用。如用户发现其<spanclass=GramE>账号</span>遭他人非法使用，应立即<span class=GramE>通知示例</span><span lang=EN-US>Example</span>。因黑客行为或用户的保管疏忽导致<spanclass=GramE>账号</span>、密码遭他人非法使用，<span class=GramE>示例</span><span lang=EN-US>Example</span>不承担任何责任。" +
                "<spanlang=EN-US><br>2.3</span>用户应当为自身注册<span class=GramE>帐户</span>下的一切行为负责，因用户行为而导致的用户自身或其它任何第三方的任何损失或损害，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>不承担责任。" +
                "<span lang=EN-US><br>2.4</span>用户理解并接受我<span class=GramE>喜欢网</span>提供的服务中可能包括广告，用户同意在使用过程中<spanclass=GramE>显示示例</span><span lang=EN-US>Example</span>和第三<span class=GramE>方供应</span>商、合作伙伴提供的广告。" +
                "<spanlang=EN-US><br>2.5</span>用户在<span class=GramE>使用示例</span><span lang=EN-US>Example</span>网络服务过程中，必须遵循以下原则：" +
                "<spanlang=EN-US><br>2.5.1</span>遵守中国有关的法律和法规；<span lang=EN-US><br>2.5.2</span>遵守所有与网络服务有关的网络协议、规定和程序；<span lang=EN-US><br>2.5.3</span>不得为任何非法目的而使用网络服务系统；" +
                "<span lang=EN-US><br>2.5.4</span>不得<span class=GramE>利用示例</span><span lang=EN-US>Example</span>网络服务系统进行任何可能对互联网或移动<spanclass=GramE>网正常</span>运转造成不利影响的行为；" +
                "<span lang=EN-US><br>2.5.5</span>不得<span class=GramE>利用示例</span><span lang=EN-US>Example</span>提供的网络服务上传、展示或传播任何虚假的、骚扰性的、中伤他人的、辱骂性的、恐吓性的、庸俗淫秽的或其它任何非法的信息资料；" +
                "<spanlang=EN-US><br>2.5.6</span>不得<span class=GramE>侵犯示例</span><span lang=EN-US>Example</span>和其它任何第三方的专利权、著作权、商标权、名誉权或其它任何合法权益；" +
                "<spanlang=EN-US><br>2.5.7</span>不得<span class=GramE>利用示例</span><span lang=EN-US>Example</span>网络服务系统进行任何<spanclass=GramE>不利于示例</span><span lang=EN-US>Example</span>的行为；" +
                "<span lang=EN-US><br>2.5.8</span>如发现任何非法使用用户<span class=GramE>账号</span>或<span class=GramE>账号</span>出现安全漏洞的情况，应立即<spanclass=GramE>通告示例</span><span lang=EN-US>Example</span>。" +
                "<span lang=EN-US><br>2.6</span>如用户在使用网络服务时违反任何上述规定，<span class=GramE>示例</span><span lang=EN-US>Example</span>或其授权的人有权要求用户改正或直接采取一切必要的措施（包括但不限于更改或删除用户收藏的内容等、暂停或终止用户使用网络服务的权利）以减轻用户不当行为造成的影响。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>3.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务变更、中断或终止</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>鉴于网络服务的特殊性，用户<spanclass=GramE>同意示例</span><span lang=EN-US>Example</span>有权根据业务发展情况随时变更、中断或终止部分或全部的网络服务而无需通知用户，也无需对任何用户或任何第三方承担任何责任；" +
                "<spanlang=EN-US><br>3.2</span>用户理解，<span class=GramE>示例</span><span lang=EN-US>Example</span>需要定期或不定期地对提供网络服务的平台（如互联网网站、移动网络等）或相关的设备进行检修或者维护，如因此类情况而造成网络服务在合理时间内的中断，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>无需为此承担任何责任，<span class=GramE>但示例</span><spanlang=EN-US>Example</span>应尽可能事先进行通告。" +
                "<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>如发生下列任何一种情形，<span class=GramE>示例</span><span lang=EN-US>Example</span>有权随时中断或终止向用户提供本《协议》项下的网络服务（包括收费网络服务）而无需对用户或任何第三方承担任何责任：" +
                "<spanlang=EN-US><br>3.3.1</span>用户提供的个人资料不真实；<span lang=EN-US><br>3.3.2</span>用户违反本《协议》中规定的使用规则。<span lang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>4.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>知识产权</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 Example</span><span style='font-size:9.0pt;color:#666666'>提供的网络服务中包含的任何文本、图片、图形、音频和<spanlang=EN-US>/</span>或视频资料均受版权、商标和<span lang=EN-US>/</span>或其它财产所有权法律的保护，未经相关权利人同意，上述资料均不得用于任何商业目的。" +
                "<spanlang=EN-US><br>4.2 Example</span>为提供网络服务而使用的任何软件（包括但不限于软件中所含的任何<span class=GramE>图象</span>、照片、动画、录像、录音、音乐、文字和附加程序、随附的帮助材料）的一切权利均属于该软件的著作权人，未经该软件的著作权人许可，用户不得对该软件进行反向工程（" +
                "<spanlang=EN-US>reverse engineer</span>）、反向编译（<span lang=EN-US>decompile</span>）或反汇编（<spanlang=EN-US>disassemble</span>）。<span lang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>5.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>隐私保护</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>保护用户隐私<span class=GramE>是示例</span><spanlang=EN-US>Example</span>的一项基本政策，<span class=GramE>示例</span><span lang=EN-US>Example</span>保证不对外公开或向第三方提供单个用户的注册资料及用户在使用网络服务时存储<spanclass=GramE>在示例</span><span lang=EN-US>Example</span>的非公开内容，但下列情况除外：" +
                "<spanlang=EN-US><br>5.1.1</span>事先获得用户的明确授权；<span lang=EN-US><br>5.1.2</span>根据有关的法律法规要求；<span lang=EN-US><br>5.1.3</span>按照相关政府主管部门的要求；<span lang=EN-US><br>5.1.4</span>为维护社会公众的利益；" +
                "<span lang=EN-US><br>5.1.5</span>为<span class=GramE>维护示例</span><span lang=EN-US>Example</span>的合法权益。" +
                "<spanlang=EN-US><br>5.2</span><span class=GramE>示例</span><span lang=EN-US>Example</span>可能会与第三方合作向用户提供相关的网络服务，在此情况下，如该第三方同意承担<spanclass=GramE>与示例</span><span lang=EN-US>Example</span>同等的保护用户隐私的责任，<spanclass=GramE>则示例</span><span lang=EN-US>Example</span>有权将用户的注册资料等提供给该第三方。" +
                "<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>在不透露单个用户隐私资料的前提下，<span class=GramE>示例</span><span lang=EN-US>Example</span>有权对整个用户数据库进行分析并对用户数据库进行商业上的利用。" +
                "<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>示例</span><span lang=EN-US>Example</span>制定了以下四项隐私权保护原则，指导我们如何来处理产品中涉及到用户隐私权和用户信息等方面的问题：" +
                "<spanlang=EN-US><br></span>（<span lang=EN-US>1</span>） 利用我们收集的信息为用户提供有价值的产品和服务。" +
                "<span lang=EN-US><br></span>（<span lang=EN-US>2</span>） 开发符合隐私权标准和隐私权惯例的产品。" +
                "<span lang=EN-US><br></span>（<span lang=EN-US>3</span>） 将个人信息的收集透明化，并由权威第三方监督。" +
                "<span lang=EN-US><br></span>（<span lang=EN-US>4</span>） 尽最大的努力保护我们掌握的信息。" +
                "<span lang=EN-US><br></span>您可<span class=GramE>通过示例</span><span lang=EN-US>Example</span>安全中心网站查看我们有关隐私保护的详细内容，网址为：</span>" +
                "<spanlang=EN-US><a href=\"http://www.portal.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.portal.example/privacy/index.html</span></a></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>6.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>免责声明</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>示例</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'>Example</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>不</span></span>" +
                "<span style='font-size:9.0pt;color:#666666'>担保网络服务一定能满足用户的要求，也<span class=GramE>不</span>担保网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作担保。" +
                "<spanlang=EN-US><br>6.2</span><span class=GramE>示例</span><span lang=EN-US>Example</span>不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时，对于该等外部链接指向的<spanclass=GramE>不由示例</span><span lang=EN-US>Example</span>实际控制的任何网页上的内容，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>不承担任何责任。" +
                "<span lang=EN-US><br>6.3</span>对于因电信系统或互联网网络故障、计算机故障或病毒、信息损坏或丢失、计算机系统问题或其它任何不可抗力原因而产生损失，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>不承担任何责任，但将尽力减少因此而给用户造成的损失和影响。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>7.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>法律及争议解决</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>本协议适用中华人民共和国法律。" +
                "<spanlang=EN-US><br>7.2</span>因本协议引起的或与本协议有关的任何争议，各方应友好协商解决；协商不成的，任何一方均可将有关争议提交至北京仲裁委员会并按照其届时有效的仲裁规则仲裁；仲裁裁决是终局的，对各方均有约束力。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>8.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>其它条款</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>如果本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，或违反任何适用的法律，则该条款被视为删除，但本协议的其余条款仍应有<spanclass=GramE>效</span>并且有约束力。" +
                "<span lang=EN-US><br>8.2</span><span class=GramE>示例</span><span lang=EN-US>Example</span>有权随时根据有关法律、法规的变化以及公司经营状况和经营策略的调整等修改本协议，而无需另行单独通知用户。修改后的协议会在<spanlang=EN-US>Example</span>安全中心网站（</span>" +
                "<span lang=EN-US><a href=\"http://www.portal.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.portal.example</span></a></span>" +
                "<spanstyle='font-size:9.0pt;color:#666666'>）上公布。用户可随时通过<span lang=EN-US>Example</span>安全中心网站浏览最新服务协议条款。当发生有关争议时，以最新的协议文本为准。" +
                "如果不<spanclass=GramE>同意示例<span lang=EN-US>Example</span>对</span>本协议相关条款所做的修改，用户有权停止使用网络服务。如果用户继续使用网络服务，则视为用户<spanclass=GramE>接受示例<span lang=EN-US>Example</span>对</span>本协议相关条款所做的修改。" +
                "<spanlang=EN-US><br>8.3</span><span class=GramE>示例</span><span lang=EN-US>Example</span>在法律允许最大范围对本协议拥有解释权与修改权。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>";

        // 两段协议文本完全相同，此判断总是成立
        boolean hasAgreementHtml = agreementHtml.equals("<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"Example用户服务协议.files/filelist.xml\"></head>" +
                "<body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>" +
                "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>请务必认真阅读和理解本《用户服务协议》（以下简称《协议》）中规定的所有权利和限制。" +
                "除非您接受本《协议》条款，否则您无权注册、登录或使用本协议所涉及的相关服务。" +
                "您一旦注册、登录、使用或以任何方式使用本《协议》所涉及的相关服务的行为将视为对本《协议》的接受，即表示您同意接受本《协议》各项条款的约束。" +
                "如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。" +
                "本《协议》是用户与示例网络集团（下称“示例<span lang=EN-US>Example</span>”）之间的法律协议。<span lang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>1.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务内容</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>示例</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'>Example</span><spanstyle='font-size:9.0pt;color:#666666'>为<span lang=EN-US>Example</span>安全中心网站（网址：</span>" +
                "<spanlang=EN-US><a href=\"http://www.portal.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.portal.example</span></a></span>" +
                "<span style='font-size:9.0pt;color:#666666'>，以下简称“<span lang=EN-US>Example</span>”）的所有者及经营者，完全按照其发布的服务条款和操作规则提供基于互联网以及移动互联网的相关服务（以下简称“网络服务”）" +
                "<spanlang=EN-US>Example</span>网络服务的具体内容由<span lang=EN-US>Example</span>根据实际情况提供，包括但不限于我的<spanlang=EN-US>Example</span>等。" +
                "<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>您一旦注册成功成为用户，您将得到一个密码和账号，您需要对自己在帐户中的所有活动和事件负全责。" +
                "如果由于您的过失导致您的账号和密码脱离您的控制，则由此导致的针对您、<spanlang=EN-US>Example</span>或任何第三方造成的损害，您将承担全部责任。" +
                "<span lang=EN-US><br>1.3</span>用户理解并接受，示例<span lang=EN-US>Example</span>仅提供相关的网络服务，除此之外与相关网络服务有关的设备（如个人电脑、手机、及其它与接入互联网或移动互联网有关的装置）及所需的费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费）均应由用户自行负担。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>2.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>用户使用规则</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>用户在申请<span class=GramE>使用示例</span><spanlang=EN-US>Example</span>网络服务时，必须<span class=GramE>向示例</span><span lang=EN-US>Example</span>提供准确的个人资料，如个人资料有任何变动，必须及时更新。因用户提供个人资料不准确、不真实而引发的一切后果由用户承担。" +
                "<spanlang=EN-US><br>2.2</span>用户不应将其<span class=GramE>账号</span>、密码转让、出借或以任何脱离用户控制的形式交由他人使用。如用户发现其<spanclass=GramE>账号</span>遭他人非法使用，应立即<span class=GramE>通知示例</span><span lang=EN-US>Example</span>。因黑客行为或用户的保管疏忽导致<spanclass=GramE>账号</span>、密码遭他人非法使用，<span class=GramE>示例</span><span lang=EN-US>Example</span>不承担任何责任。" +
                "<spanlang=EN-US><br>2.3</span>用户应当为自身注册<span class=GramE>帐户</span>下的一切行为负责，因用户行为而导致的用户自身或其它任何第三方的任何损失或损害，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>不承担责任。" +
                "<span lang=EN-US><br>2.4</span>用户理解并接受我<span class=GramE>喜欢网</span>提供的服务中可能包括广告，用户同意在使用过程中<spanclass=GramE>显示示例</span><span lang=EN-US>Example</span>和第三<span class=GramE>方供应</span>商、合作伙伴提供的广告。" +
                "<spanlang=EN-US><br>2.5</span>用户在<span class=GramE>使用示例</span><span lang=EN-US>Example</span>网络服务过程中，必须遵循以下原则：" +
                "<spanlang=EN-US><br>2.5.1</span>遵守中国有关的法律和法规；<span lang=EN-US><br>2.5.2</span>遵守所有与网络服务有关的网络协议、规定和程序；<span lang=EN-US><br>2.5.3</span>不得为任何非法目的而使用网络服务系统；" +
                "<span lang=EN-US><br>2.5.4</span>不得<span class=GramE>利用示例</span><span lang=EN-US>Example</span>网络服务系统进行任何可能对互联网或移动<spanclass=GramE>网正常</span>运转造成不利影响的行为；" +
                "<span lang=EN-US><br>2.5.5</span>不得<span class=GramE>利用示例</span><span lang=EN-US>Example</span>提供的网络服务上传、展示或传播任何虚假的、骚扰性的、中伤他人的、辱骂性的、恐吓性的、庸俗淫秽的或其它任何非法的信息资料；" +
                "<spanlang=EN-US><br>2.5.6</span>不得<span class=GramE>侵犯示例</span><span lang=EN-US>Example</span>和其它任何第三方的专利权、著作权、商标权、名誉权或其它任何合法权益；" +
                "<spanlang=EN-US><br>2.5.7</span>不得<span class=GramE>利用示例</span><span lang=EN-US>Example</span>网络服务系统进行任何<spanclass=GramE>不利于示例</span><span lang=EN-US>Example</span>的行为；" +
                "<span lang=EN-US><br>2.5.8</span>如发现任何非法使用用户<span class=GramE>账号</span>或<span class=GramE>账号</span>出现安全漏洞的情况，应立即<spanclass=GramE>通告示例</span><span lang=EN-US>Example</span>。" +
                "<span lang=EN-US><br>2.6</span>如用户在使用网络服务时违反任何上述规定，<span class=GramE>示例</span><span lang=EN-US>Example</span>或其授权的人有权要求用户改正或直接采取一切必要的措施（包括但不限于更改或删除用户收藏的内容等、暂停或终止用户使用网络服务的权利）以减轻用户不当行为造成的影响。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>3.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务变更、中断或终止</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>鉴于网络服务的特殊性，用户<spanclass=GramE>同意示例</span><span lang=EN-US>Example</span>有权根据业务发展情况随时变更、中断或终止部分或全部的网络服务而无需通知用户，也无需对任何用户或任何第三方承担任何责任；" +
                "<spanlang=EN-US><br>3.2</span>用户理解，<span class=GramE>示例</span><span lang=EN-US>Example</span>需要定期或不定期地对提供网络服务的平台（如互联网网站、移动网络等）或相关的设备进行检修或者维护，如因此类情况而造成网络服务在合理时间内的中断，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>无需为此承担任何责任，<span class=GramE>但示例</span><spanlang=EN-US>Example</span>应尽可能事先进行通告。" +
                "<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>如发生下列任何一种情形，<span class=GramE>示例</span><span lang=EN-US>Example</span>有权随时中断或终止向用户提供本《协议》项下的网络服务（包括收费网络服务）而无需对用户或任何第三方承担任何责任：" +
                "<spanlang=EN-US><br>3.3.1</span>用户提供的个人资料不真实；<span lang=EN-US><br>3.3.2</span>用户违反本《协议》中规定的使用规则。<span lang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>4.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>知识产权</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 Example</span><span style='font-size:9.0pt;color:#666666'>提供的网络服务中包含的任何文本、图片、图形、音频和<spanlang=EN-US>/</span>或视频资料均受版权、商标和<span lang=EN-US>/</span>或其它财产所有权法律的保护，未经相关权利人同意，上述资料均不得用于任何商业目的。" +
                "<spanlang=EN-US><br>4.2 Example</span>为提供网络服务而使用的任何软件（包括但不限于软件中所含的任何<span class=GramE>图象</span>、照片、动画、录像、录音、音乐、文字和附加程序、随附的帮助材料）的一切权利均属于该软件的著作权人，未经该软件的著作权人许可，用户不得对该软件进行反向工程（" +
                "<spanlang=EN-US>reverse engineer</span>）、反向编译（<span lang=EN-US>decompile</span>）或反汇编（<spanlang=EN-US>disassemble</span>）。<span lang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>5.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>隐私保护</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>保护用户隐私<span class=GramE>是示例</span><spanlang=EN-US>Example</span>的一项基本政策，<span class=GramE>示例</span><span lang=EN-US>Example</span>保证不对外公开或向第三方提供单个用户的注册资料及用户在使用网络服务时存储<spanclass=GramE>在示例</span><span lang=EN-US>Example</span>的非公开内容，但下列情况除外：" +
                "<spanlang=EN-US><br>5.1.1</span>事先获得用户的明确授权；<span lang=EN-US><br>5.1.2</span>根据有关的法律法规要求；<span lang=EN-US><br>5.1.3</span>按照相关政府主管部门的要求；<span lang=EN-US><br>5.1.4</span>为维护社会公众的利益；" +
                "<span lang=EN-US><br>5.1.5</span>为<span class=GramE>维护示例</span><span lang=EN-US>Example</span>的合法权益。" +
                "<spanlang=EN-US><br>5.2</span><span class=GramE>示例</span><span lang=EN-US>Example</span>可能会与第三方合作向用户提供相关的网络服务，在此情况下，如该第三方同意承担<spanclass=GramE>与示例</span><span lang=EN-US>Example</span>同等的保护用户隐私的责任，<spanclass=GramE>则示例</span><span lang=EN-US>Example</span>有权将用户的注册资料等提供给该第三方。" +
                "<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>在不透露单个用户隐私资料的前提下，<span class=GramE>示例</span><span lang=EN-US>Example</span>有权对整个用户数据库进行分析并对用户数据库进行商业上的利用。" +
                "<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>示例</span><span lang=EN-US>Example</span>制定了以下四项隐私权保护原则，指导我们如何来处理产品中涉及到用户隐私权和用户信息等方面的问题：" +
                "<spanlang=EN-US><br></span>（<span lang=EN-US>1</span>） 利用我们收集的信息为用户提供有价值的产品和服务。" +
                "<span lang=EN-US><br></span>（<span lang=EN-US>2</span>） 开发符合隐私权标准和隐私权惯例的产品。" +
                "<span lang=EN-US><br></span>（<span lang=EN-US>3</span>） 将个人信息的收集透明化，并由权威第三方监督。" +
                "<span lang=EN-US><br></span>（<span lang=EN-US>4</span>） 尽最大的努力保护我们掌握的信息。" +
                "<span lang=EN-US><br></span>您可<span class=GramE>通过示例</span><span lang=EN-US>Example</span>安全中心网站查看我们有关隐私保护的详细内容，网址为：</span>" +
                "<spanlang=EN-US><a href=\"http://www.portal.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.portal.example/privacy/index.html</span></a></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>6.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>免责声明</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>示例</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'>Example</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>不</span></span>" +
                "<span style='font-size:9.0pt;color:#666666'>担保网络服务一定能满足用户的要求，也<span class=GramE>不</span>担保网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作担保。" +
                "<spanlang=EN-US><br>6.2</span><span class=GramE>示例</span><span lang=EN-US>Example</span>不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时，对于该等外部链接指向的<spanclass=GramE>不由示例</span><span lang=EN-US>Example</span>实际控制的任何网页上的内容，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>不承担任何责任。" +
                "<span lang=EN-US><br>6.3</span>对于因电信系统或互联网网络故障、计算机故障或病毒、信息损坏或丢失、计算机系统问题或其它任何不可抗力原因而产生损失，<spanclass=GramE>示例</span><span lang=EN-US>Example</span>不承担任何责任，但将尽力减少因此而给用户造成的损失和影响。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>7.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>法律及争议解决</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>本协议适用中华人民共和国法律。" +
                "<spanlang=EN-US><br>7.2</span>因本协议引起的或与本协议有关的任何争议，各方应友好协商解决；协商不成的，任何一方均可将有关争议提交至北京仲裁委员会并按照其届时有效的仲裁规则仲裁；仲裁裁决是终局的，对各方均有约束力。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p>" +
                "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>8.</span></strong>" +
                "<strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>其它条款</span></strong>" +
                "<spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span>" +
                "<spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>如果本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，或违反任何适用的法律，则该条款被视为删除，但本协议的其余条款仍应有<spanclass=GramE>效</span>并且有约束力。" +
                "<span lang=EN-US><br>8.2</span><span class=GramE>示例</span><span lang=EN-US>Example</span>有权随时根据有关法律、法规的变化以及公司经营状况和经营策略的调整等修改本协议，而无需另行单独通知用户。修改后的协议会在<spanlang=EN-US>Example</span>安全中心网站（</span>" +
                "<span lang=EN-US><a href=\"http://www.portal.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.portal.example</span></a></span>" +
                "<spanstyle='font-size:9.0pt;color:#666666'>）上公布。用户可随时通过<span lang=EN-US>Example</span>安全中心网站浏览最新服务协议条款。当发生有关争议时，以最新的协议文本为准。" +
                "如果不<spanclass=GramE>同意示例<span lang=EN-US>Example</span>对</span>本协议相关条款所做的修改，用户有权停止使用网络服务。如果用户继续使用网络服务，则视为用户<spanclass=GramE>接受示例<span lang=EN-US>Example</span>对</span>本协议相关条款所做的修改。" +
                "<spanlang=EN-US><br>8.3</span><span class=GramE>示例</span><span lang=EN-US>Example</span>在法律允许最大范围对本协议拥有解释权与修改权。" +
                "<spanlang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>");

        // Opens ContainerActivity in this app's package by class name, passing the orientation
        // flag, a fixed function code, the localized page title and the HTML text itself in the
        // URL extra, together with WEBVIEW_LAYER_EXTRA_LOAD_URLDATA and is_in_sdk_call set to
        // true.
        if (hasAgreementHtml) {
            String title = StringResources.getString(StringResources.StringKey.page_title_contract);
            // The default true applies only when the extra is missing; a null constructor intent
            // throws here.
            boolean flag = intent.getBooleanExtra("screen_orientation", true);
            Intent containerIntent = new Intent();
            containerIntent.putExtra("screen_orientation", flag);
            containerIntent.putExtra("function_code", 263);
            containerIntent.setClassName(activity.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            containerIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", title);
            containerIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", agreementHtml);
            containerIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);
            containerIntent.putExtra("is_in_sdk_call", true);
            activity.startActivity(containerIntent);
        }
    }

    /**
     * Inclusive bounds: lengths 6 and 20 pass, 5 and 21 fail. They are also formatted into the
     * too-short and too-long messages.
     */
    private final int PWD_MIN_LENGTH_LIMIT = 6;
    private final int PWD_MAX_LENGTH_LIMIT = 20;

    /**
     * Reached from the close button and from the left button of the agreement prompt. Success in
     * loginWithRandomAccount also dispatches 2, so the callback tells the two apart by whether the
     * data is null.
     */
    private void cancelLogin() {
        // 以结果码 2、无数据回调
        callback.dispatchEvent(2, null);
    }

    /**
     * Returns the box's current state. When it is unticked a prompt is also shown: its left button
     * cancels the whole login through cancelLogin and its right button only hides the keyboard.
     * Neither button ticks the box, so the user must tick it and press register again.
     */
    private boolean isContractChecked() {
        // 判断是否同意了合约
        boolean checked = agreementCheckBox.isChecked();
        if (!checked) {
            final CustomDialog contractDialog = new CustomDialog(activity, null);
            contractDialog.setMessage(null, StringResources.getString(StringResources.StringKey.reg_approve_contract));
            contractDialog.setLeftButton(StringResources.getString(StringResources.StringKey.reg_cancle), new CustomDialog.ClickAction() {

                @Override
                public void onClick(View v) {
                    // 退出登录过程
                    cancelLogin();
                }

            });
            contractDialog.setRightButton(StringResources.getString(StringResources.StringKey.reg_back_check), new CustomDialog.ClickAction() {

                @Override
                public void onClick(View v) {
                    DimenUtil.hideSoftInput(activity);
                }

            });
            contractDialog.setCancelable(true);
            contractDialog.show();
        }
        return checked;
    }

    /**
     * Checks in order and shows a tip for the first failure: empty, shorter than 6, longer than
     * 20, then weak when InputValidator.isNumeric or ViewUtil.isContinuousSame returns true.
     * Example: abc fails as too short with 6 in the message; a 21-character password fails as too
     * long with 20; an 8-character password passes only if neither strength check flags it.
     */
    private boolean isPasswordValid(String password) {
        Logger.debug("RandomAccountInputDialog", new Object[]{"checkPassword"});
        boolean pass = false;

        if (TextUtils.isEmpty(password)) {
            this.showTip(StringResources.getString(StringResources.StringKey.reg_pwd_empty));
        } else if (password.length() < PWD_MIN_LENGTH_LIMIT) {
            this.showTip(String.format(StringResources.getString(StringResources.StringKey.reg_pwd_too_short), PWD_MIN_LENGTH_LIMIT));
        } else if (password.length() > PWD_MAX_LENGTH_LIMIT) {
            this.showTip(String.format(StringResources.getString(StringResources.StringKey.reg_pwd_too_long), PWD_MAX_LENGTH_LIMIT));
        } else {
            boolean isNumericPasswd = InputValidator.isNumeric(password);
            boolean isContinuousSame = ViewUtil.isContinuousSame(password);
            if (isNumericPasswd || isContinuousSame) {
                this.showTip(StringResources.getString(StringResources.StringKey.reg_pwd_poor));
            } else {
                pass = true;
            }
        }

        return pass;
    }

    /**
     * Hands the new account to the host as a login: username is the server-generated name and
     * password is the typed one. The extras map carries them with login_type 1 and
     * login_random_account true, all as strings, under event code 2; a stat event tagged random is
     * recorded afterwards.
     */
    private void loginWithRandomAccount(String username, String password) {
        DebugLog.debug("jw", "random name:" + username);
        Logger.debug("RandomAccountInputDialog", new Object[]{"loginGame entry!"});

        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("login_name", username);
        extra.put("login_pwd", password);
        extra.put("login_type", "1");
        extra.put("login_random_account", "true");
        callback.dispatchEvent(2, extra);

        DebugLog.debug("jw", "random login success...");
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("login_type", "random");
        eventParams.put("login_from_type", "8");
        // The stat event records the random login with from-type 8; both values are fixed strings.
        StatUtils.onEvent(activity, "360sdk_login_random_account", eventParams);
    }
}
