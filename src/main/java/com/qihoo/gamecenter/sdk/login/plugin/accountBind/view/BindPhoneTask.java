/*
 * Takes over the host activity by installing an activity control whose creation builds a dimmed
 * frame holding one step view at a time, either the unbind view or the bind view. An unbind
 * success leads to the bind step, and any cancel ends the task. The SMS bind sends
 * CommonAccount.bindMobile on a worker thread and finishes the activity back on the UI thread. The
 * run method must come first, since it sets the activity and intent every later method reads.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginContract;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.util.ApiResult;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.BindPhoneContentView;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.util.HashMap;
import java.util.Map;

/**
 * The account-bind layer: FUNC_CODE_BIND_PHONE_NUMBER_DLG (261) binds the phone of the intent
 * ("phone_number") to the signed-in account with its SMS code (VerifySMSCodeDialogPopup), or,
 * with no number given, the number the user types on the bind-phone screen (BindPhoneContentView);
 * FUNC_CODE_MODIFY_BIND_PHONE_NUM first takes the old phone off (UnbindPhoneView), then binds
 * the same way. A phone bound by its SMS code closes with RESULT_CODE_BIND_PHONE_NUM and
 * {"errno":0} (the bind-phone screen hands its own result); back closes with cancel.
 */
public class BindPhoneTask implements LayerLauncher.LayerTask {

    /**
     * The activity and intent are set in run, and root in onCreateControl, so show only works
     * after the control has been created.
     */
    private Activity activity;
    private Intent intent;
    private FrameLayout root;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                root = new FrameLayout(activity);
                // Alpha 120 of 255 gives roughly 47% black behind the centred white step.
                root.setBackgroundColor(Color.argb(120, 0, 0, 0));
                activity.setContentView(root);
                // Any other function code, including -1 when the extra is missing, goes to the
                // bind step.
                if (BindPhoneTask.this.intent.getIntExtra("function_code", -1) == ProtocolConfigs.FUNC_CODE_MODIFY_BIND_PHONE_NUM) {
                    showUnbind();
                } else {
                    showBind();
                }
            }

            @Override
            public void onBackPressedControl() {
                // Back at any step ends the whole task with a cancel result.
                cancel();
            }
        });
    }

    private void show(View view) {
        // Clearing first keeps exactly one step on screen.
        root.removeAllViews();
        view.setBackgroundColor(Color.WHITE);
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void showUnbind() {
        UnbindPhoneView unbind = new UnbindPhoneView(activity, intent);
        unbind.setCancelEnable(true);
        unbind.setOnUnbindListener(new UnbindPhoneView.UnbindListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // The intent is unchanged, so a phone_number extra still sends the bind step down
                // the SMS-code path.
                showBind();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
                cancel();
            }
        });
        show(unbind);
    }

    private void showBind() {
        // With the number missing or empty, BindPhoneContentView takes over and bind is never
        // reached from this task.
        if (TextUtils.isEmpty(intent.getStringExtra("phone_number"))) {
            show(new BindPhoneContentView(activity, intent));
            return;
        }
        // A one-element array lets the callback, built before the popup exists, reach the popup
        // once it is assigned.
        final VerifySMSCodeDialogPopup[] popup = new VerifySMSCodeDialogPopup[1];
        popup[0] = new VerifySMSCodeDialogPopup(activity, "bind_phone", intent, new ResultCallback() {
            @Override
            public void onResult(int type, int resultCode, Map data) {
                // Only type 5 triggers the request, and other types are ignored here.
                if (type == 5) {
                    bind(popup[0].getSmsCode());
                }
            }
        });
        show(popup[0]);
    }

    private void bind(final String smsCode) {
        final String phone = intent.getStringExtra("phone_number");
        // Network work leaves the main thread, and the answer returns through runOnUiThread before
        // touching views or the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "CommonAccount.bindMobile");
                // The token and qid are read on the worker thread when the request is sent.
                params.put("access_token", AccountHelper.getAccessToken());
                params.put("qid", AccountHelper.getQid());
                params.put("mobile", phone);
                params.put("smscode", smsCode);
                final ApiResult result = ApiResult.parse(LoginLogic.request(activity, params));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 is success: the phone is stored and the change flagged before the
                        // result is set, and setResult must come before finish for the caller to
                        // receive RESULT_CODE_BIND_PHONE_NUM.
                        if (result.code == 0) {
                            AccountHelper.setBoundPhone(phone);
                            AccountHelper.setBindChanged(true);
                            ToastUtil.show(activity, StringResources.getString(StringKey.bind_phone_success));
                            activity.setResult(ProtocolConfigs.RESULT_CODE_BIND_PHONE_NUM);
                            ((ActivityCallback) activity).execCallback(result.json.toString());
                            activity.finish();
                        } else {
                            // The server's errmsg is shown when non-empty, otherwise the generic
                            // failure text; the popup stays open so the user can try again.
                            String message = result.json == null ? null : result.json.optString("errmsg", null);
                            ToastUtil.show(activity, message == null || message.isEmpty()
                                    ? StringResources.getString(StringKey.bind_phone_fail) : message);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * No setResult here, so the caller sees the activity's default result along with CANCEL.
     */
    private void cancel() {
        ((ActivityCallback) activity).execCallback(LoginContract.Result.CANCEL);
        activity.finish();
    }
}
