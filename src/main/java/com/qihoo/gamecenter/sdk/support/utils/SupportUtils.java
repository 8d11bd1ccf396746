/*
 * Static helpers for screen orientation, a blocking network-location lookup with a 30-minute
 * cache, package queries and app launching, and network checks. They also cover a time-bounded
 * chmod, share and guide-panel intents, and passing account state to other apps or to the current
 * plugin. Many of the helpers catch their own exceptions and return a default such as -1 or false
 * instead of throwing. Shared state is kept in static fields: lastLocation for updateLocation,
 * weixinAppId for getWeixinAppId, and the fixed SIGNATURE_MAP that gates addLoginState, which
 * launchApp calls before starting an app.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.utils.WaitHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.PathHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SupportUtils {
    /**
     * Last network fix accepted by updateLocation's listener; it is reused for 30 minutes so
     * repeated calls avoid a new request.
     */
    private static Location lastLocation;

    public static void setScreenOrientation(boolean isLandscape, Activity task) {
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE and SENSOR_PORTRAIT exist from API level 9, so older
        // devices get the fixed orientations instead.
        boolean isOverTwo = Build.VERSION.SDK_INT >= 9;
        if (isOverTwo) {
            task.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else {
            task.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Fills the caller's location in place rather than returning one, and blocks the calling
     * thread until a fix arrives or the wait below runs out; an empty provider afterwards means no
     * fix.
     */
    public static void updateLocation(final Context context, final Location location) {
        if(context == null || location == null) {
            return;
        }
        if(lastLocation != null && !TextUtils.isEmpty(lastLocation.getProvider())) {
            long lastTime = lastLocation.getTime();
            if(lastTime > 0) {
                long pastTime = System.currentTimeMillis() - lastTime;
                SupportLog.info("SupportUtils", "sLastLocation pastTime=", (System.currentTimeMillis() - lastTime));
                // 30*60*1000 = 1,800,000 ms, so a cached fix younger than 30 minutes is copied
                // into location with no new request; a clock that moved backwards makes pastTime
                // negative and forces a fresh lookup.
                if(pastTime > 0 && pastTime < 30*60*1000) {
                    location.set(lastLocation);
                    return;
                }
            }
        }
        // Clears location so its provider is empty, which the wait loop below uses as the "no fix
        // yet" signal.
        location.reset();
        final long startTime = System.currentTimeMillis();
        SupportLog.info("SupportUtils", "requestLocationUpdates start="+startTime);
        try {
            final LocationManager locationManager =(LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            final boolean isEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            SupportLog.info("SupportUtils", "isProviderEnabled="+isEnabled);
            if(locationManager!=null&&isEnabled){

                final LocationListener listener = new LocationListener() {

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onLocationChanged(Location newLocation) {
                        SupportLog.info("SupportUtils", "onLocationChanged cost=", (System.currentTimeMillis()-startTime));
                        if(newLocation!=null&&!TextUtils.isEmpty(newLocation.getProvider())) {
                            SupportLog.info("SupportUtils", "onLocationChanged=", newLocation.toString());
                            SupportLog.info("SupportUtils", "onLocationChanged pastTime=", (System.currentTimeMillis() - newLocation.getTime()));
                            // Only a fix with a provider is cached and copied out; the listener
                            // unregisters itself after its first callback either way.
                            lastLocation = newLocation;
                            location.set(lastLocation);
                        }
                        locationManager.removeUpdates(this);
                    }
                };
                // Minimum time 0 and distance 0 ask for a fix as soon as possible; updates arrive
                // on the main looper, so the wait loop can only see one when this method runs on
                // another thread.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, listener, Looper.getMainLooper());
                int count=0;
                // Polls every 500 ms at most 7 times, so the wait ends after about 3.5 s, or
                // earlier once the listener has given location a provider.
                while(TextUtils.isEmpty(location.getProvider())&&count<7){
                    try {
                        Thread.sleep(500);
                    }catch (InterruptedException e) {
                        SupportLog.error("SupportUtils", e.toString());
                    }
                    count++;
                }
                SupportLog.info("SupportUtils", "count=", count);
                // Covers the timeout case, where the listener never ran and so never removed
                // itself.
                locationManager.removeUpdates(listener);
                SupportLog.info("SupportUtils", "updateLocation cost=", (System.currentTimeMillis()-startTime));
            }
        }
        catch (Exception e) {
            SupportLog.error("SupportUtils", e.toString());
        }catch (Error  e) {
            SupportLog.error("SupportUtils", e.toString());
        }
    }

    private static String weixinAppId = null;
    /**
     * Resolves the id once and caches it in weixinAppId: ShareUtils is asked first, then the
     * manifest meta-data key QHOPENSDK_WEIXIN_APPID. Only a non-empty value short-circuits later
     * calls, so an empty result is looked up again next time; a null context returns null without
     * caching.
     */
    public static String getWeixinAppId(Context context) {
        if(!TextUtils.isEmpty(weixinAppId)){
            return weixinAppId;
        }
        
        if(context == null){
            return null;
        }

        weixinAppId = ShareUtils.getWeixinAppId(context);
        if(!TextUtils.isEmpty(weixinAppId)){
            return weixinAppId;
        }
        
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(info!=null&&info.metaData!=null) {
                weixinAppId = info.metaData.getString("QHOPENSDK_WEIXIN_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.error("SupportUtils", e.toString());
        }
        return weixinAppId;
    }

    /**
     * Checks network availability and shows offlineTip as a toast when there is no network.
     */
    public static boolean checkNetworkOrToast(Context context ,String offlineTip){
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
        if(!networkAvailable){
            try {
                // A failure to show the toast is only logged; the return value still reflects the
                // network check.
                ToastUtil.show(context, offlineTip, Toast.LENGTH_SHORT, Gravity.BOTTOM);
            } catch (Exception e) {
                SupportLog.error("SupportUtils", "", e);
            }
        }
        return networkAvailable;
    }
    
    /**
     * Runs the chmod on a helper thread and waits at most 200 ms. It returns true once exec is
     * launched, whether or not the command finishes in that time.
     */
    public static boolean fileChmod777(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }
        
        // Only logs a stack trace on the main thread; the method still proceeds and blocks the UI
        // thread for the wait.
        if(Looper.myLooper() == Looper.getMainLooper()){
            SupportLog.error("SupportUtils", "fileChmod777 called in UI thread! stack: \n", new Exception());
        }

        // A one-element array lets the worker thread write the result that this thread reads after
        // the wait.
        boolean[] res=new boolean[]{false};
        try{
            final WaitHelper waiter = new WaitHelper();
            waiter.lock();
            
            Thread modify = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        
                        String cmd = "chmod 777 " + path;
                        SupportLog.info("SupportUtils", "fileChmod777 cmd = ", cmd);
                        // Passing an argument array runs chmod directly with path as a single
                        // argument, so spaces in the path are not split the way the logged cmd
                        // string suggests.
                        Process process = Runtime.getRuntime().exec(new String[]{"chmod", "777", path});
                        res[0] = true;
                        try {
                            // If the timeout interrupts this thread, waitFor throws
                            // InterruptedException, which the catch below logs, and the finally
                            // still destroys the process.
                            process.waitFor();
                        } finally {
                            process.destroy();
                        }
                        SupportLog.info("SupportUtils", "file chmod finished!");
                    } catch (Throwable e){
                        SupportLog.error("SupportUtils", "fileChmod777 error", e);
                        e.printStackTrace();
                    }finally{
                        // Unlocking in finally releases the waiting caller after success and
                        // failure alike.
                        waiter.unlock();
                    }
                }
            });
            modify.start();
            if (waiter.isLocked()) {
                SupportLog.info("SupportUtils", "waitting modify");
                waiter.waitUnlock(200L);
                if(modify.isAlive()){
                    modify.interrupt();
                }
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
        
        SupportLog.info("SupportUtils", "fileChmod777 res = ", res[0]);
        
        return res[0];
    }
    
    public static int getVersionCode(Context context, String packageName) {
        // -1 is returned when the package is not installed (getPackageInfo throws) or when context
        // is null.
        int code = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            code = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static int getNetworkType(Context context) {
        // Returns a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE for an
        // available active network, and -1 for no network, a null context or any failure.
        int netType = -1;
        try {
            if (context != null) {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isAvailable()) {
                        netType = netInfo.getType();
                    }
                    else {
                        // 没有可以用网络
                        netType = -1;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return netType;
    }

    public static void shareWithIconAndPicture(Context context, String url, String title, String desc, String icon, String bigPic, String slot, String shareId, IDispatcherCallback callback)
    {
        try {
            SupportLog.info("SupportUtils", "doSDKShare Entry! url: ", url
                    , " title: ", title
                    , " content: ", desc
                    , " icon: ", icon
                    , " picture: ", bigPic
                    , " slot: ", slot
                    , " shareid: ", shareId
            );
            // screen_orientation is true when the current configuration is landscape.
            boolean isLunar = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            SupportLog.info("SupportUtils", "landscape: ", isLunar);
            Intent intent = new Intent();
            // shareWithType sends the same function_code; the two methods differ only in their
            // other extras.
            int shareCode = 2069;
            intent.putExtra("function_code", shareCode);
            intent.putExtra("screen_orientation", isLunar);
            intent.putExtra("share_url", url);
            intent.putExtra("share_title", title);
            intent.putExtra("share_desc", desc);
            intent.putExtra("share_icon", icon);
            intent.putExtra("share_pic", bigPic);
            intent.putExtra("share_slot", slot);
            intent.putExtra("share_id", shareId);
            intent.putExtra("is_in_sdk_call", true);
            ViewUtil.launch(context, intent, callback);
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }
    public static void shareWithType(Context context, String url, String title, String desc, String icon, String shareType, String bigPic, IDispatcherCallback callback)
    {
        try {
            SupportLog.info("SupportUtils", "doSDKShare Entry! url: ", url
                    , " title: ", title
                    , ",desc: ", desc
                    , ", icon: ", icon
                    , " ,shareType: ", shareType
                    , ", bigImgUrl: ", bigPic
            );
            boolean isLunar = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            SupportLog.info("SupportUtils", "landscape: ", isLunar);
            Intent intent = new Intent();
            int shareCode = 2069;
            intent.putExtra("function_code", shareCode);
            intent.putExtra("screen_orientation", isLunar);
            intent.putExtra("share_url", url);
            intent.putExtra("share_title", title);
            intent.putExtra("share_desc", desc);
            intent.putExtra("share_icon", icon);
            // Unlike shareWithIconAndPicture, this request carries share_type and share_from =
            // "webview" in place of share_pic, share_slot and share_id.
            intent.putExtra("share_type", shareType);
            intent.putExtra("share_from", "webview");
            intent.putExtra("is_in_sdk_call", true);
            ViewUtil.launch(context, intent, callback);
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }
    private static int  cachedIntOne = -1;
    private static int cachedIntTwo = -1;
    private static int cachedIntThree = -1;

    public static final boolean isM9Device(){
        // The model name is lowercased first, so "M9" and "m9" both match.
        return Build.MODEL.toLowerCase().equals("m9");
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        // The initial true is overwritten on every path: true only when getPackageInfo returns a
        // non-null record, and false when it throws, as it does for a package that is not
        // installed.
        boolean isInstalled = true;
        
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            isInstalled = pi != null;
        } catch (Throwable e) {
            SupportLog.error("SupportUtils", "get pkg info error!", " pkg: ", pkgName, " error: ", e);
            isInstalled = false;
        }
        
        return isInstalled;
    }

    public static int getPkgVersionCode(Context appContext, String pkgName){
        SupportLog.info("SupportUtils", "getPkgVersionCode entry! pkg: ", pkgName);
        // -1 means not installed, no package manager, or an error; the early return on a null
        // PackageInfo keeps that default.
        int res = -1;
        
        try {
            PackageManager pmManager = appContext.getPackageManager();
            if (null != pmManager) {
                PackageInfo packageInfo = pmManager.getPackageInfo(pkgName, 0);
                if (packageInfo == null) {
                    SupportLog.info("SupportUtils", pkgName, " not install");
                    return res;
                }
                SupportLog.info("SupportUtils", pkgName + " version code: ", packageInfo.versionCode);
                res = packageInfo.versionCode;
            }
        } catch (Throwable t) {
            SupportLog.error("SupportUtils", "get pkg version error!", " pkg: ", pkgName, " error: ", t);
        }
        
        return res;
    }
    
    public static void launchApp(Context context, final String packageName) {
        try {
            PackageManager pm= context.getPackageManager();
            // getPackageInfo throws for a missing package, and the catch at the end swallows it,
            // so nothing starts.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageInfo.packageName);
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            // Takes the first launcher activity found for the package; an empty list makes next()
            // throw, which the same catch swallows.
            ResolveInfo resolveInfo = resolveInfoList.iterator().next();
            if (resolveInfo != null) {
                String pkgname = resolveInfo.activityInfo.packageName; //这个是另外一个应用程序的包名
                String className = resolveInfo.activityInfo.name; //这个参数表示这个应用程序的第一个要启动的Activity完整名字
                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(pkgname, className);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                // These are the flags the home launcher uses, so an already running task of the
                // app is brought to the front rather than started again.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent2.setComponent(cn);
                // Adds account extras only when addLoginState's checks pass for the target
                // package.
                addLoginState(context, intent2, pkgname);
                context.startActivity(intent2);
            }
        }
        catch (Throwable e) {}
    }

    public static String getGameUnionPackage(){
        String gameUnionPkg = "com.qihoo.gameunion";

        return gameUnionPkg;
    }

    public static String getQikuPackage(){
        String qikuPkg = "com.qiku.gamecenter";
        return qikuPkg;
    }

    //以后添加在映射表里就可以(包名为key，md5为value)
    private static final HashMap SIGNATURE_MAP = new HashMap(){{
        // Each entry maps a package name to the expected signature string handed to
        // DimenUtil.checkSignature; a package absent from this map never receives login state.
        put(SupportUtils.getGameUnionPackage(), "7D4352F33906473F1DAA5D1370ECEDD7");
    }};

    /**
     * The checks run in order, and each failure returns with intent unchanged: null arguments, an
     * account for which AccountHelper.isQikuAccount() is true, a package missing from
     * SIGNATURE_MAP or mapped to an empty value, then a failed signature check. Only when all of
     * them pass are the user name and cookie added as "account" and "qt".
     */
    public static void addLoginState(Context context,Intent intent, String pkgname){
        SupportLog.info("SupportUtils", "checkAddLoginState: ", pkgname);
        if(intent == null || context == null || TextUtils.isEmpty(pkgname)){
            return;
        }

        //qiku do not pass login state
        if(AccountHelper.isQikuAccount()){
            SupportLog.info("SupportUtils", "qiku account, return!");
            return;
        }

        if(!SIGNATURE_MAP.containsKey(pkgname)){
            SupportLog.info("SupportUtils", "not in sigmap, return!");
            return;
        }

        String desiredSig = (String) SIGNATURE_MAP.get(pkgname);
        if(TextUtils.isEmpty(desiredSig)){
            SupportLog.info("SupportUtils", "sig empty, return!");
            return;
        }

        if(!DimenUtil.checkSignature(context, pkgname, desiredSig)){
            SupportLog.info("SupportUtils", "signature is illegal, return!");
            return;
        }

        SupportLog.info("SupportUtils", "add login state!");
        intent.putExtra("account", AccountHelper.getUserName());
        intent.putExtra("qt", AccountHelper.getCookie());
    }

    /**
     * Sends the cookie, qid and access token to the current plugin as commands 9, 10 and 11, in
     * that order, reading each from AccountHelper at call time.
     */
    public static void sendPluginCommands(){
        String qt = AccountHelper.getCookie();
        String account = AccountHelper.getQid();
        String access_token = AccountHelper.getAccessToken();

        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(9, qt);
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(10, account);
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(11, access_token);
    }

    public static boolean isQuitImageExists(Context appContext){
        String pkg = appContext.getPackageName();
        String tempPath = "";
        // More than 1 MiB free (1048576 bytes) selects the storage root, otherwise the app's
        // internal files directory; the file checked is <dir>/QuitView/<name derived from the
        // package>_pic.
        if (StorageUtil.getFreeSpace() > 1048576L) {
            tempPath = PathHelper.getStorageRoot(appContext) + File.separator + "QuitView" + File.separator + FileNameUtils.toFileName(pkg);
        } else {
            tempPath = appContext.getFilesDir() + File.separator + "QuitView" + File.separator + FileNameUtils.toFileName(pkg);
        }

        tempPath += "_pic";

        File tempfile = new File(tempPath);
        boolean isQuitImgexists = tempfile.exists();
        SupportLog.info("SupportUtils", "退弹文本是否存在\t" + "tempfile= " + tempfile);
        SupportLog.info("SupportUtils", "退弹文本是否存在\t" + "isQuitImgexists= " + isQuitImgexists);
        return isQuitImgexists;
    }

    /**
     * The guide panel (guide_flg): an account with no bound phone is led to bind one (261).
     * True when the panel opened.
     */
    public static Boolean openGuidePanel(Activity activity) {
        // A null activity, no login or an already bound phone returns false and launches nothing.
        if (activity == null || !AccountHelper.isLoggedIn() || AccountHelper.isPhoneBound()) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(ProtocolKeys.FUNCTION_CODE, 261);
        intent.putExtra(ProtocolKeys.GUIDE_FLG, ProtocolKeys.GUIDE_FLG_VALUE_BIND_PHONE);
        intent.putExtra("screen_orientation",
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("is_in_sdk_call", true);
        // The null callback means no result is reported back; true only says the request was
        // handed to Matrix.invokeActivity.
        Matrix.invokeActivity(activity, intent, null);
        return true;
    }
}
