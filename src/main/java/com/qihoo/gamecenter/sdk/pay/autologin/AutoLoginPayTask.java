/*
 * Runs the login flow inside a host activity. run stores the host and launch intent and installs
 * an activity control whose create, back and activity-result hooks call back into this task. On
 * create, createViews stacks five login views and two progress overlays in one dimmed
 * RelativeLayout, all hidden, and then loads the saved user names. dispatchEvent then switches
 * between the views by id, recording the id in currentDialog, which back handling and the register
 * prompt read to decide whether to return to the account view or close. A login result or a cancel
 * goes to the host's execCallback before the host finishes.
 */
package com.qihoo.gamecenter.sdk.pay.autologin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginContract;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ConfirmCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordResetView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RefreshableModule;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Functions 257 (login: auto login first, with a remembered token or password, else the account
 * login view) and 258 (switch account: the login views, no auto login). The login controller:
 * it creates the login views on its host and switches between them by id; the result reaches
 * the host's execCallback.
 */
public class AutoLoginPayTask implements LayerLauncher.LayerTask, LoginCallback, RefreshableModule {

    /**
     * Tag passed to Logger for the dispatchEvent trace.
     */
    private static final String TAG = "AutoLoginPayTask";
    /** The request code of the register screen (259) started from the login views. */
    private static final int REQUEST_REGISTER = 0x66;

    /**
     * Set by run; the views are built from it only later, in onCreateControl, so none of the view
     * fields exist before then.
     */
    private Activity activity;
    private Intent launchIntent;
    private LoginLogic loginLogic;
    private RelativeLayout root;
    /**
     * One progress overlay shared by all five login views through setManualLoginProgress; while it
     * shows, back is ignored.
     */
    private ManualLoginProgress manualProgress;
    /**
     * Separate from manualProgress: shown only for id 4 and hidden by ids 0, 12, 15, the default
     * branch and onLeave, while ids 7, 9 and 11 leave it as it is.
     */
    private ManualLoginProgress autoProgress;
    private LoginInputDialog loginInput;
    private RandomAccountInputDialog randomInput;
    private OneKeyLoginDlg oneKeyLogin;
    private FindPasswordInputDlg findPassword;
    private FindPasswordResetView findPasswordReset;
    private CustomDialog confirmDialog;
    /**
     * Id of the view last chosen by dispatchEvent, -1 before the first switch; id 7 leaves it
     * unchanged, and the default branch stores 2 for any unlisted id.
     */
    private int currentDialog = -1;

    @Override
    public void run(ActivityHost host, Intent intent) {
        // The host must be an Activity that also implements ActivityCallback, as the casts here
        // and in onBack and onLoggedIn require.
        this.activity = (Activity) host;
        this.launchIntent = intent;
        // Only function 257 marks the login API as called; any other code skips this.
        if (intent.getIntExtra("function_code", -1) == 257) {
            AccountHelper.setLoginApiCalled(true);
        }
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                // Views are built after the base control's own create step has run.
                createViews();
            }

            @Override
            public void onBackPressedControl() {
                onBack();
            }

            @Override
            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                // Every activity result goes here; onRegisterResult drops all but the register
                // request.
                onRegisterResult(requestCode, resultCode, data);
            }
        });
    }

    private void createViews() {
        loginLogic = new LoginLogic(activity, launchIntent);
        root = new RelativeLayout(activity);
        // Alpha 120 of 255, about 47 percent black, dims whatever lies behind the login views.
        root.setBackgroundColor(Color.argb(120, 0, 0, 0));
        manualProgress = new ManualLoginProgress(activity);
        autoProgress = new ManualLoginProgress(activity);
        loginInput = new LoginInputDialog(activity, activity.getPackageName(), launchIntent, this);
        ((RelativeLayout.LayoutParams) loginInput.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        loginInput.setMainLayoutParent(root);
        loginInput.setManualLoginProgress(manualProgress);
        loginInput.hideDialog();
        root.addView(loginInput);
        randomInput = new RandomAccountInputDialog(activity, launchIntent, this);
        randomInput.setManualLoginProgress(manualProgress);
        randomInput.hideDialog();
        root.addView(randomInput, centered());
        oneKeyLogin = new OneKeyLoginDlg(activity, StringResources.getString(StringKey.onkeylogin_dlg_title), launchIntent, this);
        oneKeyLogin.setManualLoginProgress(manualProgress);
        oneKeyLogin.hideDialog();
        root.addView(oneKeyLogin, centered());
        findPassword = new FindPasswordInputDlg(activity, activity.getPackageName(), launchIntent, this);
        findPassword.setManualLoginProgress(manualProgress);
        findPassword.hideDialog();
        root.addView(findPassword, centered());
        findPasswordReset = new FindPasswordResetView(activity, launchIntent, this);
        findPasswordReset.setManualLoginProgress(manualProgress);
        findPasswordReset.hideDialog();
        root.addView(findPasswordReset, centered());
        // Added after the five views so both overlays draw above them, with autoProgress, added
        // last, on top.
        root.addView(manualProgress, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(autoProgress, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
        // The views are built once the saved names are loaded; then auto login runs or the
        // first view is chosen.
        loginInput.loadUserNames();
    }

    /**
     * A new wrap-content params object centred in the parent, one per view.
     */
    private RelativeLayout.LayoutParams centered() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    /** Hides the login views other than the one about to show. */
    private void hideViewsBut(View shown) {
        // Passing null hides all five, which id 4 uses before showing the auto-login progress.
        for (View view : new View[] {loginInput, randomInput, oneKeyLogin, findPassword, findPasswordReset}) {
            if (view != shown) {
                ((com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogView) view).hideDialog();
            }
        }
    }

    @Override
    public void dispatchEvent(int viewId, Map data) {
        Logger.debug(TAG, "dispatchEvent ", viewId, " ", data);
        // Example: id 12 stores 12, hides the auto-login progress, hides the other four views and
        // shows the one-key view with data, while id 7 only raises a prompt.
        switch (viewId) {
            case 0:
                currentDialog = 0;
                autoProgress.hide();
                break;
            case 4:
                currentDialog = 4;
                hideViewsBut(null);
                autoProgress.show(StringResources.getString(StringKey.login_auto_progress));
                break;
            case 7:
                // With null data the type is null, so showPrompt takes the non-register branch and
                // shows the no-phone-number text.
                showPrompt(data == null ? null : (String) data.get("dlgtype"));
                break;
            case 9:
                currentDialog = 9;
                hideViewsBut(findPassword);
                findPassword.showWithAccount(data);
                break;
            case 11:
                currentDialog = 11;
                hideViewsBut(findPasswordReset);
                findPasswordReset.showWithAccount(data);
                break;
            case 12:
                currentDialog = 12;
                autoProgress.hide();
                hideViewsBut(oneKeyLogin);
                oneKeyLogin.showWithParams(data);
                break;
            case 15:
                currentDialog = 15;
                autoProgress.hide();
                hideViewsBut(randomInput);
                randomInput.onShow(data);
                break;
            // Any unlisted id, 2 among them, shows the account view; onRegisterResult uses this to
            // pass a new account's name and password.
            default:
                currentDialog = 2;
                autoProgress.hide();
                hideViewsBut(loginInput);
                loginInput.show(data);
                break;
        }
    }

    /** A prompt over the account login view: register a new account, or why one-key cannot run. */
    private void showPrompt(String type) {
        CustomDialog dialog = new CustomDialog(activity, null);
        if ("360register".equals(type)) {
            dialog.setMessage(StringResources.getString(StringKey.reg360account_dlg_title),
                    StringResources.getString(StringKey.login_prompt_register));
            dialog.setLeftButton(StringResources.getString(StringKey.cancel), null);
            dialog.setRightButton(StringResources.getString(StringKey.reg_btn), new CustomDialog.ClickAction() {
                @Override
                public void onClick(View v) {
                    startRegister();
                }
            });
        } else {
            // "nosim" selects the no-SIM text and any other type the no-phone-number text, with a
            // single confirm button that has no action.
            dialog.setMessage(null, StringResources.getString("nosim".equals(type)
                    ? StringKey.login_prompt_nosim : StringKey.login_prompt_nophonenum));
            dialog.setRightButton(StringResources.getString(StringKey.confirm), null);
        }
        dialog.setCancelable(true);
        dialog.show();
        // The prompt belongs over the account login view, so if another view is current it
        // switches to id 2 after the dialog is shown.
        if (currentDialog != 2) {
            dispatchEvent(2, null);
        }
    }

    /** The register screen (259) in a new instance of the host; its result comes back here. */
    private void startRegister() {
        // Hides both overlays, any confirm dialog and the soft keyboard before the new host
        // instance starts.
        onLeave();
        Intent intent = new Intent(activity, activity.getClass());
        // Copies all launch extras, then overrides the function code with 259 and marks the call
        // as made inside the SDK.
        intent.putExtras(launchIntent.getExtras());
        intent.putExtra("function_code", 259);
        intent.putExtra("is_in_sdk_call", true);
        // The result returns through onActivityResultControl to onRegisterResult, matched by
        // REQUEST_REGISTER.
        activity.startActivityForResult(intent, REQUEST_REGISTER);
    }

    /** A new account from the register screen logs in on the account view. */
    private void onRegisterResult(int requestCode, int resultCode, Intent data) {
        // A different request, a non-OK result, no data or no login name ends here; password and
        // type may still be null in the map below.
        if (requestCode != REQUEST_REGISTER || resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra("login_name") == null) {
            return;
        }
        Map<String, String> entry = new HashMap<String, String>();
        entry.put("login_name", data.getStringExtra("login_name"));
        entry.put("login_pwd", data.getStringExtra("login_pwd"));
        entry.put("login_type", data.getStringExtra("login_type"));
        dispatchEvent(2, entry);
    }

    /** Back closes the login: the game gets cancel. */
    private void onBack() {
        // While a view's login is in progress, back does nothing.
        if (manualProgress.isShowing()) {
            return;
        }
        // From any view other than account login (2) or auto login (4), back returns to the
        // account view instead of closing, so back on find-password (9) shows view 2 and a second
        // back cancels; the initial -1 also leads to view 2.
        if (currentDialog != 2 && currentDialog != 4) {
            dispatchEvent(2, null);
            return;
        }
        ((ActivityCallback) activity).execCallback(LoginContract.Result.CANCEL);
        activity.finish();
    }

    @Override
    public LoginLogic getLoginLogic() {
        // Null until createViews has run.
        return loginLogic;
    }

    @Override
    public int getCurrentDialog() {
        return currentDialog;
    }

    @Override
    public void onLeave() {
        manualProgress.hide();
        autoProgress.hide();
        dismissConfirm();
        DimenUtil.hideSoftInput(activity);
    }

    @Override
    public void showConfirm(String message, String cancelText, String okText, final ConfirmCallback callback) {
        // At most one confirm dialog is open: any earlier one is dismissed first.
        dismissConfirm();
        confirmDialog = new CustomDialog(activity, null);
        confirmDialog.setMessage(null, message);
        confirmDialog.setLeftButton(cancelText, new CustomDialog.ClickAction() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        confirmDialog.setRightButton(okText, new CustomDialog.ClickAction() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
            }
        });
        // Not cancelable, so the user answers through one of the two buttons, reaching the
        // callback's onCancel or onConfirm.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void dismissConfirm() {
        // Does nothing when no confirm dialog is open; clearing the field lets showConfirm and
        // onLeave call this repeatedly.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /** The agreement box changed on one view: the account login view shows the same. */
    @Override
    public void refresh() {
        // Only the account login view is refreshed, whichever view changed its agreement box.
        loginInput.refreshAgreementState();
    }

    @Override
    public void onLoggedIn(Activity host, String loginResult) {
        // the parts that wait for a sign-in (bulletins, personal center, messages) hear of it
        LoginReceiverHelper.send(host, true);
        ((ActivityCallback) host).execCallback(loginResult);
        host.finish();
    }
}
