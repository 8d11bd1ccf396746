package com.qihoo.gamecenter.sdk.activity;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Opens a screen on ContainerActivity the way the SDK's callers do: the function code, the SDK's
 * own call (is_in_sdk_call, unless the intent says otherwise) and a callback whose result goes to
 * the list.
 */
public final class Screens {

    private Screens() {
    }

    public static ContainerActivity open(int functionCode, Intent intent, List<String> results) {
        return controller(functionCode, intent, results).setup().get();
    }

    public static ActivityController<ContainerActivity> controller(int functionCode, Intent intent,
            final List<String> results) {
        DispatcherPay.clearActivityRef();
        intent.putExtra("function_code", functionCode);
        if (!intent.hasExtra("is_in_sdk_call")) {
            intent.putExtra("is_in_sdk_call", true);
        }
        intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        }));
        return Robolectric.buildActivity(ContainerActivity.class, intent);
    }
}
