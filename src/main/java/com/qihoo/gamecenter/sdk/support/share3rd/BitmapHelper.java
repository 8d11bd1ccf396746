package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;

/** Bitmaps for share thumbnails. */
public class BitmapHelper {

    /** A copy scaled down (same aspect) so that its pixels take about maxBytes at 4 bytes each. */
    public static Bitmap resize(Bitmap bitmap, long maxBytes) {
        long bytes = (long) bitmap.getWidth() * bitmap.getHeight() * 4;
        if (bytes <= maxBytes) {
            return Bitmap.createBitmap(bitmap);
        }
        double scale = Math.sqrt((double) maxBytes / bytes);
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
