package com.fentenix.alpha;

import android.content.Context;

/**
 * Holds the application context the pay hub works in (set by SdkEnvironment.init).
 */
public final class SdkInitHelper {

    private static final SdkInitHelper INSTANCE = new SdkInitHelper();

    private Context mContext;

    private SdkInitHelper() {
    }

    public static SdkInitHelper getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    void setContext(Context context) {
        mContext = context;
    }
}
