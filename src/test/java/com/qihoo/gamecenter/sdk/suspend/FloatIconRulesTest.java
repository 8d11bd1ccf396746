/*
 * Drives the float icon with raw touch events and reads where its window sits. setUp shows two
 * untitled-id items through FloatingIconManager.getInstance with a listener that records every
 * selected id in actions. Touches go straight to the icon view through dispatchTouchEvent, and
 * positions are read from the x of the icon window's WindowManager.LayoutParams. Because the icon
 * moves in timed steps, checks poll with FloatMenuTest.await until the exact value appears or 8 s
 * of real time pass.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static com.qihoo.gamecenter.sdk.suspend.FloatMenuTest.await;
import static com.qihoo.gamecenter.sdk.suspend.FloatMenuTest.findInWindows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.SizeUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The float icon's rules: it snaps to the nearer edge, hides into it, and its menu closes. */
@RunWith(RobolectricTestRunner.class)
public class FloatIconRulesTest {

    private FloatingIconManager manager;
    /**
     * Ids given to onItemSelected, in call order.
     */
    private final List<Integer> actions = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MenuListener.MenuItem> items = new ArrayList<MenuListener.MenuItem>();
        for (String title : new String[] {"一", "二"}) {
            MenuListener.MenuItem item = new MenuListener.MenuItem();
            item.title = title;
            items.add(item);
        }
        manager = FloatingIconManager.getInstance(activity);
        manager.show(items, null, new MenuListener() {
            @Override
            public void onItemSelected(int id) {
                actions.add(id);
            }

            @Override
            public void onItemUpdated(MenuItem info) {
            }
        }, new FloatInfo());
    }

    @After
    public void tearDown() {
        // Removes the icon's windows so the instance from getInstance leaves nothing shown for the
        // next test.
        manager.destroyAndHide();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, so a DOWN and UP sent one after the other act as
        // an instant gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int windowX(View icon) {
        // The x of the window holding the icon, not of the view inside it.
        return ((WindowManager.LayoutParams) icon.getRootView().getLayoutParams()).x;
    }

    /**
     * Waits for exact equality, so a wrong end position fails by timing out.
     */
    private static void awaitX(final View icon, final int x) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return windowX(icon) == x;
            }
        });
    }

    @Test
    public void draggedIconSnapsToTheNearerEdgeAndAFastSwipeHidesItThere() throws Exception {
        final View icon = findInWindows(ResourceIds.ICON_CONTAINER);
        int screen = icon.getResources().getDisplayMetrics().widthPixels;
        int width = icon.getRootView().getWidth();
        int half = SizeUtil.getMarginSize(icon.getContext()) / 2;

        touch(icon, MotionEvent.ACTION_DOWN, 5, 100);
        // Dragged to three quarters of the screen, right of the middle: on a 480-wide screen, x =
        // 360.
        touch(icon, MotionEvent.ACTION_MOVE, screen * 3 / 4, 100);
        touch(icon, MotionEvent.ACTION_UP, screen * 3 / 4, 100);
        // The icon snaps to the right edge, with half the margin hidden past it: x = 480 − width +
        // margin/2.
        awaitX(icon, screen - width + half);

        // A fast swipe into the right edge turns the icon away until only a strip shows.
        touch(icon, MotionEvent.ACTION_DOWN, screen - 40, 100);
        touch(icon, MotionEvent.ACTION_UP, screen - 5, 100);
        // With a width of 140, 140 × 0.42857143 truncates to 60, so x = 480 − 60 = 420.
        awaitX(icon, screen - (int) (width * 0.42857143f));
    }

    @Test
    public void openMenuClosesOnATapOverTheIcon() throws Exception {
        // A tap on the icon opens the menu.
        touch(findInWindows(ResourceIds.ICON_CONTAINER), MotionEvent.ACTION_DOWN, 5, 5);
        touch(findInWindows(ResourceIds.ICON_CONTAINER), MotionEvent.ACTION_UP, 5, 5);
        // Waits until the first item slot is shown, meaning the menu is open.
        findInWindows(ResourceIds.firstItemSlot);
        findInWindows(ResourceIds.toggleArea).performClick();
        // The listener must get 2 after the toggle tap, and the first id it saw must be 1.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return actions.contains(2);
            }
        });
        assertEquals(Integer.valueOf(1), actions.get(0));
    }
}
