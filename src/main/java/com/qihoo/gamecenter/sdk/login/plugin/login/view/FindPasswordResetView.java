/*
 * Collects the SMS code and a new password for an account, asks the account server to reset the
 * password, and on success passes the account and new password to the controller as an account
 * login. showWithAccount must run first: it stores the account and phone and builds the SMS code
 * view, whose result starts the reset. setManualLoginProgress must also be called before a reset,
 * since the reset shows and hides that progress. The request runs on its own thread and its answer
 * is handled back on the UI thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Find password, step 2 (view 11): the SMS code sent to the account's bound phone and a new
 * password; the account server sets it, and the account logs in with it on view 2.
 */
public class FindPasswordResetView extends LinearLayout implements DialogView {

    private final Activity activity;
    private final Intent launchIntent;
    private final LoginCallback loginCallback;
    private ManualLoginProgress progress;
    private VerifySMSCodeDialog codeView;
    private EditText passwordInput;
    /**
     * The phone number and the account are set by showWithAccount and read by the reset request.
     */
    private String phoneNumber;
    private String account;

    public FindPasswordResetView(Activity activity, Intent launchIntent, LoginCallback loginCallback) {
        super(activity);
        this.activity = activity;
        this.launchIntent = launchIntent;
        this.loginCallback = loginCallback;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = ViewUtil.dpToPx(activity, 16);
        setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(StringResources.getString(StringKey.findpwd_dlg_title));
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        addView(title);
        passwordInput = new EditText(activity);
        passwordInput.setHint(StringResources.getString(StringKey.find_pwd_new_pwd_hint));
        passwordInput.setSingleLine();
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passwordInput);
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.progress = progress;
    }

    /** Shows step 2 for the account and its bound phone ("login_account", "phone_number"). */
    public void showWithAccount(Map data) {
        account = (String) data.get("login_account");
        phoneNumber = (String) data.get("phone_number");
        // Each call swaps in a new SMS code view, so repeated showings do not stack code views.
        if (codeView != null) {
            removeView(codeView);
        }
        // A copy of the launch intent, so the phone number added here does not change the intent
        // this view was given.
        Intent intent = new Intent(launchIntent);
        intent.putExtra("phone_number", phoneNumber);
        codeView = new VerifySMSCodeDialog(activity, "find_password", intent, new ResultCallback() {
            @Override
            public void onResult(int type, int resultCode, Map data) {
                // Only result type 5 from the code view starts the reset; it reads the code and
                // the password as they are at that moment.
                if (type == 5) {
                    resetPassword(codeView.getSmsCode(), passwordInput.getText().toString());
                }
            }
        });
        codeView.setVerifyProgress(progress);
        // Index 1 puts the code view between the title and the password input.
        addView(codeView, 1);
        passwordInput.setText("");
        setVisibility(VISIBLE);
    }

    private void resetPassword(final String smsCode, final String password) {
        // Length is counted in characters, 6 to 20 inclusive: "abcde" is refused with the hint
        // toast and no request is made.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.show(activity, StringResources.getString(StringKey.find_pwd_new_pwd_hint));
            return;
        }
        progress.show(StringResources.getString(StringKey.loading_tip));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "CommonAccount.resetPwdBySms");
                params.put("account", account);
                params.put("mobile", phoneNumber);
                params.put("smscode", smsCode);
                params.put("password", password);
                // The request blocks, which is why this runs on a separate thread; the view
                // changes below must go back to the UI thread.
                final ApiResult result = ApiResult.parse(LoginLogic.request(activity, params));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.hide();
                        // Code 0 means the reset worked: the new password, as typed, goes to view
                        // 2 with login type "2", the typed login.
                        if (result.code == 0) {
                            Map<String, String> login = new HashMap<String, String>();
                            login.put("login_name", account);
                            login.put("login_pwd", password);
                            login.put("login_type", "2");
                            loginCallback.dispatchEvent(2, login);
                        } else {
                            // A failed answer shows the server's errmsg when it has a non-empty
                            // one, else the stock failure text.
                            String message = result.json == null ? null : result.json.optString("errmsg", null);
                            ToastUtil.show(activity, message == null || message.isEmpty()
                                    ? StringResources.getString(StringKey.find_pwd_reset_fail) : message);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void showDialog() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideDialog() {
        setVisibility(GONE);
    }
}
