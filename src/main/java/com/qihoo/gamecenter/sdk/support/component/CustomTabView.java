/*
 * A tab bar over a page area: a vertical layout with a 40dip row of labels on top and a frame
 * below that takes the remaining height. Each addTab puts an equal-width label in the row and a
 * hidden page in the frame, and the first tab added is shown at once. setCurrentTab is the one
 * path that switches tabs: it unlights and hides the old tab, then lights and shows the new one,
 * and tells pages that implement ComponentPage through onHide and onShow.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of tabs over a page area: one tab's page shows at a time, and its indicator is lit.
 */
public class CustomTabView extends LinearLayout {

    /** A tab's label; lit while its page shows. */
    public static class Indicator extends TextView {
        Indicator(Context context, String label) {
            super(context);
            setText(label);
            setGravity(Gravity.CENTER);
            // Every new label starts unlit; only setCurrentTab lights one.
            deactivate();
        }

        public void activate() {
            setTextColor(0xffff6c00);
            setBackgroundColor(Color.WHITE);
        }

        public void deactivate() {
            setTextColor(0xff666666);
            setBackgroundColor(0xfff2f2f2);
        }
    }

    public static class Tab {
        public final Indicator indicator;
        public final View page;

        Tab(Indicator indicator, View page) {
            this.indicator = indicator;
            this.page = page;
        }
    }

    private final LinearLayout bar;
    private final FrameLayout pages;
    private final List<Tab> tabs = new ArrayList<Tab>();
    /**
     * Position in tabs of the shown tab, or -1 while no tab has been added.
     */
    private int current = -1;

    public CustomTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 40)));
        pages = new FrameLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void addTab(String label, View page) {
        // The position is captured now, so this label's tap always selects the tab at this
        // position in tabs.
        final int index = tabs.size();
        Indicator indicator = new Indicator(getContext(), label);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        // Width 0 with weight 1 gives every label an equal share of the bar's width.
        bar.addView(indicator, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Pages start hidden; setCurrentTab makes exactly one visible.
        page.setVisibility(View.GONE);
        pages.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tabs.add(new Tab(indicator, page));
        // Only the first addTab selects a tab: adding three tabs moves current from -1 to 0, and
        // the later two leave it at 0.
        if (current < 0) {
            setCurrentTab(0);
        }
    }

    public void setCurrentTab(int index) {
        // An out-of-range index, or a tap on the tab already shown, changes nothing, so onHide and
        // onShow are not called again for the same page.
        if (index < 0 || index >= tabs.size() || index == current) {
            return;
        }
        if (current >= 0) {
            Tab old = tabs.get(current);
            old.indicator.deactivate();
            old.page.setVisibility(View.GONE);
            if (old.page instanceof ComponentPage) {
                ((ComponentPage) old.page).onHide();
            }
        }
        // current is set before onShow, so a page that calls getCurrentTab from onShow gets its
        // own tab.
        current = index;
        Tab tab = tabs.get(index);
        tab.indicator.activate();
        tab.page.setVisibility(View.VISIBLE);
        if (tab.page instanceof ComponentPage) {
            ((ComponentPage) tab.page).onShow();
        }
    }

    /**
     * Call only after a tab has been added; with none, current is -1 and tabs.get throws
     * IndexOutOfBoundsException.
     */
    public Tab getCurrentTab() {
        return tabs.get(current);
    }
}
