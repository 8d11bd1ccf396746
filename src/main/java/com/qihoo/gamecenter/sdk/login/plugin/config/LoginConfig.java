package com.qihoo.gamecenter.sdk.login.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login switches of the cloud config that the plugin host fetched at start: whether the
 * partner (qiku) login is on for this game.
 */
public class LoginConfig {

    private static final LoginConfig INSTANCE = new LoginConfig();

    private boolean qikuEnabled = false;

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the switches from the cloud config; without one they stay off. */
    public void init(Context context) {
        qikuEnabled = false;
        String json = ApkPluggingManager.getInstance().getInitJsonString();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            qikuEnabled = new JSONObject(json).optInt("qiku_login", 0) == 1;
        } catch (JSONException e) {
            qikuEnabled = false;
        }
    }

    public boolean isEnabled() {
        return qikuEnabled;
    }
}
