package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback service: the address of a thread's posts, a new question (a new thread), and the
 * draft reply kept per thread.
 */
public class MessageApi {

    public static final String POSTS_URL = "https://games.example/feedback/posts.json";
    public static final String ADD_URL = "https://games.example/feedback/add.json";

    private static final String PREFS = "qh_cservice_drafts";

    /** Posts of thread tid after (newer 1) or before (newer 0) the post lastId; 0 is the newest. */
    public static String buildPostsUrl(Context context, int tid, int lastId, int newer) {
        return Uri.parse(POSTS_URL).buildUpon()
                .appendQueryParameter("app_key", String.valueOf(DimenUtil.getAppKey(context)))
                .appendQueryParameter("user_id", String.valueOf(AccountHelper.getQid()))
                .appendQueryParameter("tid", String.valueOf(tid))
                .appendQueryParameter("last_id", String.valueOf(lastId))
                .appendQueryParameter("newer", String.valueOf(newer)).build().toString();
    }

    /**
     * Posts a new question with the contact; the new thread's id, or 0 when the service did not
     * take it. Runs on the calling thread.
     */
    public static int submitQuestion(Context context, String contact, String question) {
        String body = new Uri.Builder()
                .appendQueryParameter("app_key", String.valueOf(DimenUtil.getAppKey(context)))
                .appendQueryParameter("question", question)
                .appendQueryParameter("contact", contact)
                .appendQueryParameter("tid", "0")
                .appendQueryParameter("user_id", String.valueOf(AccountHelper.getQid()))
                .appendQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .build().getEncodedQuery();
        String answer = HttpClient.post(context, ADD_URL, body);
        try {
            JSONObject content = new JSONObject(answer).getJSONObject("content");
            return content.optInt("is_ok") == 1 ? content.optInt("tid") : 0;
        } catch (JSONException | NullPointerException e) {
            return 0;
        }
    }

    public static String getDraft(Context context, int tid) {
        return PrefsUtil.getString(context, String.valueOf(tid), null, PREFS);
    }

    public static void saveDraft(Context context, int tid, String draft) {
        PrefsUtil.putString(context, String.valueOf(tid), draft, PREFS);
    }

    /** The reply went out: its draft is done with. */
    public static void onReplySent(Context context, int tid) {
        PrefsUtil.remove(context, String.valueOf(tid), PREFS);
    }
}
