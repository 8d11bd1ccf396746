/*
 * Checks how BrowserHelper.openUrl routes two links. The .apk link starts DownloadService with the
 * link in its download_url extra, and the page link starts an ACTION_VIEW activity for that
 * address. Both starts are read, one at a time, from what Robolectric records on the application's
 * shadow.
 */
package com.qihoo.gamecenter.sdk.hook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserHelperTest {

    @Test
    public void apkLinkIsDownloadedAndPageOpensInTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManagerHook.installHook(activity);
        Application app = activity.getApplication();

        BrowserHelper.openUrl(activity, "http://cdn.example/game.apk");
        // getNextStartedService takes the intent it returns off the record, so each start is
        // checked once.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://cdn.example/game.apk", download.getStringExtra("download_url"));

        BrowserHelper.openUrl(activity, "http://www.example/news.html");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.example/news.html", page.getDataString());
    }
}
