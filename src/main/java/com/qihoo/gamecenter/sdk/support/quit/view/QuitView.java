/*
 * Draws the quit dialog as a full-screen dimmed layer with a centred white panel that holds the
 * message and two equal buttons. Each button reports its own choice code and label to the listener
 * given to the constructor, and the view keeps no other state. enabled is the static switch
 * HelpTask reads before showing the view.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

/**
 * The quit screen (function code 2050): asks whether to leave the game. Its two buttons hand the
 * listener the text of the choice; "返回游戏" keeps the game running. When the game has turned the
 * screen off (Matrix.setQuitViewSuppressed), enabled is false and the task quits at once.
 */
public class QuitView extends FrameLayout {

    /**
     * volatile so a change made on another thread is seen by the thread that next builds the
     * screen.
     */
    public static volatile boolean enabled = true;

    public static final int CHOICE_BACK = 0;
    /**
     * These codes are what HelpTask puts in the result's which field: back is 0 and quit is 2.
     */
    public static final int CHOICE_QUIT = 2;

    public interface OnChoiceListener {
        void onChoice(int which, String label);
    }

    private final Button backButton;
    private final Button quitButton;

    public QuitView(Activity activity, final OnChoiceListener listener) {
        super(activity);
        // Black at alpha 0x80 dims the game behind the panel across the whole screen.
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DimenUtil.dip2px(activity, 16);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DimenUtil.dip2px(activity, 6));
        panel.setBackgroundDrawable(bg);

        TextView message = new TextView(activity);
        message.setText(StringResources.getString(StringResources.StringKey.quit_message));
        message.setTextColor(0xff333333);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        panel.addView(message, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 60)));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The label passed here is also what the listener receives, so the result text matches
        // what the user saw.
        backButton = makeButton(activity, StringResources.getString(StringResources.StringKey.quit_back), CHOICE_BACK, listener);
        quitButton = makeButton(activity, StringResources.getString(StringResources.StringKey.quit_confirm), CHOICE_QUIT, listener);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                DimenUtil.dip2px(activity, 40), 1);
        buttons.addView(backButton, half);
        // The second button gets a copy of the params so each child owns its own layout params;
        // zero width with weight 1 gives each button half the row.
        buttons.addView(quitButton, new LinearLayout.LayoutParams(half));
        panel.addView(buttons);

        // The panel is 280dp wide, centred both ways, and its height follows its content.
        addView(panel, new FrameLayout.LayoutParams(DimenUtil.dip2px(activity, 280),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Button getQuitButton() {
        return quitButton;
    }

    private static Button makeButton(Activity activity, final String label, final int which,
            final OnChoiceListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor needs a non-null
                // listener.
                listener.onChoice(which, label);
            }
        });
        return button;
    }
}
