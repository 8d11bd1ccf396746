/*
 * Checks that CallbackRegistry hands a result only to the callback registered under the id it is
 * asked for, and only once. Two collecting callbacks are registered. The second one's id travels
 * through an Intent extra, is used to fetch and fire that callback, and the test then expects the
 * entry to be gone and the first list untouched.
 */
package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackRegistryTest {

    @Test
    public void resultUnderAnIdReachesThatCallbackOnce() {
        List<String> other = new ArrayList<String>();
        List<String> mine = new ArrayList<String>();
        CallbackRegistry.register(collector(other));
        Intent intent = new Intent().putExtra("callback_id", CallbackRegistry.register(collector(mine)));

        // Read back with getLongExtra, so the id that register returns must have been stored as a
        // long; any other type would give the default 0.
        long id = intent.getLongExtra("callback_id", 0L);
        CallbackRegistry.get(id).onFinished("{\"error_code\":0}");

        assertNull(CallbackRegistry.get(id));
        assertEquals(Collections.singletonList("{\"error_code\":0}"), mine);
        assertTrue(other.isEmpty());
    }

    private static IDispatcherCallback collector(final List<String> results) {
        return new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        };
    }
}
