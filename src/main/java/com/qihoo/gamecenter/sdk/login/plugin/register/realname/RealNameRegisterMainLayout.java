/*
 * Hosts the real-name check screen: a RealNameRegisterView, hidden at first, plus an optional
 * ProgressView overlay, both inside this FrameLayout, which belongs to the hosting Activity. When
 * the view reports a name and ID through OperationListener, the layout hides the keyboard, shows
 * an overlay and posts the pair to the authentication service. The HTTP callback removes the
 * overlay and parses the JSON reply, whose switch and code fields, along with intent extras,
 * decide whether to show the form, toast an error or finish the Activity. The fields switchOn,
 * isCheckRegister and canCancel carry state between the request, the reply and back-key handling.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpCallback;
import com.qihoo.network.http.callback.HttpResponse;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.utils.StateStore;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatReporter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRegisterMainLayout extends FrameLayout {
    /** The real-name check service. */
    public static final String AUTH_URL = "https://mpay.mgame.360.cn/internal/authentication_v2.json?";

    private Activity activity;
    private Intent intent;

    private RealNameRegisterView registerView;
    private ProgressView progressView;

    /**
     * Says whether the back key may dismiss the current overlay; each showProgress call sets it
     * and the auth reply resets it to true.
     */
    private boolean canCancel = true;

    /**
     * Refreshed from every reply; when true, a failed check keeps the form open and handleBack
     * leaves the back key to its caller.
     */
    private boolean switchOn = false;// 服务端返回的 switch 开关.
    private boolean isCheckRegister = false;// 通过查询接口得到是否已经实名验证的显示状态, 默认为通过注册接口走流程.

    // 在带有实名验证的注册流程下该开关默认为开.
    private AtomicBoolean needRealName = new AtomicBoolean(true);

    /**
     * The Context is cast to Activity, so this layout must be built with an Activity; the Intent
     * supplies the qihoo_user_id, smrzCode_ and smrzCode_style extras read later.
     */
    public RealNameRegisterMainLayout(Context context, Intent intent) {
        super(context);
        activity = (Activity) context;
        this.intent = intent;
        initView();
    }

    private void initView() {
        // smrzCode_ 为 3 时不可跳过实名认证
        Bundle extras = intent.getExtras();
        // If getExtras returns null, getInt throws inside the try and the failure is only logged,
        // leaving needRealName at true.
        int smrzCode = -1;
        try {
            smrzCode = extras.getInt("smrzCode_");
            // A code of 3 makes the check one that cannot be skipped, set before the view is built,
            // since the flag is passed to RealNameRegisterView only at construction.
            if (smrzCode == 3) {
                needRealName.set(false);
            }
        } catch (Exception e) {
            DebugLog.debug("RealNameRegisterMainLayout", "实名认证code获取失败");
        }
        registerView = new RealNameRegisterView(activity, needRealName.get());
        registerView.setOperationListener(operationListener);
        registerView.setCloseListener(closeListener);
        // Starts hidden; in this class only a query-mode reply in handleResult makes it visible.
        registerView.setVisibility(View.GONE);
        addView(registerView);
    }

    private CloseListener closeListener = new CloseListener() {
        @Override
        public void onClose() {
            if (activity != null) {
                activity.finish();
            }
        }
    };

    private OperationListener operationListener = new OperationListener() {
        @Override
        public void onOperation(String realname, String idcard, boolean isQueryView) {
            // Stored before requestAuth, which reads it to pick the qid, and handleResult, which
            // reads it to pick a branch.
            isCheckRegister = isQueryView;

            // 收起软键盘
            try {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ignore) {
            }

            boolean isWifi = NetworkUtil.isWifi(activity);
            LogUtil.debug("RealNameRegisterMainLayout", "real name register is wifi? " + isWifi);
            // No overlay can be dismissed by back; query mode never darkens the background and
            // submit mode always does, while Wi-Fi only changes the query-mode wording.
            if (!isWifi) {
                if (isQueryView) {
                    showProgress("    正在请求实名认证...    ", false, false);
                } else {
                    showProgress("    正在实名认证...    ", false, true);
                }
            } else {
                if (!isQueryView) {
                    showProgress("    正在实名认证...    ", false, true);
                } else {
                    showProgress("    启动实名认证中，请稍等...    ", false, false);
                }
            }
            requestAuth(realname, idcard);
        }
    };

    public interface OperationListener {
        void onOperation(String name, String id, boolean isQueryView);
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Each call adds a fresh overlay and overwrites progressView, so hideProgress can remove only
     * the most recent one.
     */
    public void showProgress(String message, boolean cancelable, boolean bgLight) {
        canCancel = cancelable;
        progressView = new ProgressView(activity);
        if (bgLight) {
            progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        }
        progressView.setViewTips(message);
        progressView.show();
        addView(progressView);
    }

    /**
     * Returns true when the back press is consumed: always when needRealName is false, when
     * hideProgress blocks or removes an overlay, or when switch is off and the Activity is
     * finished; with switch on and no overlay it returns false.
     */
    public boolean handleBack() {
        boolean handled = true;
        if (!needRealName.get() || hideProgress(true)) {
            return handled;
        }

        if (!switchOn) {
            finishWithResult();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Returns true both when back is blocked by a non-cancelable overlay and when an overlay is
     * removed; false only when no overlay exists.
     */
    public boolean hideProgress(boolean backKeyPressed) {
        boolean result = true;
        if (backKeyPressed && !canCancel) {
            return result;
        }

        if (progressView != null) {
            progressView.hide();
            removeView(progressView);
            progressView = null;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 拼接参数并提交实名认证请求.
     *
     * @param realname 实名信息.
     * @param idcard   身份信息.
     */
    private void requestAuth(String realname, String idcard) {
        // Builds a form body such as qid=...&name=...&id=...; only the name goes through
        // URLEncoder.
        StringBuilder params = new StringBuilder();

        // 是否通过查询接口来达到实名验证.
        String qid = isCheckRegister ? "1000" : intent.getStringExtra("qihoo_user_id");
        params.append("qid=" + qid);
        params.append("&name=" + URLEncoder.encode(realname));//姓名
        params.append("&id=" + idcard);//身份证号

        HttpUtils.post(AUTH_URL, null, params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse resp) {
                // Passing false removes the overlay even though it was shown as non-cancelable,
                // then back-key dismissal is allowed again.
                hideProgress(false);
                canCancel = true;
                String data = null;
                // A null response leaves data null, which handleResponse treats the same as an
                // empty body.
                if (resp != null) {
                    data = resp.body;
                    DebugLog.debug(
                            "654okhttp",
                            "OKhttp 实名制数据上报 SUCCESS（母体）"
                                    + "【" + resp.body + "】"
                    );
                }
                handleResponse(data);
            }
        });
    }

    private void handleResponse(String data) {
        String info = data;
        // An empty or missing body finishes the Activity without setting a result; malformed JSON
        // is only logged, so the screen stays with its overlay already gone.
        if (TextUtils.isEmpty(info)) {
            activity.finish();
            return;
        }
        try {
            JSONObject j = new JSONObject(info);
            handleResult(j);
        } catch (JSONException e) {
            Logger.error("RealNameRegisterMainLayout", "post real name reg error!", e);
        }
    }

    private void handleResult(JSONObject resp) {
        try {
            if (resp != null) {
                JSONObject retObj = resp.optJSONObject("ret");
                // A missing ret object or missing switch or msg key throws, and the outer catch
                // only logs it, leaving the screen as it is.
                switchOn = retObj.getString("switch").equals("1");
                LogUtil.debug("RealNameRegisterMainLayout", "ret data = " + retObj);
                String message = retObj.getString("msg");
                LogUtil.debug("RealNameRegisterMainLayout", "real name register switcher = " + switchOn + ",isCheckRegisternSwitcher = " + isCheckRegister);

                if (isCheckRegister) {
                    // For an internal invoke the form is shown only when prompt equals "1";
                    // optString yields "" for a missing key, which leads to finishWithResult.
                    boolean isIntervalInvoke = intent.getBooleanExtra("is_internal_invoke", false);
                    LogUtil.debug("RealNameRegisterMainLayout", "setResult, isInternalInvoke = " + isIntervalInvoke);
                    if (!isIntervalInvoke) {
                        registerView.setVisibility(VISIBLE);
                    } else {
                        String prompt = retObj.optString("prompt");
                        if (prompt != null && prompt.equals("1")) {
                            registerView.setVisibility(VISIBLE);
                        } else {
                            finishWithResult();
                        }
                    }
                } else {
                    // An empty code maps to -1 and a failed check; a non-numeric code throws
                    // NumberFormatException, which the outer catch logs.
                    int qstate = !TextUtils.isEmpty(retObj.getString("code"))
                            ? Integer.parseInt(retObj.getString("code"))
                            : -1;
                    int style = -1;
                    int smrzCode = -1;
                    Bundle extras = intent.getExtras();
                    try {
                        // Bundle.getInt returns 0 for an absent key, so a Bundle without
                        // smrzCode_style gives style 0 and the report with event 21.
                        style = extras.getInt("smrzCode_style");
                        smrzCode = extras.getInt("smrzCode_");
                    } catch (Exception e) {
                        DebugLog.debug("RealNameRegisterMainLayout", "实名认证codestyle获取失败");
                    }
                    // On success a statistic chosen by style is sent, state 2 is saved for
                    // LoginInfo.getCurrent(), a toast is shown and the Activity finishes with a
                    // result.
                    if (qstate == 999) { // 实名注册成功.
                        if (style == 0) {
                            StatReporter.report(activity, 21, smrzCode + "");
                        } else if (style == 1) {
                            StatReporter.report(activity, 31, smrzCode + "");
                        } else if (style == 2) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("smzcode", smrzCode + "");
                            map.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
                            StatUtils.onEvent(activity, "360sdk_smzpayplugin_commit_sucess", map);
                        }
                        StateStore.save(activity, 2, LoginInfo.getCurrent());
                        ToastUtil.show(activity, "实名认证成功");
                        finishWithResult();
                    } else { // 注册失败.
                        // On failure with switch on, the server msg is toasted and the form stays
                        // for another try; with switch off the Activity finishes with a result.
                        if (switchOn) {
                            ToastUtil.show(activity, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                        } else {
                            finishWithResult();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("RealNameRegisterMainLayout", e.getMessage(), e);
        }
    }

    private void finishWithResult() {
        // Success, failures with switch off, internal invokes without a prompt and back presses
        // with switch off all return result code 103 with the launching Intent.
        activity.setResult(103, intent);
        activity.finish();
    }
}
