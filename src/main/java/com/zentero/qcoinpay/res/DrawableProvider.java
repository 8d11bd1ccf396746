/*
 * Gives the pay pages' drawables by id through one shared instance that wraps the SDK's
 * PayResourceManager. The first getInstance call builds it, and later calls reuse it whatever
 * context they pass.
 */
package com.zentero.qcoinpay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * The Q-coin pages' images by id, served by the SDK's resource loader.
 */
public final class DrawableProvider {

    private static DrawableProvider sInstance;

    private final PayResourceManager mResources;

    private DrawableProvider(Context context) {
        mResources = PayResourceManager.getInstance(context);
    }

    public static synchronized DrawableProvider getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context goes on to the resource manager, so a passed activity
            // is not kept alive by the static instance.
            sInstance = new DrawableProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    public Drawable getDrawable(int id) {
        return mResources.getDrawable(id);
    }
}
