/*
 * Launches ContainerActivity with Robolectric and checks what it does with its intent. A JSON
 * "params" extra, sent with pkg_name, is unpacked into plain extras. A callback_id in that JSON
 * reaches the callback registered under it. A second launch of a screen already shown finishes at
 * once. A screen that needs login finishes after answering the login check through the callback.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ContainerActivity's rules: the JSON form of a request, a duplicate launch, the login check. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    /**
     * Collects callback answers; JUnit makes a new test instance per test, so the list starts
     * empty in each one.
     */
    private final List<String> results = new ArrayList<String>();

    @Test
    public void theJsonFormNamesTheScreenAndItsExtras() {
        // Forgets any screen recorded by an earlier launch, so this launch cannot be taken as a
        // duplicate.
        DispatcherPay.clearActivityRef();
        Intent intent = new Intent().putExtra("pkg_name", "com.s360.Extension").putExtra("params",
                "{\"screen_orientation\":false,\"params\":{\"function_code\":2050,\"is_in_sdk_call\":true}}");
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        assertEquals(2050, screen.getIntent().getIntExtra("function_code", 0));
        // The default of true shows that false really came from the JSON.
        assertFalse(screen.getIntent().getBooleanExtra("screen_orientation", true));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theJsonFormsCallbackIdReachesTheCallback() {
        DispatcherPay.clearActivityRef();
        // Login was not called, so screen 1030 has to fail its login check.
        AccountHelper.setLoginApiCalled(false);
        // The id returned by register is what the JSON names as callback_id.
        long id = CallbackRegistry.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        });
        Intent intent = new Intent().putExtra("pkg_name", "com.s360.Extension").putExtra("params",
                "{\"params\":{\"function_code\":1030,\"is_in_sdk_call\":false,\"callback_id\":" + id + "}}");
        Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        // Exactly one answer, and it is the login-check failure.
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains("尚未调用登录接口"));
    }

    @Test
    public void aSecondLaunchOfTheShownScreenCloses() {
        ContainerActivity first = Screens.open(2050, new Intent(), results);
        ContainerActivity second = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("function_code", 2050).putExtra("is_in_sdk_call", true)).setup().get();
        assertFalse(first.isFinishing());
        // Only the second launch closes; the screen already shown stays open.
        assertTrue(second.isFinishing());
    }

    @Test
    public void aScreenThatNeedsLoginAnswersTheLoginCheck() {
        AccountHelper.setLoginApiCalled(false);
        // The login check also fails through the plain-extra form, and the screen finishes after
        // giving its single answer.
        ContainerActivity screen = Screens.open(1030, new Intent().putExtra("is_in_sdk_call", false), results);
        assertTrue(screen.isFinishing());
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains("尚未调用登录接口"));
    }
}
