/*
 * Sets up the host activity for the quit screen and reports one choice back through the host's
 * callback before finishing the activity. run must come first: it fixes the orientation and drops
 * the title bar, then installs QuitControl. QuitControl's onCreateControl either shows a QuitView
 * or, when that view is switched off, answers at once. The back key, the view's buttons and that
 * shortcut all end in answer, and the answered flag lets only the first of them through.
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
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function code 2050 (游戏退出): the quit screen. The result is {"which":n,"label":"..."}: going
 * back (the back button or the back key) hands "返回游戏", quitting "退出游戏", and the game ends its
 * process unless the result holds "返回".
 */
public class HelpTask implements LayerLauncher.LayerTask {

    private Activity activity;
    /**
     * Set by the first answer, so a later back press or tap cannot send a second result or finish
     * the activity a second time.
     */
    private boolean answered;

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        SupportUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true),
                activity);
        // The title feature has to be requested before any content is set, and content is only set
        // later, in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityCallback) host).setActivityControl(new QuitControl(host));
    }

    private void answer(int which, String label) {
        if (answered) {
            return;
        }
        answered = true;
        JSONObject result = new JSONObject();
        try {
            result.put("which", which);
            result.put("label", label);
        } catch (JSONException e) {
            // the two fields are plain values
        }
        ((ActivityCallback) activity).execCallback(result.toString());
        activity.finish();
    }

    private class QuitControl extends BaseActivityControl implements QuitView.OnChoiceListener {

        QuitControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // With the screen switched off nothing is drawn, and the result is the quit choice (2)
            // with the confirm text, as if the user had pressed quit.
            if (!QuitView.enabled) {
                answer(QuitView.CHOICE_QUIT, StringResources.getString(StringResources.StringKey.quit_confirm));
                return;
            }
            activity.setContentView(new QuitView(activity, this));
        }

        @Override
        public void onBackPressedControl() {
            answer(QuitView.CHOICE_BACK, StringResources.getString(StringResources.StringKey.quit_back));
        }

        @Override
        public void onChoice(int which, String label) {
            answer(which, label);
        }
    }
}
