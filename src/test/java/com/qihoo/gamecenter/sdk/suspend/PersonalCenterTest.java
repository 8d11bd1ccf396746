/*
 * Opens the personal center screen (2081) through Screens.open and checks it signed in, signed out
 * and while its skin fails to download. setUp registers the page's entries with SuspendEndpoints
 * and clears account data, so each test starts signed out unless it saves an account. The screen
 * fills its name and entries after server answers, so name() waits, through FloatMenuTest.await,
 * until the name view has text before anything is checked. Taps on entries are checked through the
 * next ContainerActivity intent the screen starts.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static com.qihoo.gamecenter.sdk.suspend.FloatMenuTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.settings.SettingsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.SuspendEndpoints;

/** The personal center (2081) for the signed-in user, and signed out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private StandInServer server;
    private Context context;
    private ContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        context = RuntimeEnvironment.getApplication();
        // The page's six grid entries, followed by one gift entry with a title and link.
        SuspendEndpoints.givePage(context.getPackageName(), new JSONObject[] {
                SuspendEndpoints.entry("wallet", "", ""),
                SuspendEndpoints.entry("bbs", "", "http://community.example/bbs"),
                SuspendEndpoints.entry("gift", "", ""),
                SuspendEndpoints.entry("friend", "", "77"),
                SuspendEndpoints.entry("float_shop", "", "http://www.portal.example/shop"),
                SuspendEndpoints.entry("service", "", "")},
                SuspendEndpoints.entry("gift", "新手礼包", "http://www.portal.example/gift/1"));
        AccountHelper.clearData();
    }

    @After
    public void tearDown() {
        AccountHelper.clearData();
        server.stop();
    }

    private TextView name() throws Exception {
        return await(new Callable<TextView>() {
            @Override
            public TextView call() {
                // The name view is filled once the answers arrive; empty text counts as not ready.
                TextView name = (TextView) activity.findViewById(ResourceIds.NAME_TEXT);
                return name != null && name.getText().length() > 0 ? name : null;
            }
        });
    }

    private Intent opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void signedInUserSeesTheirNameAndTheWalletEntryOpensTheWallet() throws Exception {
        // Qid, token and cookie are saved before the screen opens, so it loads as this user.
        AccountHelper.saveQid(context, "1001");
        AccountHelper.saveToken("token-1001");
        AccountHelper.saveCookie("Q=q1001; T=t1001");
        // The profile is keyed by qid and by the cookie just saved.
        SuspendEndpoints.giveProfile("1001", AccountHelper.getCookie(), "小明", true, false, false, false);

        activity = Screens.open(2081, new Intent(), new ArrayList<String>());
        assertEquals("小明", name().getText().toString());
        View walletDot = activity.findViewById(ResourceIds.PAYSALE_DOT);
        assertEquals(View.VISIBLE, walletDot.getVisibility());
        // The first grid cell's label comes from the first entry, the wallet.
        assertEquals("钱包", ((TextView) activity.findViewById(ResourceIds.GRID_TEXT_0)).getText().toString());

        activity.findViewById(ResourceIds.PAYSALE_ENTRY).performClick();
        JSONObject params = new JSONObject(opened().getStringExtra("params")).getJSONObject("params");
        assertEquals(1030, params.getInt("function_code"));
        // The wallet entry opens 1030 with position "1" and hides its dot once tapped.
        assertEquals("1", params.getString("position"));
        assertEquals(View.GONE, walletDot.getVisibility());
    }

    @Test
    public void skinThatFailsToDownloadLeavesTheSavedSkin() throws Exception {
        File saved = new File(context.getCacheDir(), "saved_skin.dat");
        // An empty file stands as the saved skin; it must still exist afterwards.
        new FileOutputStream(saved).close();
        SettingsStore.setSkinPath(context, saved.getPath(), false);
        // No answer is registered for this skin URL, so its download cannot succeed.
        SuspendEndpoints.giveSkin(context.getPackageName(), "", "http://www.portal.example/skin/gone.png");

        activity = Screens.open(2081, new Intent(), new ArrayList<String>());
        name();
        // Waits until the skin request has reached the portal host.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.received("www.portal.example").isEmpty();
            }
        });
        // Real time for the failed download to finish, then a looper run for any result it posts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.exists());
        // The failed download changes neither the file nor the stored path.
        assertEquals(saved.getPath(), SettingsStore.getSkinPath(context, false));
    }

    @Test
    public void signedOutItAsksToLogInAndItsButtonOpensLogin() throws Exception {
        activity = Screens.open(2081, new Intent(), new ArrayList<String>());
        // Signed out, the name slot shows the login prompt.
        assertEquals("点击登录", name().getText().toString());

        activity.findViewById(ResourceIds.LOGIN_BUTTON).performClick();
        Intent login = opened();
        assertEquals(257, login.getIntExtra("function_code", 0));
        // The login screen (257) is opened as a call from inside the SDK.
        assertEquals(true, login.getBooleanExtra("is_in_sdk_call", false));
    }
}
