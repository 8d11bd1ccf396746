/*
 * Each execute call sends one GET on a new thread, with the game's app key and the user's qid in
 * the query. The raw body string goes to task.onQueryResult on the main thread, together with the
 * activity, and parsing is left to the task.
 */
package com.qihoo.gamecenter.sdk.support.bbs.query;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;

/**
 * Asks the BBS server for the game's forum: {"content":{"forum_url":...,"target_url":...}}. The
 * answer (null when none came) goes to the task on the main thread.
 */
public class BbsForumQuery {

    public static final String FORUM_URL = "http://bbs.game.example/api/forum";

    private final Activity activity;
    private final Intent intent;

    public BbsForumQuery(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void execute(final BaseTask task) {
        final String url = Uri.parse(FORUM_URL).buildUpon()
                .appendQueryParameter("appkey", DimenUtil.getAppKey(activity))
                .appendQueryParameter("qid", String.valueOf(AccountHelper.getQid()))
                .build().toString();
        // Bound to the main looper, so the answer is posted to the main thread whichever thread
        // called execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, which is why it runs on its own thread and not on the
                // caller's.
                HttpResponse response = HttpUtils.request("GET", url, null, null);
                // A missing response becomes a null body, so the task receives null when the
                // request failed.
                final String body = response == null ? null : response.body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onQueryResult(body, activity);
                    }
                });
            }
        }).start();
    }
}
