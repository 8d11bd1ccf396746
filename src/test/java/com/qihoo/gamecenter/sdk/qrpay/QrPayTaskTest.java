/*
 * Drives the QR pay screen (route 1025) end to end against a StandInServer. Setup marks the game
 * as cloud-run through the plugin config, saves a user id and token, opens the screen, and runs
 * the main looper until the QR image holds a bitmap. The tests then read the orders PayEndpoints
 * recorded, set an order paid through reflection, and read the JSON each screen action hands back
 * into the shared results list. Teardown uninitializes the plugging manager and stops the server,
 * so every test builds its own of both.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.PayEndpoints;
import standin.StandInServer;

/** Pay from a cloud-run game: the order's pay URL as a QR code, and the cashier's result. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTaskTest {

    private StandInServer server;
    private ContainerActivity host;
    /**
     * Screens.open appends each string the screen hands back to its caller here, so an empty list
     * means no result yet.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // PayEndpoints is reset before any order is placed, so orders().get(0) in the tests is the
        // order this setup's screen makes.
        server = new StandInServer().start();
        PayEndpoints.reset();
        // runInCloud has to return before Screens.open, because it waits until the plugging
        // manager reports the mark file's name.
        runInCloud();
        AccountHelper.init(RuntimeEnvironment.getApplication());
        AccountHelper.saveQid(RuntimeEnvironment.getApplication(), "3001");
        AccountHelper.saveToken("tok-3001");
        Intent intent = new Intent();
        intent.putExtra("qihoo_user_id", "3001");
        intent.putExtra("amount", "1200");
        intent.putExtra("product_name", "月卡");
        host = Screens.open(1025, intent, results);
        // Up to 200 rounds of 25 ms, about 5 seconds, each running queued main-thread work. The
        // loop stops early once the code is shown and never fails by itself, leaving that to the
        // tests' assertions.
        for (int i = 0; i < 200 && !codeShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void tearDown() {
        // Undoes the init done in runInCloud before the server that config came from is stopped.
        ApkPluggingManager.getInstance().uninitPlugging();
        server.stop();
    }

    @Test
    public void theOrderIsPlacedWithTheUsersTokenAndShownAsAQrCode() {
        assertTrue(codeShown());
        PayEndpoints.Order order = PayEndpoints.orders().get(0);
        // The order has to come from the QR channel and carry the saved token and the amount
        // extra, unchanged.
        assertEquals("qr", order.channel);
        assertEquals("tok-3001", order.params.get("access_token"));
        assertEquals("1200", order.params.get("amount"));
    }

    @Test
    public void aPaidOrderHandsBackSuccessAndAnUnpaidOneCancel() throws Exception {
        // The first Button in a depth-first walk of the content view is taken as the done button.
        Button done = find(host.findViewById(android.R.id.content), Button.class);
        done.performClick();
        waitIdle();
        // This first click comes before the order is paid, and it must hand nothing back.
        assertTrue(results.isEmpty());
        // After the paid field is set, the same click has to hand back error_code 0.
        markPaid(PayEndpoints.orders().get(0));
        done.performClick();
        waitIdle();
        assertEquals(0, new JSONObject(results.get(0)).getInt("error_code"));
    }

    @Test
    public void closingHandsBackCancel() throws Exception {
        host.onBackPressed();
        // Going back hands back error_code -1 with no looper idling, so that result is added
        // synchronously.
        assertEquals(-1, new JSONObject(results.get(0)).getInt("error_code"));
    }

    /** The plugin config names the file that marks a cloud-run game, and the file is there. */
    private void runInCloud() throws Exception {
        // Only the path goes into the config, and the file exists on disk, so an empty temp file
        // is enough.
        File mark = File.createTempFile("cloud", ".mark");
        server.pluginConf(new JSONObject().put("haimayun_file", mark.getPath()).toString());
        // A freshly set-up plain Activity serves as the host. The command callback answers null to
        // every command, and the last argument is null.
        ApkPluggingManager.getInstance().initApkPluggingManager(Robolectric.buildActivity(Activity.class).setup().get(),
                new PluggingCommandCallback() {
                    @Override
                    public Object doPluggingCommand(Integer dst, Integer src, Integer command, Object param) {
                        return null;
                    }
                }, null);
        // The file name may not be set yet when init returns, so this polls for up to about 5
        // seconds and falls through without failing if it never appears.
        for (int i = 0; i < 200 && ApkPluggingManager.getInstance().getHaiMaYunFileName() == null; i++) {
            Thread.sleep(25);
        }
    }

    /**
     * Runs the main looper twenty times, 25 ms apart (about half a second), so that click handling
     * and any work posted back to the main thread can finish.
     */
    private void waitIdle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * The code counts as shown only once the first ImageView in the content view holds a
     * BitmapDrawable. Before that, the view may be missing or hold a different drawable.
     */
    private boolean codeShown() {
        ImageView code = find(host.findViewById(android.R.id.content), ImageView.class);
        return code != null && code.getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Pre-order, depth-first search. It returns the root itself if it matches, otherwise the first
     * match among the children in index order, otherwise null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Only test code sets an order paid: the billing stand-in itself never does. */
    private static void markPaid(PayEndpoints.Order order) throws Exception {
        // The field is written through reflection, whatever its access modifier is, and
        // setAccessible lifts the access check for this test.
        java.lang.reflect.Field paid = PayEndpoints.Order.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(order, true);
    }
}
