/*
 * Static helpers that start other apps: a store info page for a package, a detail page in a
 * separate game app, or a URL in a browser. Before starting anything, each helper checks which
 * target package is installed, some against version-code thresholds read through SupportUtils. The
 * boolean starters report whether an activity was started. SDKUserCenterJsHandler chains them as
 * fallbacks: game detail first, then the store page, then the browser.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;

import java.util.ArrayList;
import java.util.List;

public class ActivityInvokeHelper {
	private static final String TAG = "ActivityInvokeHelper";
	
	  /**
     * 在助手中打开应用信息页面
     */
    public static void startAppStoreAppInfo(Context context, String pkgName, boolean autoDownload , int fromType) {
    	// Does nothing for an empty package name or when no qualifying store is found; nothing is
    	// returned, so callers check isAppStoreInstalled first.
    	if(TextUtils.isEmpty(pkgName)) {
    		return;
    	}
    	String appStorePkgName = ActivityInvokeHelper.getAppStorePackageName(context);
        if (!TextUtils.isEmpty(appStorePkgName)) {
        	// Starts from the store's own launch intent and adds extras that point it at the info
        	// page for pkgName; the index and fromType values are passed through as given.
        	Intent intent = context.getPackageManager().getLaunchIntentForPackage(appStorePkgName);
        	intent.putExtra("from_out_side_start_type", fromType);//这是助手处理启动分支的type
        	// NEW_TASK lets the start work when context is not an activity.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.putExtra("start_activity_index", 30);//这是定位到助手的应用信息页面的参数。
        	intent.putExtra("from_out_side", context.getPackageName());//这个是标志该启动信息的来源
        	intent.putExtra("pkg_name", pkgName);//这个是应用信息页面的入口
        	intent.putExtra("auto_download", autoDownload);//这个是是否在打开页面后就开始下载。
            context.startActivity(intent);
            SupportLog.info(TAG, "startAppStoreToAppInfo: ", appStorePkgName, " extras: ", intent.getExtras());
        }
    }
    
    public static boolean isAppStoreInstalled(Context context) {
    	String pkgName = getAppStorePackageName(context);
    	return !TextUtils.isEmpty(pkgName);
    }
    
    /**
     * Returns the store package only when its installed version code reaches the threshold,
     * otherwise null, so an older store counts as not installed.
     */
    public static String getAppStorePackageName(Context context) {
        String pkgname = null;
        /*
        * 最低支持助手信息页面的助手版本号：199801
        */
        if(TextUtils.isEmpty(pkgname) && SupportUtils.getPkgVersionCode(context, "com.qihoo.appstore") >= 199801) {
        	pkgname = "com.qihoo.appstore";
        }
        SupportLog.info(TAG, "getAvaliableAppStorePkgNameForGamePage : ", pkgname);
        return pkgname;
    }
    
    /**
     * Prefers the getQikuPackage package when LoginConfig is enabled and it is installed, else
     * takes getGameUnionPackage if its version code reaches the threshold; returns null when
     * neither qualifies.
     */
    private static String getGameUnionPackageName(Context context) {
        String gameunionPkg = null;
        String pkgname = null;
        if (LoginConfig.getInstance().isEnabled()) {
            pkgname = SupportUtils.getQikuPackage();
            if (SupportUtils.isPackageInstalled(context, pkgname)) {
                gameunionPkg = pkgname;
            }
        }
        if (TextUtils.isEmpty(gameunionPkg)) {
            pkgname = SupportUtils.getGameUnionPackage();
            if (SupportUtils.getPkgVersionCode(context, pkgname) >= 20411) {
                gameunionPkg = pkgname;
            }
        }
        SupportLog.info(TAG, "getAvalibleGameUnionPackageNameForGamePage : ", gameunionPkg);
        return gameunionPkg;
    }
    
    /**
     * @param pkgName 游戏apkid
     */
    public static boolean startGameDetailInGameUnion(Context context, String pkgName, boolean autoDownload) {
    	SupportLog.info(TAG, "startGamePageInGameUnion entry!, pkg: ", pkgName);
    	if(TextUtils.isEmpty(pkgName)) {
    		return false;
    	}
    	String gameunionPkgName = ActivityInvokeHelper.getGameUnionPackageName(context);
    	if(!TextUtils.isEmpty(gameunionPkgName)) {
    		// Tries the two detail activity names in order; the first startActivity that does not
    		// throw returns true, and a throw, such as no activity matching the component, moves
    		// on to the next name.
    		String[] gameDetailPageStrings = {".activity.detailtab.detailmainactivity.GameDetailMianActivity", ".activity.detail.GameDetailActivity"};
    		for(String activityName : gameDetailPageStrings) {
    			try {
    				Intent intent = new Intent(gameunionPkgName + ".gamedetailactivity.open");
    				ComponentName componentName = new ComponentName(gameunionPkgName, gameunionPkgName + activityName);
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				intent.setComponent(componentName);
    				intent.putExtra("apkid", pkgName);
    				intent.putExtra("backtomain", 0);
    				// The auto-download choice is sent as the int 1 or 0, not as a boolean.
    				intent.putExtra("run_down", autoDownload?1:0);
    				context.startActivity(intent);
    				return true;
    			} catch (Throwable e) {
                    SupportLog.error(TAG, "start game page in game union error!", e.getLocalizedMessage());
                }
    		}
    	}
    	return false;
    }
    
    /**
     * True when at least one activity resolves an ACTION_VIEW intent for the URL; any exception
     * gives false.
     */
    public static boolean canHandleUrl(Context context, String url) {
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(url));
    		PackageManager pm = context.getPackageManager();
    		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    		if(null == list || list.isEmpty()) {
    			return false;
    		} else {
    			return true;
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * 优先浏览器: "com.qihoo.browser", "com.UCMobile", "com.android.chrome", "com.android.browser"
     */
    private static final String[] browserPackages =  {"com.qihoo.browser", "com.UCMobile", "com.android.chrome", "com.android.browser"};
    /**
     * Resolves every activity that can view the URL, then starts the first preferred package among
     * them, or else the first resolved package. Returns false for an empty URL, for no handler, or
     * on an exception.
     */
    public static boolean openUrlInBrowser(Context context, String url) {
    	SupportLog.info(TAG, "open browser, url: ", url);
    	if(TextUtils.isEmpty(url)) {
    		return false;
    	}
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(url));
    		PackageManager pm = context.getPackageManager();
    		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    		if(null == list || list.isEmpty()) {
    			return false;
    		}
    		List<String> pkglist = new ArrayList<String>();
    		for(ResolveInfo info : list) {
    			pkglist.add(info.activityInfo.packageName);
    		}
    		for(int i = 0; i < browserPackages.length; i++) {
    			if(pkglist.contains(browserPackages[i])) {
    				intent.setPackage(browserPackages[i]);
    				context.startActivity(intent);
    				return true;
    			}
    		}
    		// For example, if only an unlisted browser and the third listed package resolve, the
    		// loop above picks the third listed one; only with no listed package is the first
    		// resolved package used.
    		intent.setPackage(pkglist.get(0));
    		context.startActivity(intent);
    		return true;
    	} catch (Throwable e) {
    		SupportLog.error(TAG, "open browser error", e.getLocalizedMessage());
    	}
    	return false;
    }
}
