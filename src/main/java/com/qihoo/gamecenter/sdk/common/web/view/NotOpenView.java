package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view laid over a page that could not open: what went wrong and a link to try again. A
 * retry hides the view and calls the listener, which loads the page anew. WebNetController tells
 * it when the connection goes and comes back; when it comes back while the view is shown, the
 * page is retried at once.
 */
public class NotOpenView extends LinearLayout {

    private TextView tipView;
    private RetryListener retryListener;
    private boolean connected = true;

    public NotOpenView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#e0e0e0"));
        setClickable(true);

        tipView = new TextView(activity);
        tipView.setTextColor(Color.BLACK);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView retryView = new TextView(activity);
        retryView.setTextColor(Color.BLACK);
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        retryView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        LayoutParams retryLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryLp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        addView(retryView, retryLp);

        reset();
    }

    public void setOnRefreshWebview(RetryListener listener) {
        this.retryListener = listener;
    }

    /** Puts back the tip for the connection as it last was. */
    public void reset() {
        tipView.setText(connected ? "网络异常，等会儿再试吧" : "网络未连接，请检查网络设置");
    }

    /** Called by WebNetController when the connection changes. */
    public void setNetworkConnected(boolean connected) {
        boolean restored = connected && !this.connected;
        this.connected = connected;
        reset();
        if (restored && getVisibility() == VISIBLE) {
            retry();
        }
    }

    private void retry() {
        setVisibility(GONE);
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }

    public interface RetryListener {
        public void onRetry();
    }
}
