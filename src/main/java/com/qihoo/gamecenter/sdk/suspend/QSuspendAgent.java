package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.session.SessionInfo;

/**
 * The float window's start, called by the SDK's init: the game it runs for (its app key) and
 * the activity the float icon is shown over.
 */
public final class QSuspendAgent {

    private QSuspendAgent() {
    }

    public static void init(Activity activity) {
        SessionInfo.getInstance().setGameId(DimenUtil.getAppKey(activity));
        SuspendManager.getInstance().setActivity(activity);
    }
}
