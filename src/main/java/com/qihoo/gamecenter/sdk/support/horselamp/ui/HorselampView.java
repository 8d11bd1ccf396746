/*
 * Builds one marquee bar and stacks it in a container shared on the activity's decor view. create
 * gives an empty view; show fills it with scrolling text and a close label, adds it under the
 * other bars and starts loading the background picture. The listener is read at click time, so it
 * can be set before or after show. dismiss only detaches the view from its container.
 */
package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

/**
 * The marquee: a bar across the top of the game's screen, below the bars already shown, whose
 * text scrolls over the background picture the server names, with a close button. A tap on the
 * text tells the listener and, unless the text is only a notice (a lamp URL), takes the bar down;
 * the close button takes it down.
 */
public class HorselampView extends LinearLayout {

    public interface ClickListener {
        void onClick();

        void onClose();
    }

    /**
     * Tag used to find the container on the decor view, so every bar on one activity shares it and
     * each new bar lands below the last one.
     */
    private static final String BARS = "horselamp_bars";

    private ClickListener listener = null;
    private TextView textView;
    /**
     * Set from show's isLamp; when true, a tap on the text reports the click but keeps the bar up.
     */
    private boolean noticeOnly = false;

    private HorselampView(Activity activity) {
        super(activity);
    }

    public static HorselampView create(Activity activity) {
        return new HorselampView(activity);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a fresh view from create, since each call adds the children again and attaches this
     * view to the container.
     */
    public void show(Activity activity, String type, String background, String text, boolean isLamp) {
        SupportLog.info("HorselampView", "show ", type, " text = ", text);
        noticeOnly = isLamp;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 0xcc stays as the background when no picture is named or the picture
        // cannot be loaded.
        setBackgroundColor(0xcc000000);
        int pad = DimenUtil.dip2px(activity, 8);
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll forever; the marquee only runs while the view is selected, hence
        // the setSelected call below.
        textView.setMarqueeRepeatLimit(-1);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText(text);
        textView.setSelected(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is taken off before the listener runs, unless the bar is notice-only.
                if (!noticeOnly) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        // Zero width with weight 1 gives the text all the width that the close label leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setTextColor(Color.WHITE);
        close.setPadding(pad, pad, pad, pad);
        close.setText(StringResources.getString(StringResources.StringKey.close));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout bars = (LinearLayout) root.findViewWithTag(BARS);
        // The first bar on an activity creates the vertical container, pinned to the top of the
        // decor view at full width.
        if (bars == null) {
            bars = new LinearLayout(activity);
            bars.setOrientation(VERTICAL);
            bars.setTag(BARS);
            root.addView(bars, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        bars.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(background)) {
            ImageDownloadHelper.downloadImageAsync(activity, false, background, new ImageDownloadHelper.ImageCallback() {
                @Override
                public void onImageReady(JSONObject res) {
                    String path = ImageDownloadHelper.getDownloadPath(res);
                    // An empty path, or a file that does not decode, leaves the colour background
                    // in place.
                    Drawable picture = TextUtils.isEmpty(path) ? null : Drawable.createFromPath(path);
                    if (picture != null) {
                        setBackgroundDrawable(picture);
                    }
                }
            });
        }
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

}
