/*
 * Follows the bulletin helper's flow for the scrolling lamp notice: fetch in the background, pick
 * the entry meant for this user, save it, and optionally check a daily limit and show it through
 * HorselampManager. State lives in its own preferences file with "horselamp_"-prefixed counter
 * keys, so lamp and bulletin counts never share values. Clearing removes only the string stored
 * under the bare qid; no files are involved.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndividualUserHorseLampInfoHelper {

	public static IndividualUserHorseLampInfo getHorseLampInfo(Context context, String qid) {
		SupportLog.info("IndividualUserHorseLampInfoHelper", "getUserHorseLampInfo: ", qid);

		IndividualUserHorseLampInfo ublMgr = null;

		if (!TextUtils.isEmpty(qid)) {
			String str = PrefsUtil.getString(context, qid, "", "qh_individual_user_lamp_infos");
			if (!TextUtils.isEmpty(str)) {
				ublMgr = new IndividualUserHorseLampInfo();
				ublMgr.loadFromString(str);
			}
		}

		return ublMgr;
	}

	/**
	 * Loads and parses the stored entry only to learn whether one exists before removing it.
	 */
	private static void clearHorseLampInfo(Context context, String qid) {
		IndividualUserHorseLampInfo ublMgr = getHorseLampInfo(context, qid);
		if (null != ublMgr)
			PrefsUtil.remove(context, qid, "qh_individual_user_lamp_infos");
	}

	private static void saveHorselampInfo(Context context, IndividualUserHorseLampInfo ublInfo) {
		SupportLog.info("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo: ", ublInfo);

		if (ublInfo == null) {
			return;
		}

		String qid = ublInfo.getQid();

		if (TextUtils.isEmpty(qid)) {
			SupportLog.info("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo info qid is empty return!");
			return;
		}

		String str = ublInfo.saveToString();

		if(TextUtils.isEmpty(str)) {
			SupportLog.info("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo info saved string is empty return!");
			return;
		}
		
		PrefsUtil.putString(context, qid, str, "qh_individual_user_lamp_infos");
	}

	public static void updateHorselampInfo(final Activity activity, final boolean showFlag) {
		
		SupportLog.info("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo entry!");
		
		if(null == activity || activity.isFinishing()) {
			SupportLog.info("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo  activity param is empty!");
			return;
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
				// Repeated because the activity may finish before the background work runs.
				if(null == activity || activity.isFinishing()) {
					SupportLog.info("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo  activity param is empty!");
					
					return "";
				}													

				// get app context.
				Context appContext = activity.getApplicationContext();

				// qid
				String qid = AccountHelper.getQid();
				
				if(TextUtils.isEmpty(qid)) {
					SupportLog.info("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo qid is empty return!");
					return null;
				} 

				// Cleared before the cookie check and the fetch, so a logged-out user or a failed
				// request leaves no old lamp stored.
				clearHorseLampInfo(appContext, qid);

				// cookie.
				String cookie = AccountHelper.getCookie();
				if (TextUtils.isEmpty(cookie)) {
					SupportLog.info("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo login cookie empty return!");
					return null;
				}
				
				// post req.
				JSONObject jo = BulletinTasks2.fetchBulletinSync(appContext);
				
				SupportLog.info("IndividualUserHorseLampInfoHelper", "server ret jo: ", jo);

				try {

					// errno.

					int errNo = jo.optInt("errno", -1);

					// A null reply throws above this check and is caught below. A missing errno
					// counts as -1, so only an explicit 0 continues.
					if (0 != errNo) {
						return null;
					}

					// data.

					JSONObject data = jo.getJSONObject("data");

					// lamp.

					JSONArray lamp = data.getJSONArray("lamp");

					// Starts empty, so an empty lamp array leaves "qids" false and the method
					// returns below.
					JSONObject activityObj = new JSONObject();

					// Takes the first entry whose "qids" is true; for [false, true, true] the
					// second entry is used. If none matches, activityObj ends as the last entry,
					// and its false flag stops the method.
					for(int i=0;i<lamp.length();i++){
						activityObj = (JSONObject) lamp.get(i);
						if(activityObj.optBoolean("qids", false)){
							break;
						}
					}

					if (!activityObj.optBoolean("qids", false)) {
						return null;
					}


					String jumpUrl = activityObj.optString("direct_url", "");

					int lampid = activityObj.optInt("id", 0);

					int displayPerDay = activityObj.optInt("showtimes", 0);
					
					// type.

					String type = activityObj.getString("type");
					
					boolean showButtonFlag = (1==activityObj.optInt("showbutton", 1));

					IndividualUserHorseLampInfo IndividualUserHorseLampInfo = null;


					// Only type "lamp" builds an info. The description must be non-empty, while
					// the title and the "background" value (used as the notice URL) need only be
					// present, since getString throws when they are missing.
					if ("lamp".equals(type)) {
						String title = activityObj.getString("title");
						String description = activityObj.getString("description");
						String noticeUrl = activityObj.getString("background");

						if(TextUtils.isEmpty(description)) {
							return null;
						}

						// The local variable has the class's name, so this static call goes
						// through the variable. A static call ignores the variable's value, so it
						// works while the variable is still null.
						IndividualUserHorseLampInfo = IndividualUserHorseLampInfo.createLampInfo(qid, title, description, jumpUrl, displayPerDay, noticeUrl, lampid);
					}

					if (null != IndividualUserHorseLampInfo) {
						IndividualUserHorseLampInfoHelper.saveHorselampInfo(appContext, IndividualUserHorseLampInfo);
						if(showFlag && activity != null){
							// Passes the application context; the check also records this show
							// against the daily limit.
							boolean isShowable = IndividualUserHorseLampInfoHelper.shouldShowHorselamp(appContext, qid, IndividualUserHorseLampInfo.getDisplayPerDay(), IndividualUserHorseLampInfo.getLampId());
							if(isShowable) {
								HorselampManager.getInstance().showHorselamp(activity, IndividualUserHorseLampInfo, false);
							}
						}

					}

				} catch (Throwable e) {
					e.printStackTrace();
					SupportLog.error("IndividualUserHorseLampInfoHelper", "parse server ret error: ", e);
				}

				return null;
			}
		}.execute();
	}
	
	/**
	 * 检查该用户一天之内该跑马灯的显示次数是否超过了限定的显示次数, 并记录本次显示! 返回true即可以显示，返回false则不能够显示；
	 */
	public static boolean shouldShowHorselamp(Context context, String qid, long showTimesPerDay, int lampId) {
		SupportLog.info("IndividualUserHorseLampInfoHelper", "shouldShowHorselamp, qid: ", qid, " showTimesPerDay: ", showTimesPerDay);
		
		boolean res = false;
		
    	long ts = getShowTimes(context,qid);
    	long cts = getShowCountTs(context, qid);
    	int lastLampId=getUsingId(context,qid);
    	boolean isSame=(lastLampId==lampId);
    	SupportLog.info("IndividualUserHorseLampInfoHelper", "showTime: ", ts, " being ts: ", cts," CurrlampId:",lampId , " lastLampId:",lastLampId," isSame:"+isSame);
    	
    	if(isSame) {
    		// A zero count or an unset window start means this lamp has no live count yet, so one
    		// is started.
    		if(0 == ts || cts <=0) {
    			SupportLog.info("IndividualUserHorseLampInfoHelper", "can show bulletin, first time");
    	    	setShowCountTs(context,qid,System.currentTimeMillis());
    	    	ts = 1;
    	    	setShowTimes(context,qid,ts);
    	    	setUsingId(context,qid,lampId);
        		res = true;
    		} else {
        		long delta =  System.currentTimeMillis() -cts;
        		SupportLog.info("IndividualUserHorseLampInfoHelper", "delta = ",delta);
        		// One day is 86,400,000 ms, counted from the window's first show.
        		if(delta > 24*60*60*1000) {
        			//过期了可以重置;
        			SupportLog.info("IndividualUserHorseLampInfoHelper", "can show, out of timeline, recount!");
        	    	setShowCountTs(context,qid,System.currentTimeMillis());
        	    	ts = 1;
        	    	setShowTimes(context,qid,ts);
        	    	setUsingId(context, qid, lampId);
            		res = true;
        		} else {
        			// Example: limit 2, count 1, inside the window. The count becomes 2 and the
        			// method returns true; the next call returns false until the window expires.
        			if(ts < showTimesPerDay) {
        				//没有打到最大上限,还可以显示
        				SupportLog.info("IndividualUserHorseLampInfoHelper", "can show, not touch the max num yet.");
        				ts = ts + 1;
        				setShowTimes(context,qid,ts);
        				res = true;
        			} else {
        				//已经打到最大上限了,不可以显示了;
        				SupportLog.info("IndividualUserHorseLampInfoHelper", "can not show!");
        				res = false;
        			}
        		}
    		}
    	}else {
    		// A lamp id that differs from the stored one restarts the count at 1 and returns true,
    		// whatever the limit.
    		SupportLog.info("IndividualUserHorseLampInfoHelper", "can show bulletin, first time");
	    	setShowCountTs(context,qid,System.currentTimeMillis());
	    	ts = 1;
	    	setShowTimes(context,qid,ts);
	    	setUsingId(context, qid, lampId);
    		res = true;
    	}
    	
    	return res;
	}
		
	private static long getShowTimes(Context mContext, String qid) {
		// Defaults to 0 when nothing is stored, which shouldShowHorselamp treats as never shown.
		String key = "horselamp_show_times_" + qid;
		return PrefsUtil.getLong(mContext, key, 0L, "qh_individual_user_lamp_infos");
	}
	
	private static void setShowTimes(Context mContext, String qid ,long val) {
		String key = "horselamp_show_times_" + qid;
		PrefsUtil.putLong(mContext, key, val, "qh_individual_user_lamp_infos");
	}
	
	private static long getShowCountTs(Context mContext, String qid) {
		// The millisecond time the current window began; 0 means unset.
		String key = "horselamp_show_count_ts_" + qid;
		return PrefsUtil.getLong(mContext, key, 0L, "qh_individual_user_lamp_infos");
	}
	
	private static void setShowCountTs(Context mContext, String qid,long val) {
		String key = "horselamp_show_count_ts_" + qid;
		PrefsUtil.putLong(mContext, key, val, "qh_individual_user_lamp_infos");
	}

	public static int getUsingId(Context mContext, String qid){
		// Defaults to 0 when no lamp id has been recorded.
		String key = "horselamp_using_id_" + qid;
		return PrefsUtil.getInt(mContext, key, 0, "qh_individual_user_lamp_infos");
	}

	public static void setUsingId(Context mContext, String qid, int val){
		String key = "horselamp_using_id_" + qid;
		PrefsUtil.putInt(mContext, key, val, "qh_individual_user_lamp_infos");
	}

}
