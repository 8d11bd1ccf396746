/*
 * Caches one server-sent bulletin per account and limits how often it is shown each day.
 * updateBulletinInfo runs on a background task: it drops the cached bulletin for the current qid,
 * fetches the server reply, builds a picture or text UserBulletinInfo, saves it and, if asked,
 * shows it through BulletinManager once shouldShowBulletin agrees. All state lives in one
 * preferences file: the bulletin string sits under the bare qid, and three per-qid values (shown
 * count, window start, last bulletin id) sit under prefixed keys. Clearing removes only the
 * bulletin string, so the counters survive across updates.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndividualUserBulletinInfoHelper {

	/**
	 * Returns null for an empty qid or when no string is stored under it; otherwise it parses the
	 * stored string into a fresh UserBulletinInfo.
	 */
	public static UserBulletinInfo getBulletinInfo(Context context, String qid) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "getUserBulletinInfo: ", qid);

		UserBulletinInfo ubi = null;

		if (!TextUtils.isEmpty(qid)) {
			String str = PrefsUtil.getString(context, qid, "", "qh_individual_user_bulletin_infos");
			if (!TextUtils.isEmpty(str)) {
				ubi = new UserBulletinInfo();
				ubi.loadFromString(str);
			}
		}

		return ubi;
	}

	/**
	 * Deletes the downloaded picture before removing the stored string, because the file path can
	 * only be found through that string. The show counters are left in place.
	 */
	private static void clearBulletinInfo(Context context, String qid) {
		UserBulletinInfo ubi = getBulletinInfo(context, qid);
		if (null!=ubi) {
			if (ubi.getPictureInfo() != null) {
				String pic = ubi.getPictureInfo().picturePath;
				if (!TextUtils.isEmpty(pic)) {
					FileUtils.deleteFile(pic);
				}
			}
			PrefsUtil.remove(context, qid, "qh_individual_user_bulletin_infos");
		}
	}
	
	/**
	 * Writes nothing when the info, its qid or its serialized form is empty, so a failed
	 * serialization leaves no entry rather than an empty one.
	 */
	private static void saveBulletinInfo(Context context, UserBulletinInfo ubi) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo: ", ubi);

		if (ubi == null) {
			return;
		}

		String qid = ubi.getQid();

		if (TextUtils.isEmpty(qid)) {
			SupportLog.info("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo info qid is empty return!");
			return;
		}

		String str = ubi.saveToString();

		if(TextUtils.isEmpty(str)) {
			SupportLog.info("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo info saved string is empty return!");
			return;
		}
		
		PrefsUtil.putString(context, qid, str, "qh_individual_user_bulletin_infos");
	}

	public static void updateBulletinInfo(final Activity activity, final boolean showFlag) {
		
		SupportLog.info("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo entry!");
		
		// The same check is repeated inside the task because the activity may finish before the
		// background work runs.
		if(null == activity || activity.isFinishing()) {
			SupportLog.info("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo  param context is empty,so return!");
			return;
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
				if(null == activity || activity.isFinishing()) {
					SupportLog.info("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo  param context is empty,so return!");
					
					return "";
				}													

				// get app context.
				Context appContext = activity.getApplicationContext();

				// qid
				String qid = AccountHelper.getQid();
				
				if(TextUtils.isEmpty(qid)) {
					SupportLog.info("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo qid is empty return!");
					return null;
				} 
				// The cache is cleared before the cookie check and the fetch, so a logged-out user
				// or a rejected request leaves no old bulletin behind.
				clearBulletinInfo(appContext, qid);

				// cookie.
				String cookie = AccountHelper.getCookie();
				if (TextUtils.isEmpty(cookie)) {
					SupportLog.info("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo login cookie empty return!");
					return null;
				}
				
				// post req.
				JSONObject jo = BulletinTasks2.fetchBulletinSync(appContext);
				
				SupportLog.info("IndividualUserBulletinInfoHelper", "server ret jo: ", jo);

				// A null reply throws here and is caught below, leaving nothing saved. So does a
				// missing "data", "activity", "type" or other field read with getString.
				try {

					// errno.

					int errNo = jo.optInt("errno", -1);

					// A missing errno counts as -1, so only an explicit 0 continues.
					if (0 != errNo) {
						return null;
					}

					// data.

					JSONObject data = jo.getJSONObject("data");

					// activity.

					JSONObject activityObj = data
							.getJSONObject("activity");

					// Only an activity whose "qids" flag is true is taken as meant for this user.
					if (!activityObj.optBoolean("qids", false)) {
						return null;
					}

					String jumpUrl = activityObj.optString("direct_url", "");
					
					int showTimesPerDay = activityObj.optInt("showtimes", 0);
					
					// type.

					String type = activityObj.getString("type");
					
					int bulletinId = activityObj.optInt("id", 0);
					
					// True unless the server sends a showbutton value other than 1.
					boolean showButtonFlag = (1==activityObj.optInt("showbutton", 1));

					// matchInfo.
					UserBulletinInfo ubi = null;

					// Any type other than "match" or "normal" leaves ubi null, so nothing is saved
					// or shown.
					if ("match".equals(type)) {

						boolean bottomBarShowFlag = (1 == activityObj.optInt("showshare", 0));
						String pictureUrl = activityObj.getString("background");

						// confirm cache file path.
						
						String confirmPath = createFilePathForQid(appContext,
								qid);

						// download image.
						String tempFilePath = ImageDownloadHelper.getDownloadPath(ImageDownloadHelper.downloadImageSync(appContext,pictureUrl,false));
						// The image is first downloaded to a temporary path and then copied into a
						// new file under the app's files directory. The copy's path is what gets
						// stored, and clearBulletinInfo later deletes it.
						if(TextUtils.isEmpty(tempFilePath)) {
							return null;
						}
						
						if(TextUtils.isEmpty(confirmPath)) {
							return null;
						}
						
						FileUtils.copyFile(new File(tempFilePath), new File(
								confirmPath));

						ubi = UserBulletinInfo.createPictureInfo(qid,
								confirmPath, jumpUrl, bottomBarShowFlag, showTimesPerDay, showButtonFlag, bulletinId);

					} else if ("normal".equals(type)) {
						String title = activityObj.getString("title");
						String desc = activityObj.getString("description");

						// A text bulletin needs both a title and a description.
						if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
							return null;
						}

						ubi = UserBulletinInfo.createTextInfo(qid, title,
								desc, jumpUrl, showTimesPerDay, bulletinId);
					}

					if (null != ubi) {
						IndividualUserBulletinInfoHelper.saveBulletinInfo(appContext, ubi);
						
						if(showFlag && activity != null) {
							// The check also records this show, so it counts against the daily
							// limit.
							boolean isShowable = IndividualUserBulletinInfoHelper.shouldShowBulletin(activity, qid,ubi.getShowTimesPerDay(),ubi.getActivityId());
							if(isShowable) {
								BulletinManager.getInstance().showBulletin(activity, ubi, false);
							}
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
					SupportLog.error("IndividualUserBulletinInfoHelper",
							"parse server ret error: ", e);
				}

				return null;
			}
		}.execute();
	}
	
	/**
	 * 检查该用户一天之内该公告的显示次数是否超过了限定的显示次数, 并记录本次显示! 返回true即可以显示，返回false则不能够显示；
	 */
	public static boolean shouldShowBulletin(Context context, String qid, long showTimesPerDay, int bulletinId) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "shouldShowBulletin, qid: ", qid, " showTimesPerDay: ", showTimesPerDay);
		
		boolean res = false;
		
    	long ts = getShowTimes(context,qid);
    	long cts = getShowCountTs(context, qid);
    	// The stored id defaults to 0, so a first bulletin with id 0 takes the same-id path. There
    	// the zero count sends it to the first-show branch.
    	int lastBulletinId=getUsingId(context,qid);
    	boolean isSame=(lastBulletinId==bulletinId);
    	SupportLog.info("IndividualUserBulletinInfoHelper", "showTime: ", ts, " being ts: ", cts," CurrbulletinId:",bulletinId , " lastBulletinId:",lastBulletinId," isSame:"+isSame);
    	
    	if(isSame) {
    		// A zero count or an unset window start means this id has no live count yet, so one is
    		// started.
    		if(0 == ts || cts <=0) {
    			SupportLog.info("IndividualUserBulletinInfoHelper", "can show bulletin, first time");
    	    	setShowCountTs(context,qid,System.currentTimeMillis());
    	    	ts = 1;
    	    	setShowTimes(context,qid,ts);
    	    	setUsingId(context,qid,bulletinId);
        		res = true;
    		} else {
        		long delta =  System.currentTimeMillis() -cts;
        		SupportLog.info("IndividualUserBulletinInfoHelper", "delta = ",delta);
        		// 24*60*60*1000 is 86,400,000 ms. The window runs for one day from its first show,
        		// not from midnight.
        		if(delta > 24*60*60*1000) {
        			//过期了可以重置;
        			SupportLog.info("IndividualUserBulletinInfoHelper", "can show, out of timeline, recount!");
        	    	setShowCountTs(context,qid,System.currentTimeMillis());
        	    	ts = 1;
        	    	setShowTimes(context,qid,ts);
        	    	setUsingId(context,qid,bulletinId);
            		res = true;
        		} else {
        			// Example: limit 3, count 2, window started 5 hours ago. 2 < 3, so the count
        			// becomes 3 and the method returns true. The next call in that window finds 3
        			// < 3 false and returns false until the day has passed.
        			if(ts < showTimesPerDay) {
        				//没有打到最大上限,还可以显示
        				SupportLog.info("IndividualUserBulletinInfoHelper", "can show, not touch the max num yet.");
        				ts = ts + 1;
        				setShowTimes(context,qid,ts);
        				res = true;
        			} else {
        				//已经打到最大上限了,不可以显示了;
        				SupportLog.info("IndividualUserBulletinInfoHelper", "can not show!");
        				res = false;
        			}
        		}
    		}
    	}else {
    		// An id that differs from the stored one restarts the window with a count of 1 and
    		// returns true, even when showTimesPerDay is 0.
    		SupportLog.info("IndividualUserBulletinInfoHelper", "can show bulletin, first time");
	    	setShowCountTs(context,qid,System.currentTimeMillis());
	    	ts = 1;
	    	setShowTimes(context,qid,ts);
	    	setUsingId(context,qid,bulletinId);
    		res = true;
    	}
    	
    	return res;
	}
	
	/**
	 * 为指定的qid, 在应用的files目录下生成一个尚不存在的文件路径并返回, 失败返回null;
	 */
	private static String createFilePathForQid(Context context, String qid) {
		SupportLog.info("IndividualUserBulletinInfoHelper", "createFilePathForQid : ", qid);

		String ret = null;
		try {
			String str = context.getFilesDir().getAbsolutePath();

			File dir = new File(str);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			SupportLog.info("IndividualUserBulletinInfoHelper", "createFilePathForQid dir: ", str);

			// Tries up to ten names of the form qh_<qid>_<current millis> and keeps the first one
			// that does not exist. If all ten exist, or anything throws, it returns null and the
			// caller drops the bulletin.
			for (int i = 0; i < 10; i++) {
				String path = str + File.separator + "qh_" + qid + "_" + System.currentTimeMillis();
				
				File f = new File(path);
				if (!f.exists()) {
					ret = path;
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLog.error("IndividualUserBulletinInfoHelper", "createFilePathForQid error: ", e);
		}

		SupportLog.info("IndividualUserBulletinInfoHelper", "createFilePathForQid ret: ", ret);
		
		return ret;
	}
	
	private static long getShowTimes(Context mContext, String qid) {
		// Defaults to 0 when nothing is stored, which shouldShowBulletin treats as never shown.
		String key = "bulletin_show_times_" + qid;
		return PrefsUtil.getLong(mContext, key, 0L, "qh_individual_user_bulletin_infos");
	}
	
	private static void setShowTimes(Context mContext, String qid ,long val) {
		String key = "bulletin_show_times_" + qid;
		PrefsUtil.putLong(mContext, key, val, "qh_individual_user_bulletin_infos");
	}
	
	private static long getShowCountTs(Context mContext, String qid) {
		// The millisecond time the current one-day window began; 0 means unset.
		String key = "bulletin_show_count_ts_" + qid;
		return PrefsUtil.getLong(mContext, key, 0L, "qh_individual_user_bulletin_infos");
	}
	
	private static void setShowCountTs(Context mContext, String qid,long val) {
		String key = "bulletin_show_count_ts_" + qid;
		PrefsUtil.putLong(mContext, key, val, "qh_individual_user_bulletin_infos");
	}

	public static int getUsingId(Context mContext, String qid){
		// Id of the bulletin the counters belong to; 0 when none has been recorded.
		String key = "bulletin_show_using_id_" + qid;
		return PrefsUtil.getInt(mContext, key, 0, "qh_individual_user_bulletin_infos");	
	}

	private static void setUsingId(Context mContext, String qid,int val){
		String key = "bulletin_show_using_id_" + qid;
		PrefsUtil.putInt(mContext, key, val, "qh_individual_user_bulletin_infos");
	}

}
