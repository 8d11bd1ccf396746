/*
 * Lays out a centered white panel over a dimmed full-screen backdrop and forwards its two user
 * actions to listeners set from outside. Submit passes the trimmed name and ID with false. The
 * close mark is present only when canSkip is true, and it calls the close listener. The first
 * attach to a window with an operation listener set sends one query call with two empty strings
 * and true. Listeners set late miss events: taps before then do nothing, and the query waits for
 * an attach that finds a listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;

/**
 * The real-name form: name, ID number and submit, plus a close button when the check may be
 * skipped. Once shown in a window it asks the server (through the operation listener, query
 * mode) whether the form is wanted; the layout shows it on the answer.
 */
public class RealNameRegisterView extends FrameLayout {

    private final EditText nameInput;
    private final EditText idInput;
    private RealNameRegisterMainLayout.OperationListener operationListener;
    private RealNameRegisterMainLayout.CloseListener closeListener;
    /**
     * Set on the first query, so each instance queries at most once, even across detach and
     * re-attach.
     */
    private boolean queried;

    public RealNameRegisterView(Activity activity, boolean canSkip) {
        super(activity);
        // Black at alpha 120 of 255 dims whatever is behind the panel.
        setBackgroundColor(Color.argb(120, 0, 0, 0));
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int pad = ViewUtil.dpToPx(activity, 16);
        panel.setPadding(pad, pad, pad, pad);

        LinearLayout titleRow = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(StringResources.getString(StringKey.realname_title));
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        // Zero width with weight 1 lets the title take the row's spare width, which pushes the
        // close mark to the right end.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (canSkip) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no close listener set yet, a tap does nothing.
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
            titleRow.addView(close);
        }
        panel.addView(titleRow);

        nameInput = new EditText(activity);
        nameInput.setHint(StringResources.getString(StringKey.realname_name_hint));
        nameInput.setSingleLine();
        panel.addView(nameInput);
        idInput = new EditText(activity);
        idInput.setHint(StringResources.getString(StringKey.realname_id_hint));
        idInput.setSingleLine();
        // Plain text input, so the trailing X of an ID number can be typed.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT);
        panel.addView(idInput);

        Button submit = new Button(activity);
        submit.setText(StringResources.getString(StringKey.realname_submit));
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    // The values are trimmed but not checked here; empty fields are sent as empty
                    // strings.
                    operationListener.onOperation(nameInput.getText().toString().trim(),
                            idInput.getText().toString().trim(), false);
                }
            }
        });
        panel.addView(submit);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Margins equal to the panel's 16dp padding keep the panel off the screen edges.
        lp.leftMargin = lp.rightMargin = pad;
        addView(panel, lp);
    }

    public void setOperationListener(RealNameRegisterMainLayout.OperationListener listener) {
        this.operationListener = listener;
    }

    public void setCloseListener(RealNameRegisterMainLayout.CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a listener the flag stays false, so a later attach after setOperationListener
        // still sends the query.
        if (!queried && operationListener != null) {
            queried = true;
            operationListener.onOperation("", "", true);
        }
    }
}
