/*
 * Builds and posts push notifications from a PushMessageModel, and starts whatever screen or link
 * a tapped message points to. showNotification creates the shared Volley queue and hands off to
 * showPushNotification. That method resolves the app icon and any custom-layout resource ids,
 * makes the tap intent, and fills either a RemoteViews layout or the standard title and text. Once
 * any icon or image downloads finish, it calls notificationNotify to apply the clear, vibrate,
 * sound and light options and post under a counter-based id. Static fields hold the resolved
 * resource ids, both counters and a cached title text color; getNotificationColor finds that color
 * by inflating an unposted probe notification and inspecting its TextViews. The open methods each
 * build and start an intent for one kind of jump target, passing the model under "key_message".
 */
package com.qihoo.pushsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * des: 通知的显示，信息封装
 */
public class NotificationUtil {
    public static final String TAG = NotificationUtil.class.getSimpleName();
    // 通知栏消息id
    private static int MESSAGE_ID = 100;
    /**
     * Marker text put in the probe notification's title, so the title TextView can be found by its
     * content when the layout has no android.R.id.title view.
     */
    private static final String NOTIFICATION_TITLE = "notification_title";
    /**
     * Created on the first showNotification call and shared by every image download;
     * getNotifyImage assumes it is already set.
     */
    private static RequestQueue mQueue;
    /**
     * Resource ids for the custom layout and its child views, resolved again on every
     * showPushNotification call. 0 means the resource was not found, and a 0 layout id selects the
     * standard notification style.
     */
    private static int qihoo_push_layout_id = 0;
    private static int qihoo_push_layout_title_id = 0;
    private static int qihoo_push_layout_description_id = 0;
    private static int qihoo_push_layout_image_id = 0;
    private static int qihoo_push_layout_notify_image_id = 0;
    private static int qihoo_push_layout_time_id = 0;
    /**
     * Sentinel for "no color found" in all color lookups and in the cache. A title color that
     * really is transparent looks the same, so it is looked up again on every call.
     */
    private static final int INVALID_COLOR = Color.TRANSPARENT;
    /**
     * Incremented once per notification so each PendingIntent gets its own request code.
     */
    private static int REQUEST_CODE = 0;
    /**
     * Cached title text color, filled by getNotificationColor and also written directly by the
     * view filter in getNotificationColorInternal.
     */
    private static int notificationTitleColor = INVALID_COLOR;
    /**
     * One channel shared by every notification this class posts.
     */
    private static final String CHANNEL_ID = "qihoo_push";

    /**
     * A null model is dropped without any notification. The queue is made once, from the first
     * context passed, and must exist before showPushNotification runs because its download paths
     * add requests to it.
     */
    public static void showNotification(Context context, PushMessageModel model) {
        if (model != null) {
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(context);
            }
            showPushNotification(context, model);
        }
    }

    /**
     * 展示通知栏
     *
     * @param context
     * @param pushMessageModel
     */
    private static void showPushNotification(final Context context, final PushMessageModel pushMessageModel) {
        // Built up front so the download callbacks below can capture and finish it; getChannelId
        // also creates the channel on Android 8.0 and later before it is referenced.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getChannelId(context));
        // 小图标
        int icon = 0;
        try {
            // The app icon serves as the small-icon fallback and the default image. If this lookup
            // throws, icon stays 0 and the static layout ids keep whatever the previous call
            // stored, because the catch below is empty.
            icon = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).icon;
            String customLayoutName = PushClientConfig.getUserDefinedLayoutName();
            // Only the layout name can be overridden through PushClientConfig. The child views are
            // always looked up by the fixed names below, so a custom layout has to reuse those
            // ids.
            qihoo_push_layout_id = getQihooPushLayoutViewId(context, TextUtils.isEmpty(customLayoutName) ? "qihoo_push_layout" : customLayoutName, "layout");
            qihoo_push_layout_title_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_title", "id");
            qihoo_push_layout_description_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_description", "id");
            qihoo_push_layout_image_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_image", "id");
            qihoo_push_layout_notify_image_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_notify_image", "id");
            qihoo_push_layout_time_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_time", "id");
        } catch (Throwable e) {
        }
        // 点击通知栏进入的到activity
        // 点击消息
        if (PushMessageManager.getInstance().getClazz() == null) {
            // Without a target class nothing is posted, not even the standard style.
            LogUtils.e(TAG, "Push get class is null !!!");
            return;
        }

        // The whole model travels under "key_message", the same extra key the open methods use.
        Intent intent = new Intent(context, PushMessageManager.getInstance().getClazz());
        intent.putExtra("key_message", pushMessageModel);
        // Each pending intent gets its own request code, so FLAG_UPDATE_CURRENT does not replace
        // the extras of an earlier notification's pending intent.
        PendingIntent pIntent = PendingIntent.getService(context, REQUEST_CODE++, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 使用自定义样式
        if (qihoo_push_layout_id != 0) {
            // This same RemoteViews object is handed to setContent, and the Notification is only
            // built later in notificationNotify. Bitmaps set on it inside the download callbacks
            // therefore still end up in the posted notification.
            final RemoteViews views = new RemoteViews(context.getPackageName(), qihoo_push_layout_id);
            {
                // 标题和文本
                views.setTextViewText(qihoo_push_layout_title_id, pushMessageModel.title);
                views.setTextViewText(qihoo_push_layout_description_id, pushMessageModel.description);
                views.setTextViewText(qihoo_push_layout_time_id, DateUtils.getCurTime());

                // 获取颜色值
                int titleColor = getNotificationColor(context);
                // The color is applied to all three text views only when a lookup succeeded;
                // otherwise the layout keeps its own colors.
                if (titleColor != INVALID_COLOR) {
                    views.setTextColor(qihoo_push_layout_title_id, titleColor);
                    views.setTextColor(qihoo_push_layout_description_id, titleColor);
                    views.setTextColor(qihoo_push_layout_time_id, titleColor);
                }

                // 配置 builder
                mBuilder.setSmallIcon(getSmallIcon(context, icon))
                        .setTicker(pushMessageModel.title)
                        .setContent(views)
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis());

                // 通知图标
                if (TextUtils.isEmpty(pushMessageModel.icon)) {
                    // With no icon URL, the app icon fills the image view from resources, and only
                    // notify_image, if present, is downloaded.
                    views.setImageViewBitmap(qihoo_push_layout_image_id, BitmapFactory.decodeResource(context.getResources(), icon));
                    if (!TextUtils.isEmpty(pushMessageModel.notify_image)) {
                        // The notification is posted from the callback whether or not the download
                        // worked. The error listener passes null, and a null bitmap just leaves
                        // the view unchanged.
                        getNotifyImage(pushMessageModel.notify_image, new Callback() {
                            @Override
                            public void callback(Bitmap bitmap) {
                                if (bitmap != null)
                                    views.setImageViewBitmap(qihoo_push_layout_notify_image_id, bitmap);
                                notificationNotify(context, pushMessageModel, mBuilder);
                            }
                        });

                    } else {
                        notificationNotify(context, pushMessageModel, mBuilder);
                    }
                } else {
                    // With an icon URL the downloads run one after another: icon first, then
                    // notify_image if set, and only then a single post. For example, both URLs
                    // present means two requests and one notification.
                    getNotifyImage(pushMessageModel.icon, new Callback() {
                        @Override
                        public void callback(Bitmap bitmap) {
                            if (bitmap != null)
                                views.setImageViewBitmap(qihoo_push_layout_image_id, bitmap);

                            if (!TextUtils.isEmpty(pushMessageModel.notify_image)) {
                                getNotifyImage(pushMessageModel.notify_image, new Callback() {
                                    @Override
                                    public void callback(Bitmap bitmap) {
                                        if (bitmap != null)
                                            views.setImageViewBitmap(qihoo_push_layout_notify_image_id, bitmap);
                                        notificationNotify(context, pushMessageModel, mBuilder);
                                    }
                                });
                            } else {
                                notificationNotify(context, pushMessageModel, mBuilder);
                            }

                        }
                    });
                }
            }
        } else {
            // 通知类型
            mBuilder.setSmallIcon(getSmallIcon(context, icon)) // 通知图标
                    .setContentTitle(pushMessageModel.title)
                    .setContentText(pushMessageModel.description)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                    .setContentIntent(pIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setTicker(pushMessageModel.title);//第一次提示消息的时候显示在通知栏上

            // The standard style posts at once; the icon and notify_image URLs are not used in
            // this branch.
            notificationNotify(context, pushMessageModel, mBuilder);
        }
    }

    /**
     * 推送通知的渠道（Android 8.0 起通知须属于一个渠道），首次用到时创建
     */
    public static String getChannelId(Context context) {
        // Because of the null check, the channel is created only the first time; an existing
        // channel is left as it is.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        StringResources.getString(StringKey.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        // Below Android 8.0 the id is still returned, and NotificationCompat ignores it there.
        return CHANNEL_ID;
    }

    /**
     * 获取小图标资源
     */
    private static int getSmallIcon(Context context, int icon) {
        // Android5.0使用alpha图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Default name of the small alpha icon, replaced by PushClientConfig's name when that
            // is non-empty.
            String alphaIconName = "q_push_notification_default_small_icon";
            if (!TextUtils.isEmpty(PushClientConfig.getAlphaIconName())) {
                alphaIconName = PushClientConfig.getAlphaIconName();
            }
            // drawable is searched before mipmap; getIdentifier gives 0 for a missing resource.
            int alphaIcon = getQihooPushLayoutViewId(context, alphaIconName, "drawable");
            if (alphaIcon <= 0) {
                alphaIcon = getQihooPushLayoutViewId(context, alphaIconName, "mipmap");
            }
            // If neither type has the name, the app icon passed in is returned unchanged. For
            // example, a configured name that exists only as a mipmap gives 0 from the drawable
            // lookup and then the mipmap id. Below Android 5.0 the app icon is always used.
            if (alphaIcon > 0) {
                icon = alphaIcon;
            }
        }
        return icon;
    }

    /**
     * 请求大图
     *
     * @param url      大图真实地址
     * @param callback 请求回调
     */
    private static void getNotifyImage(final String url, final Callback callback) {
        // A max width and height of 0 tell Volley not to scale the image, and RGB_565 decodes at
        // two bytes per pixel with no alpha channel.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            public void onResponse(Bitmap response) {
                callback.callback(response);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors become a null bitmap so the callback chain still reaches
                // notificationNotify.
                callback.callback(null);
            }
        });
        // Requires mQueue, which only showNotification creates; every path into this method starts
        // there.
        mQueue.add(imageRequest);
    }

    /**
     * 展示消息
     *
     * @param context
     * @param pushMessageModel
     * @param mBuilder
     */
    private static void notificationNotify(Context context, PushMessageModel pushMessageModel, NotificationCompat.Builder mBuilder) {
        // 是否可以清除
        if (pushMessageModel.isClearable == 1) {
            // Only isClearable == 1 makes a tap dismiss the notification; any other value leaves
            // it in place after a tap.
            mBuilder.setAutoCancel(true);
        } else {
            mBuilder.setAutoCancel(false);
        }
        // Built before the flags below are ORed into defaults, since they are set on the finished
        // Notification. On Android 8.0 and later the channel's own settings decide sound,
        // vibration and lights.
        Notification notification = mBuilder.build();

        // 是否振动
        if (pushMessageModel.isVibrate == 1) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // 是否需要声音
        if (pushMessageModel.isRing == 1) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // 是否需要闪灯
        if (pushMessageModel.isLight == 1) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            // Green light, on for 1000 ms and then off for 1000 ms.
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000; //闪光时间，毫秒
            notification.ledOffMS = 1000; //闪光时间间隔
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 最大通知数量
        int maxNum = PushClientConfig.getMaxNotificationNumber();
        // With a positive limit, ids cycle through 0..maxNum-1, and a repeated id replaces the
        // older notification. For example, maxNum 3 starting from 100 gives ids 2, 0, 1 and then 2
        // again, so at most three are shown.
        if (maxNum > 0) {
            MESSAGE_ID = MESSAGE_ID + 1;
            // 多通知类型
            notificationManager.notify(MESSAGE_ID % maxNum, notification);
        } else {
            // 单通知类型
            MESSAGE_ID = MESSAGE_ID + 1;
            // Without a limit each post gets a fresh id, so notifications do not replace one
            // another.
            notificationManager.notify(MESSAGE_ID, notification);
        }
    }

    /**
     * 获取res里定义的布局由客户端指定
     *
     * @param context 需要从哪个上下文里去找这个布局
     * @param name    布局名
     * @return 布局号
     */
    private static int getQihooPushLayoutViewId(Context context, String name, String type) {
        // A null context gives 0, the same value as a missing resource, so callers treat both
        // alike.
        if (context == null) {
            return 0;
        }
        // Looked up in the app's own package, so resources with these names must be defined by the
        // host app.
        return context.getApplicationContext().getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * 回调大图
     */
    private interface Callback {
        /**
         * Receives the downloaded bitmap, or null if the request failed.
         */
        void callback(Bitmap bitmap);
    }

    /**
     * 点击消息跳转activity
     *
     * @param context
     */
    public static void openAppActivity(Context context, PushMessageModel pushMessageModel) {
        // A null context, a null model or an empty jumpTo starts nothing.
        if (context == null || pushMessageModel == null || TextUtils.isEmpty(pushMessageModel.jumpTo)) {
            return;
        }
        // jumpTo is used as a class name inside this app's own package.
        ComponentName componentName = new ComponentName(context.getPackageName(), pushMessageModel.jumpTo);
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the context may be a service or another non-activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 传递参数
            intent.putExtra("key_message", pushMessageModel);
            intent.setComponent(componentName);
            // Any failure here, such as no matching activity, is swallowed.
            context.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * 点击消息跳转activity
     *
     * @param context
     * @param pushMessageModel
     */
    public static void openAppActivityWithUri(Context context, PushMessageModel pushMessageModel) {

        if (pushMessageModel == null || TextUtils.isEmpty(pushMessageModel.jumpTo)) {
            return;
        }

        Intent intent = null;

        try {
            // jumpTo is parsed as a full intent URI, so it can carry the action, data, component
            // and extras.
            intent = Intent.parseUri(pushMessageModel.jumpTo, Intent.FLAG_ACTIVITY_NEW_TASK);
            // The selector is removed and the URI-grant flags are stripped. The started activity
            // then gets no URI permissions from this intent, and no selector replaces the parsed
            // target; NEW_TASK is then ensured.
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // A URI that fails to parse leaves intent null, and nothing is started.
        if (intent == null) {
            return;
        }
        // 传递参数
        intent.putExtra("key_message", pushMessageModel);
        context.startActivity(intent);
    }

    /**
     * 点击消息跳小web
     *
     * @param context
     * @param pushMessageModel
     */
    public static void openSystemWeb(Context context, PushMessageModel pushMessageModel) {

        if (pushMessageModel == null || TextUtils.isEmpty(pushMessageModel.jumpTo)) {
            return;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_VIEW on the parsed URI lets the system pick a handler by scheme; for example, an
        // http link goes to a browser.
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(pushMessageModel.jumpTo);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * 打开app
     *
     * @param context
     */
    public static void openApp(Context context, PushMessageModel pushMessageModel) {
        // Launch intent for this app's own launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());//打开app默认后台自己的activity;
        // 传递对象
        intent.putExtra("key_message", pushMessageModel);
        // With NEW_TASK the app's task is brought forward. CLEAR_TOP with SINGLE_TOP finishes the
        // activities above an existing launcher activity and delivers this intent to it through
        // onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * 获取通知栏字体颜色
     *
     * @param context
     * @return
     */
    public static int getNotificationColor(Context context) {
        // The lookup runs only while the cache still holds INVALID_COLOR. After a success every
        // later call returns the cached value, and an exception leaves the cache as it was.
        try {
            if (notificationTitleColor == INVALID_COLOR) {
                // AppCompatActivity contexts go straight to the inflation path; other contexts
                // first try applying the probe's RemoteViews.
                if (context instanceof AppCompatActivity) {
                    notificationTitleColor = getNotificationColorCompat(context);
                } else {
                    notificationTitleColor = getNotificationColorInternal(context);
                }
            }
        } catch (Exception e) {
        }

        LogUtils.d(TAG, "notificationTitleColor:" + notificationTitleColor);
        return notificationTitleColor;
    }

    private static int getNotificationColorInternal(Context context) {
        // Probe notification that is never posted; its title is the marker text.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(NOTIFICATION_TITLE);
        Notification notification = mBuilder.build();

        try {
            // If contentView is null or apply fails, the exception drops to the inflation fallback
            // below.
            ViewGroup mContentView = (ViewGroup)
                    notification.contentView.apply(context,
                            new FrameLayout(context));

            TextView titleView = (TextView) mContentView.findViewById(android.R.id.title);
            if (null == titleView) {
                LogUtils.i(TAG, "null == titleView");
                // Matches by the marker text, and the filter writes the static cache directly. If
                // no TextView matches, the value is unchanged.
                iteratorView(mContentView, new Filter() {
                    @Override
                    public void filter(View view) {
                        if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            if (NOTIFICATION_TITLE.equals(((TextView) view).getText().toString())) {
                                notificationTitleColor = textView.getCurrentTextColor();
                            }
                        }
                    }
                });
            } else {
                notificationTitleColor = titleView.getCurrentTextColor();
            }
        } catch (Exception e) {
            notificationTitleColor = getNotificationColorCompat(context);
        }

        return notificationTitleColor;
    }

    /**
     * Returns INVALID_COLOR on any failure. If there is no title id, the color of the TextView with the
     * largest text size is used.
     */
    private static int getNotificationColorCompat(Context context) {
        int currentColor = INVALID_COLOR;
        try {
            NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(context);
            // getNotification builds the notification, and only the layout id of its content view
            // is used.
            android.app.Notification localNotification = localBuilder.getNotification();
            RemoteViews localRemoteViews = localNotification.contentView;
            int i = localRemoteViews.getLayoutId();
            LayoutInflater localLayoutInflater = LayoutInflater.from(context);
            // Inflated with no parent, only to read the text colors the platform layout gives its
            // views.
            ViewGroup localViewGroup = (ViewGroup) localLayoutInflater.inflate(i, null);
            TextView titleTextView = ((TextView) localViewGroup.findViewById(android.R.id.title));
            if (null == titleTextView) {
                currentColor = getTitleColorIteratorCompat(localViewGroup);
            } else {
                currentColor = titleTextView.getCurrentTextColor();
            }
        } catch (Exception exception) {
            LogUtils.i(TAG, "getNotificationColorCompat:" + exception.toString());
        }
        return currentColor;
    }

    /**
     * 遍历刷选器
     */
    private interface Filter {
        void filter(View view);
    }

    /**
     * 遍历View列表
     */
    private static void iteratorView(View root, Filter filter) {
        if (null == root || null == filter) {
            return;
        }
        // Pre-order: the root is visited before its children, and the children in index order.
        filter.filter(root);
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                iteratorView(viewGroup.getChildAt(i), filter);
            }
        }
    }

    private static int getTitleColorIteratorCompat(View view) {
        int titleColor = INVALID_COLOR;
        if (view == null) {
            return titleColor;
        }
        List<TextView> viewList = getAllTextViews(view);
        int findIndex = findMaxTextSizeIndex(viewList);
        // Integer.MIN_VALUE means the list was empty.
        if (findIndex != Integer.MIN_VALUE) {
            titleColor = viewList.get(findIndex).getCurrentTextColor();
        }
        return titleColor;
    }

    /**
     * 查找最大字体下标
     */
    private static int findMaxTextSizeIndex(List<TextView> viewList) {
        int findIndex = Integer.MIN_VALUE;
        // Starts below any real text size, so the first TextView always wins the first comparison.
        // The strict less-than keeps the earliest of equal sizes; for example, sizes 14, 18, 18
        // give index 1.
        float maxTextSize = Integer.MIN_VALUE;
        int i = 0;
        for (TextView textView : viewList) {
            if (maxTextSize < textView.getTextSize()) {
                maxTextSize = textView.getTextSize();
                findIndex = i;
            }
            i++;
        }
        return findIndex;
    }

    /**
     * @return 获取TextView列表
     */
    private static List<TextView> getAllTextViews(View root) {
        // Filled in the pre-order of iteratorView, so indices follow the layout tree.
        final List<TextView> viewList = new ArrayList<>();
        iteratorView(root, new Filter() {
            @Override
            public void filter(View view) {
                if (view instanceof TextView) {
                    viewList.add((TextView) view);
                }
            }
        });
        return viewList;
    }
}
