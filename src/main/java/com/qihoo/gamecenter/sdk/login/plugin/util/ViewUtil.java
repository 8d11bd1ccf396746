package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Opens the SDK screen that the intent's function_code names in ContainerActivity. The
     * callback cannot travel in the Intent, so it waits in CallbackRegistry under the id put in
     * as callback_id, and the screen's result reaches it from there.
     */
    public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
