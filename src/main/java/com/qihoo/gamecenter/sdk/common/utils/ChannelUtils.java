package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;

/** What a register form starts with: the agreement box ticked once the user has accepted it. */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    public static boolean isAgreeByDefault(Context context) {
        return AgreementPrefs.isAccepted(context);
    }
}
