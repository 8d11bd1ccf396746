/*
 * Footer row of fixed size for the message list, holding a centred spinner and a retry text in the
 * same frame. The list owner switches between them with showLoading and showRetry. Tapping the
 * retry text calls the LoadMoreListener, which is expected to start the next load.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
/** The list's last row: a spinner while the next page loads, or a tap to try again. */
public class SystemMessageListFooterView extends FrameLayout {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final ProgressBar spinner;
    private final TextView retryView;
    private LoadMoreListener callback;

    public SystemMessageListFooterView(Context context, int width, int height) {
        super(context);
        // AbsListView.LayoutParams because this view is added as a row of a list.
        setLayoutParams(new AbsListView.LayoutParams(width, height));
        spinner = new ProgressBar(context);
        // The spinner is a square half the footer height; for example, height 80 gives a 40 by 40
        // spinner.
        addView(spinner, new FrameLayout.LayoutParams(height / 2, height / 2, Gravity.CENTER));
        retryView = new TextView(context);
        retryView.setText(StringResources.getString(StringResources.StringKey.sysmsg_load_retry));
        retryView.setGravity(Gravity.CENTER);
        // Starts in the loading state, with only the spinner visible.
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap without a callback is ignored; the tap itself does not switch to the
                // spinner, so the owner must call showLoading.
                if (callback != null) {
                    callback.onLoadMore();
                }
            }
        });
        addView(retryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCallback(LoadMoreListener callback) {
        this.callback = callback;
    }

    /**
     * Exactly one of the spinner and the retry text is visible after each of these two calls.
     */
    public void showLoading() {
        spinner.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    public void showRetry() {
        spinner.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }
}
