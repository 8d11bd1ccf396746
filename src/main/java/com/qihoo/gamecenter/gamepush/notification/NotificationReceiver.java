/*
 * Receives notification clicks and picks who handles them: when the plugin can work, the context
 * and intent go to the host handler as a command; otherwise NotificationClickHandler runs in place
 * with isFromHost set to true.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

/**
 * 通知栏点击事件处理类
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) {

            return;
        }

        SdkLog.debug("NotificationReceiver", "received mesg.");

        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            SdkLog.debug("NotificationReceiver", "点击了通知栏，发送给插件进行处理");
            // The list holds context first, then intent, in that order.
            ArrayList<Object> paramList = new ArrayList<Object>();
            paramList.add(context);
            paramList.add(intent);

            ApkPluggingManager.getInstance().sendCommandToHostHandler(
                    1,
                    31,
                    50008,
                    paramList);
        } else {
            SdkLog.debug("NotificationReceiver", "点击了通知栏，发送给母体进行处理");

            NotificationClickHandler notificationClickHandler = new NotificationClickHandler();
            notificationClickHandler.handlePushClick(context, intent, true);
        }
    }
}
