/*
 * A vertical tab control: a row of equal-width text tabs above a frame that shows one
 * RegisterView's content at a time. setTabs copies the given Tab array, rebuilds one TextView per
 * tab tagged with its index, and selects a tab. A tab click reads that tag and calls selectTab,
 * which restyles the old and new tabs, swaps the content view, and calls onHide then onShow.
 * currentIndex and the tabs and tabViews arrays carry the state between these steps.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.register.view.RegisterView;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

public class RegisterTabView extends LinearLayout{

	private Activity activity;
	private FrameLayout contentContainer;
	private String title;
	private LinearLayout tabBar;

	private PayResourceManager themeHelper;
	private Tab[] tabs;
	private int currentIndex;
	private TextView[] tabViews;
	private LinearLayout.LayoutParams tabParams;

	public RegisterTabView(Context context, String title) {
		super(context);
		activity = (Activity) context;
		this.title = title;
		tabParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		themeHelper = PayResourceManager.getInstance(activity);
		initLayout();
	}

	private void initLayout() {
		setOrientation(LinearLayout.VERTICAL);
		tabBar = new LinearLayout(activity);
		contentContainer = new FrameLayout(activity);
		this.addView(tabBar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		lp.weight = 1;
		this.addView(contentContainer, lp);
	}

	/**
	 * A null or empty array keeps the current tabs; an out-of-range selectIndex falls back to 0.
	 */
	public void setTabs(Tab[] tabs, int selectIndex) {
		if (tabs == null || tabs.length <= 0) {
			return;
		}
		int len = tabs.length;
		tabBar.removeAllViews();
		// The reset makes the forced selection below treat tab 0 as the previous tab. For example,
		// with three tabs and selectIndex 2, tab 0 gets the unselected style and onHide, and tab 2
		// gets the selected style and onShow.
		currentIndex = 0;
		this.tabs = new Tab[len];
		tabViews = new TextView[len];
		System.arraycopy(tabs, 0, this.tabs, 0, len);
		if (selectIndex < 0 || selectIndex >= len) {
			selectIndex = 0;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		// Every tab shares these params, so equal weights give equal widths, e.g. three tabs at
		// 1/3 each.
		lp.weight = (float) 1 / len;
		lp.gravity = Gravity.CENTER_VERTICAL;

		int index = 0;
		for (Tab t : this.tabs) {
			TextView tv = new TextView(activity);
			tabViews[index++] = tv;
			tv.setText(t.title);
			tv.setGravity(Gravity.CENTER);
			tv.setTag(index - 1);
			tv.setOnClickListener(tabClickListener);
			tabBar.addView(tv, lp);

		}
		selectTab(selectIndex, true);
	}

	/**
	 * Without force, reselecting the current tab does nothing; index must lie inside tabs. If
	 * index equals currentIndex, the same tab receives both styles: the later green colour and
	 * colors[1] win, and its view gets onHide followed by onShow.
	 */
	public void selectTab(int index, boolean force) {
		if (currentIndex == index && !force) {
			return;
		}

		contentContainer.removeAllViews();

		// 这里处理tabbar样式
		tabViews[currentIndex].setTextColor(Color.parseColor("#979797"));
		tabViews[index].setTextColor(Color.parseColor("#32a124"));
		themeHelper.setBackground(tabViews[currentIndex], tabs[currentIndex].colors[0]);
		themeHelper.setBackground(tabViews[index], tabs[index].colors[1]);
		
		contentContainer.addView(tabs[index].view.getContentView(), tabParams);
		tabs[currentIndex].view.onHide();
		tabs[index].view.onShow();
		currentIndex = index;
	}
	
	private OnClickListener tabClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (Integer)v.getTag();
			selectTab(index, false);
		}
	};

	/**
	 * tab数组 item
	 * */
	public class Tab {
		public String title;
		/**
		 * colors[0] is the background of an unselected tab and colors[1] that of the selected tab;
		 * both go to PayResourceManager.setBackground.
		 */
		public int[] colors = {0, 0};
		public RegisterView view;
	}
}
