package com.qihoo.gamecenter.sdk.support.feature;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;

/**
 * The support features that run over the game screen: the new-message banner for the signed-in
 * user.
 */
public final class FeatureSupport {

    private FeatureSupport() {
    }

    public static void init(Activity activity) {
        MessageManager.getInstance(activity).checkNewMessages(activity);
    }
}
