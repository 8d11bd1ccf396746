/*
 * Function code 2068: ends the background processes of other apps, reports the memory gained as
 * JSON through the host's callback, and finishes the activity. Available memory is read before and
 * after the killing, and the difference is the result.
 */
package com.qihoo.gamecenter.sdk.support.help;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Function code 2068 (内存清理): ends the background processes of other apps, then hands back
 * {"freed": bytes of memory gained, "avail": bytes available now} and closes.
 */
public class ContactTask implements LayerLauncher.LayerTask {

    @Override
    public void run(ActivityHost host, Intent intent) {
        Activity activity = (Activity) host;
        // The host is cast to Activity here and to ActivityCallback below, so it must be both.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        long before = availableMemory(am);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A larger importance value means a less important process, so only processes
                // ranked below a running service are ended.
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        // The SDK's own package is skipped so the calling app is not ended.
                        if (!pkg.equals(activity.getPackageName())) {
                            // This needs the KILL_BACKGROUND_PROCESSES permission.
                            am.killBackgroundProcesses(pkg);
                        }
                    }
                }
            }
        }
        long after = availableMemory(am);
        JSONObject result = new JSONObject();
        try {
            // Available memory can also fall while other apps run; for example, 500 MB before and
            // 480 MB after gives freed 0, never a negative number.
            result.put("freed", Math.max(0, after - before));
            result.put("avail", after);
        } catch (JSONException e) {
            // plain values
        }
        ((ActivityCallback) host).execCallback(result.toString());
        // The result is handed back before the activity finishes.
        activity.finish();
    }

    private static long availableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
