/*
 * Opens the settings container screen, clicks two toggles found by their label text, and checks
 * that SettingsStore changes with each click. It then opens the screen a second time and clicks
 * auto-login again. Auto-login coming back to true there shows the new screen started from the
 * stored false rather than from a default.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.suspend.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The settings screen (2087) saves each toggle at once and shows it again next time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The toggle in the row whose label is the text. */
    private static View toggle(View root, String label) {
        // Searches depth first and assumes a row holds the label TextView immediately followed by
        // its toggle, so the sibling at i + 1 is returned. If the label is a group's last child,
        // getChildAt(i + 1) gives null, and that null is returned without searching further.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                    return group.getChildAt(i + 1);
                }
                View found = toggle(child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView below root has exactly this text. The caller then fails with a
        // NullPointerException at performClick, so a renamed label breaks the test there.
        return null;
    }

    @Test
    public void togglesAreSavedAndShownAgain() {
        ContainerActivity first = Screens.open(2087, new Intent(), new ArrayList<String>());
        View root = first.getWindow().getDecorView();
        // Auto-login starts on, so the first click below has to turn it off.
        assertTrue(SettingsStore.isAutoLogin(first));

        toggle(root, "自动登录游戏").performClick();
        toggle(root, "自动加速").performClick();
        assertFalse(SettingsStore.isAutoLogin(first));
        // The hongbao reminder was never clicked and must stay on, which shows each toggle writes
        // only its own setting.
        assertTrue(SettingsStore.isHongbaoRemind(first));
        assertFalse(SettingsStore.isAutoSpeedup(first));

        ContainerActivity second = Screens.open(2087, new Intent(), new ArrayList<String>());
        View again = second.getWindow().getDecorView();
        // Auto-speedup is untouched on this screen, so the stored false from the first screen must
        // still hold.
        toggle(again, "自动登录游戏").performClick();
        assertTrue(SettingsStore.isAutoLogin(second));
        assertFalse(SettingsStore.isAutoSpeedup(second));
    }
}
