/*
 * Wraps an Android Dialog built in code: a vertical white column holding the title, the message
 * and a row of buttons. Buttons are added, not replaced, so each setLeftButton or setRightButton
 * call adds one more, and every button gets an equal share of the row's width. show does nothing
 * once the activity is finishing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

/**
 * A small prompt of the login and register screens: a title, a message and up to two buttons
 * (left: the way back, right: go on). A button closes the prompt, then runs its action.
 */
public class CustomDialog {

    /** What a button does once the prompt is closed. */
    public interface ClickAction {
        void onClick(View v);
    }

    private final Activity activity;
    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final LinearLayout buttonRow;

    public CustomDialog(Activity activity, String title) {
        this.activity = activity;
        dialog = new Dialog(activity);
        // This has to come before setContentView; it removes the platform title, so only titleText
        // shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = ViewUtil.dpToPx(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(activity);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        root.addView(titleText);
        messageText = new TextView(activity);
        messageText.setTextColor(Color.DKGRAY);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        root.addView(messageText);
        buttonRow = new LinearLayout(activity);
        root.addView(buttonRow);
        dialog.setContentView(root);
        setTitle(title);
    }

    private void setTitle(String title) {
        titleText.setText(title);
        // A null or "" title hides the title view, so no blank gap is left above the message.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** The message, and a new title when one is given. */
    public void setMessage(String title, CharSequence message) {
        // A null title keeps the current one, while "" hides it.
        if (title != null) {
            setTitle(title);
        }
        messageText.setText(message);
    }

    public void setLeftButton(String text, ClickAction action) {
        // Index 0 puts this button first, even if a right button was added earlier.
        addButton(text, action, 0);
    }

    public void setRightButton(String text, ClickAction action) {
        // The button goes at the current end; for example, with one button already present, the
        // new one goes at index 1.
        addButton(text, action, buttonRow.getChildCount());
    }

    private void addButton(String text, final ClickAction action, int index) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed first, so the action runs with it already closed; a null
                // action just closes it.
                dialog.dismiss();
                if (action != null) {
                    action.onClick(v);
                }
            }
        });
        // Zero width with weight 1 splits the row evenly, so two buttons take half each.
        buttonRow.addView(button, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Skipped while the activity is finishing, so a late show on a closing screen does
        // nothing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
