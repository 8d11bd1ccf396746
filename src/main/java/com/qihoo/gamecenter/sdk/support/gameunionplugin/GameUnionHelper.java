package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

/** Checks for the game-union plugin (plugin command 20042). */
public class GameUnionHelper {

    /** Boolean.TRUE when the game key the plugin gives is this game's own. */
    public static Object checkGameKey(Context context, String gameKey) {
        String own = DimenUtil.getGameKey(context);
        return Boolean.valueOf(!TextUtils.isEmpty(own) && own.equals(gameKey));
    }
}
