/*
 * Base for SDK pages that stack a content RelativeLayout, a hidden empty layout and a hidden
 * LoadingView overlay in one FrameLayout. A subclass must call init() before using any other
 * method, because the views are created there. init then calls buildContent to fill the content
 * layout. showView swaps a single extra view in place of the content, and showContent switches
 * back to the content.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.payview.customview.LoadingView;
import com.zentero.qcoinpay.res.DrawableProvider;

public abstract class RootViewPage {
	private static final String ROOT_TAG = "rootViewPage";
	
	public static final String PORT_KEY = "IS_PORT";
	public static final String LAND_KEY = "IS_LAND";
	private RelativeLayout emptyLayout;
	protected Activity activity;
	/**
	 * Set in init, so it is null until init runs; subclasses can use it in buildContent.
	 */
	protected DrawableProvider payContext;
	
	public RootViewPage(Activity activity) {
		this.activity = activity;
	}
	private RelativeLayout contentLayout;
	
	private LoadingView progressView;
	private FrameLayout rootFrame;
	
	/**
	 * Children are added content first, then empty, then progress, so the overlay starts on top in
	 * FrameLayout order; -1 is MATCH_PARENT. buildContent runs last so payContext is ready.
	 */
	protected final void init() {
		payContext = DrawableProvider.getInstance(activity);
		rootFrame = new FrameLayout(activity);
		
		contentLayout = new RelativeLayout(activity);
		rootFrame.addView(contentLayout, new FrameLayout.LayoutParams(-1, -1));
		
		emptyLayout = new RelativeLayout(activity);
		rootFrame.addView(emptyLayout, new FrameLayout.LayoutParams(-1, -1));
		emptyLayout.setVisibility(View.GONE);
		
		progressView = new LoadingView(activity);
		progressView.setText(ErrorMessages.getMessage(ErrorMessageKey.process_loading));
		rootFrame.addView(progressView, new FrameLayout.LayoutParams(-1, -1));
		progressView.setVisibility(View.GONE);
		
		buildContent(contentLayout);
	}
	/**
	 * Only non-empty text replaces the label; otherwise the previous text, initially
	 * process_loading, stays.
	 */
	public void showProgressWithText(String content) {
		LogUtil.log(ROOT_TAG, "showProgress : content " + content);
		if(!TextUtils.isEmpty(content)) {
			progressView.setText(content);
		}
		progressView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.log(ROOT_TAG,"click progressLayout.");
				// Returning true consumes every touch, so views underneath get no input while the
				// overlay shows.
				return true;
			}
		});
		progressView.setClickable(true);
		progressView.setEnabled(true);
		// Needed because showView adds views after the overlay, which would otherwise draw above
		// it.
		progressView.bringToFront();
		progressView.setVisibility(View.VISIBLE);
	}
	/**
	 * Same as showProgressWithText but keeps the current label.
	 */
	public void showProgress() {
		LogUtil.log(ROOT_TAG, "showProgress");
		progressView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.log(ROOT_TAG,"click progressLayout.");
				return true;
			}
		});
		progressView.setClickable(true);
		progressView.setEnabled(true);
		progressView.bringToFront();
		progressView.setVisibility(View.VISIBLE);
	}
	
	public boolean isProgressShowing() {
		return progressView.getVisibility() == View.VISIBLE;
	}
	public void dismissProgress() {
		LogUtil.log(ROOT_TAG,"dismissProgress");
		progressView.setVisibility(View.GONE);
	}
	
	public FrameLayout getRootFrame() {
		return rootFrame;
	}
	public boolean isFullScreen(){
		return false;
	}
	public boolean isEmptyShowing() {
		return emptyLayout.getVisibility() == View.VISIBLE;
	}
	/**
	 * The null check lets this run safely before init; isEmptyShowing has no such check.
	 */
	public void hideEmpty () {
		if(emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The view placed by showView; it stays in rootFrame, possibly hidden, until another view
	 * replaces it.
	 */
	private View currentView;
	
	public void showView(View view) {
		if (currentView == null) {
			rootFrame.addView(view);
			currentView = view;
		} else if (view != currentView) {
			rootFrame.removeView(currentView);
			rootFrame.addView(view);
			currentView = view;
		}
		contentLayout.setVisibility(View.GONE);
		currentView.setVisibility(View.VISIBLE);
	}
	
	public void showContent() {
		// Does nothing if showView was never called; the current view is hidden, not removed.
		if(currentView !=null) {
			currentView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	protected abstract void buildContent(RelativeLayout contentLayout);
}
