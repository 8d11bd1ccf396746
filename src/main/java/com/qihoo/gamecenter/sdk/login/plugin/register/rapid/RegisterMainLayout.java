/*
 * Builds the register screen from a title bar and a RegisterName form, and routes both through one
 * OperationListener: onOperation goes to operate and onRegister goes to register. register sends
 * the request on a worker thread and posts the outcome to the main thread, where the form's
 * listener gets it. operate turns the form's flags into either a protocol page launch or the
 * closing of the screen. The hosting Activity has to implement ActivityCallback, because closing
 * casts it to report the result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.login.plugin.LoginContract;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The register screen (function 259): the title bar over the register-by-name form. It sends the
 * registration to the account server; a new account closes the screen with RESULT_OK and the
 * account (login_name, login_pwd, login_type) for the login view, and the game gets
 * {"errno":0,"data":{"username","qid"}}. Back closes it with cancel.
 */
public class RegisterMainLayout extends LinearLayout {

    /** A register form as the screen drives it. */
    public interface Operation {
        View getView();

        void resetForm();

        void focusNameInput();
    }

    /** Gets a registration's result: "http_error_code" ("0": answered) and the JSON under "result". */
    public interface RegisterResultListener {
        void onRegisterResult(boolean removed, Map data);
    }

    /** What the form and the title bar ask of the screen. */
    public interface OperationListener {
        void onOperation(String flag, Object data, Object extra);

        void onRegister(String name, String password, String captcha, String captchaToken,
                RegisterResultListener listener);
    }

    private final Activity activity;
    private final Intent launchIntent;
    private final Operation form;
    /**
     * One listener is shared by the title bar and the form, so both reach the same operate and
     * register methods.
     */
    private final OperationListener operationListener = new OperationListener() {
        @Override
        public void onOperation(String flag, Object data, Object extra) {
            operate(flag, data);
        }

        @Override
        public void onRegister(String name, String password, String captcha, String captchaToken,
                RegisterResultListener listener) {
            register(name, password, captcha, captchaToken, listener);
        }
    };

    public RegisterMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.launchIntent = intent;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        RegisterTitleBar titleBar = new RegisterTitleBar(activity, StringResources.StringKey.page_title_reg.name());
        titleBar.setTitle(StringResources.StringKey.page_title_reg);
        titleBar.setOperationListener(operationListener);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(activity, 48)));
        RegisterName registerName = new RegisterName(activity,
                StringResources.getString(StringResources.StringKey.reg360account_dlg_title),
                !intent.getBooleanExtra("screen_orientation", false));
        registerName.setOperationListener(operationListener);
        // Prefills the account field from the register_name extra, which may be null.
        registerName.setAccount(intent.getStringExtra("register_name"));
        form = registerName;
        addView(form.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        form.focusNameInput();
    }

    /** Back: the screen closes as from the title bar's back icon. */
    public void handleBack() {
        // Passing "" instead of an account list makes operate take the cancel branch.
        operate("to_back_by_titlebar", "");
    }

    /**
     * Only two flags do anything, and any other flag is ignored. For the protocol flag, data is
     * the page URL. For back, data is either the new account list or anything else, which means
     * cancel.
     */
    private void operate(String flag, Object data) {
        if ("to_view_protocal".equals(flag)) {
            Intent intent = new Intent();
            intent.putExtra("function_code", 263);
            // The web page keeps the orientation the register screen was launched with, which is
            // false when the extra is absent.
            intent.putExtra("screen_orientation", launchIntent.getBooleanExtra("screen_orientation", false));
            intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", StringResources.getString(StringResources.StringKey.page_title_contract));
            intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", String.valueOf(data));
            ViewUtil.launch(activity, intent, null);
        } else if ("to_back_by_titlebar".equals(flag)) {
            // Only a list of exactly four items counts as a finished registration: name, password,
            // login type and qid, at indexes 0 to 3. For example, a three-item list, or the ""
            // from handleBack, cancels.
            if (data instanceof List && ((List) data).size() == 4) {
                List account = (List) data;
                Intent result = new Intent();
                result.putExtra("login_name", String.valueOf(account.get(0)));
                result.putExtra("login_pwd", String.valueOf(account.get(1)));
                result.putExtra("login_type", String.valueOf(account.get(2)));
                // The result is set before finish, so the login view gets RESULT_OK together with
                // the account extras.
                activity.setResult(Activity.RESULT_OK, result);
                String json;
                try {
                    json = new JSONObject().put("errno", 0).put("data", new JSONObject()
                            .put("username", account.get(0)).put("qid", account.get(3))).toString();
                } catch (JSONException e) {
                    // The checked JSONException is rethrown unchecked, so a failure here stops
                    // before the callback and before finish.
                    throw new IllegalStateException(e);
                }
                ((ActivityCallback) activity).execCallback(json);
            } else {
                ((ActivityCallback) activity).execCallback(LoginContract.Result.CANCEL);
            }
            // Reached from both branches, after the callback has been called, so the game is told
            // the outcome before the screen closes.
            activity.finish();
        }
    }

    /** Registers on the account server off the main thread; the answer reaches the listener. */
    private void register(final String name, final String password, final String captcha,
            final String captchaToken, final RegisterResultListener listener) {
        // The Handler is bound to the main Looper, so the listener runs on the UI thread whatever
        // thread called register.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "CommonAccount.register");
                params.put("account", name);
                params.put("password", password);
                params.put("uc", captcha);
                params.put("sc", captchaToken);
                // This runs on the worker thread; a null body is taken as no answer.
                String body = LoginLogic.request(activity, params);
                final Map<String, String> result = new HashMap<String, String>();
                // For example, an answer body gives http_error_code "0" with that body under
                // result, while null gives "-1" and a null result.
                result.put("http_error_code", body == null ? "-1" : "0");
                result.put("result", body);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument is always true on this path.
                        listener.onRegisterResult(true, result);
                    }
                });
            }
        }).start();
    }
}
