/*
 * Builds a vertical stack: a full-width login button, then one row of choice buttons that share
 * its width evenly. The cloud config, read once in the constructor, picks between the partner set
 * and the normal set, and showRapidRegister adds the rapid register button to either. Every click
 * goes to the single listener, which tells the buttons apart by their ButtonType tag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * The buttons under the account login form: login, then the register and one-key choices (the
 * partner's set when the cloud config turns the partner login on). Each button carries its
 * ButtonType as its tag.
 */
public class LoginInputDialogButtonsView extends LinearLayout {

    public enum ButtonType {
        emLoginBtn,
        emNormalAccountPasswordRegisterBtn,
        emNormalOnekeyBtn,
        emNormalRapidRegisterBtn,
        emQikuOneKeyBtn,
        emQikuRapidRegisterBtn,
        emQikuSwitchBtn
    }

    public interface ButtonClickListener {
        void onButtonClick(View v);
    }

    private final ButtonClickListener listener;
    /**
     * The row of choice buttons; hideOneKeyButtons searches only here, so the login button is
     * never hidden.
     */
    private final LinearLayout choices;

    public LoginInputDialogButtonsView(Context context, boolean showRapidRegister, ButtonClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        Button login = addButton(this, ButtonType.emLoginBtn, StringKey.login_btn);
        login.setTextColor(Color.WHITE);
        PayResourceManager.getInstance(context).setBackground(login, -1073741777);
        choices = new LinearLayout(context);
        addView(choices, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The config is read only here; a later change does not rebuild the buttons.
        if (LoginConfig.getInstance().isEnabled()) {
            addButton(choices, ButtonType.emQikuOneKeyBtn, StringKey.login_btn_onekey);
            if (showRapidRegister) {
                addButton(choices, ButtonType.emQikuRapidRegisterBtn, StringKey.login_btn_rapid_reg);
            }
            addButton(choices, ButtonType.emQikuSwitchBtn, StringKey.login_btn_switch_qiku);
        } else {
            addButton(choices, ButtonType.emNormalAccountPasswordRegisterBtn, StringKey.reg_btn);
            addButton(choices, ButtonType.emNormalOnekeyBtn, StringKey.login_btn_onekey);
            if (showRapidRegister) {
                addButton(choices, ButtonType.emNormalRapidRegisterBtn, StringKey.login_btn_rapid_reg);
            }
        }
    }

    /**
     * Creates, tags, wires and adds a button to the given parent, and returns it so the caller can
     * style it further.
     */
    private Button addButton(LinearLayout parent, ButtonType type, StringKey text) {
        Button button = new Button(getContext());
        button.setText(StringResources.getString(text));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        button.setTag(type);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(v);
            }
        });
        // The parent decides the size: in this view the button is full width and 44 dp tall; in
        // the choice row, width 0 with weight 1 gives each button an equal share, so three buttons
        // each get a third.
        LayoutParams lp = parent == this
                ? new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(getContext(), 44))
                : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        parent.addView(button, lp);
        return button;
    }

    /** Hides the one-key buttons (no one-key login offered on this screen). */
    public void hideOneKeyButtons() {
        for (int i = 0; i < choices.getChildCount(); i++) {
            View child = choices.getChildAt(i);
            // Tags are enum constants, so comparing with == is exact; the register and switch
            // buttons stay visible.
            if (child.getTag() == ButtonType.emNormalOnekeyBtn || child.getTag() == ButtonType.emQikuOneKeyBtn) {
                child.setVisibility(GONE);
            }
        }
    }
}
