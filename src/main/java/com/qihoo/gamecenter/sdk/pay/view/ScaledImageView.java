/*
 * Image view whose height is always set exactly to its width times 78 over 481.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.widget.ImageView;

class ScaledImageView extends ImageView {

	public ScaledImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按宽度的 78/481 固定比例
		int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
