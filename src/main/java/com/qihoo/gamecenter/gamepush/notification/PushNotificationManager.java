/*
 * Turns a push entity into a posted system notification. showNormalNotification stores the
 * caller's delegate and starts doDownload, which fetches the image, and the sound when there is
 * one. The download callbacks call showPush once every needed file is in. showPush builds a
 * custom-layout notification when the delegate's version code is at least 590 and a plain builder
 * notification otherwise, posts it under an id hashed from the package name and push id, wakes the
 * screen for five seconds if it is off, and reports the shown event through the delegate. The
 * static delegate and the useServiceIntent flag are shared state that showPush sets before the
 * builders and createOpenIntent read them, so those methods must run only from showPush.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.gamecenter.gamepush.notification.download.DownloadCallback;
import com.qihoo.gamecenter.gamepush.notification.download.DownloadTask;
import com.qihoo.gamecenter.gamepush.notification.download.PushReporter;
import com.qihoo.gamecenter.gamepush.notification.entity.PushEntity;
import com.qihoo.gamecenter.sdk.common.PushSdkHost;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.FileChecker;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.QPushHandleService;
import com.qihoo.pushsdk.utils.NotificationUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * The HandlerLeak lint warning is suppressed for the anonymous Handler below, which holds an
 * implicit reference to this singleton.
 */
@SuppressLint("HandlerLeak")
public class PushNotificationManager {
    /**
     * Obtained once in the constructor from the first Context; showNormalNotification refuses to
     * proceed while it is null.
     */
    private NotificationManager notificationManager = null;
    /**
     * Created on the first getManager call; every later call returns the same object.
     */
    private static PushNotificationManager instance = null;
    private Context context;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * singleton. A Message whose obj is a PushEntity is shown through showPush, and any other
     * Message is ignored. The same handler also runs the delayed wake-lock release scheduled in
     * showPush.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null && msg.obj instanceof PushEntity) {
                PushEntity pushEntity = (PushEntity) msg.obj;
                showPush(pushEntity);
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Static, so it is shared across calls and replaced by each showNormalNotification. A null
     * value makes showPush fall back to the SDK's own version code for every version test.
     */
    private static PushSdkHost.PushDelegate pushCallback;
    /**
     * Set in showPush to true when no delegate exists. Both builders and createOpenIntent read it
     * to decide whose version code, the SDK's or the delegate's, chooses between service and
     * broadcast click delivery.
     */
    private boolean useServiceIntent;

    private PushNotificationManager(Context c) {
        notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = c;
    }

    /**
     * Later calls ignore their Context argument for the system service, though
     * showNormalNotification replaces the stored context on each call.
     */
    public static PushNotificationManager getManager(Context c) {
        if (instance == null)
            instance = new PushNotificationManager(c);
        SdkLog.debug("PushNotificationManager", "PushNotificationManager getManager.");
        return instance;
    }

    /**
     * Replaces the stored context with c before validating, so a null c leaves context null for
     * later calls too. When the entity or its push id is missing, it returns without downloading.
     * Otherwise it records the delegate and hands off to doDownload, and the notification is
     * posted later from a download callback.
     */
    public synchronized void showNormalNotification(Context c, PushEntity pushEntity, PushSdkHost.PushDelegate pCallback) {
        this.context = c;
        if (context == null || notificationManager == null
                || pushEntity == null || TextUtils.isEmpty(pushEntity.getPushId())) {
            SdkLog.debug("PushNotificationManager", "invalid null params in   showNomalNotification().");
            return;
        }
        SdkLog.debug("PushNotificationManager", "prepare to download.");
        pushCallback = pCallback;
        doDownload(pushEntity);
    }

    /**
     * The notify id depends only on the package name and push id, so showing the same push id
     * again replaces the earlier notification instead of adding a second one.
     */
    public void showPush(final PushEntity pushEntity) {
        final int notifyId = buildNotifyId(pushEntity.getPushId());
        Notification nm = null;
        boolean posted = false;
        try {
            boolean hasPushDelegate = (pushCallback != null);
            // Without a delegate the SDK's own version chooses the click path.
            useServiceIntent = !hasPushDelegate;
            SdkLog.debug("PushNotificationManager", "mPushCallback is null: ", !hasPushDelegate, ",versonCode:", hasPushDelegate ? pushCallback.getVersionCode() : SDKVersion.SDK_NEW_VERSION_CODE, ",notifyId:", notifyId);
            // Version code 590 is the cutoff for the custom layouts. For example, a delegate
            // reporting 600 gets createRemoteViewNotification, while a delegate reporting 580, or
            // no delegate at all, gets createNormalNotification.
            if (hasPushDelegate && pushCallback.getVersionCode() >= 590) {
                nm = createRemoteViewNotification(pushEntity, notifyId);
            } else {
                nm = createNormalNotification(pushEntity, false, notifyId);
            }
            // A null notification means no click intent could be built. The return exits showPush
            // at once, so no event is sent and PushReporter.report is skipped as well.
            if (nm == null) {
                SdkLog.debug("PushNotificationManager", "notification is null. doShowPush().");
                return;
            }
            SdkLog.debug("PushNotificationManager", "going 2 call notify, doShowPush().");
            notificationManager.notify(notifyId, nm);
            posted = true;
            // When the screen is off, a timed wake lock of screenWakeTimeout milliseconds turns it
            // on, and a handler task releases it after the same delay. The timeout passed to
            // acquire also ends the lock if that task has not run first.
            boolean isScreenOn = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            SdkLog.debug("PushNotificationManager", "isScreenOn: ", isScreenOn);
            if (!isScreenOn) {
                acquireWakeLock(screenWakeTimeout, context);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releaseWakeLock();
                    }
                }, screenWakeTimeout);
            }
        } catch (Exception e) {
            // Both catches log and swallow the failure. A throw before notify leaves posted false,
            // so neither report event is sent, but the method still continues to
            // PushReporter.report.
            SdkLog.error("PushNotificationManager", e);
        } catch (Throwable e) {
            SdkLog.error("PushNotificationManager", e);
        }

        // The shown event is reported only once the notification has been posted; errors above
        // are caught and logged. The errmsg value carries any image or layout failure
        // text set on the entity.
        if (posted && pushCallback != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("pushid", pushEntity.getPushId());
            data.put("pushtype", pushEntity.getPushType() + "");
            data.put("errmsg", pushEntity.getErrorMessage());
            pushCallback.sendPushEvent(context, pushEntity.getSdkPushId(), 3L, data);
            // push_sdk_id is added after sendPushEvent, so only the event report receives it.
            data.put("push_sdk_id", pushEntity.getSdkPushId());
            pushCallback.sendStatEvent(context, "360pushsdk_prefix_showed_succ", data);
        }
        // Runs after every pass that gets past the try block, whether or not anything was posted.
        PushReporter.report(context);

    }

    /**
     * Starts the image download and, if the entity has sound, the sound download. Whichever
     * callback finds the other file already marked as downloaded calls showPush. With no sound,
     * the image callback alone triggers the show. Entities that fail isValid are dropped with only
     * a log line.
     */
    public void doDownload(final PushEntity entity) {
        if (entity == null || !entity.isValid(context)) {
            SdkLog.debug("PushNotificationManager", "param bean is invalid.  in  doDownload()");
            return;
        }
        SdkLog.debug("PushNotificationManager", "prepare to download icon--", entity.getIconUrl());
        SdkLog.debug("PushNotificationManager", "prepare to download getPure_image--", entity.getPureImage());
        // 下载图标
        DownloadTask iconTask = new DownloadTask(context, ".png", new DownloadCallback() {
            @Override
            public void onDownloaded(String filepath) {
                SdkLog.debug("PushNotificationManager", "download icon  finished,filepath--", filepath);
                // The path is stored before the flag is set, so the notification built after the
                // flag check can read it.
                entity.setDownloadImagePath(filepath);
                entity.setIconDownloaded(true);
                // Example: for a push with sound whose sound arrives first, isSoundDownloaded is
                // already true, so this image callback shows it. If the image arrives first, this
                // test fails and the sound callback shows it instead.
                if (!entity.hasSound() || entity.isSoundDownloaded()) {
                    showPush(entity);
                }
            }
        });
        // noticeType==1的时候，获取icon_image，否则获取 pure_image 下载
        if (1 == entity.getNoticeType()) {
            iconTask.execute(entity.getIconUrl());
        } else {
            iconTask.execute(entity.getPureImage());
        }
        // 下载声音
        SdkLog.debug("PushNotificationManager", "prepare to download sound--", entity.getSoundUrl());
        if (entity.hasSound()) {
            DownloadTask audioTask = new DownloadTask(context, ".mp3", new DownloadCallback() {
                @Override
                public void onDownloaded(String filepath) {
                    SdkLog.debug("PushNotificationManager", "download sound  finished,filepath--", filepath);
                    entity.setDownloadSoundPath(filepath);
                    entity.setSoundDownloaded(true);
                    // Mirrors the image callback's test, so the show happens once both files
                    // report in.
                    if (entity.isIconDownloaded()) {
                        showPush(entity);
                    }
                }
            });
            audioTask.execute(entity.getSoundUrl());
        }
    }

    @SuppressWarnings("deprecation")
    private Notification createNormalNotification(final PushEntity pushContentEntity, boolean isFromHost, int notifyId) {
        SdkLog.debug("PushNotificationManager", "begin to   createNormalNotification.");
        // getIconResId falls back to the application's launcher icon. The small icon is set only
        // when some resource id was found.
        int icon = getIconResId("qihoo360_a_orange_icon");
        Notification nm = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtil.getChannelId(context));
        if (icon > 0) {
            builder.setSmallIcon(icon).build();
        }
        // Private visibility shows the notification on a secure lock screen but hides its content
        // there.
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);

        Intent openIntent = createOpenIntent(pushContentEntity);
        if (openIntent == null) {
            SdkLog.debug("PushNotificationManager", "openIntent  is emty ,so return.");
            return null;
        }
        PendingIntent pi;
        // && binds tighter than ||, so this reads: (no delegate and SDK version at least 630) or
        // (delegate and its version at least 630). For example, a delegate at 620 gets a broadcast
        // even when the SDK is newer. The request code notifyId with FLAG_UPDATE_CURRENT gives
        // each push its own PendingIntent and refreshes its extras when the same push is shown
        // again.
        if (useServiceIntent && SDKVersion.SDK_NEW_VERSION_CODE >= 630
                || !useServiceIntent && pushCallback.getVersionCode() >= 630) {
            pi = PendingIntent.getService(context, notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // setFullScreenIntent 是为了使用heads Up notification
        builder.setFullScreenIntent(pi, true);
        // Title and content must be non-null here because trim() is called on them.
        builder.setContentTitle(pushContentEntity.getTitle().trim())
                .setContentText(pushContentEntity.getContent().trim())
                .setContentIntent(pi);
        //  外置 返回图标bitmap则需要，否则系统默认的图标
        Bitmap bmp = loadBitmap(pushContentEntity.getDownloadImagePath());
        // Falls back to the small icon's drawable when no downloaded image decodes and that
        // drawable is a bitmap (an adaptive launcher icon is not).
        if (bmp == null || bmp.isRecycled()) {
            Drawable b = context.getResources().getDrawable(icon);
            if (b instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) b)
                        .getBitmap();
            }
        }
        if (bmp != null && !bmp.isRecycled()) {
            builder.setLargeIcon(bmp);
        }
        nm = builder.build();
        // These fields are set after build and override the builder: the time is now, the ticker
        // is the untrimmed title, and lights use the device default.
        nm.when = System.currentTimeMillis();
        nm.tickerText = pushContentEntity.getTitle();
        nm.defaults = Notification.DEFAULT_LIGHTS;
        nm.audioStreamType = -1;
        // A downloaded sound file replaces the default sound. Otherwise DEFAULT_SOUND is added, so
        // defaults becomes DEFAULT_LIGHTS | DEFAULT_SOUND.
        if (pushContentEntity.hasSound() && !TextUtils.isEmpty(pushContentEntity.getDownloadSoundPath())) {
            SdkLog.debug("PushNotificationManager", "downloadSoundPath:", pushContentEntity.getDownloadSoundPath());
            nm.sound = Uri.fromFile(new File(pushContentEntity.getDownloadSoundPath()));
        } else {
            nm.defaults |= Notification.DEFAULT_SOUND;
        }
        // The notification is dismissed when the user taps it.
        nm.flags |= Notification.FLAG_AUTO_CANCEL;
        return nm;
    }

    @SuppressWarnings("deprecation")
    private Notification createRemoteViewNotification(final PushEntity pushContentEntity, int notifyId) {
        Notification nm = null;
        if (pushContentEntity == null) {
            SdkLog.debug("PushNotificationManager", "pushContentEntity  is empty, so return.");
            return null;
        }
        // A missing image is recorded in the error message, which showPush later reports as
        // errmsg. For notice type 2 the image is the whole body, so generic title and content are
        // set for the fallback notification to show instead.
        if (TextUtils.isEmpty(pushContentEntity.getDownloadImagePath()) || !FileChecker.exists(pushContentEntity.getDownloadImagePath(), true)) {
            String error = "当前push图片下载失败,";
            pushContentEntity.setErrorMessage(error);
            if (2 == pushContentEntity.getNoticeType()) {
                pushContentEntity.setTitle("您有一条新消息");
                pushContentEntity.setContent("点击查看>>");
            }
        }
        SdkLog.debug("PushNotificationManager", "begin to   createRemoteViewNotification.");
        int icon = getIconResId("qihoo360_a_orange_icon");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtil.getChannelId(context));
        if (icon > 0) {
            builder.setSmallIcon(icon).build();
        }
        builder.setWhen(System.currentTimeMillis());
        RemoteViews remoteViews = null;
        RemoteViews remoteViewsForHeadUp = null;
        try {
            SdkLog.debug("PushNotificationManager", "pushContentEntity.getPushType():", pushContentEntity.getPushType());
            // Any notice type other than 1 or 2 leaves remoteViews null, so it also takes the
            // normal-notification fallback.
            if (2 == pushContentEntity.getNoticeType()) {
                remoteViews = createBigImgRemoteViews(pushContentEntity, false);
                remoteViewsForHeadUp = createBigImgRemoteViews(pushContentEntity, true);
            } else if (1 == pushContentEntity.getNoticeType()) {
                remoteViews = createRemoteViews(pushContentEntity, false);
                remoteViewsForHeadUp = createRemoteViews(pushContentEntity, true);
            }
            if (remoteViews == null) {
                // Appends to the earlier text, while the layout lookups and the missing-image
                // branch replace the message outright. The errmsg that gets reported therefore
                // depends on which of them ran last.
                String error = pushContentEntity.getErrorMessage() + "自定义push创建失败，使用系统默认资源";
                pushContentEntity.setErrorMessage(error);
                SdkLog.debug("PushNotificationManager", "remoteViews  is null .");
                return createNormalNotification(pushContentEntity, false, notifyId);
            }
            // A missing heads-up view reuses the main view, so headsUpContentView is never set
            // from a null built here.
            remoteViewsForHeadUp = (remoteViewsForHeadUp == null) ? remoteViews : remoteViewsForHeadUp;
            builder.setContent(remoteViews);
        } catch (Exception e) {
            SdkLog.error("PushNotificationManager", e);
        }
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        if (pushContentEntity.hasSound() && !TextUtils.isEmpty(pushContentEntity.getDownloadSoundPath())) {
            SdkLog.debug("PushNotificationManager", "downloadSoundPath:", pushContentEntity.getDownloadSoundPath());
            builder.setSound(Uri.fromFile(new File(pushContentEntity.getDownloadSoundPath())), -1);
        } else {
            // Replaces the lights-only default set just above when no downloaded sound is
            // available.
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        }
        builder.setAutoCancel(true);

        // Built after the layout step, so a fallback to createNormalNotification never reaches
        // this point.
        Intent openIntent = createOpenIntent(pushContentEntity);
        if (openIntent == null) {
            SdkLog.debug("PushNotificationManager", "openIntent  is emty ,so return.");
            return null;
        }
        PendingIntent pi;
        if (useServiceIntent && SDKVersion.SDK_NEW_VERSION_CODE >= 630
                || !useServiceIntent && pushCallback.getVersionCode() >= 630) {
            pi = PendingIntent.getService(context, notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // On API 21 and up, heads-up entities are shown publicly on the lock screen, and all
        // others keep private visibility.
        if (Build.VERSION.SDK_INT >= 21) {
            if (pushContentEntity.isHeadUp()) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setFullScreenIntent(null, true);
            } else {
                builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }
        }
        nm = builder.build();

        // 设置HeadUp
        if (Build.VERSION.SDK_INT >= 21 && pushContentEntity.isHeadUp()) {
            // headsUpContentView is a Notification field added in API 21, which is why it is
            // guarded by the same version check.
            nm.headsUpContentView = remoteViewsForHeadUp;
        }
        // The click intent is assigned on the built notification instead of through the builder.
        nm.contentIntent = pi;
        nm.flags |= Notification.FLAG_AUTO_CANCEL;

        // Upper-casing the model makes the substring test below case-insensitive.
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away on matching devices.
        String model = Build.MODEL.toUpperCase();
        SdkLog.debug("PushNotificationManager", "model:", model);

        // OPPO 机型设为常驻通知
        if (model.contains("OPPO")) {
            nm.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        nm.audioStreamType = -1;
        return nm;
    }

    /**
     * Fills the icon-and-text layout, or its heads-up variant, with image, title, content and the
     * current time. It returns null only when the entity is null or the layout is not found, and a
     * missing image falls back to the app icon instead.
     */
    private RemoteViews createRemoteViews(final PushEntity pushContentEntity, Boolean isHeadUp) {
        RemoteViews remoteViews = null;
        if (pushContentEntity == null) {
            SdkLog.debug("PushNotificationManager", "invalide  param  , pushContentEntity is empty.");
            return remoteViews;
        }
        // Layouts and view ids are resolved by name in the application package at run time, so
        // resources with these exact names must exist there.
        int layoutId = 0;
        if (isHeadUp) {
            layoutId = findLayoutResId("push_sdk_icon_text_headup_view", pushContentEntity.isFromHost());
        } else {
            layoutId = findLayoutResId("push_sdk_icon_text_view", pushContentEntity.isFromHost());
        }
        if (layoutId <= 0) {
            String error = "layout资源文件不存在,";
            pushContentEntity.setErrorMessage(error);
            return remoteViews;
        }

        remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        Bitmap bitmap = loadBitmap(pushContentEntity.getDownloadImagePath());
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(findIdResId("puchIconImg", pushContentEntity.isFromHost()), bitmap);
        } else {
            remoteViews.setImageViewResource(findIdResId("puchIconImg", pushContentEntity.isFromHost()), getIconResId("qihoo360_a_orange_icon"));
        }

        remoteViews.setTextViewText(findIdResId("pushTitleTV", pushContentEntity.isFromHost()), pushContentEntity.getTitle());
        remoteViews.setTextViewText(findIdResId("pushContentTV", pushContentEntity.isFromHost()), pushContentEntity.getContent());
        Date date = new Date();
        // The hour is unpadded and the minute is padded to two digits: 9:05 gives "9:05" and 14:30
        // gives "14:30". The deprecated Date getters use the device's default time zone.
        String t = "" + date.getHours() + ":" + (date.getMinutes() < 10 ? "0" + date.getMinutes() : date.getMinutes());
        remoteViews.setTextViewText(findIdResId("pushTsTv", pushContentEntity.isFromHost()), t);
        SdkLog.debug("PushNotificationManager", "createRemoteViews  return value is null:", remoteViews == null);
        return remoteViews;
    }

    /**
     * Needs both a pure-image URL and a decodable downloaded file. Unlike the icon layout, it
     * returns null when the bitmap is missing, which sends createRemoteViewNotification to its
     * fallback.
     */
    private RemoteViews createBigImgRemoteViews(final PushEntity pushContentEntity, Boolean isHeadUp) {
        RemoteViews remoteViews = null;
        if (pushContentEntity == null || TextUtils.isEmpty(pushContentEntity.getPureImage())) {
            SdkLog.debug("PushNotificationManager", "invalide  param  , pushContentEntity is empty.");
            return remoteViews;
        }

        int layoutIdBigImg = 0;
        if (isHeadUp) {
            layoutIdBigImg = findLayoutResId("push_sdk_big_img_headup_view", pushContentEntity.isFromHost());
        } else {
            layoutIdBigImg = findLayoutResId("push_sdk_big_img_view", pushContentEntity.isFromHost());
        }

        if (layoutIdBigImg <= 0) {
            String error = "layout 文件不存在,";
            pushContentEntity.setErrorMessage(error);
            return remoteViews;
        }
        remoteViews = new RemoteViews(context.getPackageName(), layoutIdBigImg);
        // 加载大图
        Bitmap bitmap = loadBitmap(pushContentEntity.getDownloadImagePath());
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(findIdResId("puchBigImg", pushContentEntity.isFromHost()), bitmap);
        } else {
            return null;
        }

        SdkLog.debug("PushNotificationManager", "createBigImgRemoteViews  return value is null:", remoteViews == null);
        return remoteViews;
    }

    /**
     * Hashes package name plus push id, so a push id maps to the same id each time for one app,
     * and negative hashes are flipped to positive. A hash equal to Integer.MIN_VALUE stays
     * negative, since its negation overflows back to itself.
     */
    private int buildNotifyId(String pushId) {
        String pkgName = context.getPackageName();
        int notifyId = (pkgName + ".push.notification.id." + pushId).hashCode();
        if (notifyId < 0) {
            notifyId = -notifyId;
        }

        return notifyId;
    }

    /**
     * Returns null for an empty path, a file FileChecker does not accept, an undecodable or
     * recycled bitmap, or any exception while decoding. Callers treat null as a cue to use their
     * fallback.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                if (FileChecker.exists(path, true)) {
                    Bitmap temp = BitmapFactory.decodeFile(path);
                    if (temp != null && !temp.isRecycled()) {
                        bitmap = temp;
                    }
                }
            } catch (Exception e) {
                // 解码失败时返回 null
            }
        }
        return bitmap;
    }

    /**
     * Looks up a drawable by name in the application package. When that gives 0, it uses the
     * application's launcher icon from PackageInfo, and it returns 0 only when both fail or
     * context is null.
     */
    private int getIconResId(String icon) {
        int resId = 0;
        if (context == null) {
            return resId;
        }
        String pkgName = context.getApplicationContext().getPackageName();
        try {
            resId = context.getResources().getIdentifier(icon, "drawable", pkgName);
        } catch (Exception e) {
            SdkLog.error("PushNotificationManager", e);
        } catch (Error e) {
            SdkLog.error("PushNotificationManager", e);
        }

        SdkLog.debug("PushNotificationManager", "icon: " + icon + ", id: " + resId);

        if (resId == 0) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
                // applicationInfo.icon is 0 when the app declares no icon, and in that case resId
                // stays 0.
                if (pi.applicationInfo.icon > 0)
                    resId = pi.applicationInfo.icon;
                SdkLog.debug("PushNotificationManager", "pkg: " + pkgName + ",applicationInfo.icon" + ", id: " + resId);
            } catch (Exception e) {
                SdkLog.error("PushNotificationManager", e);
            } catch (Error e) {
                SdkLog.error("PushNotificationManager", e);
            }
        }

        return resId;
    }

    private int findIdResId(String idName, boolean isFromHost) {
        return findResourceId(idName, "id", isFromHost);
    }

    private int findLayoutResId(String layoutIdName, boolean isFromHost) {
        return findResourceId(layoutIdName, "layout", isFromHost);
    }

    /**
     * getIdentifier returns 0 when no resource matches, and callers treat 0 as not found.
     * Exceptions and Errors are logged and also leave 0.
     */
    private int findResourceId(String idName, String typeDef, boolean isFromHost) {
        int id = 0;
        if (context == null) {
            SdkLog.debug("PushNotificationManager", "mContext is emtpy.");
            return id;
        }
        String packname = "";
        try {
            packname = (String) context.getApplicationContext().getPackageName();
            id = this.context.getResources().getIdentifier(idName, typeDef,
                    packname);
        } catch (Exception e) {
            SdkLog.error("PushNotificationManager", e);
        } catch (Error e) {
            SdkLog.error("PushNotificationManager", e);
        }
        SdkLog.debug("PushNotificationManager", "packname:" + packname + ",isFromHost: " + isFromHost + ",idName: " + idName +
                ",typeDef:" + typeDef + ", id: " + id);
        return id;
    }

    /**
     * Used as the wake-lock timeout and as the release delay, both 5000 ms.
     */
    private static int screenWakeTimeout = 5000;
    /**
     * Created on first use and reused while non-null. releaseWakeLock clears it only after an
     * actual release.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Creates the lock once, with flags that turn the screen on and keep it lit briefly after
     * release, then acquires it for waitTime ms. If the lock already exists, for example when two
     * pushes arrive while the screen is off, the same object is acquired again.
     */
    public void acquireWakeLock(long waitTime, Context c) {
        if (c == null)
            return;

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE
                            | PowerManager.FULL_WAKE_LOCK, "PushNotificationManager");
        }
        wakeLock.acquire(waitTime);
    }

    /**
     * Releases only while the lock is still held. If the acquire timeout already ended it, isHeld
     * is false and the object is kept for the next acquire.
     */
    public void releaseWakeLock() {
        SdkLog.info("PushNotificationManager", " ---------------------------------取消点亮");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The target follows the same 630 test as the PendingIntent choice in both builders, and
     * useServiceIntent does not change in between. A service intent is therefore always wrapped by
     * getService and a broadcast by getBroadcast.
     */
    private Intent createOpenIntent(PushEntity pushContentEntity) {
        if (pushContentEntity == null) {
            return null;
        }
        Intent openIntent;
        if (useServiceIntent && SDKVersion.SDK_NEW_VERSION_CODE >= 630
                || !useServiceIntent && pushCallback.getVersionCode() >= 630) {
            // The service path also carries a PushMessageModel under "key_message" with the push
            // id and message content, in addition to the shared extras below.
            openIntent = new Intent(context, QPushHandleService.class);
            openIntent.setAction(QPushHandleService.KEY_NOTIFICATION_CLICKED);
            PushMessageModel message = new PushMessageModel();
            message.messageId = pushContentEntity.getPushId();
            message.content = pushContentEntity.getMessageContent();
            openIntent.putExtra("key_message", message);
        } else {
            openIntent = new Intent("com.qihoo.sdk.push.clicked");
            // 应用内广播：Android 8.0 起清单里的接收器收不到隐式广播
            openIntent.setPackage(context.getPackageName());
        }
        // Both paths carry these extra keys, which are what the click handler receives. The push
        // type is converted to a string, as showPush does when it reports the push type.
        openIntent.putExtra("pushid", pushContentEntity.getPushId());
        openIntent.putExtra("pushid.action", pushContentEntity.getAction());
        openIntent.putExtra("pushid.packagename", pushContentEntity.getPackageName());
        openIntent.putExtra("push.activity", pushContentEntity.getActivity());
        openIntent.putExtra("push.webview.url", pushContentEntity.getWebViewUrl());
        openIntent.putExtra("push.webview.download.url", pushContentEntity.getDownloadUrl());
        openIntent.putExtra("push.notification.pkg.pname", context.getPackageName());
        openIntent.putExtra("sdk.pushid", pushContentEntity.getSdkPushId());
        openIntent.putExtra("sdk.push.type", pushContentEntity.getPushType() + "");
        return openIntent;
    }
}
