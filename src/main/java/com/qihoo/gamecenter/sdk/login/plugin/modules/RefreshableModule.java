package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;

/** A login module whose views follow a changed setting, and that takes a finished login. */
public interface RefreshableModule {

    void refresh();

    void onLoggedIn(Activity activity, String loginResult);
}
