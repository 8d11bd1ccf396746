package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/**
 * Checks for the game union that a game key is this game's own.
 */
public final class GameUnionHelper {

    private GameUnionHelper() {
    }

    public static Boolean checkGameKey(Context context, String gameKey) {
        return !TextUtils.isEmpty(gameKey) && gameKey.equals(DimenUtil.getGameKey(context));
    }
}
