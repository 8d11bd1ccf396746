/*
 * WebView that forwards each scroll-position change to one optional listener, after the normal
 * scroll handling, so the owner can react to scroll direction.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

public class BulletinWebView extends WebViewEx {

    private ScrollListener scrollListener;

    public BulletinWebView(Context context) {
        super(context);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        public void onScrolled(int l, int t, int oldl, int oldt);
    }
}
