// Stand-in for the Yeepay secure-keyboard SDK (com.yeepay.safekeyboard), a vendor jar that no
// registry serves: a dialog with a plain number field; "确定" hands the typed text on as the
// "encrypted" password, "取消" cancels.
package com.yeepay.safekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SafekeyboardDialog extends Dialog {

    public interface OnPasswordCallback {
        void onPasswordEncryptFinish(String encryptPwd, int pwdLength);

        void onCancel();
    }

    private OnPasswordCallback callback;

    public SafekeyboardDialog(Context context, boolean numberOnly, boolean showTitle) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = input.getText().toString();
                dismiss();
                if (callback != null) {
                    callback.onPasswordEncryptFinish(pwd, pwd.length());
                }
            }
        });
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        layout.addView(input);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }

    public void setPasswordCallback(OnPasswordCallback callback) {
        this.callback = callback;
    }
}
