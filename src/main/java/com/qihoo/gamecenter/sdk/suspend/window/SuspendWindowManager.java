/*
 * A singleton whose dismiss asks FloatingIconManager to tear down and hide the float icon, for the
 * activity that SuspendManager currently holds.
 */
package com.qihoo.gamecenter.sdk.suspend.window;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;

/**
 * Takes the float icon and its menus off the game's screen (at quit).
 */
public final class SuspendWindowManager {

    private static final SuspendWindowManager INSTANCE = new SuspendWindowManager();

    private SuspendWindowManager() {
    }

    public static SuspendWindowManager getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
        FloatingIconManager manager = FloatingIconManager.getInstance(SuspendManager.getInstance().getActivity());
        // FloatingIconManager.getInstance may return null here, and then dismiss does nothing.
        if (manager != null) {
            manager.destroyAndHide();
        }
    }
}
