/*
 * Routes each received push message to one of two displays. If the host registered a delegate and
 * the content yields a PushEntity, the game-push notification manager shows it through that
 * delegate. Otherwise the push SDK's own NotificationUtil shows the raw message.
 */
package com.qihoo.manufacturer;

import android.content.Context;

import com.qihoo.gamecenter.gamepush.notification.PushNotificationManager;
import com.qihoo.gamecenter.gamepush.notification.entity.PushEntity;
import com.qihoo.gamecenter.sdk.common.PushSdkHost;
import com.qihoo.pushsdk.QPushHandleService;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NotificationUtil;

/**
 * des: 推送消息的分发：游戏推送交给宿主SDK（PushSdkHost 的代理）显示，其余由推送SDK自己显示
 */
public class PushMessageManager {
    private static final String TAG = "PushMessageManager";
    private static PushMessageManager instance;

    /**
     * The instance is created lazily under the class lock, so first calls racing from several
     * threads still share one instance.
     */
    public static synchronized PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    private PushMessageManager() {
    }

    /**
     * 处理通知栏点击的服务
     */
    public Class getClazz() {
        return QPushHandleService.class;
    }

    /**
     * 收到一条消息（主线程）
     */
    public void onMessageReceived(Context context, PushMessageModel message) {
        if (context == null || message == null) {
            return;
        }
        LogUtils.d(TAG, "message received: " + message.messageId);
        PushSdkHost.PushDelegate delegate = PushSdkHost.getBizDataCallback();
        PushEntity entity = PushEntity.parse(message.content);
        // Both conditions must hold. Without a delegate, or with content that yields no entity,
        // the message falls back to the generic notification.
        if (delegate != null && entity != null) {
            PushNotificationManager.getManager(context.getApplicationContext())
                    .showNormalNotification(context.getApplicationContext(), entity, delegate);
        } else {
            NotificationUtil.showNotification(context, message);
        }
    }
}
