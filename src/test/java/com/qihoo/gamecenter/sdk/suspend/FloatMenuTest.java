/*
 * Tests the float icon's menu as served by the content server. setUp starts a StandInServer,
 * builds an activity, calls QSuspendAgent.init, and registers a three-item menu for the session's
 * game id. Each test calls SuspendManager.prepare, taps the icon, finds item slots by id among the
 * window manager's views, clicks one, and reads the JSON params extra of the ContainerActivity
 * intent it starts. The static await, findInWindows and tap helpers are shared with the other
 * float-icon tests, so their timing rules hold there too.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.SupportJobsTest;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.session.SessionInfo;
import com.qihoo.gamecenter.sdk.suspend.window.SuspendWindowManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.SuspendEndpoints;

/** The float icon over the game, its menu from the content server and the items' targets. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        QSuspendAgent.init(activity);
        SuspendEndpoints.giveMenu(SessionInfo.getInstance().getGameId(), "",
                SuspendEndpoints.item("float_personal", "我的", 0, "", false),
                SuspendEndpoints.item("float_msg", "消息", 2059, "http://www.portal.example/msg", true),
                SuspendEndpoints.item("float_bbs", "论坛", 0, "http://community.example/bbs", false));
    }

    @After
    public void tearDown() {
        // Lets the icon's one-second guard against repeated item taps run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Dismisses the float windows so the next test starts with none added.
        SuspendWindowManager.getInstance().dismiss();
        server.stop();
    }

    /** Runs the main looper until the condition holds; the icon's timer ticks in real time. */
    static <T> T await(Callable<T> condition) throws Exception {
        // Real-time timeout of 8 s: each round runs 30 ms of clock and then sleeps 30 ms, so a
        // tick driven by real time can fire.
        return await(condition, 8000);
    }

    static <T> T await(Callable<T> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            T value = condition.call();
            // Any non-null value ends the wait except Boolean.FALSE, so the same helper serves
            // both Boolean conditions and finders that return null until found.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(30);
        }
        // Ends the wait with a test failure instead of hanging.
        throw new AssertionError("timed out");
    }

    /** The view with this id in one of the windows the float icon added. */
    static View findInWindows(final int id) throws Exception {
        return await(new Callable<View>() {
            @Override
            public View call() {
                // Looks through every view the application's window manager holds, so views in the
                // icon's own windows are found, not only the activity's.
                ShadowWindowManagerImpl windows = Shadow.extract(
                        RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
                for (View root : windows.getViews()) {
                    View view = root.findViewById(id);
                    // Hidden views are skipped, so a slot found here is really on screen.
                    if (view != null && view.isShown()) {
                        return view;
                    }
                }
                return null;
            }
        });
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at (5, 5) with one timestamp, a tap inside the view's corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void menuFromTheServerShowsAndItsItemsOpenTheirScreens() throws Exception {
        SuspendManager.getInstance().prepare();

        tap(findInWindows(ResourceIds.ICON_CONTAINER));
        View first = findInWindows(ResourceIds.firstItemSlot);
        assertEquals("我的", title(first));
        assertEquals("消息", title(findInWindows(ResourceIds.secondItemSlot)));
        assertEquals("论坛", title(findInWindows(ResourceIds.thirdItemSlot)));
        // Loading the menu must take exactly one request to the menu host.
        assertEquals("appkey and qid", 1, server.received("api.gamebox.example").size());

        first.performClick();
        JSONObject params = openedParams();
        // The first item has no function code of its own yet opens 2081, and the intent also
        // carries the screen orientation.
        assertEquals(2081, params.getJSONObject("params").getInt("function_code"));
        assertTrue(params.has("screen_orientation"));
    }

    @Test
    public void itemWithAFunctionCodeOpensThatScreenWithItsUrl() throws Exception {
        SuspendManager.getInstance().prepare();
        tap(findInWindows(ResourceIds.ICON_CONTAINER));

        View second = findInWindows(ResourceIds.secondItemSlot);
        // the item's red dot, still shown once the menu is open
        assertEquals(View.VISIBLE, ((ViewGroup) second).getChildAt(2).getVisibility());
        second.performClick();
        JSONObject params = openedParams().getJSONObject("params");
        assertEquals(2059, params.getInt("function_code"));
        // An item's own function code and URL are passed through to the opened screen.
        assertEquals("http://www.portal.example/msg", params.getString("url"));
    }

    @Test
    public void shareItemCopiesItsLink() throws Exception {
        // Registered after setUp's menu; the test expects this one-item menu to be served, so the
        // first slot is the share item.
        SuspendEndpoints.giveMenu(SessionInfo.getInstance().getGameId(), "",
                SuspendEndpoints.item("float_share", "分享", 2069, "http://game.example/act", false));
        // a signed-in user, as after the game's login
        AccountHelper.setLoginApiCalled(true);
        // The share screen is reached as a signed-in user, so the login flag and a cookie are set
        // before prepare.
        AccountHelper.saveCookie("Q=q1; T=t1");
        SuspendManager.getInstance().prepare();
        tap(findInWindows(ResourceIds.ICON_CONTAINER));
        findInWindows(ResourceIds.firstItemSlot).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The share screen is built from the exact intent the item started.
        ContainerActivity share = Robolectric.buildActivity(ContainerActivity.class, opened).setup().get();
        // Clicks each Button with the copy text.
        for (Button button : SupportJobsTest.find(share.getWindow().getDecorView(), Button.class)) {
            if ("复制链接".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://game.example/act", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Account data and the login flag are process-wide, so they are put back for later tests.
        AccountHelper.clearData();
        AccountHelper.setLoginApiCalled(false);
    }

    private static String title(View slot) {
        // A slot's title is the text of its first TextView child; null if it has none.
        ViewGroup group = (ViewGroup) slot;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private JSONObject openedParams() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // Every item target opens a ContainerActivity, and its data is the JSON in the params
        // extra.
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", intent.getComponent().getClassName());
        return new JSONObject(intent.getStringExtra("params"));
    }
}
