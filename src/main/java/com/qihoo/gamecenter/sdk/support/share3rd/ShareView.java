/*
 * Builds the share panel as a dimmed full-screen layer, with a white panel at the bottom and a
 * progress overlay above it. Each button only forwards its tap to the matching ShareViewListener
 * method, and what happens next is up to the listener. showLoading and hideLoading switch the
 * overlay together with the processing flag, which callers read through isProcessing. dismiss
 * hides the view and then calls back synchronously.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.support.share3rd.manager.ShareManager;

/**
 * The share panel: one button per way to share (WeChat friends and Moments, QQ, Qzone, Weibo,
 * copy the link) and cancel, with a loading overlay while a share runs.
 */
public class ShareView extends FrameLayout {

    public interface ShareViewListener {
        void onWxTimelineClick();

        void onWxFriendsClick();

        void onQQFriendsClick();

        void onQzoneClick();

        void onWeiboClick();

        void onClipboardClick();

        void onCancelClick();
    }

    public interface DismissCallback {
        void onDismissed();
    }

    private final ProgressView progressView;
    /**
     * True from showLoading until hideLoading; the view never changes it on its own.
     */
    private boolean processing;

    public ShareView(Activity activity, Intent intent, ShareManager manager,
            final ShareViewListener listener) {
        super(activity);
        // Black at alpha 0x80 dims everything behind the panel.
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(activity);
        title.setText(StringResources.getString(StringResources.StringKey.share_title));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xff333333);
        panel.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtil.dip2px(activity, 40)));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Friends comes before Moments in the row, whatever order the listener interface lists
        // them in.
        addButton(activity, row, StringResources.getString(StringResources.StringKey.share_wx_friends), new Runnable() {
            public void run() {
                listener.onWxFriendsClick();
            }
        });
        addButton(activity, row, StringResources.getString(StringResources.StringKey.share_wx_timeline), new Runnable() {
            public void run() {
                listener.onWxTimelineClick();
            }
        });
        addButton(activity, row, StringResources.getString(StringResources.StringKey.share_qq_friends), new Runnable() {
            public void run() {
                listener.onQQFriendsClick();
            }
        });
        addButton(activity, row, StringResources.getString(StringResources.StringKey.share_qzone), new Runnable() {
            public void run() {
                listener.onQzoneClick();
            }
        });
        addButton(activity, row, StringResources.getString(StringResources.StringKey.share_weibo), new Runnable() {
            public void run() {
                listener.onWeiboClick();
            }
        });
        addButton(activity, row, StringResources.getString(StringResources.StringKey.share_clipboard), new Runnable() {
            public void run() {
                listener.onClipboardClick();
            }
        });
        panel.addView(row);
        // Cancel goes into the vertical panel rather than the row, so addButton gives it full
        // width under the six share buttons.
        addButton(activity, panel, StringResources.getString(StringResources.StringKey.share_cancel), new Runnable() {
            public void run() {
                listener.onCancelClick();
            }
        });

        // The panel is pinned to the bottom at full width; the dimmed area above it is still part
        // of this view.
        addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Added last so it is drawn above the panel and covers it while a share runs; it starts
        // hidden.
        progressView = new ProgressView(activity);
        progressView.hide();
        addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private static void addButton(Activity activity, LinearLayout parent, String label,
            final Runnable click) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.run();
            }
        });
        // The parent's orientation picks the layout. In the row each button gets zero width and
        // weight 1, so the six share buttons split the width equally; in the panel a button spans
        // the full width. The height is 48dp either way.
        boolean row = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(button, new LinearLayout.LayoutParams(
                row ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtil.dip2px(activity, 48), row ? 1 : 0));
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * tips is the text shown on the overlay, and it stays until hideLoading.
     */
    public void showLoading(String tips) {
        processing = true;
        progressView.setViewTips(tips);
        progressView.show();
    }

    public void hideLoading() {
        processing = false;
        progressView.hide();
    }

    /** Takes the panel off the screen, then calls back. */
    public void dismiss(DismissCallback callback) {
        // GONE hides the view but leaves it in its parent; removing it is up to the callback or
        // the caller.
        setVisibility(View.GONE);
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
