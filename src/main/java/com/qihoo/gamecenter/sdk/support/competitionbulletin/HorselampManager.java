/*
 * Runs the per-user horselamp notice for one host activity, held on a singleton created when the
 * class loads. start refreshes lamp data on a background AsyncTask through
 * IndividualUserHorseLampInfoHelper, but only once the stored activity is usable and a login
 * cookie and qid exist. showHorselamp builds a HorselampView on the UI thread. The view's click
 * handler routes the lamp URL to BulletinHelper, GameUnionPlugin or WebLauncher, and its close
 * handler records a stat. Both handlers end in onHorselampClose, which clears the activity and the
 * shown flag and runs any pending close callback once. One stats map, built before the view, tags
 * the show, click and close events.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorselampView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.HashMap;

public class HorselampManager
{
  /**
   * The constructor is private, so all callers share this instance's activity, flag and callback.
   */
  private static HorselampManager INSTANCE = new HorselampManager();
  private Activity mActivity;
  private Runnable mCloseCallback = null;
  private boolean mIsShowing = false;

  private HorselampManager() {}

  public static HorselampManager getInstance()
  {
    return INSTANCE;
  }

  public void setActivity(Activity activity) {
    this.mActivity = activity;
  }

  public void start()
  {
    SupportLog.info("IndividualHorselampManager", "start entry!");
    SupportLog.info("IndividualHorselampManager", new Object[] { "mActivity == null :", Boolean.valueOf(this.mActivity == null), "or  isFinishing:", Boolean.valueOf(this.mActivity == null ? true : this.mActivity.isFinishing()) });
    // A null or finishing activity makes start return without queuing the background task.
    if ((this.mActivity == null) || (this.mActivity.isFinishing())) {
      SupportLog.info("IndividualHorselampManager", "mActivity  is not useable. so return.");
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
        // The field is read on the worker thread, so a close after execute leaves it null and the
        // task returns without updating.
        Activity activity = HorselampManager.this.mActivity;
        if ((TextUtils.isEmpty(AccountHelper.getCookie())) || (TextUtils.isEmpty(AccountHelper.getQid())) || (activity == null))
        {
          SupportLog.info("IndividualHorselampManager", "login cookie or id or context empty, return!");
          return null;
        }
        // Passes true here, while showHorselamp passes false after showing.
        IndividualUserHorseLampInfoHelper.updateHorselampInfo(activity, true);
        return null;
      }
    }
    .execute(new Void[0]);
  }

  public void onHorselampShow()
  {
    SupportLog.info("IndividualHorselampManager", "onHorselampShow entry!");
    this.mIsShowing = true;
  }

  public void onHorselampClose()
  {
    SupportLog.info("IndividualHorselampManager", "onHorselampClose entry!");
    // After a close, start does nothing until setActivity is called again.
    this.mActivity = null;
    this.mIsShowing = false;
    if (this.mCloseCallback != null)
    {
      // The callback runs once and is then cleared, so repeated closes do not run it twice.
      this.mCloseCallback.run();
      this.mCloseCallback = null;
    }
  }

  public void dismiss()
  {
    onHorselampClose();
  }

  public void showHorselamp(final Activity activity, final IndividualUserHorseLampInfo info, final boolean save)
  {
    SupportLog.info("IndividualHorselampManager", "showHorseLamp etnry!");
    if ((activity == null) || (info == null)) {
      return;
    }
    // info.getInfo() may be null here; url and lampid are only recorded when it is present.
    final HashMap stats = new HashMap();
    if (info.getInfo() != null) {
      stats.put("url", info.getInfo().directUrl);
      stats.put("lampid", String.valueOf(info.getInfo().lampId));
    }
    // The type entry is added even when info is missing, but in that case no view is shown and the
    // map is not used.
    stats.put("type", "personalboard");
    activity.runOnUiThread(new Runnable()
    {
      
      public void run()
      {
        HorselampView.ClickListener listener;
        // With no lamp info nothing is shown and no stat is sent, yet save still triggers the
        // helper update below.
        if (info.getInfo() != null)
        {
          final String url = info.getInfo().directUrl;
          listener = new HorselampView.ClickListener()
          {
            public void onClick()
            {
              // The click stat is recorded before routing, so a click on a lamp URL is still
              // counted even though it returns early.
              StatUtils.onEvent(activity, "360sdk_horselamp_url_click", stats);
              HashMap params = new HashMap();
              params.put("from", "IndividualHorselampManager");
              params.put("url", !TextUtils.isEmpty(url) ? url : "");
              params.put("lampid", String.valueOf(info.getInfo().lampId));
              
              // A lamp URL returns before closing, so the lamp stays up; a loan URL opens the loan.
              if (BulletinHelper.isLampOrLoanUrl(url)) {
                if (BulletinHelper.isLampUrl(url)) {
                  return;
                }
                BulletinHelper.openSpecialUrl(activity, url);
              }
              else if (GameUnionPlugin.handleUrl(activity, url))
              {
                // handleUrl returning true means the plugin took the URL, so only a stat is logged
                // here and no web page opens.
                HashMap pluginParams = new HashMap();
                pluginParams.put("url", url);
                pluginParams.put("from", "IndividualHorselampManager");
                StatUtils.onEvent(activity, "360sdk_support_gameunion_plugin_call", pluginParams);
              } else {
                // Any other URL, including an empty one, opens in WebLauncher with a landscape
                // flag taken from the current orientation, where 2 means landscape.
                Intent intent = new Intent();
                intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == 2);
                WebLauncher.open(activity, intent, url, "huodong");
              }

              // Every click path except the lamp-URL return resets manager state and runs the
              // close callback.
              HorselampManager.this.onHorselampClose();
            }

            public void onClose()
            {
              StatUtils.onEvent(activity, "360sdk_horselamp_close_click", stats);
              HorselampManager.this.onHorselampClose();
            }
          };

          HorselampView view = HorselampView.create(activity);
          view.setListener(listener);
          // The last argument tells the view whether the target is a lamp URL, the case where a
          // click only records a stat.
          view.show(activity, "lamp", info.getInfo().noticeUrl, info.getInfo().description, BulletinHelper.isLampUrl(url));
          StatUtils.onEvent(activity, "360sdk_horselamp_show", stats);
        }
        // The save step runs whether or not a view was created.
        if (save)
          IndividualUserHorseLampInfoHelper.updateHorselampInfo(activity, false);
      }
    });
  }
}
