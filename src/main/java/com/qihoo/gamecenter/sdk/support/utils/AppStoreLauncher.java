/*
 * Starts another installed app through its launcher intent in a new task. The intent carries
 * extras for a fixed start type, the calling package and a caller-chosen screen index, and the
 * extras sent are logged.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.Intent;

public class AppStoreLauncher {
    private static String APP_STORE_EXTRA_TAG_START_TYPE = "from_out_side_start_type";
    private static int APP_STORE_START_TYPE_SDK = 107;
    private static String APP_STORE_EXTRA_TAG_FROM_PACKAGE = "from_out_side";

    private static Intent buildLaunchIntent(Context context, String appStorePackage) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appStorePackage);
        intent.putExtra(APP_STORE_EXTRA_TAG_START_TYPE, APP_STORE_START_TYPE_SDK);
        intent.putExtra(APP_STORE_EXTRA_TAG_FROM_PACKAGE, context.getPackageName());
        // Needed because context may be a non-Activity Context, and Android refuses to start an
        // activity from one without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startAppStore(Context context,String appStorePackage, int index) {
        Intent intent = buildLaunchIntent(context, appStorePackage);
        intent.putExtra("start_activity_index", index);
        context.startActivity(intent);
        SupportLog.info("StartAppStoreUtils", "startAppStore: ", appStorePackage, " extra: ", intent.getExtras());
    }
}
