package com.qihoo.gamecenter.sdk.login.plugin.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login switches of the cloud config that the plugin host fetched at start: whether the
 * partner (qiku) login is on for this game.
 */
public class LoginConfig {

    /** The partner account app's login screen. */
    public static final String ACTION_PARTNER_LOGIN = "com.qihoo.gamecenter.sdk.action.PARTNER_LOGIN";

    private static final LoginConfig INSTANCE = new LoginConfig();

    private boolean qikuEnabled = false;
    private boolean rapidRegShown = true;
    private JSONObject config = null;

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the switches from the cloud config; without one they stay off. */
    public void init(Context context) {
        qikuEnabled = false;
        rapidRegShown = true;
        config = null;
        String json = ApkPluggingManager.getInstance().getInitJsonString();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            config = new JSONObject(json);
            qikuEnabled = config.optInt("qiku_login", 0) == 1;
            rapidRegShown = config.optInt("rapid_reg", 1) == 1;
        } catch (JSONException e) {
            qikuEnabled = false;
        }
    }

    /** The cloud config the switches were read from; null without one. */
    public JSONObject getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return qikuEnabled;
    }

    /** The partner's own auto login runs in its app: on with the partner login. */
    public boolean isQihooAutoLoginAllowed() {
        return qikuEnabled;
    }

    /** The quick register button (on unless the cloud config sets rapid_reg to 0). */
    public boolean isRapidRegButtonShown() {
        return rapidRegShown;
    }

    /** Hands the login to the partner's account app; without one installed, says so. */
    public void startQikuLogin(Activity activity) {
        Intent intent = new Intent(ACTION_PARTNER_LOGIN);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtil.show(activity, StringResources.getString(StringResources.StringKey.login_partner_missing));
        }
    }
}
