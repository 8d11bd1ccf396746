package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * One Q-coin page. QcoinActivity builds the page that its "pagetype" extra names and hands it the
 * activity's lifecycle, keys and configuration changes.
 */
public interface ActView {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    /** Called when the hosting activity finishes. */
    void onFinish();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);
}
