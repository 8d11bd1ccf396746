/*
 * Builds one page from the intent and forwards the activity's callbacks to it. When the page
 * cannot be built, the activity finishes at once and mActView stays null, which is why every
 * forward checks it first.
 */
package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.framework.LogUtil;

import java.lang.reflect.Constructor;

/**
 * Hosts one Q-coin page: builds the ActView that the extra "pagetype" names (by its class name,
 * through its (QcoinActivity) constructor) and hands it the lifecycle, keys, configuration
 * changes and the finish.
 */
public class QcoinActivity extends RootActivity {

    private static final String TAG = "QcoinActivity";

    private ActView mActView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pagetype must be the full class name of an ActView with a public constructor taking a
        // QcoinActivity; a missing extra, an unknown class or a wrong type all land in the catch.
        String pageType = getIntent().getStringExtra("pagetype");
        try {
            Class<?> pageClass = Class.forName(pageType);
            Constructor<?> constructor = pageClass.getConstructor(QcoinActivity.class);
            mActView = (ActView) constructor.newInstance(this);
        } catch (Exception e) {
            LogUtil.logError(TAG, "no page for pagetype " + pageType, e);
            // This runs the finish override below with mActView still null, so no page gets
            // onFinish.
            finish();
            return;
        }
        mActView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActView != null) {
            mActView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActView != null) {
            mActView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is torn down before super.onDestroy, which removes this activity from
        // RootActivity's list.
        if (mActView != null) {
            mActView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page sees each key first; only the keys it does not consume, such as Back, go to the
        // default handling.
        if (mActView != null && mActView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mActView != null) {
            mActView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void finish() {
        // isFinishing is still false on the first call, so onFinish runs once even when finish is
        // called again.
        if (mActView != null && !isFinishing()) {
            mActView.onFinish();
        }
        super.finish();
    }

    /** Closes the whole pay flow. */
    public static void exitPay() {
        finishAll();
    }
}
