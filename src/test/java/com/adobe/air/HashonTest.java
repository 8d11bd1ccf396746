/*
 * Checks that Hashon.fromJson turns a JSON call text into nested HashMaps. The top-level "action"
 * stays a string, "params" becomes a HashMap, and its string values, non-ASCII text included, come
 * through unchanged.
 */
package com.adobe.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashonTest {

    @Test
    public void parsesACallAsBaseFunctionReceivesIt() {
        HashMap<String, Object> call = new Hashon().fromJson(
                "{\"action\":\"pay_function_pay\",\"params\":{\"amount\":\"6\",\"productName\":\"元宝\"}}");

        assertEquals("pay_function_pay", call.get("action"));
        assertTrue(call.get("params") instanceof HashMap);
        HashMap params = (HashMap) call.get("params");
        assertEquals("6", (String) params.get("amount"));
        assertEquals("元宝", (String) params.get("productName"));
    }
}
