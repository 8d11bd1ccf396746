/*
 * Gives menu, item and margin sizes in pixels, each made by converting half of a fixed dp value
 * through DimenUtil. For example, the item size of 110 becomes 55 dp.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Point;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

public class SizeUtil {

	private static Point cachedSize =  null;

    public static int dpToPx(Context context, float dp)
    {
    	return DimenUtil.dip2px(context, dp);
    }
    
    /**
     * 35 × 4 = 140, halved to 70 dp before conversion.
     */
    public static int getMenuSize(Context context)
    {
    	return dpOrDefault(context, 35*4);
    }
    
    public static int getItemSize(Context context)
    {
    	return dpOrDefault(context, 110);
    }
    
    public static int getMarginSize(Context context)
    {
    	return dpOrDefault(context, 10);
    }
    
    // Converts half of the given value from dp to pixels; without a context the halved value is returned.
    private static int dpOrDefault(Context context, int dpValue) {
    	if (dpValue <= 0) {
    		return 0;
    	}
    	if (context == null) {
    		return dpValue / 2;
    	}
    	return (int) dpToPx(context, dpValue / 2);
    }
}
