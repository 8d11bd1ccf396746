/*
 * addTab only records a tab in the list. notifyTabsChanged rebuilds the header row and content
 * frame from that list and wires each header's click to setCurrentTab. The field current holds the
 * selected index, or -1 for none. setCurrentTab hides the old content before showing the new one,
 * so after any selection exactly one content is visible.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs: a row of tab headers over the selected tab's content. Tapping a header selects its tab;
 * the listener hears the tab left and the tab selected.
 */
public class ViewPagerTabView extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabSelected(int index, Tab tab);

        void onTabUnselected(int index, Tab tab);
    }

    /** A tab: its header and its content. */
    public static class Tab {
        public final View header;
        public final View content;

        public Tab(View header, View content) {
            this.header = header;
            this.content = content;
        }
    }

    private final List<Tab> tabs = new ArrayList<Tab>();
    private final OnTabChangeListener listener;
    private final LinearLayout headerRow;
    private final FrameLayout contentFrame;
    /**
     * Header height, read only at the next notifyTabsChanged.
     */
    private int tabHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * At 0 no separators are drawn; like tabHeight, it is read only at the next notifyTabsChanged.
     */
    private int separatorHeight;
    /**
     * -1 means no tab is selected, which is also the state after every rebuild.
     */
    private int current = -1;

    public ViewPagerTabView(Activity activity, int style, OnTabChangeListener listener) {
        super(activity);
        this.listener = listener;
        setOrientation(VERTICAL);
        headerRow = new LinearLayout(activity);
        contentFrame = new FrameLayout(activity);
        addView(headerRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the content take all the height left below the header row.
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setTabHeight(int height) {
        tabHeight = height;
    }

    public void setSeperatorHeight(int height) {
        separatorHeight = height;
    }

    /**
     * The tab shows nothing until notifyTabsChanged lays it out.
     */
    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    public Tab getTab(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return tabs.get(index);
    }

    /** Lays the headers and contents out again after tabs were added; no tab is selected until setCurrentTab. */
    public void notifyTabsChanged() {
        // Clearing both containers first lets notifyTabsChanged run repeatedly without adding
        // views twice.
        headerRow.removeAllViews();
        contentFrame.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // A final copy of i is needed because the click listener captures it.
            final int index = i;
            Tab tab = tabs.get(i);
            // A view that still has a parent cannot be added to another ViewGroup (addView throws
            // IllegalStateException), so each view is taken off its old parent first.
            detach(tab.header);
            detach(tab.content);
            // The separator is placed before every header except the first, so three tabs get two
            // separators, each 1px wide.
            if (i > 0 && separatorHeight > 0) {
                View separator = new View(getContext());
                separator.setBackgroundColor(0xFFDDDDDD);
                LayoutParams lp = new LayoutParams(1, separatorHeight);
                lp.gravity = android.view.Gravity.CENTER_VERTICAL;
                headerRow.addView(separator, lp);
            }
            // Width 0 with weight 1 splits the row evenly between the headers.
            headerRow.addView(tab.header, new LayoutParams(0, tabHeight, 1));
            tab.header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            tab.content.setVisibility(GONE);
            contentFrame.addView(tab.content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Since every content is now GONE, current is reset so that setCurrentTab with the old
        // index is not skipped as if it were already selected.
        current = -1;
    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes and a repeat tap on the selected tab are ignored, so the listener
        // is not called again for them.
        if (index < 0 || index >= tabs.size() || index == current) {
            return;
        }
        // The listener always hears onTabUnselected for the old tab before onTabSelected for the
        // new one.
        if (current >= 0) {
            tabs.get(current).content.setVisibility(GONE);
            if (listener != null) {
                listener.onTabUnselected(current, tabs.get(current));
            }
        }
        // current is set before the listener runs, so if the listener calls setCurrentTab(index)
        // again, that call returns at once.
        current = index;
        tabs.get(index).content.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onTabSelected(index, tabs.get(index));
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
