package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DebugLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import java.util.HashMap;

/**
 * Dialog view that collects a random-account password and reports results through callback, which
 * must be set before any button path runs.
 */
public class RandomAccountInputDialog extends RelativeLayout implements DialogView {
    private static class AccountInfo {
        public String username;
        public String password;
        public String token;
        public int errorCode = -1;
    }

    private final int PWD_MIN_LENGTH_LIMIT = 6;
    private final int PWD_MAX_LENGTH_LIMIT = 20;

    private Activity activity;
    private LoginCallback callback = null;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private ImageCheckBox agreementCheckBox;

    private void cancelLogin() {
        // 以结果码 2、无数据回调
        callback.onResult(2, null);
    }

    /**
     * Returns at once. When unchecked, the dialog is only shown, so callers must stop on false
     * instead of waiting for the user's choice.
     */
    private boolean isContractChecked() {
        // 判断是否同意了合约
        boolean checked = agreementCheckBox.isChecked();
        if (!checked) {
            final CustomDialog contractDialog = new CustomDialog(activity, null);
            contractDialog.setContent(null, StringResources.getString(StringResources.StringKey.reg_approve_contract));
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
                    ViewUtil.handleBackCheck((Context) activity);
                }

            });
            contractDialog.setCancelable(true);
            contractDialog.show();
        }
        return checked;
    }

    /**
     * Rules run in order and only the first failure shows a tip. Lengths 6 to 20 inclusive pass
     * the length checks, e.g. "123456" has length 6 but is then rejected as numeric.
     */
    private boolean isPasswordValid(String password) {
        Logger.log("RandomAccountInputDialog", new Object[]{"checkPassword"});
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

    private void loginWithRandomAccount(String username, String password) {
        DebugLog.d("jw", "random name:" + username);
        Logger.log("RandomAccountInputDialog", new Object[]{"loginGame entry!"});

        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("login_name", username);
        extra.put("login_pwd", password);
        // Values are strings, including the flag "true", not typed numbers or booleans.
        extra.put("login_type", "1");
        extra.put("login_random_account", "true");
        // Same result code 2 as cancelLogin; only the non-null map tells the callback this is a
        // login request.
        callback.onResult(2, extra);

        DebugLog.d("jw", "random login success...");
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("login_type", "random");
        eventParams.put("login_from_type", "8");
    }
}
