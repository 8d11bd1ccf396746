package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;

/**
 * The second menu window, for the entries after the fifth: the same slots in a MoreMenuIconManager.
 */
public class GameunionFloatingIconMoreMenu extends GameunionFloatingIconMenu {

    public GameunionFloatingIconMoreMenu(Context context) {
        super(context, new MoreMenuIconManager(context));
    }
}
