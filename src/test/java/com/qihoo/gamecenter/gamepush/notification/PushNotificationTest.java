/*
 * Tests the game-push notification path with Robolectric. A message reaches the push SDK either
 * through PushSdkWorker pulling from a StandInServer or through
 * PushMessageManager.onMessageReceived directly. The push code shows it as a notification, and a
 * click is then replayed as a service start or a broadcast to see which activity opens. setUp
 * clears the static PushNotificationManager and PushSdkWorker instances by reflection and
 * registers SdkPushDelegate, so each test starts from this test's application. RecordingDelegate
 * replaces that delegate where a test needs a host version or wants to read the stat and push
 * events.
 */
package com.qihoo.gamecenter.gamepush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qihoo.gamecenter.gamepush.notification.entity.PushEntity;
import com.qihoo.gamecenter.sdk.common.PushSdkHost;
import com.qihoo.gamecenter.sdk.matrix.SdkPushDelegate;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.pushsdk.QPushHandleService;
import com.qihoo.pushsdk.utils.AppContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.PushEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Class name compared as a string; page and download clicks are expected to open this
     * activity.
     */
    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        app = RuntimeEnvironment.getApplication();
        // the manager keeps the first context it is given; each test has a new application
        Field instance = PushNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static makes the next getManager call build a manager for this test's
        // application.
        instance.set(null, null);
        // the application's start already ran a worker against no server: a new one pulls here
        Field worker = PushSdkWorker.class.getDeclaredField("sWorker");
        worker.setAccessible(true);
        if (worker.get(null) != null) {
            ((Thread) worker.get(null)).interrupt();
            // The old thread is interrupted and the field cleared, so the worker started in a test
            // is a new one that talks to this test's server.
            worker.set(null, null);
        }
        // Default delegate for every test; tests that check versions or events register a
        // RecordingDelegate over it.
        PushSdkHost.initBizCallback(app, SdkPushDelegate.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void messageFromThePushServerShowsOnceAsNotification() throws Exception {
        // as a script gives it: the push stand-in hands it to the app its URL names, once
        server.give("http://push.example/pull?appid=" + app.getPackageName(), message("7001", "{\"pushid\":\"7001\",\"sdk_pushid\":\"s1\","
                + "\"title\":\"新区开服\",\"content\":\"今晚八点开新区\",\"action\":2,"
                + "\"webview_url\":\"http://next.portal.example/news\"}"));

        // The worker pulls with this app's package name as appid, which is what the message above
        // was queued under.
        PushSdkWorker.initPushWorker(app);

        Notification notification = waitForNotification();
        assertEquals("新区开服", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今晚八点开新区", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exactly one notification: the message is shown once, not once per pull.
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        // No message is left queued for the app, so the pull consumed it.
        assertEquals(0, PushEndpoints.waiting(app.getPackageName()));
        // The first request the server got from push.example carried the package name as appid.
        assertEquals(app.getPackageName(), server.received("push.example").get(0).params().get("appid"));
    }

    @Test
    public void clickOnPageNotificationOpensContainerPage() throws Exception {
        Notification notification = show("{\"pushid\":\"7002\",\"sdk_pushid\":\"s2\",\"title\":\"活动\","
                + "\"content\":\"点击查看\",\"action\":2,\"webview_url\":\"http://next.portal.example/act\"}");

        Intent opened = click(notification);

        // An action-2 push opens the container page with function code 2049, the push's
        // webview_url as page_url, and fromPush "1".
        assertEquals(CONTAINER, opened.getComponent().getClassName());
        assertEquals(2049, opened.getIntExtra("function_code", 0));
        assertEquals("http://next.portal.example/act", opened.getStringExtra("page_url"));
        assertEquals("1", opened.getStringExtra("fromPush"));
    }

    @Test
    public void clickOnGameNotificationLaunchesInstalledGameOrOpensDownloadPage() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Registers the game as installed, so the first click below finds it and the second, for a
        // package not installed, does not.
        shadowOf(app.getPackageManager()).installPackage(game);
        String gamePush = "{\"pushid\":\"%s\",\"title\":\"礼包\",\"content\":\"领取礼包\",\"action\":1,"
                + "\"packagename\":\"%s\",\"activity\":\"com.example.game.Main\","
                + "\"download_url\":\"http://next.portal.example/download\"}";

        // Installed game: the click launches the component named by packagename and activity.
        Intent launched = click(show(String.format(gamePush, "7003", "com.example.game")));
        assertEquals("com.example.game", launched.getComponent().getPackageName());
        assertEquals("com.example.game.Main", launched.getComponent().getClassName());

        Intent download = click(show(String.format(gamePush, "7004", "com.example.missing")));
        // Game not installed: the click opens the container page on the push's download_url,
        // marked with plugin_extra_from "webview_push".
        assertEquals(CONTAINER, download.getComponent().getClassName());
        assertEquals(2049, download.getIntExtra("function_code", 0));
        assertEquals("http://next.portal.example/download", download.getStringExtra("page_url"));
        assertEquals("webview_push", download.getStringExtra("plugin_extra_from"));
    }

    @Test
    public void clickPathFollowsTheDelegateVersion() throws Exception {
        String push = "{\"pushid\":\"%s\",\"sdk_pushid\":\"s%s\",\"title\":\"t\",\"content\":\"c\","
                + "\"action\":2,\"webview_url\":\"http://next.portal.example/v\"}";

        // from 630 on, the click goes to the push service
        RecordingDelegate current = new RecordingDelegate(650);
        PushSdkHost.initBizCallback(app, current);
        // With host version 650 the click is a service intent for QPushHandleService, and showing
        // the notification records the shown event first.
        PendingIntent serviceClick = show(String.format(push, "8001", "8001")).contentIntent;
        assertTrue(shadowOf(serviceClick).isServiceIntent());
        assertEquals(QPushHandleService.class.getName(), shadowOf(serviceClick).getSavedIntent().getComponent().getClassName());
        assertEquals("360pushsdk_prefix_showed_succ", current.events.get(0));

        // older hosts get the broadcast that NotificationReceiver takes
        RecordingDelegate old = new RecordingDelegate(600);
        PushSdkHost.initBizCallback(app, old);
        Notification notification = show(String.format(push, "8002", "8002"));
        // With version 600 the click is a broadcast instead of a service intent.
        assertTrue(shadowOf(notification.contentIntent).isBroadcastIntent());
        Intent opened = click(notification);
        assertEquals(2049, opened.getIntExtra("function_code", 0));
        // The last stat event after the click is the clicked event, and the push event under the
        // sdk_pushid "s8002" has value 2.
        assertEquals("360pushsdk_prefix_clicked", old.events.get(old.events.size() - 1));
        assertEquals(Long.valueOf(2), old.pushValues.get("s8002"));

        // without a delegate the SDK's own version chooses: the service
        PushSdkHost.initBizCallback(app, null);
        // With no delegate, showNormalNotification is called directly, and the SDK's own version
        // must still pick the service path.
        PushNotificationManager.getManager(app).showNormalNotification(app,
                PushEntity.parse(String.format(push, "8003", "8003")), null);
        assertTrue(shadowOf(waitForNotification("8003").contentIntent).isServiceIntent());
    }

    @Test
    public void clickWithoutTargetStartsNothingAndReportsFailure() {
        RecordingDelegate delegate = new RecordingDelegate(650);
        PushSdkHost.initBizCallback(app, delegate);
        // An action-2 click with no webview_url, so there is nothing to open.
        Intent click = new Intent("com.qihoo.sdk.push.clicked");
        click.putExtra("pushid.action", 2);
        click.putExtra("sdk.pushid", "s9");

        // Handled directly, without a notification, to check how a click with no target is dealt
        // with.
        new NotificationClickHandler().handlePushClick(app, click, true);

        // Nothing may start, and the failure is reported as a failed click event plus push value 5
        // under the sdk_pushid.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("360pushsdk_prefix_clicked_failed", delegate.events.get(0));
        assertEquals(Long.valueOf(5), delegate.pushValues.get("s9"));
    }

    @Test
    public void messageWithoutGamePushIsShownByThePushSdkItself() throws Exception {
        // Sets the push SDK's context before the message is handed over directly, without the
        // worker.
        AppContext.setContext(app);
        // A model with only messageId, title and description, none of the game-push fields used
        // above.
        PushMessageModel model = new PushMessageModel(new JSONObject()
                .put("messageId", "9101").put("title", "系统消息").put("description", "欢迎回来"));

        PushMessageManager.getInstance().onMessageReceived(app, model);

        Notification notification = waitForNotification();
        assertEquals("系统消息", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("欢迎回来", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The push SDK's own notification sends its click to QPushHandleService, with the whole
        // model as the "key_message" extra.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QPushHandleService.class.getName(), click.getComponent().getClassName());
        assertEquals("9101", ((PushMessageModel) click.getSerializableExtra("key_message")).messageId);
    }

    // -- helpers --

    private static String message(String id, String content) throws Exception {
        // The game-push JSON travels as a string inside "content", so it is escaped text within
        // the outer message.
        return new JSONObject().put("messageId", id).put("content", content).toString();
    }

    /** Hands a message to the push SDK as the worker does and gives the notification it shows. */
    private Notification show(String content) throws Exception {
        // Every message uses messageId "m"; the notification is then found by the pushid inside
        // the content, not by the messageId.
        PushMessageModel model = new PushMessageModel(new JSONObject(message("m", content)));
        PushMessageManager.getInstance().onMessageReceived(app, model);
        return waitForNotification(new JSONObject(content).getString("pushid"));
    }

    /** Sends the notification's click as the system does and gives the activity it started. */
    private Intent click(Notification notification) {
        PendingIntent pending = notification.contentIntent;
        Intent intent = shadowOf(pending).getSavedIntent();
        // A pending service start is not run by Robolectric, so the service is built and its
        // startCommand is called by hand. A broadcast is sent, and the main looper is idled so
        // that receivers run.
        if (shadowOf(pending).isServiceIntent()) {
            Robolectric.buildService(QPushHandleService.class, intent).create().startCommand(0, 1);
        } else {
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here when the click started no activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification waitForNotification() throws InterruptedException {
        return waitForNotification(null);
    }

    /** Waits for the notification of the push id (any, when null): downloads run in the background. */
    private Notification waitForNotification(String pushId) throws InterruptedException {
        // Gives up after 10 s. Each round idles the main looper for posted work, then sleeps so
        // that background work can finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
                if (pushId == null || pushId.equals(pushIdOf(n))) {
                    return n;
                }
            }
            Thread.sleep(20);
        }
        // The message reads "no notification for null" when any notification was awaited.
        throw new AssertionError("no notification for " + pushId);
    }

    private static String pushIdOf(Notification n) {
        // Reads the "pushid" extra of the click intent; a notification without that extra matches
        // only a null query.
        return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushid");
    }

    /** A host delegate of a given version that keeps what the push code reports. */
    private static class RecordingDelegate implements PushSdkHost.PushDelegate {
        /**
         * Returned by getVersionCode; the tests expect 650 to give the service click path and 600
         * the broadcast path.
         */
        final int version;
        /**
         * Stat event names in the order they are reported.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Keyed by the event argument, which the tests expect to be the sdk_pushid; a repeated key
         * keeps only its last value.
         */
        final HashMap<String, Long> pushValues = new HashMap<String, Long>();

        RecordingDelegate(int version) {
            this.version = version;
        }

        @Override
        public void sendStatEvent(Context context, String event, HashMap map) {
            events.add(event);
        }

        @Override
        public void sendPushEvent(Context context, String event, long value, HashMap map) {
            pushValues.put(event, value);
        }

        @Override
        public void deliverCallback(Object callback, String result) {
        }

        @Override
        public int getPushEnvironment() {
            return 0;
        }

        @Override
        public void sendHostCommand(Integer target, Integer command, Object data) {
        }

        @Override
        public int getUnsetCode() {
            return -1;
        }

        @Override
        public int getUnsetId() {
            return -1;
        }

        @Override
        public String getSessionKey() {
            return null;
        }

        @Override
        public Activity getWorkActivity2() {
            return null;
        }

        @Override
        public int getVersionCode() {
            return version;
        }
    }
}
