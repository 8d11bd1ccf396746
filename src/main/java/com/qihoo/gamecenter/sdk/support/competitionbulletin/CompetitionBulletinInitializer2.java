/*
 * Shows a competition bulletin from a singleton that fetches its settings from the server and
 * waits, when needed, for the login result before showing. init and onLoginFinished each clear
 * state, stamp startTime and call fetchInfo, which starts the async fetch and arms a timeout. A
 * "match" bulletin passes a persisted per-day show counter, downloads its picture in
 * onPicDownloaded, then launches a view through showBulletin. A "normal" bulletin is handed to
 * PlanningManager once login is OK. finishTask clears the activity, and that null activity is what
 * later steps check to stop any further showing.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SettingsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class CompetitionBulletinInitializer2
{
    /**
     * Created eagerly, so every caller shares the fields below across init and login callbacks.
     */
    private static CompetitionBulletinInitializer2 instance = new CompetitionBulletinInitializer2();
    public static CompetitionBulletinInitializer2 getInstance() { return instance; }

    
    /**
     * Application context taken in init, used for settings and network checks even after activity
     * is cleared.
     */
    private Context context = null;
    
    // 以下为服务器获取
    private String directUrl = null;
    private boolean showShare;                  // 分享
  
    
    private String title = null;
    
    private String description = null;
   
    // 弹图标方式 match根据参数显示 normal启动通知栏图标
    private String bulletinType = null;
    
    private String picUrl = null;
    
    private String picUrlCache = null;
    
    /**
     * Non-null only while a show is still possible; finishTask sets it to null to end the flow.
     */
    private Activity activity = null;
    /**
     * Taken from the server's "needlogin" flag, but forced to true for "normal" bulletins.
     */
    private boolean needLogin;
    

    private String detailUrl = null;
    /**
     * maxShowTimes caps shows per 24-hour window in shouldShowBulletin and is passed on as
     * "display_perday" for "normal" bulletins.
     */
    private int activityId ,maxShowTimes;
    private boolean showDetailButton ;
    /**
     * Both values are reloaded in fetchInfo from the same setting, so they stay equal after the
     * first fetch.
     */
    private int fetchTimeout = 30 * 1000;
    private int waitTimeout = 30 * 1000;
    /**
     * Once set, fetch and download callbacks give up and hand back any show they had counted.
     */
    private boolean fetchTimedOut = false;
    /**
     * Works as a generation token: a timeout runnable acts only if startTime still equals the
     * value it captured.
     */
    private long startTime = -1;
    /**
     * Set when the bulletin data is usable, which disarms the fetch timeout.
     */
    private boolean ready = false;
    /**
     * loginDone means the login callback ran at all; loginOk holds whether it succeeded.
     */
    private boolean loginDone = false;
    private String picPath = null;
    private boolean loginOk = false;
    private boolean orgHdShown = false;


    
    /**
     * Only a full reset also drops the login state, the activity and orgHdShown; reset(false)
     * keeps them so a login-triggered refetch knows the login result.
     */
    public void reset(boolean clearAll)
    {
        SupportLog.info("OldCompetitionBulletinInitializer", "reset entry!");
        directUrl = null;
        picUrl = null;
        picUrlCache = null;
        detailUrl = null;
        picPath = null;
        fetchTimedOut = false;
        startTime = -1;
        ready = false;
        if (clearAll) {
            loginDone = false;
            loginOk = false;
            finishTask();
            orgHdShown = false;
        }
    }

    // 先构造好数据，然后开始获取广播消息，获取到信息之后处理界面显示问题
    public void init(Activity activity)
    {
        // Starts from a clean state so values from an earlier session cannot leak into this fetch.
        reset(true);

        SupportLog.info("OldCompetitionBulletinInitializer", "init before Entry!");
        this.activity = activity;
        // Settings are read through the application context, which lives longer than the passed
        // activity.
        this.context = this.activity.getApplicationContext();
        // With no network nothing is fetched and startTime stays -1, so no timeout is armed.
        if (!NetworkUtil.isNetworkAvailable(activity.getApplicationContext()))
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }
        startTime = System.currentTimeMillis();
        fetchInfo();
    }

    /**
     * @param isLoginOk wheter login successful. it will affect bulletin show status
     */
    public void onLoginFinished(boolean isLoginOk)
    {
        SupportLog.info("OldCompetitionBulletinInitializer", "init after Entry! ok = ", isLoginOk , "  activityIsNull:" + this.activity);
        loginOk = isLoginOk;
        loginDone = true;
        // A match bulletin whose flow already ended, or that was never started, is not refetched.
        if (this.activity == null && "match".equalsIgnoreCase(bulletinType))
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "activity null, return!");
            return;
        }
        // login not ok, can not show the bulletin
        if (needLogin && !loginOk)
        {
            // do no thing, wait for login fine
            return;
        }
        else if (!NetworkUtil.isNetworkAvailable(this.context))
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }
        else
        {
            // Keeps loginOk and orgHdShown but stamps a new startTime, so the earlier fetch's
            // timeout runnable no longer matches and does nothing.
            reset(false);
            startTime = System.currentTimeMillis();
            fetchInfo();
        }
    }

    private void fetchInfo()
    {
        // The setting holds milliseconds, written by onInfoFetched from the server's "timeout" in
        // seconds; for example 15 becomes 15000.
        fetchTimeout = SettingsUtil.getInt(this.context, "competition_bulletin_timeout",
                30 * 1000);
        waitTimeout = SettingsUtil.getInt(this.context, "competition_bulletin_timeout",
                30 * 1000);
        SupportLog.info("OldCompetitionBulletinInitializer", "begin fetch, fetch timeout = ",
                fetchTimeout, " wait timeout = ", waitTimeout);
        // The callback may arrive after the timeout has fired, so onInfoFetched checks
        // fetchTimedOut first.
        BulletinTasks2
                .fetchBulletinAsync(this.context, new BulletinTasks2.JsonCallback()
                {
                    @Override
                    public void onResult(JSONObject resultInfo)
                    {
                        onInfoFetched(resultInfo);
                    }

                });
        final long fetchStartTime = startTime;
        // new Handler() binds to the calling thread's Looper, so fetchInfo must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Example: init stamps T1, then a login refetch stamps T2; the runnable armed with
                // T1 sees T2 and skips, so it cannot time out the newer fetch.
                if (!ready && fetchStartTime == startTime)
                {
                    SupportLog.info("OldCompetitionBulletinInitializer", "timeout,mFetchInfoTimeout=", fetchTimeout);
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }


    /**
     * Called only after shouldShowBulletin counted a show, so every path that does not launch
     * gives that show back.
     */
    private void showBulletin(String picPath, String url)
    {
        SupportLog.info("OldCompetitionBulletinInitializer", "startShowBulletin entry! pic = ", picPath,
                " url = ", url);
        if (this.activity == null)
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "activity null, return");
            
            decrementShowTimes();
            
        }
        else
        {
            // A picture that arrives after the timeout is not shown, even if the activity is still
            // set.
            if (fetchTimedOut) {
				SupportLog.info("OldCompetitionBulletinInitializer", "startShowBulletin fetch info timeout return");
				
				decrementShowTimes();
				
                return;
            }
            // Extras carry the picture, target URL, activity id and screen orientation to the view
            // opened by ViewUtil.launch.
            Intent intent = new Intent();
            intent.putExtra("function_code", 2072);
            intent.putExtra("pic_path", picPath);
            intent.putExtra("have_detail_button", showDetailButton);
            intent.putExtra("url", url);
            intent.putExtra("activityid", activityId);
            intent.putExtra("hide_bottom_bar", !showShare);
            intent.putExtra("is_in_sdk_call", true);
            boolean isLandscape = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            intent.putExtra("screen_orientation", isLandscape);
            ViewUtil.launch(this.activity, intent, null);
            // Without a successful login the activity is kept, so the refetch from onLoginFinished
            // can still show later.
            if (loginOk)
            {
                finishTask();
            }
        }
    }

    /**
     * Runs the server reply through a series of checks; each check that rejects the reply ends the
     * flow, and a reply that passes goes down the match path or the normal path.
     */
    private void onInfoFetched(JSONObject bulletinInfo)
    {
        SupportLog.info("OldCompetitionBulletinInitializer", "onBulletinInfoFetched entry! info = ", bulletinInfo);
        
        if (fetchTimedOut) {
			SupportLog.info("OldCompetitionBulletinInitializer", "onBulletinInfoFetched fetch info timeout return");
							
			return;
		}
        
        // A null reply leaves the activity set, so the timeout runnable is what ends the flow.
        if (bulletinInfo == null)
        {
            return;
        }

        try
        {
            // A missing errno counts as -1 and is treated as a failure.
            int errno = bulletinInfo.optInt("errno", -1);
            if (errno != 0)
            {
                finishTask();
                
                return;
            }

            JSONObject data = bulletinInfo.getJSONObject("data");
            JSONObject bulletinJo = data.getJSONObject("activity");
            // The new timeout is only stored here and takes effect from the next fetchInfo.
            int newTimeout = bulletinJo.optInt("timeout", -1);
            if (newTimeout > 0)
            {
                SettingsUtil.putInt(this.context, "competition_bulletin_timeout",
                        newTimeout * 1000);
            }

            // A true "qids" flag stops the bulletin here, before any show is counted.
            boolean hasQids = bulletinJo.optBoolean("qids",false);
            if (hasQids)
            {
                finishTask();
                return;
            }
            
            directUrl = bulletinJo.optString("direct_url", "");
            activityId = bulletinJo.optInt("id", 0);
            if (BulletinHelper.isSpecialUrl(directUrl) && !BulletinHelper.isLampOrLoanUrl(directUrl)) {
				finishTask();
				
				return;
			}
            // Missing optional flags give: no show limit, no login needed, no share bar, and a
            // detail button.
            maxShowTimes = bulletinJo.optInt("showtimes", 0);
            needLogin = bulletinJo.optInt("needlogin", 0)==1;
            
            bulletinType = bulletinJo.getString("type");
            showShare = bulletinJo.optInt("showshare", 0)==1;
            showDetailButton = bulletinJo.optInt("showbutton", 1)==1;
            // A match bulletin that does not need login is skipped once the user is logged in.
            if ("match".equalsIgnoreCase(bulletinType)){
                if ((!needLogin ) && loginOk)
                 {
                     finishTask();
                     SupportLog.info("OldCompetitionBulletinInitializer", "mBulletinShowNeedLogin" , needLogin , "mIsLoginOK" ,
                             loginOk , "  login state is not match,so do not show!!!! ");
                    
                     return;
                 }
                
                // Only here to throw when "ext" is missing, which aborts the match path in the
                // catch below before a show is counted.
                bulletinJo.getJSONObject("ext");
                // Counts the show up front; later failures call decrementShowTimes to hand it
                // back.
                if (!shouldShowBulletin())
                {
                    finishTask();
                   
                    return;
                }
              // getString throws when "background" is absent, so the catch below handles that
              // case.
              String bulletinUrl = bulletinJo.getString("background");
              if (TextUtils.isEmpty(bulletinUrl))
              {
                  SupportLog.info("OldCompetitionBulletinInitializer",
                          "important msg  is null, [background] in interface should not null.");
                  decrementShowTimes();
                  if (loginOk)
                  {
                      finishTask();
                  }
                  return;
              } else {
            	  BulletinTasks2.downloadImageAsync(context, false, bulletinUrl, new BulletinTasks2.JsonCallback()
            	  {
            		  @Override
            		  public void onResult(JSONObject smallPicJo)
            		  {
            			  onPicDownloaded(smallPicJo);
            		  }
            	  });
              }
              
                 
        
            }
            else if ("normal".equalsIgnoreCase(bulletinType))
            {
                // Marks the data ready before the checks below, so the fetch timeout cannot end
                // this flow.
                ready = true;
                title = bulletinJo.getString("title");
                description = bulletinJo.getString("description");   
                // Forcing this makes onLoginFinished skip the refetch after a failed login and
                // refetch after a successful one, so the notice is shown only once login has
                // succeeded.
                needLogin = true;
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description))
                {
                    // Before login the activity stays set; a later successful login refetches and
                    // comes back here with loginOk true.
                    if (loginOk)
                    {
                        // orgHdShown keeps a repeated login from showing the notice twice; reset(true)
                        // clears it again.
                        if (!orgHdShown) {
							showOrgHdBulletin();
							orgHdShown = true;
						}
                        finishTask();
                    }
                    else
                    {
                        // wait for the login to call
                    }
                }
                else
                {
                    finishTask();
                }
            }
        }
        catch (Throwable e)
        {
            // Errors are only logged; the activity stays set until the timeout or a later step
            // clears it.
            SupportLog.error("OldCompetitionBulletinInitializer", "parse bulletin info error",
                    e.getLocalizedMessage());
        }
    }

    // 比赛广播图下载完成后显示
    private void onPicDownloaded(JSONObject jo)
    {
        // Follows the counted show from shouldShowBulletin: it shows now, defers, or hands the
        // show back through decrementShowTimes.
        SupportLog.info("OldCompetitionBulletinInitializer", "onBulletinPicDownloaded Entry!, jo = ", jo);
        // The timeout already cleared the activity, so the counted show is handed back.
        if (fetchTimedOut) {
			SupportLog.info("OldCompetitionBulletinInitializer", "onBulletinPicDownloaded fetch info timeout return");
			
			decrementShowTimes();
			
			return;
		}
        picPath = BulletinTasks2.getDownloadPath(jo);
        SupportLog.info("OldCompetitionBulletinInitializer", "bulletin pic path = ", this.picPath);
        // An empty path means the picture could not be used; this path leaves the activity set.
        if (TextUtils.isEmpty(picPath))
        {
           
            SupportLog.info("OldCompetitionBulletinInitializer","bulletin pic path empty! return");
            
            decrementShowTimes();
            return;
        }
        // Set only once a picture path exists, which disarms the fetch timeout.
        ready = true;
        if (this.activity == null)
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "activity null, return!");
            
            decrementShowTimes();
            return;
        }
        else if (loginDone)
        {
            // Login already reported, so loginOk decides in showBulletin whether the flow ends
            // after the show.
            SupportLog.info("OldCompetitionBulletinInitializer", "login if fine, show the bulletin");
            showBulletin(this.picPath, this.directUrl);
        }
        else
        {
            // The show is handed back because the refetch from onLoginFinished will count it
            // again.
            if (needLogin)
            {
                SupportLog.info("OldCompetitionBulletinInitializer", "bulletin need show after login, return");
                decrementShowTimes();
                return;
            }
            // If the login API was never called, wait out the rest of waitTimeout measured from
            // startTime before showing anyway.
            if (!AccountHelper.isLoginApiCalled())
            {
                // Example: waitTimeout 30000 and 12000 ms since startTime gives a delay of 18000
                // ms; a negative result is clamped to 0.
                long delta = System.currentTimeMillis() - startTime;
                long waitCallTime = waitTimeout - delta;
                if (waitCallTime < 0)
                {
                    waitCallTime = 0;
                }
                SupportLog.info("OldCompetitionBulletinInitializer", "wait login call to = ",
                        waitCallTime);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SupportLog.info("OldCompetitionBulletinInitializer", "wait login call timeout!");
                        // If login was called meanwhile, its callback will refetch, so this show
                        // is handed back.
                        if (!AccountHelper.isLoginApiCalled())
                        {
                            SupportLog.info("OldCompetitionBulletinInitializer", "login did not run show bulletin");
                            showBulletin(picPath, directUrl);
                        }
                        else
                        {
                            decrementShowTimes();
                        }
                    }
                }, waitCallTime);
            }
            else
            {
                // A pending login will trigger a refetch through onLoginFinished, so nothing is
                // shown from here.
                SupportLog.info("OldCompetitionBulletinInitializer", "login called, just wait login fine!");
                decrementShowTimes();
            }
        }
    }

    /**
     * show org notification
     */
    private void showOrgHdBulletin() {
		// Builds the payload PlanningManager takes: data.has_hd true and data.hd with the bulletin
		// fields, plus a top-level isLandscape.
		try {
			JSONObject planningInfo = new JSONObject();
			JSONObject data = new JSONObject();
			planningInfo.put("data", data);
			data.put("has_hd", true);
			JSONObject hdInfo = new JSONObject();
			data.put("hd", hdInfo);
			hdInfo.put("title", title);
			hdInfo.put("description", description);
			hdInfo.put("direct_url", directUrl);
			hdInfo.put("display_perday", maxShowTimes);
			hdInfo.put("activityid", activityId);
            // If the activity is null or its orientation cannot be read, the payload reports
            // portrait.
            boolean isLandscape = false;
            try{
                if(activity != null){
                    isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
            }catch (Exception e) {
            };
            planningInfo.put("isLandscape", isLandscape);
            SupportLog.debug("OldCompetitionBulletinInitializer", "isLandscape:" , isLandscape , ",mActivity==null :" ,(activity == null));
			// Any failure is caught below and only logged; the caller still sets orgHdShown and
			// finishes.
			PlanningManager.getInstance(activity).showPlanning(AccountHelper.getQid(), planningInfo, activity);
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLog.error("OldCompetitionBulletinInitializer", "show org hd error", e.getLocalizedMessage());
		}
	}
	/**
	 * Keeps a persisted count, start time and bulletin id to allow at most maxShowTimes shows per
	 * 24-hour window, and counts the show when it returns true.
	 */
	private boolean shouldShowBulletin()
    {
        boolean result = true;
        int showTimes = SettingsUtil.getInt(this.context, "competition_bulletin_show_times",
                0);
        long startTs = SettingsUtil.getLong(this.context,
                "competition_bulletin_begin_count_ts");
        int lastBulletinId = SettingsUtil.getInt(this.context, "competition_bulletin_using_id",
                0);
        // A different bulletin id restarts the window, so a new activity is shown even if the old
        // one used up its limit.
        boolean checkSameBulletinId = lastBulletinId==activityId;
        SupportLog.info("OldCompetitionBulletinInitializer", "shouldShowBulletin entry! times = ",
                showTimes, " ts = ", startTs, " max = ", maxShowTimes , "  lastBulletinId:" ,lastBulletinId , "  currId:",activityId," isSame:",checkSameBulletinId);
      
        // A first or reset state opens a new window with count 1; this shows even when
        // maxShowTimes is 0.
        if (!checkSameBulletinId || showTimes == 0 || startTs <= 0)
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "can show bulletin, first time");
            
            SettingsUtil
                    .putLong(this.context, "competition_bulletin_begin_count_ts",
                            System.currentTimeMillis());
            SettingsUtil
                    .putInt(this.context, "competition_bulletin_show_times",
                            1);
            SettingsUtil.putInt(this.context, "competition_bulletin_using_id",
                    activityId);
            return true;
        }
        // 24 hours in milliseconds, 86,400,000.
        long timeLim = 1000 * 60 * 60 * 24;
        long delta = System.currentTimeMillis() - startTs;
        SupportLog.info("OldCompetitionBulletinInitializer", "delta = ", delta);
        // 时间超过限制
        if (delta > timeLim)
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "can show, out of timeline, recount!");
            SettingsUtil.putLong(this.context, "competition_bulletin_begin_count_ts",
                    System.currentTimeMillis());
            SettingsUtil.putInt(this.context, "competition_bulletin_show_times",
                    1);
            SettingsUtil.putInt(this.context, "competition_bulletin_using_id",
                    activityId);
            return true;
        }
        // 次数未达到限制
        else if (showTimes < maxShowTimes)
        {
            // Example: max 3 and count 2 inside the window gives count 3 and a show; the next call
            // sees 3, which is not below 3, and returns false.
            SupportLog.info("OldCompetitionBulletinInitializer", "can show, not yet touch the max num.");
            SettingsUtil.putInt(this.context, "competition_bulletin_show_times",
                    showTimes + 1);
            return true;
        }
        else
        {
            SupportLog.info("OldCompetitionBulletinInitializer", "can not show!");
            return false;
        }
    }
	
    /**
     * If the show times bulletin needs to be reduced, it is executed by this method
     */
	private void decrementShowTimes() {
		// Hands back one counted show so a bulletin that was not displayed does not use up the
		// daily limit.
		int showTimes = SettingsUtil.getInt(this.context, "competition_bulletin_show_times",
                0);
		showTimes--;
		// The count never drops below zero; a count brought down to 0 makes the next
		// shouldShowBulletin take its first-time branch and restart the window.
		if (showTimes>=0) {
			SettingsUtil.putInt(this.context, "competition_bulletin_show_times",
					showTimes);
			SupportLog.info("OldCompetitionBulletinInitializer"," upShowTimes().   newTimes:",showTimes);
		}
	}
	
	/**
	 * Clearing the activity stops the remaining steps, which check for a null activity, and drops
	 * the reference to the Activity.
	 */
	private void finishTask()
    {
        SupportLog.info("OldCompetitionBulletinInitializer", "finishTask Entry!");
        activity = null;
    }
}
