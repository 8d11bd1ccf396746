/*
 * Hosts the system-message window in the activity and ties the window's life to the activity's.
 * run keeps the activity and intent, sets the orientation from the screen_orientation extra
 * (default false), drops the title bar and builds the window, whose close button finishes the
 * activity. ListControl then shows the window. Finishing, whether from the back key or that close
 * button, leads to onPauseControl, where the window is closed.
 */
package com.qihoo.gamecenter.sdk.support.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * Function code 2059 (系统消息列表): the system-message list. The window is set up once laid out
 * (it places its close button from its size), opens the message sysmsg_list_expand_msg names,
 * loads the first page, and saves what was read when the screen closes.
 */
public class ServiceTask implements LayerLauncher.LayerTask {

    private Activity activity;
    private Intent intent;
    private SystemMessageWindow window;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // The same flag sets the activity's orientation and is handed to the window for its own
        // layout.
        boolean landscape = intent.getBooleanExtra("screen_orientation", false);
        SupportUtils.setScreenOrientation(landscape, activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = new SystemMessageWindow(activity, new SystemMessageWindow.CloseListener() {
            @Override
            public void onClose() {
                activity.finish();
            }
        }, landscape);
        ((ActivityCallback) host).setActivityControl(new ListControl(host));
    }

    private class ListControl extends BaseActivityControl {
        /**
         * Lets window.close run only once, even if the activity is paused again while it is still
         * finishing.
         */
        private boolean closed;

        ListControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            activity.setContentView(window);
            // Posting defers the setup until the view is attached and laid out. The order init,
            // then the expanded message, then loadFirstPage means the expanded message is known
            // before the first page loads.
            window.post(new Runnable() {
                @Override
                public void run() {
                    window.init();
                    String expand = intent.getStringExtra("sysmsg_list_expand_msg");
                    if (expand != null) {
                        window.setExpandMsg(expand);
                    }
                    window.loadFirstPage();
                }
            });
        }

        @Override
        public void onBackPressedControl() {
            activity.finish();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            // A pause that is not part of finishing, such as another screen coming on top, leaves
            // the window open.
            if (activity.isFinishing() && !closed) {
                closed = true;
                window.close();
            }
        }
    }
}
