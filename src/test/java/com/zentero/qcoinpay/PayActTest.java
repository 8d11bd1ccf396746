/*
 * Opens the pay page (PayAct) inside QcoinActivity with a token and seckey taken from an order
 * that QcoinEndpoints creates on the StandInServer. The test then reads the page by walking its
 * visible views. With the matching seckey, the order's name and price are shown, and confirming
 * the typed password ends in an unpaid-order dialog. With a different seckey, a signature-error
 * dialog appears and no order is shown. settle() waits for the server to record requests, then
 * idles the main looper so the responses reach the UI.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.main.PayAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.QcoinEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayActTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // PayConfig.qid is static and must match the qid the orders below are created for.
        PayConfig.qid = "q3003";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A throwaway activity is built only to supply a Context for the intent. The pagetype extra
     * names the page class that QcoinActivity shows. settle(1) waits for the page's first request
     * to the pay host.
     */
    private Activity payScreen(String token, String seckey) throws InterruptedException {
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), QcoinActivity.class)
                .putExtra("pagetype", PayAct.class.getName())
                .putExtra("token", token).putExtra("seckey", seckey);
        Activity activity = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
        settle(1);
        return activity;
    }

    private void settle(int requests) throws InterruptedException {
        // Waits up to 100 × 20 ms (about 2 s) until the pay host has received this many requests
        // since setUp; the count is a running total, so later calls pass larger numbers. It then
        // idles the main looper ten times, 30 ms apart, so answers handled off the main thread can
        // post their UI updates.
        for (int i = 0; i < 100 && server.received(QcoinEndpoints.QCOIN_HOSTS[0]).size() < requests; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Collects the view and its visible descendants in depth-first order. A hidden view cuts off
     * its whole subtree, so text inside a gone container is never reported.
     */
    private static List<View> shown(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Each visible TextView's text is followed by '|', so the check for '宝剑  60Q币|' matches a text
     * ending exactly there. Buttons and EditTexts count too, being TextViews.
     */
    private static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('|');
            }
        }
        return sb.toString();
    }

    @Test
    public void anOrderWithAValidRecordSignIsShownAndPaysOnlyWhenPaid() throws Exception {
        // The last argument is the same string typed into the visible EditTexts below.
        String[] order = QcoinEndpoints.qcoinOrder("q3003", "宝剑", "60", "MOBILE_QCOIN", MOBILE, "pay123abc");
        Activity activity = payScreen(order[0], order[1]);

        assertTrue(texts(activity), texts(activity).contains("宝剑  60Q币|"));
        // Every visible EditText gets the value, so the test does not depend on which field is the
        // password.
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof EditText) {
                ((EditText) view).setText("pay123abc");
            }
        }
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof Button && ((Button) view).getText().toString().equals("确认支付")) {
                view.performClick();
            }
        }
        // Two requests in total: the page load and the confirm.
        settle(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单未支付", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
        String[] order = QcoinEndpoints.qcoinOrder("q3003", "宝剑", "60", "MOBILE_QCOIN", MOBILE, null);
        // The token is valid, but the seckey is not the one qcoinOrder issued with it, so the
        // page's request is refused.
        Activity activity = payScreen(order[0], "0123456789abcdef0123456789abcdef");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("签名错误", shadowOf(dialog).getMessage().toString());
        assertTrue(!texts(activity).contains("宝剑"));
    }

    private static final String MOBILE = "13900139000";
}
