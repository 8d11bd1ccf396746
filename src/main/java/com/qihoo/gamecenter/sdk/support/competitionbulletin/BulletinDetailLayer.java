/*
 * Hosts a bulletin detail screen in an activity handed over by the layer mechanism. run stores the
 * host activity and intent, sets window features and orientation, then installs an inner control.
 * That control builds the detail window from intent extras, releases it on destroy, routes back
 * presses into it and validates the URL on first focus. The outer fields are state shared between
 * run and those callbacks, so run must finish before the callbacks fire.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher.LayerTask;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class BulletinDetailLayer implements LayerTask {

    private Activity activity;
    private Intent intent;

    /**
     * Makes the URL check and show run once, although focus changes repeatedly.
     */
    private boolean initialized = false;

    BulletinDetailWindow detailWindow;
    /**
     * Read from the screen_orientation extra in run, false by default, and passed on to the detail
     * window.
     */
    private boolean screenOrientation = false;

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        this.intent = intent;
        // Features are requested here, before onCreateControl calls setContentView, since Android
        // rejects feature requests once content is added.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        if (this.intent != null) {
            this.screenOrientation = this.intent.getBooleanExtra("screen_orientation", false);
        }
        SupportUtils.setScreenOrientation(this.screenOrientation, this.activity);
        // The host must implement ActivityCallback; if the cast or install fails, the error is
        // only logged and no control is installed.
        try {
            ((ActivityCallback) this.activity).setActivityControl(new BulletinDetailControl(host));
        } catch (Throwable e) {
            SupportLog.error("BulletinDetailLayer", "error on set control", new Object[]{e.getLocalizedMessage()});
            e.printStackTrace();
        }
    }

    private class BulletinDetailControl extends BaseActivityControl {
        public BulletinDetailControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Without the background extra, the window background is cleared.
            if (!BulletinDetailLayer.this.intent.hasExtra("ui_background_pictrue")) {
                BulletinDetailLayer.this.activity.getWindow().setBackgroundDrawable(null);
            }
            BulletinDetailLayer.this.detailWindow = new BulletinDetailWindow(BulletinDetailLayer.this.activity, BulletinDetailLayer.this.intent.getStringExtra("frame_pic"), BulletinDetailLayer.this.intent.getStringExtra("cls_normal"), BulletinDetailLayer.this.intent.getStringExtra("cls_press"), BulletinDetailLayer.this.intent.getStringExtra("url"), BulletinDetailLayer.this.intent.getBooleanExtra("hide_bottom_bar", false), BulletinDetailLayer.this.screenOrientation, BulletinDetailLayer.this.intent.getStringExtra("from"));
            BulletinDetailLayer.this.activity.setContentView(BulletinDetailLayer.this.detailWindow);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            BulletinDetailLayer.this.detailWindow.release();
        }

        @Override
        public void onBackPressedControl() {
            // false from goBack means there is nothing left to step back through, so the window is
            // closed with code 1 and default back handling runs; otherwise the press is consumed.
            if (!BulletinDetailLayer.this.detailWindow.goBack()) {
                BulletinDetailLayer.this.detailWindow.closeWindow(1);
                super.onBackPressedControl();
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Only the first focus change validates; later ones just reach the base class.
            if (!BulletinDetailLayer.this.initialized) {
                BulletinDetailLayer.this.validateUrl();
                BulletinDetailLayer.this.initialized = true;
            }
        }
    }

    private void validateUrl() {
        // An empty or missing url extra shows an error toast and finishes the activity, so the
        // window is never shown.
        if (TextUtils.isEmpty(this.intent.getStringExtra("url"))) {
            ToastUtil.show(this.activity, "参数错误，得到的url为空");
            this.activity.finish();
            return;
        }
        this.detailWindow.show();
    }
}
