package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;

/**
 * The quick-pay float's hint window: a title and a message (with the order's help page when the
 * server gave one). "确定" closes the hint and the user goes on in the float; the close mark ends
 * the payment (the listener hears 65285, not only the panel).
 */
public class PayDialog2 extends PayDialog {

    private LimitSetListener listener;
    private int payMode = 65281;
    private boolean closeVisible;
    private boolean busy;
    private String title;
    private View message;

    public PayDialog2(Activity activity, Intent payIntent, String payType) {
        super(activity);
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setCloseVisible(boolean visible) {
        closeVisible = visible;
    }

    /** The hint has no back step; a visible back mark would close the hint like "确定". */
    public void setBackVisible(boolean visible) {
        setCancelable(visible);
    }

    public void setListener(LimitSetListener listener) {
        this.listener = listener;
    }

    /** While busy the buttons do nothing. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (buttonBar != null) {
            setRightButtonEnabled(!busy);
        }
    }

    /** Sets what the next show() shows. */
    public void showHint(int type, String title, String msg, PayResponse.PayResponseDetail detail) {
        initialize2(payMode);
        this.title = title;
        message = detail != null && !TextUtils.isEmpty(detail.getHelpUrl())
                ? createHelpContent(msg, 15, detail.getHelpUrl()) : createTextContent(msg, 15);
        compose();
        if (!isShowing()) {
            show();
        }
    }

    public void show(int width, int height) {
        if (message == null) {
            return;
        }
        setContentViewSized(message, width, height);
        show();
    }

    private void compose() {
        setHeaderTitle(title, true, closeVisible);
        setRightButton("确定", null);
        setContentViewSized(message, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                if (listener != null && !busy) {
                    listener.onEvent(65285, null, false);
                }
            }
        });
    }
}
