/*
 * Keeps one login broadcast receiver, registered through LoginReceiverHelper, that starts the
 * features waiting on sign-in. The static fields hold the receiver and the application context it
 * was registered with, so a repeated init can unregister the old receiver before registering a new
 * one. The bulletin and marquee managers get each login result only when the plugin host is not
 * working or its main plugin is below version 900. FeatureSupport and GameUnionPlugin start on
 * every successful login.
 */
package com.qihoo.gamecenter.sdk.support.startup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorselampManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseManager;
import com.qihoo.gamecenter.sdk.support.feature.FeatureSupport;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * What follows a sign-in (the login broadcast): the bulletins and marquees that wait for the user,
 * when the SDK runs them (not a main plugin from version 900), the new-message banner and the
 * game-union transfer's user.
 */
public final class StartupSupport {

    private static BroadcastReceiver receiver;
    private static Context registeredWith;

    private StartupSupport() {
    }

    public static synchronized void init(final Activity activity) {
        // The old receiver is unregistered only when it was registered with this same application
        // context object.
        if (receiver != null && registeredWith == activity.getApplicationContext()) {
            LoginReceiverHelper.unregister(registeredWith, receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean ok = intent.getBooleanExtra("login_success", false);
                // Example: a working main plugin at version 899 still runs the bulletins here; at
                // 900 or above this block is skipped.
                if ((!ApkPluggingManager.apkPluginIsWork()) || (ApkPluggingManager.getInstance().getMainPluginV() < 900)) {
                    // These three get the result even on failure; the start calls below run only
                    // when the login succeeded.
                    CompetitionBulletinInitializer.getInstance().onLoginResult(ok, "登录");
                    CompetitionBulletinInitializer2.getInstance().onLoginFinished(ok);
                    LampHorseManager.getInstance().initAfterLogin(ok);
                    if (ok) {
                        BulletinManager.getInstance().start();
                        HorselampManager.getInstance().start();
                    }
                }
                if (ok) {
                    // Uses the activity captured by init, not the broadcast's context.
                    FeatureSupport.init(activity);
                    GameUnionPlugin.init(activity);
                }
            }
        };
        // Recorded before registering so the next init can compare against it.
        registeredWith = activity.getApplicationContext();
        LoginReceiverHelper.register(registeredWith, receiver);
    }
}
