/*
 * Builds the personal-center request from the package name, the signed-in user's qid and the
 * session id. It fetches the page with HttpClient on the SdkScheduler and delivers a PersonalInfo,
 * or null, to the callback on the activity's UI thread. A successfully parsed answer also passes
 * its data.news object to ServiceStatus.
 */
package com.qihoo.gamecenter.sdk.suspend.data;

import android.app.Activity;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.SdkScheduler;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.status.ServiceStatus;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the personal center's data for the game's package and the user's session from the
 * content server, off the main thread, and keeps the news flags (red dots) it carries.
 */
public class PersonalInfoLoader {

    private static final String URL = "http://api.gamebox.example/10/float/personal";

    private final Activity activity;
    private final PersonalInfoCallback callback;

    public PersonalInfoLoader(Activity activity, PersonalInfoCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A null qid or session is sent as an empty parameter; Uri.Builder encodes each value.
     */
    public void load(final String packageName, final String sessionId) {
        SdkScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String qid = AccountHelper.getQid();
                String url = Uri.parse(URL).buildUpon()
                        .appendQueryParameter("pname", packageName)
                        .appendQueryParameter("qid", qid == null ? "" : qid)
                        .appendQueryParameter("session", sessionId == null ? "" : sessionId)
                        .build().toString();
                String body = HttpClient.get(activity, url);
                PersonalInfo info = null;
                // No body means the callback receives null.
                if (body != null) {
                    try {
                        JSONObject answer = new JSONObject(body);
                        // The PersonalInfo is built from the whole answer; a body that is not a
                        // JSON object leaves info null and skips the news update.
                        info = new PersonalInfo(answer);
                        JSONObject data = answer.optJSONObject("data");
                        if (data != null) {
                            ServiceStatus.getInstance(activity).update(data.optJSONObject("news"));
                        }
                    } catch (JSONException e) {
                        FloatLog.log("PersonalInfoLoader", e);
                    }
                }
                // Copied to a final local so the UI-thread runnable can read it.
                final PersonalInfo result = info;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs once per load, whether or not the fetch succeeded.
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
