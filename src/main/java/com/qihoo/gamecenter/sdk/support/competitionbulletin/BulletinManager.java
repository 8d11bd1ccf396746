/*
 * Runs the per-user bulletin for one host activity, held on a singleton created when the class
 * loads. The caller stores an activity with setActivity, then start checks that it is still
 * usable. On a background AsyncTask, start asks IndividualUserBulletinInfoHelper to refresh
 * bulletin data once a login cookie and qid exist. showBulletin displays a given UserBulletinInfo
 * on the UI thread: the text form goes through PlanningManager and the picture form is launched as
 * an Intent. Closing clears the stored activity, so setActivity must be called again before the
 * next start does any work.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class BulletinManager
{
  /**
   * The constructor is private, so every caller shares this one instance's activity, shown flag
   * and close callback.
   */
  private static BulletinManager INSTANCE = new BulletinManager();
  private Activity mActivity;
  private Runnable mCloseCallback = null;
  private boolean mIsShowing = false;

  private BulletinManager() {}

  public static BulletinManager getInstance()
  {
    return INSTANCE;
  }

  public void setActivity(Activity activity) {
    this.mActivity = activity;
  }

  public void start()
  {
    SupportLog.info("IndividualBulletinManager", "start entry!");
    SupportLog.info("IndividualBulletinManager", new Object[] { "mActivity == null :", Boolean.valueOf(this.mActivity == null), "or  isFinishing:", Boolean.valueOf(this.mActivity == null ? true : this.mActivity.isFinishing()) });
    // A null or finishing activity ends start here, so no background task is queued.
    if ((this.mActivity == null) || (this.mActivity.isFinishing())) {
      SupportLog.info("IndividualBulletinManager", "mActivity  is not useable. so return.");
      return;
    }
    
    new AsyncTask()
    {
      @Override
      protected Object doInBackground(Object[] params)
      {
        return runTask((Void[]) params);
      }

      protected String runTask(Void[] params)
      {
        // The field is read when the task runs, not when start was called, so a close in between
        // makes activity null and the task stops.
        Activity activity = BulletinManager.this.mActivity;
        if ((TextUtils.isEmpty(AccountHelper.getCookie())) || (TextUtils.isEmpty(AccountHelper.getQid())) || (activity == null))
        {
          SupportLog.info("IndividualBulletinManager", "login cookie or id empty, return!");
          return null;
        }
        // Passes true here, while showBulletin passes false after a bulletin has been displayed.
        IndividualUserBulletinInfoHelper.updateBulletinInfo(activity, true);
        return null;
      }
    }
    .execute(new Void[0]);
  }

  public void onBulletinShow()
  {
    SupportLog.info("IndividualBulletinManager", "onBulletinShow entry!");
    this.mIsShowing = true;
  }

  public void dismiss()
  {
    onBulletinClose();
  }

  public void onBulletinClose()
  {
    SupportLog.info("IndividualBulletinManager", "onBulletinClose entry!");
    // With the activity cleared, a later start returns early until setActivity supplies a new one.
    this.mActivity = null;
    this.mIsShowing = false;
    if (this.mCloseCallback != null)
    {
      // The callback runs once and is then cleared, so a second close does not fire it again.
      this.mCloseCallback.run();
      this.mCloseCallback = null;
    }
  }

  public void showBulletin(final Activity activity, final UserBulletinInfo info, final boolean save)
  {
    SupportLog.info("IndividualBulletinManager", "showBulletin etnry!");
    if ((activity == null) || (info == null))
    {
      SupportLog.info("IndividualBulletinManager", new StringBuilder().append("showBulletin  activity is null:").append(activity == null).append("   --info  is null:").append(info == null).append("!").toString());
      return;
    }
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        SupportLog.info("IndividualBulletinManager", new StringBuilder().append("showBulletin    info.getTextBulletinInfo()=").append(info.getTextInfo()).append("!").toString());
        SupportLog.info("IndividualBulletinManager", new StringBuilder().append("showBulletin    info.getPictureBulletinInfo()=").append(info.getPictureInfo()).append("!").toString());
        // Text info wins when both parts are set; each factory in UserBulletinInfo fills only one.
        if (info.getTextInfo() != null)
        {
          SupportLog.info("IndividualBulletinManager", "showBulletin   PlanningManager.getInstance   showPlanningViewIgnoreDisplayCount !");
          PlanningManager.getInstance(activity).showPlanningViewIgnoreDisplayCount(info.getTextInfo().directUrl, info.getTextInfo().title, info.getTextInfo().description, info.getTextInfo().activityId, activity);
        }
        else if (info.getPictureInfo() != null)
        {
          SupportLog.info("IndividualBulletinManager", "showBulletin   info.getPictureBulletinInfo() != null !");
          // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the picture screen is told
          // whether to lay out in landscape.
          boolean isLandscape = activity.getResources().getConfiguration().orientation == 2;
          Intent intent = info.getPictureInfo().createShowIntent(isLandscape);
          ViewUtil.launch(activity, intent, null);
        }
        // The save step runs even when neither part was present and nothing was shown.
        if (save)
          IndividualUserBulletinInfoHelper.updateBulletinInfo(activity, false);
      }
    });
  }
}
