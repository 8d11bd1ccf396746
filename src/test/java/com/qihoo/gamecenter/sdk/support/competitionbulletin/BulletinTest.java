/*
 * Tests the match bulletins end to end against a StandInServer started before each test. They
 * cover the picture bulletin, the startup web bulletin, the float menu entry, the marquees, the
 * per-user bulletins, the detail window and its bottom bar. Each test registers server answers
 * through BulletinEndpoints or server.give, then calls an initializer or manager singleton. It
 * then runs the main looper in small clock steps with short real sleeps, so background requests
 * can answer before the started Intent, toast, dialog or views are checked. tearDown resets every
 * singleton and the account data, so shown counts and login state do not carry into the next test.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import standin.BulletinEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

    /**
     * Used as the background of every match and lamp bulletin; setUp serves a PNG from the assets
     * at this URL, so the picture download has real bytes.
     */
    private static final String PIC = "http://" + BulletinEndpoints.CONTENT_HOST + "/pic/match.png";
    /**
     * Used as direct_url and h5_url, and expected back unchanged in the started intents; it
     * already has a query, so the detail window appends its parameters with '&'.
     */
    private static final String PAGE = "http://" + BulletinEndpoints.SERVICE_HOST + "/10/popup/page?title=match";

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; tearDown stops it.
        server = new StandInServer().start();
        server.give(PIC, "src/main/assets/res/4000000c.png");
        // a new game: its login is not called yet (the flag is the process's)
        AccountHelper.setLoginApiCalled(false);
        // The game's activity: bulletins start their screens from it, and the marquees are
        // searched for in its decor view.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = new Bundle();
        meta.putString("QHOPENSDK_APPKEY", "game-app-key");
        // The app key goes into the package's meta-data, which is where the detail window's URL
        // gets its appkey=game-app-key parameter.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        // Resets run in the order the managers were used, so shown counts, pending timers and open
        // dialogs from one test do not leak into the next.
        CompetitionBulletinInitializer.getInstance().reset();
        CompetitionBulletinInitializer2.getInstance().reset(true);
        LampHorseManager.getInstance().reset();
        BulletinManager.getInstance().dismiss();
        HorselampManager.getInstance().dismiss();
        AccountHelper.clearData();
        server.stop();
    }

    @Test
    public void pictureBulletinOpensThePictureScreenWithTheDownloadedPicture() throws Exception {
        // Two allowed shows, so the first init is sure to open the screen.
        BulletinEndpoints.activity(matchBulletin(2));

        CompetitionBulletinInitializer2.getInstance().init(game);
        Intent shown = nextScreen();

        // The picture screen's code, with the bulletin's URL, its id 7 from matchBulletin and a
        // non-empty file, which proves the PIC download was written to disk before the screen
        // started.
        assertEquals(2072, shown.getIntExtra("function_code", 0));
        assertEquals(PAGE, shown.getStringExtra("url"));
        assertEquals(7, shown.getIntExtra("activityid", 0));
        assertTrue(new File(shown.getStringExtra("pic_path")).length() > 0);
    }

    @Test
    public void pictureBulletinKeepsToItsShowsInARolling24Hours() throws Exception {
        // One show per window: the first init uses it and the second finds none left.
        BulletinEndpoints.activity(matchBulletin(1));
        CompetitionBulletinInitializer2.getInstance().init(game);
        assertNotNull(nextScreen());

        CompetitionBulletinInitializer2.getInstance().init(game);
        assertNull(nextScreen());

        // Moving the count's start back by 25 hours (25 × 3,600,000 ms = 90,000,000 ms) puts the
        // 24-hour window in the past, so the count starts again and the bulletin shows once more.
        SettingsUtil.putLong(game, "competition_bulletin_begin_count_ts",
                System.currentTimeMillis() - 25 * 3600 * 1000L);
        CompetitionBulletinInitializer2.getInstance().init(game);
        assertNotNull(nextScreen());
    }

    @Test
    public void startupWebBulletinOpensTheDetailWindowOnTheRunsPageUntilItsShowsAreUsed() throws Exception {
        // as a script gives it: the data of the answer, which the stand-in signs and encrypts
        server.give("http://" + BulletinEndpoints.SERVICE_HOST + "/10/popup/popwin", new JSONObject().put("h5_url", PAGE)
                .put("popwin", new JSONObject().put("id", 3).put("showtimes", 1).put("when_pop", 0)).toString());

        // when_pop 0 asks for the window at init, so the first init opens the detail window
        // (2073).
        CompetitionBulletinInitializer.getInstance().init(game, "初始化");
        Intent shown = nextScreen();
        assertEquals(2073, shown.getIntExtra("function_code", 0));
        assertEquals(PAGE, shown.getStringExtra("url"));

        // showtimes 1 is spent by the first init, so a second init starts nothing.
        CompetitionBulletinInitializer.getInstance().init(game, "初始化");
        assertNull(nextScreen());
    }

    @Test
    public void startupWebBulletinForAfterLoginWithOneShowOpensOnceSignedIn() throws Exception {
        // when_pop 1 holds the window back until a login succeeds.
        server.give("http://" + BulletinEndpoints.SERVICE_HOST + "/10/popup/popwin", new JSONObject().put("h5_url", PAGE)
                .put("popwin", new JSONObject().put("id", 8).put("showtimes", 1).put("when_pop", 1)).toString());

        CompetitionBulletinInitializer.getInstance().init(game, "初始化");
        assertNull(nextScreen());

        // Order matters: the account is saved first, then onLoginResult(true) fires the held
        // window.
        signIn("1001");
        CompetitionBulletinInitializer.getInstance().onLoginResult(true, "登录");
        assertEquals(2073, nextScreen().getIntExtra("function_code", 0));
    }

    @Test
    public void marqueeShownWhenTheWaitForTheLoginCallEndsShowsOnce() throws Exception {
        BulletinEndpoints.lamp(new JSONObject().put("type", "lamp").put("id", 11).put("showtimes", 3)
                .put("needlogin", 0).put("background", PIC).put("direct_url", PAGE)
                .put("title", "赛事").put("description", "今晚八点开赛"));
        // With the login call not yet made, the marquee waits; after 12 s of clock it shows once
        // anyway.
        AccountHelper.setLoginApiCalled(false);
        LampHorseManager.getInstance().initWithActivity(game);
        advance(12000);
        assertEquals(1, count(game.getWindow().getDecorView(), "今晚八点开赛"));
        // The login ending after the wait must not add a second copy, so the count stays at 1.
        LampHorseManager.getInstance().initAfterLogin(true);
        advance(3000);
        assertEquals(1, count(game.getWindow().getDecorView(), "今晚八点开赛"));
    }

    @Test
    public void marqueeOfOneShowShowsAfterALoginCalledInTheWait() throws Exception {
        // the show counted at init is given back when the login ends within the wait
        BulletinEndpoints.lamp(new JSONObject().put("type", "lamp").put("id", 12).put("showtimes", 1)
                .put("needlogin", 0).put("background", PIC).put("direct_url", PAGE)
                .put("title", "赛事").put("description", "开赛提醒"));
        AccountHelper.setLoginApiCalled(false);
        LampHorseManager.getInstance().initWithActivity(game);
        // Steps 100 ms of clock at a time, for up to 200 steps, until init has counted the show in
        // lamp_show_times; only then is the login marked as called.
        for (int i = 0; i < 200 && SettingsUtil.getInt(game, "lamp_show_times", 0) == 0; i++) {
            advance(20);
        }
        AccountHelper.setLoginApiCalled(true);
        advance(2000);
        LampHorseManager.getInstance().initAfterLogin(true);
        advance(12000);
        assertEquals(1, count(game.getWindow().getDecorView(), "开赛提醒"));
        // The login flag is process-wide, so it is cleared for later tests.
        AccountHelper.setLoginApiCalled(false);
    }

    /** Moves the main looper's clock on, in steps that leave the requests time to answer. */
    private static void advance(long millis) throws InterruptedException {
        // One step per started 100 ms: advance(12000) is 120 steps (about 2.4 s of real sleep),
        // and advance(20) is a single 100 ms step.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Counts every TextView in the tree whose text equals the given text, so a marquee added twice
     * would give 2.
     */
    private static int count(View view, String text) {
        int found = view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void floatMenuEntryWithoutAnActivityToastsNone() throws Exception {
        // An empty page URL means there is no activity to open.
        BulletinEndpoints.popwin("", new JSONObject().put("id", 4).put("showtimes", 5));

        // The float menu entry reports the empty case with a toast instead of a screen.
        CompetitionBulletinInitializer.getInstance().init(game, "fuchuang");
        assertNull(nextScreen());

        assertEquals("暂无活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureScreenDetailAreaOpensThePageAndTheCloseAreaCloses() throws Exception {
        BulletinEndpoints.activity(matchBulletin(3));
        CompetitionBulletinInitializer2.getInstance().init(game);
        Intent picture = nextScreen();

        // Opens the picture screen from the very intent the bulletin started; the layer's children
        // are the image, the detail area and the close area, in that order.
        ContainerActivity screen = Screens.open(2072, picture, new ArrayList<String>());
        ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
        ViewGroup layer = (ViewGroup) root.getChildAt(0);
        View detail = layer.getChildAt(1);
        View close = layer.getChildAt(2);
        int imageWidth = layer.getChildAt(0).getLayoutParams().width;
        // The hit areas are sized from the image: an image 600 wide gives a detail area of 200 and
        // a close area of 120 (integer division).
        assertEquals(imageWidth / 3, detail.getLayoutParams().width);
        assertEquals(imageWidth / 5, close.getLayoutParams().width);

        // The detail area opens the page screen (2049) with the bulletin's URL as page_url and
        // finishes the picture screen.
        detail.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(2049, page.getIntExtra("function_code", 0));
        assertEquals(PAGE, page.getStringExtra("page_url"));
        assertTrue(screen.isFinishing());

        ContainerActivity again = Screens.open(2072, picture, new ArrayList<String>());
        ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void marqueeShowsTheRunsText() throws Exception {
        BulletinEndpoints.lamp(new JSONObject().put("type", "lamp").put("id", 5).put("showtimes", 3)
                .put("needlogin", 0).put("background", PIC).put("direct_url", PAGE)
                .put("title", "赛事").put("description", "今晚八点开赛"));

        LampHorseManager.getInstance().initWithActivity(game);
        // The result is ignored: the call only runs the looper (up to 40 s of clock) while the
        // lamp loads and is added to the game's window.
        nextScreen();

        TextView text = findText(game.getWindow().getDecorView(), "今晚八点开赛");
        // Tapping the text opens the page with the bulletin's URL and removes the marquee from the
        // window.
        text.performClick();
        assertEquals(PAGE, shadowOf(game).getNextStartedActivity().getStringExtra("page_url"));
        assertNull(findText(game.getWindow().getDecorView(), "今晚八点开赛"));
    }

    @Test
    public void perUserMarqueeShowsAfterLoginForAListedUser() throws Exception {
        // qids lists the only users the marquee is for; signing in as 1001 makes this user one of
        // them.
        BulletinEndpoints.lamp(new JSONObject().put("type", "lamp").put("id", 6).put("showtimes", 3)
                .put("qids", new JSONArray().put("1001")).put("background", PIC).put("direct_url", PAGE)
                .put("title", "专属").put("description", "你的专属赛事"));

        signIn("1001");
        // The per-user marquee is driven by HorselampManager, which needs the activity before
        // start.
        HorselampManager.getInstance().setActivity(game);
        HorselampManager.getInstance().start();
        nextScreen();

        assertNotNull(findText(game.getWindow().getDecorView(), "你的专属赛事"));
    }

    @Test
    public void perUserBulletinShowsAfterLoginOnlyForAListedUser() throws Exception {
        BulletinEndpoints.activity(new JSONObject().put("type", "normal").put("id", 9).put("showtimes", 3)
                .put("qids", new JSONArray().put("1001")).put("title", "专属活动").put("description", "送你礼包"));

        // 2002 is not in qids, so no dialog opens.
        signIn("2002");
        nextScreen();
        assertNull(ShadowDialog.getLatestDialog());

        // Signing in as the listed user opens the dialog with the bulletin's description.
        signIn("1001");
        nextScreen();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "送你礼包"));
    }

    @Test
    public void bottomBarShowsTheProfilesScore() throws Exception {
        // The profile is keyed by the token signIn saves, token-1001.
        BulletinEndpoints.profile("token-1001", new JSONObject().put("word_score", "本月积分 120")
                .put("word_invite", "已邀请 3 人"));
        signIn("1001");

        BulletinDetailBottomBar bar = new BulletinDetailBottomBar(game, new Intent());
        nextScreen();

        // The two profile words are shown in one TextView, joined by a newline.
        assertNotNull(findText(bar, "本月积分 120\n已邀请 3 人"));
        assertNotNull(findText(bar, "分享"));
    }

    @Test
    public void detailWindowLoadsTheBulletinPageWithTheLoginAndShowsTheBottomBar() throws Exception {
        signIn("1001");
        ContainerActivity screen = Screens.open(2073, new Intent().putExtra("url", PAGE).putExtra("hide_bottom_bar", false),
                new ArrayList<String>());
        // The window is given focus before its views are checked.
        screen.onWindowFocusChanged(true);

        WebView page = findView(screen.getWindow().getDecorView(), WebView.class);
        // The loaded URL is PAGE plus the orientation flag and the app key taken from the
        // meta-data set in setUp.
        assertEquals(PAGE + "&islandscape=false&appkey=game-app-key", shadowOf(page).getLastLoadedUrl());
        // The signed-in user's Q cookie, saved by signIn, is set for the page's URL before it
        // loads.
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("Q=q-1001"));
        assertNotNull(findView(screen.getWindow().getDecorView(), BulletinDetailBottomBar.class));
    }

    @Test
    public void detailWindowWithoutAUrlToastsAndCloses() {
        ContainerActivity screen = Screens.open(2073, new Intent().putExtra("url", ""), new ArrayList<String>());
        screen.onWindowFocusChanged(true);

        // An empty url shows this toast and closes the screen instead of loading a page.
        assertEquals("参数错误，得到的url为空", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** A login as the login controller ends one: the user's account, then the bulletins' login hook. */
    private void signIn(String qid) {
        // The session answer carries the same Q cookie and qid that are saved next, so server and
        // account data agree.
        BulletinEndpoints.session("Q=q-" + qid, qid);
        AccountHelper.saveQid(game, qid);
        AccountHelper.saveToken("token-" + qid);
        AccountHelper.saveCookies(new String[] {"Q=q-" + qid, "T=t-" + qid});
        // start runs after the account is saved, so the per-user checks see this qid.
        BulletinManager.getInstance().setActivity(game);
        BulletinManager.getInstance().start();
    }

    /**
     * Depth-first search in child order; returns the first exact text match, or null if none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first like findText, but matches by class, so subclasses count too.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject matchBulletin(int showTimes) throws Exception {
        // needlogin 0 lets it show while signed out; the id 7 is what comes back as activityid.
        return new JSONObject().put("type", "match").put("id", 7).put("showtimes", showTimes)
                .put("needlogin", 0).put("background", PIC).put("direct_url", PAGE)
                .put("ext", new JSONObject()).put("showbutton", 1);
    }

    /** Runs the main looper (40 s of its clock) while the requests finish; the screen started, or null. */
    private Intent nextScreen() throws InterruptedException {
        // 80 rounds of 500 ms of clock, with 1.6 s of real sleep in all. getNextStartedActivity
        // takes the intent off the queue, so a later call sees only newer starts.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }
}
