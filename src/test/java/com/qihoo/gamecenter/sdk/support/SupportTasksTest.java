/*
 * Runs the smaller support jobs against a StandInServer: the SDKJsHandler page bridge and its
 * downloads, the game-union link handler, the new-message banner, the gift page and the Weibo
 * share task. setUp starts the server and a plain set-up Activity that serves as context and host.
 * Tests read outcomes through Robolectric shadows of the clipboard, WebView, notifications,
 * toasts, started activities and the window manager. Where work finishes on other threads, they
 * poll the main looper in 25 ms steps for up to about 5 seconds.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.SupportEndpoints;

/**
 * The smaller support jobs: the JS bridge, the game-union hand-over, the new-message banner, the
 * gift list and Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTasksTest {

    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageBridgeCopiesTextToTheClipboard() {
        // The looper is idled before the clipboard is read, so a copy posted to the main thread
        // has run.
        new SDKJsHandler(new WebView(host), null).copyTextToClipBoard("礼包码 ABC123");
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(
                Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pagePayWithoutAnAmountAnswersAParameterError() {
        WebView web = new WebView(host);
        // The bridge answers by loading a javascript: URL into this WebView, so the shadow's last
        // loaded URL holds the answer.
        host.setContentView(web);
        new SDKJsHandler(web, null).addCouponMallOrder("{\"name\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();

        String loaded = shadowOf(web).getLastLoadedUrl();
        // The escaped quotes show the result JSON goes in as a quoted string argument. error_code
        // 1 with 参数异常 is the answer to a pay request with no amount.
        assertTrue(loaded, loaded.startsWith("javascript:onPayFinished(")
                && loaded.contains("\\\"error_code\\\":1") && loaded.contains("参数异常"));
    }

    @Test
    public void pageDownloadStartsOnceAndABadMd5SaysDownloadFailed() throws Exception {
        // Each download URL is mapped to a file under src/main/assets/res.
        server.give("http://dl.game.example/game.apk", "src/main/assets/res/4000000c.png");
        server.give("http://dl.game.example/bad.apk", "src/main/assets/res/4000000e.png");
        DownloadContext.init(host); // as Matrix's init does
        ContainerActivity page = Screens.open(2049, new Intent().putExtra("page_url", "http://bbs.game.example/home"),
                new ArrayList<String>());
        WebView web = SupportJobsTest.find(page.getWindow().getDecorView(), WebView.class).get(0);
        // The bridge is fetched as the interface the page registered under pageView, so the test
        // calls the same instance a page script would.
        SDKJsHandler bridge = (SDKJsHandler) shadowOf(web).getJavascriptInterface("pageView");

        // the md5 of 4000000c.png
        bridge.newDownload("http://dl.game.example/game.apk", "com.example.game", "add9eec4b83647605a9ffe3223e1b8eb", "好游戏");
        assertEquals("下载完成", downloadNotice("好游戏"));
        // the installer gets the APK through the FileProvider: a file URI throws from Android 7
        Intent install = shadowOf(host.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(25);
            install = shadowOf(host.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The read-permission flag lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        bridge.newDownload("http://dl.game.example/bad.apk", "com.example.bad", "00000000000000000000000000000000", "坏游戏");
        assertEquals("下载失败", downloadNotice("坏游戏"));
        // each started once, none taken for a download already running ("正在下载中...")
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("已开始下载...", ShadowToast.getTextOfLatestToast());
    }

    /** The text of the download's notification once it has finished. */
    private String downloadNotice(String appName) throws Exception {
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                if (appName.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && !text.endsWith("%")) {
                    return text;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void gameUnionLinkWithoutItsAppOpensThePageInTheSdk() throws Exception {
        // The transfer parameter is URL-encoded JSON naming the app by package, and that package
        // is not installed here.
        String url = "http://next.portal.example/act?from=dtchajian&transfer="
                + java.net.URLEncoder.encode("[{\"enable\":true,\"type\":2,"
                        + "\"packageName\":\"com.qihoo.gameunion\"}]", "UTF-8");

        // handleUrl returns true when it takes the link over itself.
        assertTrue(GameUnionPlugin.handleUrl(host, url));

        Intent started = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(2049, started.getIntExtra("function_code", 0));
        assertTrue(started.getStringExtra("page_url").startsWith("http://next.portal.example/act?"));
        // The page URL keeps the address and query but drops from=dtchajian.
        assertTrue(!started.getStringExtra("page_url").contains("from=dtchajian"));
        // The request to next.service.example arrives off the main thread, so the test waits for
        // it before checking clienttype.
        for (int i = 0; i < 200 && server.received("next.service.example").isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals("transfer",
                server.received("next.service.example").get(0).params().get("clienttype"));
    }

    @Test
    public void newUnreadMessageShowsTheBannerUnlessTheListIsOpen() throws Exception {
        AccountHelper.saveToken("tok-banner");
        AccountHelper.saveQid(host, "3001");
        AccountHelper.saveCookie("Q=q3001; T=t3001");
        SupportEndpoints.addMessage("tok-banner", new JSONObject().put("id", "b1")
                .put("title", "您有新的礼包").put("content", "领取").put("time", "12-17"));
        MessageManager manager = MessageManager.getInstance(host);
        WindowManager wm = (WindowManager) host.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // With the list marked visible, the check still has to find the message, but it must add
        // no banner.
        manager.setListVisible(true);
        manager.checkNewMessages(host);
        waitForNewMessage(manager);
        assertTrue(banners(wm).isEmpty());

        manager.setListVisible(false);
        manager.checkNewMessages(host);
        waitForNewMessage(manager);
        assertEquals("您有新的礼包", banners(wm).get(0).getText().toString());
        // Releases the manager so its state does not carry into later tests.
        manager.release();
    }

    private static void waitForNewMessage(MessageManager manager) throws Exception {
        // The flag is cleared first, so only this check can set it; then it polls for up to about
        // 5 seconds.
        manager.setNewMessageFlag(false);
        for (int i = 0; i < 200 && !manager.hasNewMessage(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(manager.hasNewMessage());
    }

    /**
     * The banner is added to the window manager rather than to the activity's views, so this
     * filters every view Robolectric's window manager holds.
     */
    private static List<MessageFloatWindow> banners(WindowManager wm) {
        List<MessageFloatWindow> found = new ArrayList<MessageFloatWindow>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof MessageFloatWindow) {
                found.add((MessageFloatWindow) view);
            }
        }
        return found;
    }

    @Test
    public void giftListOpensTheGamesGiftPage() {
        ContainerActivity gift = Screens.open(2074, new Intent(), new ArrayList<String>());
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = SupportJobsTest.find(gift.getWindow().getDecorView(), WebView.class).get(0);
        // Portal pages go through the community jump page, the page's address encoded after it.
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://community.example/index/jump/?"));
        // URLDecoder.decode without a charset uses the platform default. The decoded tail names
        // the gift page with the host app's package name.
        assertTrue(loaded, java.net.URLDecoder.decode(loaded).endsWith(
                "minegamegift?diyorder=1&from=dtchajian&pname=" + host.getPackageName()));
    }

    @Test
    public void weiboShareWithoutTheAppHandsBackTheFailure() throws Exception {
        // As in SupportJobsTest, 128 is GET_META_DATA, and the Weibo app key is added before the
        // package is reinstalled.
        PackageInfo info = host.getPackageManager().getPackageInfo(host.getPackageName(), 128);
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("QHOPENSDK_WEIBO_APPKEY", "wb12345");
        shadowOf(host.getPackageManager()).installPackage(info);
        final List<String> results = new ArrayList<String>();

        // The task runs directly with a callback that stores each result. The result is read as
        // soon as run returns, with no idling, so it must be handed back synchronously.
        new SinaWeiboShareTask(host).run(host, new Intent().putExtra("weibo_content", "我在玩"),
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        results.add(data);
                    }
                });

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(-1, result.getInt("errno"));
        assertEquals("未安装微博", result.getString("errmsg"));
    }
}
