package com.qihoo.gamecenter.sdk.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.TestHostActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayEndpoints;
import standin.StandInServer;

/** Pay from a cloud-run game: the order's pay URL as a QR code, and the cashier's result. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTaskTest {

    private StandInServer server;
    private TestHostActivity host;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        PayEndpoints.reset();
        host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        AccountHelper.init(host);
        AccountHelper.saveQid(host, "3001");
        AccountHelper.saveToken("tok-3001");
        Intent intent = new Intent();
        intent.putExtra("function_code", 1025);
        intent.putExtra("qihoo_user_id", "3001");
        intent.putExtra("amount", "1200");
        intent.putExtra("product_name", "月卡");
        host.show(new QrPayTask(), intent);
        for (int i = 0; i < 200 && !codeShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOrderIsPlacedWithTheUsersTokenAndShownAsAQrCode() {
        assertTrue(codeShown());
        PayEndpoints.Order order = PayEndpoints.orders().get(0);
        assertEquals("qr", order.channel);
        assertEquals("tok-3001", order.params.get("access_token"));
        assertEquals("1200", order.params.get("amount"));
    }

    @Test
    public void aPaidOrderHandsBackSuccessAndAnUnpaidOneCancel() throws Exception {
        Button done = find(host.findViewById(android.R.id.content), Button.class);
        done.performClick();
        waitIdle();
        assertTrue(host.results.isEmpty());
        PayEndpoints.markPaid(PayEndpoints.orders().get(0).id);
        done.performClick();
        waitIdle();
        assertEquals(0, new JSONObject(host.results.get(0)).getInt("error_code"));
    }

    @Test
    public void closingHandsBackCancel() throws Exception {
        host.onBackPressed();
        assertEquals(-1, new JSONObject(host.results.get(0)).getInt("error_code"));
    }

    private void waitIdle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private boolean codeShown() {
        ImageView code = find(host.findViewById(android.R.id.content), ImageView.class);
        return code != null && code.getDrawable() instanceof BitmapDrawable;
    }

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
}
