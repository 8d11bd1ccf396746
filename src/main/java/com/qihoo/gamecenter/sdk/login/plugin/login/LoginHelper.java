package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.login.account.AccountStore;

/** The choices of the login screens that depend on this device. */
public final class LoginHelper {

    private LoginHelper() {
    }

    /** One-key login is offered first on a device where no account has been saved yet. */
    public static boolean isAssociateAutoLoginNeeded(Context context) {
        return !new AccountStore(context).hasAccounts();
    }

    /** The random account register is offered when one-key register (a phone) is not. */
    public static boolean showRandomAccountRegister(Context context, boolean associateEnabled) {
        return !associateEnabled;
    }

    /** The toast after a login. */
    public static String getLoginTip(Context context, String userName) {
        return String.format(StringResources.getString(StringKey.login_welcome_fmt), userName);
    }
}
