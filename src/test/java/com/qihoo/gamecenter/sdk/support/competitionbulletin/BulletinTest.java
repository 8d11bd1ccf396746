package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.TestHostActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.BulletinEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

    private static final String PIC = "http://" + BulletinEndpoints.CONTENT_HOST + "/pic/match.png";
    private static final String PAGE = "http://" + BulletinEndpoints.SERVICE_HOST + "/10/popup/page?title=match";

    private StandInServer server;
    private TestHostActivity game;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        server.file(BulletinEndpoints.CONTENT_HOST, "/pic/match.png",
                Files.readAllBytes(Paths.get("src/main/assets/res/4000000c.png")));
        game = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        Bundle meta = new Bundle();
        meta.putString("QHOPENSDK_APPKEY", "game-app-key");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        CompetitionBulletinInitializer2.getInstance().reset(true);
        server.stop();
    }

    @Test
    public void pictureBulletinOpensThePictureScreenWithTheDownloadedPicture() throws Exception {
        BulletinEndpoints.activity(matchBulletin(2));

        CompetitionBulletinInitializer2.getInstance().init(game);
        Intent shown = nextScreen();

        assertEquals(2072, shown.getIntExtra("function_code", 0));
        assertEquals(PAGE, shown.getStringExtra("url"));
        assertEquals(7, shown.getIntExtra("activityid", 0));
        assertTrue(new File(shown.getStringExtra("pic_path")).length() > 0);
    }

    @Test
    public void pictureBulletinKeepsToItsShowsInARolling24Hours() throws Exception {
        BulletinEndpoints.activity(matchBulletin(1));
        CompetitionBulletinInitializer2.getInstance().init(game);
        assertNotNull(nextScreen());

        CompetitionBulletinInitializer2.getInstance().init(game);
        assertNull(nextScreen());

        SettingsUtil.putLong(game, "competition_bulletin_begin_count_ts",
                System.currentTimeMillis() - 25 * 3600 * 1000L);
        CompetitionBulletinInitializer2.getInstance().init(game);
        assertNotNull(nextScreen());
    }

    private static JSONObject matchBulletin(int showTimes) throws Exception {
        return new JSONObject().put("type", "match").put("id", 7).put("showtimes", showTimes)
                .put("needlogin", 0).put("background", PIC).put("direct_url", PAGE)
                .put("ext", new JSONObject()).put("showbutton", 1);
    }

    /** Runs the main looper (40 s of its clock) while the requests finish; the screen started, or null. */
    private Intent nextScreen() throws InterruptedException {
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
