// Stand-in for the PayPalm secure-keyboard SDK (cn.pp), a vendor jar that no registry serves: a
// dialog with a plain number field in place of the secure keyboard; "确定" hands the typed text on
// (result 1), "取消" cancels (result 0).
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import cn.pp.custom.PwdKeyboardException;

/**
 * onShow reaches only a listener set before pwdKeyboardShow, while each button reads the listener
 * when clicked; a finishing activity gets PwdKeyboardException and no dialog, and
 * pwdKeyboardDismiss does nothing until a dialog is showing.
 */
public class PPKeyboard {

    private final Activity activity;
    private IPwdKeyboard listener;
    private AlertDialog dialog;

    public PPKeyboard(Activity activity) {
        this.activity = activity;
    }

    public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
        this.listener = listener;
    }

    public void pwdKeyboardShow() throws PwdKeyboardException {
        if (activity.isFinishing()) {
            throw new PwdKeyboardException("activity is finishing");
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        dialog = new AlertDialog.Builder(activity).setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String pin = input.getText().toString();
                        if (listener != null) {
                            listener.onDismiss(pin, pin.length(), 1);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDismiss("", 0, 0);
                        }
                    }
                }).create();
        dialog.show();
        if (listener != null) {
            listener.onShow();
        }
    }

    public void pwdKeyboardDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
