/*
 * Turns a tapped push notification's intent extras into an activity launch and reports the outcome
 * through the host's biz-data callback. handlePushClick reads the extras, logs a failure stat when
 * the action code is not positive or both package and web URL are empty, then chooses a target by
 * action code. Code 1 opens an installed package through createLaunchIntent or, when it is absent,
 * a container page loaded with the download URL. Code 2 opens the container page with the web URL.
 * Success stats go out only after startActivity returns without throwing.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.util.InstalledPackageChecker;
import com.qihoo.gamecenter.sdk.common.PushSdkHost;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import java.util.HashMap;

public class NotificationClickHandler {

    /**
     * Null context or intent returns before any logging or stats, so such a click leaves no trace.
     */
    public void handlePushClick(Context context, Intent intent, boolean isFromHost) {
        if (context == null || intent == null) {
            return;
        }

        SdkLog.debug("DoPushNotificationReceiver", "------- 由" + (isFromHost ? "母体" : "插件") + "处理本次通知栏点击动作 (开始) -------");

        // A missing action extra reads as 0, which matches no switch case and is counted as a
        // failed click below.
        int pushAction = intent.getIntExtra("pushid.action", 0);
        // activity
        String activity = intent.getStringExtra("push.activity");
        // 包名
        String packageName = intent.getStringExtra("pushid.packagename");

        String webviewUrl = intent.getStringExtra("push.webview.url");
        String pushid = intent.getStringExtra("pushid");

        String sdkPushId = intent.getStringExtra("sdk.pushid");
        String sdkPushType = intent.getStringExtra("sdk.push.type");
        String pushDownloadUrl = intent.getStringExtra("push.webview.download.url");
        String mPushNotificationPkgName = intent.getStringExtra("push.notification.pkg.pname");

        // The callback may be null; every stat call below is guarded, so clicks still launch
        // without it.
        PushSdkHost.PushDelegate mHostPluginBizDataCallback = PushSdkHost.getBizDataCallback();
        SdkLog.debug("DoPushNotificationReceiver","mHostPluginBizDataCallback: is null ?【",mHostPluginBizDataCallback == null,"】");

        // 增加对于点击通知的计数
        //统计参数
        Intent launchIntent = null;
        // One map serves both the failure and success reports; the branch taken later adds
        // pushDoActType ("1" for a direct app launch, "2" for the container page).
        HashMap<String, String> exParams = new HashMap<String, String>();
        exParams.put("pushid", pushid);
        exParams.put("pushtype", sdkPushType);
        exParams.put("pushActType", "" + pushAction);
        exParams.put("push_sdk_id", sdkPushId);

        // 先做统计
        if(pushAction > 0 && (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(webviewUrl))) {
            // 正常操作的情况
        } else {
            // Example: action 0 with a package name set still lands here, because the action must
            // be positive as well as having a package or URL.
            if(null != mHostPluginBizDataCallback){
                SdkLog.debug("DoPushNotificationReceiver","mHostPluginBizDataCallback: do stat for click action do failed.");
                exParams.put("errmsg", "push 点击事件参数异常");
                mHostPluginBizDataCallback.sendPushEvent(context, sdkPushId, 5L, exParams);
                mHostPluginBizDataCallback.sendStatEvent(context, "360pushsdk_prefix_clicked_failed",exParams);
            }
        }

        SdkLog.debug("DoPushNotificationReceiver", "pushAction:", pushAction);
        SdkLog.debug("DoPushNotificationReceiver", "activityname:", activity);
        SdkLog.debug("DoPushNotificationReceiver", "pkgname:", packageName);
        SdkLog.debug("DoPushNotificationReceiver", "webviewUrl:", webviewUrl);
        SdkLog.debug("DoPushNotificationReceiver", "pushid:", pushid);
        SdkLog.debug("DoPushNotificationReceiver", "pushDownloadUrl:", pushDownloadUrl);

        // 构造intent
        switch (pushAction) {
            case 1:
                // 如果游戏已经安装，直接调起游戏
                if (InstalledPackageChecker.isInstalled(context, packageName)) {
                    SdkLog.debug("DoPushNotificationReceiver", "The phone is installed game:", activity);
                    exParams.put("pushDoActType", "1");
                    launchIntent = createLaunchIntent(context, packageName, activity);
                    // createLaunchIntent returns null when the package has no launchable activity;
                    // then nothing starts and no success stat is sent.
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    // Not installed and no download URL leaves launchIntent null, so the click
                    // ends with neither a launch nor a stat.
                    if (!TextUtils.isEmpty(pushDownloadUrl)) {
                        exParams.put("pushDoActType", "2");
                        //打开webview下载
                        launchIntent = createContainerIntent(context, mPushNotificationPkgName);
                        // createContainerIntent always returns a new intent, so these extras need
                        // no null check.
                        launchIntent.putExtra("page_url", pushDownloadUrl);
                        launchIntent.putExtra("pushid", sdkPushId);
                        launchIntent.putExtra("id", pushid);
                        launchIntent.putExtra("pushType", sdkPushType);
                        launchIntent.putExtra("fromPush","1");
                        launchIntent.putExtra("plugin_extra_from","webview_push");//增加app源，识别推送位跳转的功能
                    }
                }

                break;
            case 2:
                // Action 2 with an empty URL builds no intent; it was already counted as a failure
                // above only if the package was empty too.
                if (!TextUtils.isEmpty(webviewUrl)) {
                    exParams.put("pushDoActType", "2");
                    launchIntent = createContainerIntent(context, mPushNotificationPkgName);
                    launchIntent.putExtra("page_url", webviewUrl);
                    launchIntent.putExtra("pushid", sdkPushId);
                    launchIntent.putExtra("id", pushid);
                    launchIntent.putExtra("pushType", sdkPushType);
                    launchIntent.putExtra("fromPush","1");
                    launchIntent.putExtra("plugin_extra_from","webview_push");//增加app源，识别推送位跳转的功能
                    SdkLog.debug("DoPushNotificationReceiver", "create OPEN_WEBVIEW  intent finished.");
                }
                break;
        }

        // 发送intent
        if (null != launchIntent) {
            // A failed start clears launchIntent so the success stats below are skipped.
            try {
                context.startActivity(launchIntent);
            } catch (Exception e) {
                SdkLog.error("DoPushNotificationReceiver", e);
                launchIntent = null;
            } catch (Throwable e){
                SdkLog.error("DoPushNotificationReceiver", e);
                launchIntent = null;
            }

            // 成功之后统计
            if(null != launchIntent && null != mHostPluginBizDataCallback){
                SdkLog.debug("DoPushNotificationReceiver","mHostPluginBizDataCallback: do stat for click action do Succ.");
                mHostPluginBizDataCallback.sendPushEvent(context, sdkPushId, 2L, exParams);
                mHostPluginBizDataCallback.sendStatEvent(context,"360pushsdk_prefix_clicked",exParams);
            }
        }
        SdkLog.debug("DoPushNotificationReceiver", "------- 由" + (isFromHost ? "母体" : "插件") + "处理本次通知栏点击动作 (结束) -------");
    }

    /**
     * Builds an explicit intent for the named activity, or falls back to the package's launcher
     * intent; returns null when the package is empty or has no launcher.
     */
    private Intent createLaunchIntent(Context context, String pkgName, String activityName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            SdkLog.debug("DoPushNotificationReceiver", "invalide params ,param  is empty  in call openAppLuncher.");
            return null;
        }
        Intent launchIntent;
        if (!TextUtils.isEmpty(activityName)) {
            launchIntent = new Intent();
            try {
                launchIntent.setClassName(pkgName, activityName);
            } catch (Exception e) {
                SdkLog.debug("DoPushNotificationReceiver", e);
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            }
        } else {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        }
        if (launchIntent == null) {
            // 没有可启动的 Activity
            return null;
        }
        SdkLog.debug("DoPushNotificationReceiver", "launchIntent  activity   getComponent:", launchIntent.getComponent() != null ? launchIntent.getComponent().toString() : "");
        // setFlags replaces any flags the package manager put on the launcher intent; the caller's
        // later NEW_TASK is then already present.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return launchIntent;
    }

    /**
     * 打开容器页，用来承载推送通知打开的WebView页面
     */
    private Intent createContainerIntent(Context context, String mPushNotificationPkgName) {
        // NEW_TASK is needed because the caller may hold a non-activity context such as a
        // receiver's.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        //当是通过插件 直接调用的地方的时候，需要限定包名
        if (!TextUtils.isEmpty(mPushNotificationPkgName)) {
            intent.setClassName(mPushNotificationPkgName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        } else {
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        }
        //设置横竖屏
        intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return intent;
    }

}
