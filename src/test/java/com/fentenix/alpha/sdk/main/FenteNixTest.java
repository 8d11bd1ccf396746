/*
 * Drives FenteNix payments against a StandInServer started fresh for each test. startPay is
 * expected to start WebActivity on the order's page, and the hub order is expected to carry the
 * agent id, ext param and pay type. Results come back through the IPayResultCallback as
 * "code|sign|info". The helpers poll the main looper, because the page start and the result are
 * expected to arrive after the calls return.
 */
package com.fentenix.alpha.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fentenix.alpha.interfaces.callback.IPayResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.QcoinEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FenteNixTest {

    private StandInServer server;
    private Activity activity;
    /**
     * Each entry is "code|sign|info", so the list's toString reads like "[2||]" for code 2 with an
     * empty sign and an empty info.
     */
    private final List<String> results = new ArrayList<String>();
    private final IPayResultCallback callback = new IPayResultCallback() {
        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {
            results.add(resultCode + "|" + signvalue + "|" + resultInfo);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper so posted work runs, then looks for a started activity. After 200
     * rounds of 20 ms (about 4 s) it gives null, which pay() turns into an assertion failure.
     */
    private Intent startedWebPage() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Stops at the first result, or after about 4 s without failing, so the caller's assertEquals
     * is what reports a missing or wrong result.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Opens WebActivity from the intent the SDK started, so the tests act on a live page.
     * "agent-9" and pay type 7 are the values that webOrderCancelledOnThePageGivesResultTwo finds
     * again in the hub order.
     */
    private ActivityController<WebActivity> pay(String params) throws Exception {
        FenteNix.init(activity, "agent-9", "");
        FenteNix.startPay(activity, params, 7, callback);
        Intent page = startedWebPage();
        assertNotNull(page);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, page).setup();
    }

    @Test
    public void webOrderCancelledOnThePageGivesResultTwo() throws Exception {
        ActivityController<WebActivity> page = pay("bill=42&amount=600");

        // The server's order list is read by position: index 0 is the one order this test placed.
        JSONObject order = QcoinEndpoints.hubOrders().get(0);
        assertEquals("agent-9", order.getString("AgentId"));
        assertEquals("bill=42&amount=600", order.getString("ExtParam"));
        assertEquals("7", order.getString("PayType"));
        assertEquals(page.get().getIntent().getStringExtra("PARAM_URL"),
                "http://ipay.pay.example/h5/pay?order=" + order.getString("ID"));

        // Backing out of the page is the cancel, which must give code 2 with an empty sign and an
        // empty info.
        page.get().onBackPressed();
        awaitResult();
        assertEquals("[2||]", results.toString());
    }

    @Test
    public void pageSuccessIsCheckedWithTheHubAndOnlyAPaidOrderSucceeds() throws Exception {
        pay("bill=43");
        // Code 0 is the page reporting success. The hub checks the order with the server first,
        // and this unpaid order must give code 3 with the hub's message instead of success.
        SdkMainPayHub.getInstance().onWebPayCallback(0);
        awaitResult();
        assertEquals("[3||订单未支付]", results.toString());

        results.clear();
        pay("bill=44");
        // The second order, at index 1, is the one placed by pay("bill=44").
        String id = QcoinEndpoints.hubOrders().get(1).getString("ID");
        QcoinEndpoints.hubOrders().get(1).put("paid", true); // only test code sets an order paid
        SdkMainPayHub.getInstance().onWebPayCallback(0);
        awaitResult();
        assertEquals(1, results.size());
        // The expected sign is the MD5 hex of the order ID, "|", and the ext param. For an ID "X"
        // it hashes "X|bill=44".
        assertEquals("0|" + md5(id + "|bill=44") + "|", results.get(0));
    }

    @Test
    public void cancellingTheRetryDialogBeforeAnyOrderGivesResultTwo() throws Exception {
        // The hub's first order answered 5512 ("order busy"); no order was placed before it. The
        // WeChat precondition fails at once, which leaves this hub with the game's callback.
        SdkMainPayHub hub = SdkMainPayHub.getInstance();
        hub.onPreCallPayHub(activity, "1", "bill=45", callback);
        // Drops the result of the failed precondition so that only the dialog's answer is checked.
        results.clear();
        hub.on512Call(activity, "订单处理中");
        // The negative button is the cancel of the retry dialog that on512Call shows with the
        // given message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run, so the result reaches the callback before the
        // assert.
        ShadowLooper.idleMainLooper();
        assertEquals("[2||]", results.toString());
    }

    /**
     * Same lower-case hex form as StreamMd5, used to rebuild the sign the hub should give.
     */
    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
