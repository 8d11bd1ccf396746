/*
 * Shows either a tappable text label or a loading animation within the same frame. In normal mode,
 * tapping the label hides it, shows the progress bar and reports "load_btn_to_load". Tapping the
 * progress bar brings the label back and reports "load_btn_to_stop", and both events go through
 * the optional OnBtnClickListener. With progressOnly set, the label is never created and the
 * progress bar gets no click handler, so the label-based methods skip their work and only the
 * progress calls take effect.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

public class LoadButton extends FrameLayout {
	
	/**
	 * action is one of the two fixed strings passed by the click handlers in initViews.
	 */
	public interface OnBtnClickListener {

		void onButtonEvent(View view, String action);
	}
	private CustProgressBar progressBar;
	private TextView label;
	private Context context;
	private OnBtnClickListener clickListener;
	private boolean progressOnly;
	
	public LoadButton(Context context) {
		this(context, false);

	}
	
	public LoadButton(Context context, boolean progressOnly) {
		super(context);
		this.context = context;
		this.progressOnly = progressOnly;
		// Disables the frame itself; clicks are handled by the listeners on the child views.
		setEnabled(false);
		initViews();
	}
	
	private void initViews() {
		// 文字标签
		if (progressOnly == false) {
			FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 30));
			labelLayoutParams.gravity = Gravity.CENTER;
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.BLACK);
			label.setLayoutParams(labelLayoutParams);
			label.setBackgroundColor(Color.LTGRAY);
			label.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// 转为加载状态
					bringChildToFront(progressBar);
					view.setVisibility(View.INVISIBLE);
					progressBar.show();
					if (clickListener != null) {
						clickListener.onButtonEvent(view, "load_btn_to_load");
					}
				}
			});
			
			addView(label);
		}
		
		// 加载动画圈
		FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
				DimenUtil.dip2px(context, 25), DimenUtil.dip2px(context, 25));
		progressBarLayoutParams.gravity = Gravity.CENTER;
		progressBar = new CustProgressBar(context, "qihoo_loadingmotion.png");
		progressBar.setLayoutParams(progressBarLayoutParams);
		if (progressOnly == false) {
			// In normal mode the bar starts hidden behind the label. In progressOnly mode it keeps
			// its default visibility.
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					bringChildToFront(label);
					progressBar.hide();
					label.setVisibility(View.VISIBLE);
					if (clickListener != null) {
						clickListener.onButtonEvent(view, "load_btn_to_stop");
					}
				}
			});
		}
		
		addView(progressBar);
	}

	/**
	 * 设置按钮文字
	 * @param text
	 */
	public void setBtnLabel(String text) {
		if (label != null) {
			label.setText(text);
		}
	}
	
	/**
	 * 复位按钮
	 */
	public void resetState() {
		// Only reorders the children and hides the progress bar; it does not change the label's
		// visibility.
		if (progressOnly == false) {
			bringChildToFront(label);
			progressBar.hide();
		}
	}
	
	/**
	 * 加载完成
	 */
	public void finishLoading() {
		// Leaves neither view showing: the label is removed from the layout when it exists, and
		// the progress bar is hidden in both modes.
		if (label != null) {
			label.setVisibility(GONE);
		}
		progressBar.hide();
	}
	
	/**
	 * 如果能开始加载，则更改为加载状态，并返回 true，否则什么也不做，返回 false 
	 */
	public boolean startLoadingIfIdle() {
		boolean res = false;
		// Returns true only when the progress bar is not visible. It does not hide the label or
		// notify the listener.
		if (progressBar.getVisibility() != View.VISIBLE) {
			res = true;
			progressBar.show();
		}
		return res;
	}
	
	public void setOnBtnClickListener(OnBtnClickListener listener) {
		clickListener = listener;
	}
	
}
