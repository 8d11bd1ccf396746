/*
 * Builds one of two screens on the host activity, depending on the intent's function code: 2057
 * gives the customer-service layout, and any other code gives the BBSView page screen. run must
 * come first, because it sets the fields that the inner controls use and registers one of them as
 * the host's ActivityControl. The host then calls that control's lifecycle, back and
 * activity-result methods. Both screens start file picks with the same request code, and
 * deliverPicked passes the result to whichever web callbacks the view holds.
 */
package com.qihoo.gamecenter.sdk.support.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ValueCallback;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * Function code 2049 (论坛): the page screen, BBSView on the page in page_url. The view is
 * started once it has been laid out (it sizes its content from its own height). Back goes back
 * in the page's history, and closes the screen at its first page.
 * Function code 2057 (客服): the customer-service centre, CServiceMainLayout (the service page,
 * the feedback form and a question's thread); back closes the thread or picture first. The
 * new-message banner, turned off while it shows, comes back when it closes.
 */
public class FeedbackTask implements LayerLauncher.LayerTask {

    /**
     * The request code both views are given for their file chooser; any other activity result is
     * ignored.
     */
    private static final int FILE_CHOOSER = 0x3001;

    /**
     * Set in run and read by the inner controls, which the host calls only after run has
     * registered them.
     */
    private Activity activity;
    private BBSView bbsView;
    private CServiceMainLayout serviceLayout;

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        boolean landscape = intent.getBooleanExtra("screen_orientation", false);
        SupportUtils.setScreenOrientation(landscape, activity);
        // This must come before setContentView, which the controls call later in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only 2057 selects the service layout; any other code, including a missing one read as 0,
        // opens the page screen.
        if (intent.getIntExtra("function_code", 0) == 2057) {
            serviceLayout = new CServiceMainLayout(activity, intent);
            serviceLayout.setFileChooserActivityCode(FILE_CHOOSER);
            ((ActivityCallback) host).setActivityControl(new ServiceControl(host));
            return;
        }
        bbsView = new BBSView(activity, intent, landscape);
        bbsView.setFileChooserActivityCode(FILE_CHOOSER);
        ((ActivityCallback) host).setActivityControl(new PageControl(host));
    }

    private class PageControl extends BaseActivityControl {

        PageControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // If the activity is already finishing, the view is neither attached nor started.
            if (activity.isFinishing()) {
                return;
            }
            activity.setContentView(bbsView);
            // Posting delays start until the view has been laid out, so it can size its content
            // from its own height.
            bbsView.post(new Runnable() {
                @Override
                public void run() {
                    bbsView.start();
                }
            });
        }

        @Override
        public void onBackPressedControl() {
            // goBack returns false at the first page of the history, and only then does back close
            // the screen.
            if (!bbsView.goBack()) {
                activity.finish();
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            bbsView.onResume();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            bbsView.onPause();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            bbsView.onDestroy();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            if (requestCode != FILE_CHOOSER) {
                return;
            }
            // Both callbacks are cleared after delivery, so a later result never reaches a
            // callback that has already been answered.
            deliverPicked(resultCode, data, bbsView.getUploadMsg(), bbsView.getUploadMsg2());
            bbsView.setUploadMsg(null);
            bbsView.setUploadMsg2(null);
        }
    }

    private class ServiceControl extends BaseActivityControl {

        ServiceControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            activity.setContentView(serviceLayout);
        }

        @Override
        public void onBackPressedControl() {
            // handleBack closes an open thread or picture first; it returns false when there is
            // nothing left to close, and then the screen closes.
            if (!serviceLayout.handleBack()) {
                activity.finish();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // Turns the new-message banner back on, since it was turned off while the service
            // screen showed.
            MessageManager.getInstance(activity).setNotifyEnabled(true);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            if (requestCode != FILE_CHOOSER) {
                return;
            }
            deliverPicked(resultCode, data, serviceLayout.getUploadMsg(), serviceLayout.getUploadMsg2());
            serviceLayout.setUploadMsg(null);
            serviceLayout.setUploadMsg2(null);
        }
    }

    /** Hands the picked file, or null when the pick was cancelled, to the page's waiting callback. */
    private static void deliverPicked(int resultCode, Intent data, ValueCallback single, ValueCallback multiple) {
        // A cancelled pick, or a result with no data, gives null. For example, RESULT_CANCELED
        // sends null to the single callback and null, rather than an empty array, to the multiple
        // one.
        Uri picked = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (single != null) {
            single.onReceiveValue(picked);
        }
        if (multiple != null) {
            // The multiple-file callback takes an array, so the one picked file is wrapped in an
            // array of one.
            multiple.onReceiveValue(picked == null ? null : new Uri[] { picked });
        }
    }
}
