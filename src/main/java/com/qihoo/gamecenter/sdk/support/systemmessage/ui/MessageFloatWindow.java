/*
 * Shows a SystemMessage's title on a one-line, slightly translucent dark strip and passes taps,
 * with the message, to a FloatClickListener.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

/** The new-message banner's view: the message's title; a tap opens it in the list. */
public class MessageFloatWindow extends TextView {

    public interface FloatClickListener {
        void onMessageClick(Context context, SystemMessage msg);
    }

    private SystemMessage msg;
    private FloatClickListener listener;

    public MessageFloatWindow(final Context context) {
        super(context);
        // ARGB colour with alpha 0xee, so the game shows faintly through the strip.
        setBackgroundColor(0xee363839);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp converted to pixels, applied only to the left and right.
        int pad = DimenUtil.dip2px(context, 12);
        setPadding(pad, 0, pad, 0);
        setSingleLine(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before both a listener and a message are set does nothing.
                if (listener != null && msg != null) {
                    listener.onMessageClick(context, msg);
                }
            }
        });
    }

    public void setListener(FloatClickListener listener) {
        this.listener = listener;
    }

    public void setMsg(SystemMessage msg) {
        this.msg = msg;
        // A null message clears the text.
        setText(msg == null ? null : msg.title);
    }

    public SystemMessage getMsg() {
        return msg;
    }
}
