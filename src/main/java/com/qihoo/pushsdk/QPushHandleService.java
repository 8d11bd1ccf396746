/*
 * Handles one click per start and then stops itself. The NOTIFICATION_CLICKED action goes to the
 * game-push NotificationReceiver. An Intent carrying a PushMessageModel under key_message opens
 * the app for that message. Any other Intent, including a null one, only stops the service.
 */
package com.qihoo.pushsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.gamecenter.gamepush.notification.NotificationReceiver;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.NotificationUtil;

/**
 * des: 通知栏点击的处理服务。游戏推送的通知（KEY_NOTIFICATION_CLICKED）按通知栏广播的方式处理，
 * 推送SDK自己显示的通知打开应用
 */
public class QPushHandleService extends Service {
    public static final String KEY_NOTIFICATION_CLICKED = "com.qihoo.pushsdk.action.NOTIFICATION_CLICKED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (KEY_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                new NotificationReceiver().onReceive(this, intent);
            } else if (intent.getSerializableExtra("key_message") instanceof PushMessageModel) {
                NotificationUtil.openApp(this, (PushMessageModel) intent.getSerializableExtra("key_message"));
            }
        }
        // stopSelf(startId) stops the service only if no later start has arrived. START_NOT_STICKY
        // means a killed service is not restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
