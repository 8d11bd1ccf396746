/*
 * Runs the dialog that sets the mobile pay password, on top of PayDialog. show builds two numeric
 * password fields and the two buttons, and the confirm button calls submit. submit checks locally
 * that the entries are six digits and match, then posts the password with the user's qid and
 * token. A successful answer sets result to 0, stores switch 1 and dismisses; any dismissal
 * reports whatever result holds to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the mobile pay password (or sets it anew after "forgot password"): the password twice,
 * sent to the pay server for the signed-in user. Once set, PayConfig and the pref
 * "pay_pwd_switch" say 1. The listener hears 0 when the password was set, -1 when the user gave
 * up; it then reads PayConfig.
 */
public class PayDialog2 extends PayDialog {

    /**
     * The length check and the "6位" hints both expect exactly this many digits.
     */
    private static final int PWD_LENGTH = 6;

    private LimitSetListener listener;
    private EditText pwdInput;
    private EditText confirmInput;
    /**
     * Kept from show for submit, which sends it as forgot "1" or "0".
     */
    private boolean forgot;
    /**
     * Starts at -1, and only a successful submit sets it to 0. The dismiss listener reports the
     * value it holds, so cancelling gives -1.
     */
    private int result = -1;

    public PayDialog2(Context context) {
        super(context);
    }

    public void setListener(LimitSetListener listener) {
        this.listener = listener;
    }

    /** Opens the dialog; forgot is true when the user forgot the password set before. */
    public void show(boolean forgot) {
        this.forgot = forgot;
        initialize2(65281);
        setTitle(forgot ? "重新设置360手机支付密码" : "设置360手机支付密码");
        LinearLayout form = new LinearLayout(dialogContext);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(basePadding, basePadding, basePadding, basePadding);
        pwdInput = createPwdInput("请输入6位数字密码");
        confirmInput = createPwdInput("请再次输入密码");
        form.addView(pwdInput);
        form.addView(confirmInput);
        // The cancel button calls dismiss itself, and the confirm button dismisses only on
        // success, so a failed check keeps the dialog open.
        setDismissOnClick(false);
        setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Reporting from the dismiss listener means each way of closing reaches the listener, with
        // result as it stands at that moment.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onEvent(result, null);
                }
            }
        });
        // The form is 300 dp wide; -2 is WRAP_CONTENT, so its height follows the two fields.
        setContentViewSized(form, DimenUtil.dip2px(dialogContext, 300), -2);
        show();
    }

    private EditText createPwdInput(String hint) {
        EditText input = new EditText(dialogContext);
        input.setHint(hint);
        // The number class with the password variation gives a digit keyboard and masked entry.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return input;
    }

    private void submit() {
        final String pwd = pwdInput.getText().toString();
        // Example: "12a456" fails isDigitsOnly and "12345" fails the length check. Both show the
        // same six-digit toast, and nothing is sent.
        if (pwd.length() != PWD_LENGTH || !TextUtils.isDigitsOnly(pwd)) {
            ToastUtil.show(dialogContext, "请输入6位数字密码");
            return;
        }
        // Only the first entry is checked for digits, and the match check then requires the second
        // to be identical.
        if (!pwd.equals(confirmInput.getText().toString())) {
            ToastUtil.show(dialogContext, "两次输入的密码不一致");
            return;
        }
        // Disabling confirm while the request runs blocks a second submit, and onResult enables it
        // again whatever the answer.
        setRightButtonEnabled(false);
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                setRightButtonEnabled(true);
                // A failed request or an empty answer shows the network toast and keeps the dialog
                // open for another try.
                if (code != 0 || answer == null) {
                    ToastUtil.show(dialogContext, "网络连接失败，请重试");
                } else if (answer.optInt("errno", -1) != 0) {
                    // When the server refuses, its errmsg is shown and PayConfig is left
                    // unchanged.
                    ToastUtil.show(dialogContext, answer.optString("errmsg"));
                } else {
                    // PayConfig and the pref are updated before dismiss, so the listener, which
                    // runs on dismiss and reads PayConfig, sees switch 1.
                    PayConfig.setPayPwdSwitch(1);
                    PrefsUtil.putInt(dialogContext, "pay_pwd_switch", 1);
                    result = 0;
                    dismiss();
                }
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                Map<String, String> form = new HashMap<String, String>();
                form.put("qid", AccountHelper.getQid());
                form.put("access_token", AccountHelper.getAccessToken());
                // pwd is the final local captured when submit ran, so edits to the fields after
                // that do not change what is sent.
                form.put("pay_pwd", pwd);
                form.put("forgot", forgot ? "1" : "0");
                return PayRequest.post("/pwd/set", form);
            }
        }.execute();
    }
}
