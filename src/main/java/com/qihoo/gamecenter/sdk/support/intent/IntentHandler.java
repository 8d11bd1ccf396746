package com.qihoo.gamecenter.sdk.support.intent;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.WeixinIntentHandler;

/**
 * Intents the game forwards to the SDK (Matrix.forwardIntent): a WeChat answer goes to the share
 * that waits for it.
 */
public final class IntentHandler {

    private static final IntentHandler INSTANCE = new IntentHandler();

    private IntentHandler() {
    }

    public static IntentHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Intent intent) {
        new WeixinIntentHandler().run(null, intent, null);
    }
}
