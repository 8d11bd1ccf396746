/*
 * Fetches a bulletin entry from the server and, when its type is "lamp", shows it as a horse-lamp
 * banner over the host activity, timed against the login flow. Both initWithActivity and
 * initAfterLogin start fetchLampInfo, which sends an async request and posts a watchdog.
 * onLampInfoFetched parses the reply and counts the show in persisted settings, and
 * onLampPicDownloaded then shows the banner now, waits for the login call, or gives the counted
 * show back. All state sits on one shared singleton, and reset clears it between sessions so that
 * stale flags and pending watchdogs have no effect.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorselampView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LampHorseManager {
    /**
     * Created eagerly, so every caller shares the same flags, counters and banner view.
     */
    private static LampHorseManager instance = new LampHorseManager();
    /**
     * Set when "needlogin" is 1; while it holds, initAfterLogin stops on a failed login and
     * onLampPicDownloaded gives the show back instead of showing before login.
     */
    private boolean needLogin;
    private String background;
    private String cachedUrl = null;

    /**
     * Milliseconds before the watchdog marks the fetch timed out; reloaded from the "lamp_timeout"
     * setting on each fetch, default 10000.
     */
    private int fetchTimeout = 10000;
    /**
     * Total wait budget for the login call, measured from fetchStartTime, read from the same
     * setting as fetchTimeout.
     */
    private int waitTimeout = 10000;
    /**
     * Once true, later replies are ignored until reset clears it.
     */
    private boolean fetchTimedOut = false;
    /**
     * -1 means no fetch has started in this session.
     */
    private long fetchStartTime = -1;

    /**
     * Once true, the fetch watchdog does nothing, so a reply that got this far is never timed out.
     */
    private boolean picDownloaded = false;

    /**
     * True once initAfterLogin has run at all, whatever the login result; loginDone holds that
     * result.
     */
    private boolean loginFinished = false;

    private String cachedPicUrl = null;

    private String title;
    private String description;
    private boolean loginDone = false;
    /**
     * Set on the first wait expiry without a login call, so a second expiry in the same session
     * gives the count back instead of showing again.
     */
    private boolean loginWaitTimedOut = false;
    // A show counted at init waits for the login call; the first of the wait and the login's own
    // fetch to come gives the count back.
    private boolean waitPending = false;
    /**
     * Stops initAfterLogin from fetching again after the banner has been shown.
     */
    private boolean shown = false;
    // Bumped by reset so a watchdog posted in an earlier session does nothing.
    private int session = 0;

    /**
     * Cleared by finishTask; onLampPicDownloaded and showHorseLamp both check it, so clearing it
     * is how a rejected reply blocks display.
     */
    private Activity activity;
    private Context context;

    private String directUrl;
    private int lampId;
    private String lampType;
    private int maxShowTimes;

    /**
     * The most recently created banner; reset dismisses it.
     */
    private HorselampView horseLampView = null;

    public static LampHorseManager getInstance() {
        return instance;
    }

    /**
     * Clears all per-session state and dismisses any visible lamp so the next initWithActivity
     * starts a fresh fetch.
     */
    public void reset() {
        SupportLog.info("LampHorseInitializer", "reset entry!");

        // Dismissed before references are dropped so no banner from the old session stays on
        // screen.
        if (horseLampView != null)
            horseLampView.dismiss();

        activity = null;
        directUrl = null;
        cachedUrl = null;
        cachedPicUrl = null;
        lampId = 0;
        fetchTimedOut = false;
        fetchStartTime = -1;
        picDownloaded = false;
        loginFinished = false;
        loginDone = false;
        loginWaitTimedOut = false;
        waitPending = false;
        shown = false;
        // Watchdogs capture this value when posted and compare it when they run.
        session++;
    }

    public void initWithActivity(Activity activity) {
        SupportLog.info("LampHorseInitializer", "init before Entry!");
        this.activity = activity;
        // The application context is kept because settings and network checks still need a context
        // after finishTask clears the activity.
        context = this.activity.getApplicationContext();
        boolean netState = NetworkUtil.isNetworkAvailable(activity.getApplicationContext());
        // With no network neither a fetch nor a watchdog starts, but the activity stays set, so
        // initAfterLogin can still fetch later.
        if (!netState) {
            SupportLog.info("LampHorseInitializer", "net work not ok, return!");
            return;
        }
        fetchStartTime = System.currentTimeMillis();
        this.fetchLampInfo();
    }

    public void initAfterLogin(boolean loginDone) {
        SupportLog.info("LampHorseInitializer", "init after Entry! ok = ", loginDone);
        this.loginDone = loginDone;
        loginFinished = true;
        // Gives back the show counted while waiting; clearing waitPending makes the wait runnable
        // return without a second decrement.
        if (waitPending) {
            waitPending = false;
            decreaseShowTimes();
        }
        // Only stops when a lamp reply was already parsed and the activity has since been cleared;
        // with no type parsed yet it goes on.
        if (activity == null && "lamp".equalsIgnoreCase(lampType)) {
            SupportLog.info("LampHorseInitializer", "activity null, return!");
            return;
        }

        if (needLogin && !loginDone) {
            return;
        }

        if (shown)
            return;

        boolean netState = NetworkUtil.isNetworkAvailable(context);
        if (!netState) {
            SupportLog.info("LampHorseInitializer", "net work not ok, return!");
            return;
        }
        fetchStartTime = System.currentTimeMillis();
        this.fetchLampInfo();

    }

    private void fetchLampInfo() {
        // Both timeouts read the same key; a server value of "timeout": 5 was stored as 5000, so
        // both become 5000 ms.
        fetchTimeout = SettingsUtil.getInt(context, "lamp_timeout", 10000);
        waitTimeout = SettingsUtil.getInt(context, "lamp_timeout", 10000);
        SupportLog.info("LampHorseInitializer", "begin fetch, fetch timeout = ", fetchTimeout, " wait timeout = ", waitTimeout);
        BulletinTasks2.JsonCallback cb = new BulletinTasks2.JsonCallback() {
            @Override
            public void onResult(JSONObject result) {
                LampHorseManager.this.onLampInfoFetched(result);
            }
        };

        BulletinTasks2.fetchBulletinAsync(context, cb);

        // Bound to the calling thread's Looper, so this must run on a thread that has one, such as
        // the main thread.
        Handler handler = new Handler();
        // Captured so a reset before the delay expires turns this watchdog into a no-op.
        final int fetchSession = session;
        Runnable checkTimerTask = new Runnable() {
            @Override
            public void run() {
                if (LampHorseManager.this.picDownloaded || fetchSession != LampHorseManager.this.session) {
                    return;
                }
                LampHorseManager.this.fetchTimedOut = true;
                LampHorseManager.this.finishTask();
            }
        };

        handler.postDelayed(checkTimerTask, fetchTimeout);
    }

    private void onLampInfoFetched(JSONObject jo) {
        SupportLog.info("LampHorseInitializer", "onLampInfoInfoFetched entry! info = ", jo);

        if (fetchTimedOut) {
            SupportLog.info("LampHorseInitializer", "onLampInfoInfoFetched fetch info timeout return");
            return;
        }

        if (jo == null)
            return;
        try {
            // A missing "errno" reads as -1 and is treated like a server error.
            int ret = jo.optInt("errno", -1);
            if (ret != 0) {
                finishTask();
                return;
            }

            // getJSONObject, getJSONArray and get(0) throw on a missing key or empty array; the
            // catch below only logs, leaving the activity set.
            JSONArray jsa = jo.getJSONObject("data").getJSONArray("lamp");
            JSONObject landInfo = (JSONObject) jsa.get(0);

            //服务器控制超时时间
            int timeoutNumber = landInfo.optInt("timeout", -1);
            // The server sends seconds; the stored value is milliseconds and applies from the next
            // fetch.
            if (timeoutNumber > 0) {
                SettingsUtil.putInt(context, "lamp_timeout", timeoutNumber * 1000);
            }

            boolean qids = landInfo.optBoolean("qids", false);
            if (qids) {
                finishTask();
                return;
            }

            directUrl = landInfo.optString("direct_url", "");
            lampId = landInfo.optInt("id", 0);
            // Special URLs are accepted only when they are lamp or loan URLs.
            if (BulletinHelper.isSpecialUrl(directUrl) && !BulletinHelper.isLampOrLoanUrl(directUrl)) {
                finishTask();
                return;
            }
            // Defaults to 0, in which case shouldShowLampInfo allows only the first show of each
            // window.
            maxShowTimes = landInfo.optInt("showtimes", 0);
            int need_login = landInfo.optInt("needlogin", 0);
            needLogin = (need_login == 1);

            lampType = landInfo.getString("type");

            // Other types return without finishTask, leaving the activity set.
            if ("lamp".equalsIgnoreCase(lampType)) {
                //检查展示次数和时间
                boolean needShowLampInfo = shouldShowLampInfo();
                if (!needShowLampInfo) {
                    finishTask();
                    return;
                }

                this.background = landInfo.getString("background");
                // Set before the description check, which stops the watchdog even if the reply is
                // then rejected.
                picDownloaded = true;
                title = landInfo.getString("title");
                description = landInfo.getString("description");
                if (TextUtils.isEmpty(description)) {
                    finishTask();
                    return;
                }

                // Called directly with the background value from the reply; no download happens on
                // this path.
                onLampPicDownloaded(background);
            } else {
                return;
            }
        } catch (Throwable e) {
            SupportLog.error("LampHorseInitializer", "parse LampInfo info error", e.getLocalizedMessage());
        }
    }

    private void onLampPicDownloaded(String result) {
        SupportLog.info("LampHorseInitializer", "onLampInfoPicDownloaded Entry!, jo = ", result);

        if (fetchTimedOut) {
            SupportLog.info("LampHorseInitializer", "onLampInfoPicDownloaded fetch info timeout return");
            return;
        }

        picDownloaded = true;
        if (activity == null) {
            SupportLog.info("LampHorseInitializer", "activity null, return!");
            return;
        }

        // initAfterLogin has already run, so there is nothing left to wait for.
        if (loginFinished) {//登录已经请求过了
            SupportLog.info("LampHorseInitializer", "login if fine, show the LampInfo");
            showHorseLamp();
            shown = true;
            return;
        }

        // initAfterLogin fetches again once login succeeds, so this pass gives its count back.
        if (needLogin) {
            SupportLog.info("LampHorseInitializer", "LampInfo need show after login, return");
            decreaseShowTimes();
            return;
        }

        // Waits for whatever is left of waitTimeout: with 10000 and a reply 3000 ms after
        // fetchStartTime it waits 7000; a reply after 12000 ms is clamped to 0.
        boolean isLogin = AccountHelper.isLoginApiCalled();
        if (!isLogin) {
            long delta = System.currentTimeMillis() - fetchStartTime;
            delta = waitTimeout - delta;
            if (delta < 0)
                delta = 0;
            SupportLog.info("LampHorseInitializer", "wait login call to = ", delta);
            Handler handler = new Handler();
            Runnable login_timeout_runnable = new Runnable() {
                @Override
                public void run() {
                    SupportLog.info("LampHorseInitializer", "wait login call timeout!");
                    // False when initAfterLogin arrived first and already gave the count back.
                    if (!waitPending) {
                        return;
                    }
                    waitPending = false;
                    if (!AccountHelper.isLoginApiCalled()) {
                        SupportLog.info("LampHorseInitializer", "login did not run show lamp");
                        if (loginWaitTimedOut) {
                            decreaseShowTimes();
                        } else {
                            showHorseLamp();
                            shown = true;
                        }
                        loginWaitTimedOut = true;
                    } else {
                        decreaseShowTimes();
                    }
                }
            };

            // Set before posting so initAfterLogin can see the wait is pending.
            waitPending = true;
            handler.postDelayed(login_timeout_runnable, delta);
        } else {
            SupportLog.info("LampHorseInitializer", "login called, just wait login fine!");
            // Login is in progress; its initAfterLogin call fetches again, so this count is
            // returned.
            decreaseShowTimes();
            return;
        }
    }

    /**
     * Allows at most maxShowTimes shows per 24-hour window per lamp id, counting the show when it
     * allows it. With max 3 and the same id: count 2 inside the window becomes 3 and returns true,
     * count 3 returns false, and any count more than 24 hours after the window began restarts at
     * 1. A new id, count 0 or no stored timestamp also starts a new window at 1.
     */
    private boolean shouldShowLampInfo() {
        int count = SettingsUtil.getInt(context, "lamp_show_times", 0);
        long last_ts = SettingsUtil.getLong(context, "lamp_begin_count_ts");
        int lastId = SettingsUtil.getInt(context, "lamp_using_id", 0);
        int currId = lampId;
        boolean isCurrently = (currId == lastId);

        SupportLog.info("LampHorseInitializer", "shouldShowLampInfo entry! times = ", count, " ts = ", last_ts, " max = ", maxShowTimes,
                " lastID:" + lastId + "  currId:" + currId);

        if (isCurrently && count != 0 && last_ts > 0) {
            long delta = System.currentTimeMillis() - last_ts;
            SupportLog.info("LampHorseInitializer", "delta = ", delta);
            // 86400 * 1000 is 24 hours in milliseconds, 86,400,000, which fits in an int.
            if (delta > 86400 * 1000) {
                SupportLog.info("LampHorseInitializer", "can show, out of timeline, recount!");
                SettingsUtil.putLong(context, "lamp_begin_count_ts", System.currentTimeMillis());
                SettingsUtil.putInt(context, "lamp_show_times", 1);
                SettingsUtil.putInt(context, "lamp_using_id", lampId);
            } else if (count < maxShowTimes) {
                SupportLog.info("LampHorseInitializer", "can show, not yet touch the max num.");
                SettingsUtil.putInt(context, "lamp_show_times", count + 1);
                SupportLog.info("LampHorseInitializer", "showTimes=" + (count + 1));
            } else {
                SupportLog.info("LampHorseInitializer", "can not show!");
                return false;
            }
        } else {
            SupportLog.info("LampHorseInitializer", "can show lamp, first time,");
            SettingsUtil.putLong(context, "lamp_begin_count_ts", System.currentTimeMillis());
            SettingsUtil.putInt(context, "lamp_show_times", 1);
            SettingsUtil.putInt(context, "lamp_using_id", lampId);
        }

        return true;
    }

    /**
     * Never stores below 0; with a stored count of 0 nothing is written.
     */
    private void decreaseShowTimes() {
        int count = SettingsUtil.getInt(context, "lamp_show_times", 0);
        count = count - 1;
        if (count >= 0) {
            SettingsUtil.putInt(context, "lamp_show_times", count);
            SupportLog.info("LampHorseInitializer", "upShowLampTimes :" + count);
        }
    }

    /**
     * Only the activity is cleared; every other flag stays until reset.
     */
    private void finishTask() {
        SupportLog.info("LampHorseInitializer", "finishTask Entry!");
        this.activity = null;
    }

    private void showHorseLamp() {
        SupportLog.info("LampHorseInitializer", "showHorseLamp!!!!!!!!!!");
        // Shared by the show, click and close events of this banner.
        final HashMap params = new HashMap();
        params.put("url", directUrl);
        params.put("lampid", String.valueOf(lampId));
        params.put("type", "board");

        if (activity != null) {
            horseLampView = HorselampView.create(activity);
            horseLampView.setListener(new HorselampView.ClickListener() {
                @Override
                public void onClick() {

                    // Clicks after the activity has been cleared do nothing.
                    if (LampHorseManager.this.activity != null) {
                        StatUtils.onEvent(LampHorseManager.this.activity, "360sdk_horselamp_url_click", params);

                        HashMap params = new HashMap();
                        params.put("from", "LampHorseInitializer");
                        String url = !TextUtils.isEmpty(directUrl) ? directUrl : "";
                        params.put("url", url);
                        params.put("lampid", String.valueOf(lampId));

                        // Lamp URLs do nothing on click and the lamp stays open; loan URLs open the
                        // loan and close it.
                        if (BulletinHelper.isLampOrLoanUrl(directUrl)) {
                            if (BulletinHelper.isLampUrl(directUrl)) {
                                return;
                            }
                            BulletinHelper.openSpecialUrl(LampHorseManager.this.activity, directUrl);
                        } else if (GameUnionPlugin.handleUrl(LampHorseManager.this.activity, directUrl)) {
                            HashMap gameParams = new HashMap();
                            gameParams.put("url", directUrl);
                            gameParams.put("from", "LampHorseInitializer");
                            StatUtils.onEvent(LampHorseManager.this.activity, "360sdk_support_gameunion_plugin_call", gameParams);
                        } else {
                            Intent intent = new Intent();
                            //跟随主activity，保持方向一致
                            boolean isLand = LampHorseManager.this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                            intent.putExtra("screen_orientation", isLand);
                            WebLauncher.open(LampHorseManager.this.activity, intent, directUrl, "huodong");
                        }
                        // Reached after a loan URL, the plugin or the web page opens; lamp URLs
                        // returned earlier and keep the banner open.
                        horseLampView.dismiss();
                    }
                }

                @Override
                public void onClose() {
                    StatUtils.onEvent(LampHorseManager.this.activity, "360sdk_horselamp_close_click", params);
                    horseLampView.dismiss();
                }
            });
            // Nothing is shown or logged when the activity is null.
            horseLampView.show(activity, "lamp", background, description, BulletinHelper.isLampUrl(directUrl));
            StatUtils.onEvent(activity, "360sdk_horselamp_show", params);
        }
    }
}
