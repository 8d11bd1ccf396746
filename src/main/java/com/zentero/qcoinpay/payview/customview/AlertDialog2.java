/*
 * Builds a plain platform AlertDialog that shows one message and at most a positive and a negative
 * button. Callers configure the Builder by chaining its setters and then call create for a new
 * dialog. The Builder keeps its values, so one Builder can create several dialogs that look the
 * same.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The module's message dialog with up to two buttons.
 */
public class AlertDialog2 extends AlertDialog {

    /**
     * Protected, so the shown code creates instances only through Builder.create or a subclass.
     */
    protected AlertDialog2(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * A button is added only when its text is set. A set text with a null listener still gives
         * a button, and clicking it just closes the dialog, as AlertDialog does by default. A
         * message that was never set reaches setMessage as null.
         */
        public AlertDialog2 create() {
            AlertDialog2 dialog = new AlertDialog2(context);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
