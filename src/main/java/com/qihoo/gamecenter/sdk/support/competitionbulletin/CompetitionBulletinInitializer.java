/*
 * Runs a singleton flow that fetches bulletin settings from the server and decides whether and
 * when to open the bulletin popup. init stores the contexts and entry source, then fetchBulletin
 * starts an asynchronous request plus a delayed watchdog. onBulletinInfoFetched parses the reply,
 * saves the URL, timeout, id and daily limit, and either opens the page at once or leaves it for
 * onLoginResult. onLoginResult, given a login outcome, fetches again, opens the saved URL or shows
 * the planning dialog. All steps share the instance fields, which reset mostly clears, while a
 * per-day show count is persisted through SettingsUtil.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.h5.H5UrlStore;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CompetitionBulletinInitializer {
    /**
     * Created eagerly, so every caller shares one set of fields and state from one session stays
     * until reset clears it.
     */
    private static CompetitionBulletinInitializer instance = new CompetitionBulletinInitializer();
    public static CompetitionBulletinInitializer getInstance() {
        return instance;
    }

    /**
     * Cleared by finishTask and reset; openUrl and openPopupWindow launch UI from it, so after
     * either of those runs they need init to set it again.
     */
    private Context activityContext; //需要activity
    private Context mAppContext; //用于记录timestamp和相关缓存操作

    private boolean fromFuchuang;
    private String bulletinType;
    private String fromSource; //入口来源

    private String framePic = null;
    private String clsNormal = null;
    private String clsPress = null;

    /**
     * Filled from h5_url in the reply; onLoginResult empties it when a different qid logs in,
     * which sends that path to a new fetch instead of reusing this URL.
     */
    String bulletinUrl; //弹出页面打开的网址
    /**
     * Milliseconds; fetchBulletin overwrites this and waitTimeout from the same stored setting,
     * which the reply's popwin.timeout updates.
     */
    private int fetchTimeout = 30000; //获取数据超时时间
    private int waitTimeout = 30000; //等待超时时间

    /**
     * Set by the watchdog in fetchBulletin; while true, onBulletinInfoFetched drops every reply.
     */
    private boolean fetchTimedOut = false; //获取超时
    private long fetchStartTime = -1; //开始获取信息的时间戳
    private boolean fetchInfoOk = false; //获取信息是否成功

    private boolean loginFinished = false; //登录是否结束
    private boolean loginRequired; //是否需要登录
    private boolean loginOk = false; //登录的结果

    private String title; //弹窗标题
    private String description; //弹窗内容
    private int displayPerDay; //弹窗次数限制
    private int activityId = 0; //弹窗id
    /**
     * Qid seen on the last successful login path; onLoginResult compares the current qid with it
     * to detect an account switch.
     */
    private String lastUserId = ""; //之前请求弹窗的 userId
    private boolean bulletinShown = false; //弹窗是否已显示
    private String pendingInfo = null;

    public String getFramePic() {
        return framePic;
    }

    public String getClsNormal() {
        return clsNormal;
    }

    public String getClsPress() {
        return clsPress;
    }

    /**
     * Decides and also records a showing, so each true result counts against the limit. The window
     * starts at the first showing, not at midnight. Example with displayPerDay 2 and the same id:
     * times 1 and 3 hours elapsed stores 2 and returns true; the next call finds 2 < 2 false and
     * returns false; after 25 hours it restarts at 1 and returns true. With displayPerDay 0 the
     * first showing of each window still passes.
     */
    private boolean shouldShowBulletin() {
        boolean shouldShow = true;
        int hasOpenTimes = SettingsUtil.getInt(mAppContext, "new_competition_bulletin_show_times", 0);
        long beginTs = SettingsUtil.getLong(mAppContext, "new_competition_bulletin_begin_count_ts");
        int usingId = SettingsUtil.getInt(mAppContext, "new_competition_bulletin_using_id", 0);
        boolean isSameId = false;

        if (usingId == activityId) {
            isSameId = true;
        }

        SupportLog.info(tagname, "shouldShowBulletin entry! times = ", hasOpenTimes, " ts = ", beginTs, " max = ", displayPerDay
                ,"  lastBulletinId:",usingId,"  currId:",activityId," isSame:",isSameId);
        // A new activity id, a zero count or a missing start timestamp starts a fresh window
        // without checking displayPerDay.
        if ((!isSameId) || hasOpenTimes == 0 || beginTs <= 0) {
            SupportLog.info(tagname, "can show bulletin, first time");
            SettingsUtil.putLong(mAppContext, "new_competition_bulletin_begin_count_ts", System.currentTimeMillis());
            SettingsUtil.putInt(mAppContext, "new_competition_bulletin_show_times", 1);
            SettingsUtil.putInt(mAppContext, "new_competition_bulletin_using_id", activityId);
        } else {
            long delta = System.currentTimeMillis() - beginTs;
            SupportLog.info(tagname, "delta = ", delta);

            // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int.
            if (delta > 24 * 3600 * 1000) { //超过1天，重新计时
                SupportLog.info(tagname, "can show, out of timeline, recount!");
                SettingsUtil.putLong(mAppContext, "new_competition_bulletin_begin_count_ts", System.currentTimeMillis());
                SettingsUtil.putInt(mAppContext, "new_competition_bulletin_show_times", 1);
                SettingsUtil.putInt(mAppContext, "new_competition_bulletin_using_id", activityId);
            } else {
                if (hasOpenTimes < displayPerDay) {
                    SupportLog.info(tagname, "can show, not yet touch the max num.");
                    SettingsUtil.putInt(mAppContext, "new_competition_bulletin_show_times", hasOpenTimes + 1);
                } else {
                    SupportLog.info(tagname, "can not show!");
                    shouldShow = false;
                }
            }
        }
        return shouldShow;
    }

    /**
     * Contexts are stored before the network check, so onLoginResult still has mAppContext even
     * when init returns early. fromFuchuang is only ever set to true here; onBulletinInfoFetched
     * clears it after an open attempt.
     */
    public void init(Context context, String from) {
        SupportLog.info(tagname, "init before Entry!");
        this.activityContext = context;
        mAppContext = activityContext.getApplicationContext();
        if (!NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
            SupportLog.info(tagname, "net work not ok, return!");
            return;
        }
        if("fuchuang" .equals(from)){
            fromFuchuang = true;
        }
        fromSource = from;
        fetchStartTime = System.currentTimeMillis();
        // Clearing the flag lets replies from this new fetch be processed after an earlier fetch
        // timed out.
        fetchTimedOut = false;
        fetchBulletin();
    }

    private String tagname = "CompetitionBulletinInitializer";

    /**
     * mAppContext, lastUserId, activityId, loginRequired, bulletinType and fromFuchuang are not
     * cleared and carry into the next session.
     */
    public void reset() {
        SupportLog.info(tagname, "reset entry!");
        this.activityContext = null;
        bulletinUrl = null;
        framePic = null;
        clsNormal = null;
        clsPress = null;
        pendingInfo = null;

        fetchTimedOut = false;
        fetchStartTime = -1;
        fetchInfoOk = false;
        loginFinished = false;
        loginOk = false;
        bulletinShown = false;
        AccountUtil.setBulletinState(false);
    }

    public void onLoginResult(boolean ok,String fromStr) {
        SupportLog.info(tagname, "init after Entry! ok = ", ok);
        this.loginOk = ok;
        this.loginFinished = true;

        // bulletinType stays null until a reply has been parsed, so before that a null activity
        // does not stop this method.
        if (activityContext == null && "match".equalsIgnoreCase(bulletinType)) {
            SupportLog.info(tagname, "activity null, return!");
            return;
        }
        // loginRequired comes from the last parsed when_pop; a failed login stops here only when
        // that reply asked for login.
        if(loginRequired && !ok){
            SupportLog.info(tagname, " do not login success! ok = ", ok);
            return;
        }
        if(lastUserId == null){
            lastUserId = "";
        }
        // A different logged-in qid empties bulletinUrl, so the fetched-info branch below asks the
        // server again rather than opening the previous account's page.
        if(AccountHelper.isLoggedIn() && AccountHelper.getQid() != null && !AccountHelper.getQid().equals(lastUserId)){
            bulletinUrl = "";
            lastUserId = AccountHelper.getQid();
        }
        fromSource = fromStr;

        // Both flags must hold to use the cached reply; in every other case, including a reply
        // that needs no login, the else branch fetches again.
        if (fetchInfoOk && loginRequired) {
            SupportLog.info(tagname, " mIsFetchInfoFine && mBulletinShowNeedLogin ");
            if(TextUtils.isEmpty(bulletinUrl)){
                // Setting this makes the next reply pass the loginRequired && !fromFuchuang wait
                // in onBulletinInfoFetched and open the page directly.
                fromFuchuang = true;
                SupportLog.info(tagname, " go 2 ask server. ");
                fetchBulletin();
            }else{
                if ("match".equalsIgnoreCase(bulletinType)) {
                    SupportLog.info(tagname, " go 2 open . actUrlString", bulletinUrl);
                    openUrl(bulletinUrl);
                }else{
                    // bulletinShown keeps showOrgHd to one call until reset.
                    if(!bulletinShown){
                        this.showOrgHd();
                    }
                    finishTask();
                    bulletinShown = true;
                }
            }
        } else {
            SupportLog.info(tagname, " do not get popwindow success,so ask again.");
            if (!NetworkUtil.isNetworkAvailable(mAppContext)) {
                SupportLog.info(tagname, "net work not ok, return!");
                return;
            }
            fetchStartTime = System.currentTimeMillis();
            fetchBulletin(); // 之前向服务器请求没有成功，则重新再请求
        }
    }

    /**
     * Each call posts its own watchdog, so an earlier fetch's watchdog can still fire while a
     * later fetch is pending. new Handler() binds to the calling thread's Looper, so callers must
     * be on a thread that has one.
     */
    private void fetchBulletin() {
        fetchTimeout = SettingsUtil.getInt(mAppContext, "new_competition_bulletin_timeout", 30000);
        waitTimeout = SettingsUtil.getInt(mAppContext, "new_competition_bulletin_timeout", 30000);

        SupportLog.info(tagname, "begin fetch, fetch timeout = ", fetchTimeout,
                " wait timeout = ", waitTimeout);

        BulletinTasks.fetchBulletinAsync(mAppContext, new BulletinTasks.OnBulletinListener() {
            @Override
            public void onResult(JSONObject result) {
                onBulletinInfoFetched(result);
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // fetchInfoOk is not cleared by init, so after one successful reply later
                // watchdogs do nothing; a null reply never sets it, so the watchdog then fires.
                if (!fetchInfoOk) {
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }
    /**
     * Lamp or loan URLs go to their own handler. Other non-empty URLs open the popup only if
     * checkNetworkOrToast agrees. An empty URL only gives feedback when the user came from the
     * floating entry.
     */
    private void openUrl(String actUrlString) {
        SupportLog.info(tagname, "url：" + actUrlString);
        if (BulletinHelper.isLampOrLoanUrl(actUrlString)) {
            BulletinHelper.openSpecialUrl(activityContext, actUrlString);
        } else if (!TextUtils.isEmpty(actUrlString)) {
            if (SupportUtils.checkNetworkOrToast(activityContext, "无法连接到网络，请检查您的手机网络设置！")) {
                // getInstance() returns this same object, so these are this instance's image
                // fields.
                openPopupWindow(getInstance().getFramePic(),getInstance().getClsNormal(),getInstance().getClsPress(),actUrlString);

            }
        } else if("fuchuang".equals(fromSource)) {
            ToastUtil.show(activityContext, "暂无活动");
        }

    }
    /**
     * GameUnionPlugin gets the URL first; if it handles it, the bulletin is reported closed at
     * once, otherwise the page is launched with orientation 2, Android's landscape value, marking
     * landscape.
     */
    private void openPopupWindow(String framePic,String clsNormal,String clsSelect,String rightBtn ) {
        if (GameUnionPlugin.handleUrl(activityContext, rightBtn)) {
            HashMap<String, String> stat = new HashMap<String, String>();
            stat.put("url", rightBtn);
            stat.put("from", "CompetitionBulletinLayer");
            StatUtils.onEvent(activityContext, "360sdk_support_gameunion_plugin_call", stat);
            BulletinManager.getInstance().onBulletinClose();
        } else {
            Intent i = new Intent();
            i.putExtra("function_code", 2073);
            i.putExtra("screen_orientation", (this.activityContext.getResources().getConfiguration().orientation == 2));
            i.putExtra("frame_pic",framePic);
            i.putExtra("cls_normal",clsNormal);
            i.putExtra("cls_press",clsSelect);
            i.putExtra("url", rightBtn);
            i.putExtra("from", fromSource);
            i.putExtra("is_in_sdk_call", true);
            i.putExtra("hide_bottom_bar", true);
            ViewUtil.launch(this.activityContext, i, null);
        }

    }
    /**
     * Handles the server reply. Once fetchTimedOut is set, every reply is ignored until reset or
     * until init starts a new fetch. A
     * null result returns before fetchInfoOk is set, so onLoginResult will fetch again.
     */
    private void onBulletinInfoFetched(JSONObject result) {
        SupportLog.info(tagname, "onBulletinInfoFetched entry! info = ", result);
        if (fetchTimedOut) {
            SupportLog.info(tagname, "onBulletinInfoFetched fetch info timeout return");
            return;
        }
        if (result == null) {
            return;
        }
        // Set before the errno check, so an error reply or a parse exception also stops the
        // watchdog and marks the info as fetched.
        fetchInfoOk = true;

        try {
            int ret;
            ret = result.optInt("errno", -1);

            if (ret != 0) {
                finishTask();
                return;
            }
            // getJSONObject throws when data or popwin is missing; the Throwable catch below logs
            // it with fetchInfoOk already true.
            JSONObject data = result.getJSONObject("data");
            bulletinUrl = data.optString("h5_url","");
            H5UrlStore.setUrl(bulletinUrl);
            JSONObject popwin = data.getJSONObject("popwin");

            //保存超时时间
            int timeout = popwin.optInt("timeout",-1);
            // Seconds converted to ms for the next fetchBulletin, e.g. 15 becomes 15000; zero or
            // missing keeps the stored value.
            if (timeout > 0) {
                SettingsUtil.putInt(mAppContext, "new_competition_bulletin_timeout", timeout * 1000);
            }
            boolean isInBlackList = popwin.optBoolean("qids", false);
            if (isInBlackList) {
                finishTask();
                return;
            }
            activityId = popwin.optInt("id",0);//服务器端活动id

            // Special URLs other than lamp or loan end the task without showing anything.
            if (BulletinHelper.isSpecialUrl(bulletinUrl) && !BulletinHelper.isLampOrLoanUrl(bulletinUrl)) {
                finishTask();
                return;
            }
            displayPerDay = popwin.optInt("showtimes", 0);
            /**
             * when_pop—启动拉取提示时机
             *        0：新启动展示，1：登陆后展示
             */
            int whenPop = popwin.optInt("when_pop", 0);
            this.loginRequired = whenPop == 1;
            // bulletinType is fixed to match here, so the branch below always takes the match
            // path.
            bulletinType = "match";
            if("match".equalsIgnoreCase(bulletinType)) {
                // Order matters: an empty URL from the floating entry only toasts; a
                // login-required reply without the floating entry waits for onLoginResult;
                // otherwise shouldShowBulletin, which also counts the showing, decides.
                if("fuchuang".equals(fromSource) && TextUtils.isEmpty(bulletinUrl)) {
                    ToastUtil.show(activityContext, "暂无活动");
                } else if(loginRequired && !fromFuchuang){
                    SupportLog.info(tagname, "activity show after logined.");
                    return;
                } else if(shouldShowBulletin()) {
                    openUrl(bulletinUrl);
                    fromFuchuang = false;
                }
            }else if ("normal".equalsIgnoreCase(bulletinType)){
                fetchInfoOk = true;
                this.title = popwin.getString("title");
                this.description = popwin.getString("description");
                this.loginRequired = true; //默认登陆之后弹
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
                    finishTask();
                }
            }
        } catch (Throwable e) {
            SupportLog.error(tagname, "parse bulletin info error", e.getLocalizedMessage());
        }

    }


    /**
     * Wraps the parsed fields as {"data":{"has_hd":true,"hd":{...}},"isLandscape":...} and hands
     * them to PlanningManager with the current qid and activity context.
     */
    private void showOrgHd(){
        try {
            JSONObject hd = new JSONObject();
            hd.put("title", this.title);
            hd.put("description", this.description);
            hd.put("direct_url", this.bulletinUrl);
            hd.put("display_perday", this.displayPerDay);
            hd.put("activityid", this.activityId);

            JSONObject hdData = new JSONObject();
            hdData.put("has_hd",true);
            hdData.put("hd",hd);

            JSONObject data = new JSONObject();
            data.put("data", hdData);
            boolean isLandscape;
            try {
                // Orientation 2 is landscape; a null context or any exception reading the
                // configuration counts as portrait.
                isLandscape = activityContext!=null&&activityContext.getResources().getConfiguration().orientation == 2;
            } catch(Exception e) {
                isLandscape = false;
            }
            data.put("isLandscape", isLandscape);
            SupportLog.debug(tagname, "isLandscape:"+isLandscape);
            PlanningManager.getInstance(mAppContext).showPlanning(AccountHelper.getQid(),data,activityContext);
        } catch (Throwable e) {
            e.printStackTrace();
            SupportLog.error(tagname, "show org hd error", e.getLocalizedMessage());
        }

    }

    /**
     * Only drops the activity reference; fetch and login flags stay, so a later match-type
     * onLoginResult with no activity returns early.
     */
    private void finishTask() {
        SupportLog.info(tagname, "finishTask Entry!");
        this.activityContext = null;
    }

}
