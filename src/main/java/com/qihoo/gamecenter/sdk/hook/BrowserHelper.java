/*
 * Decides what happens to a web URL caught by the hook. A URL counted as a download goes to
 * DownloadHelper's service. Any other URL opens in the installed "com.qihoo.browser" package, or
 * through a plain ACTION_VIEW intent when that package is absent. Each route records one
 * "360sdk_hook_browser_open_action" stat event whose "openway" entry names the route taken.
 * Browser intents carry "furl" so that ActivityInvocationHandler forwards them instead of catching
 * them again.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserHelper {

    /***
     * 包含：
     * 1、.apk 字符串
     * 2、包含白名单中任一项的URL
     * <p>
     * 都认为是下载
     */
    private static boolean isDownloadUrl(String url) {
        // The test is contains, not endsWith, so ".apk" anywhere counts, even inside a query
        // string. A null or empty URL never counts.
        boolean res = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(".apk")) {
                res = true;
            } else {
                // 检查白名单
                List<String> hookWhiteListForDownload = getHookWhiteList2();
                if (hookWhiteListForDownload != null && (hookWhiteListForDownload == null || hookWhiteListForDownload.size() >= 1)) {
                    // A whitelist entry matches if it occurs anywhere in the URL. The scan stops
                    // at the first match.
                    for (int i = 0; i < hookWhiteListForDownload.size(); i++) {
                        String urlParam = hookWhiteListForDownload.get(i);
                        if (url.contains(urlParam)) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        }
        return res;
    }


    /**
     * Logs every entry of the plugging manager's hook whitelist, then returns that list. The list
     * is requested again for each use.
     */
    private static List<String> getHookWhiteList2() {
        ApkPluggingManager.getInstance().getHookWhiteList();
        for (int i = 0; i < ApkPluggingManager.getInstance().getHookWhiteList().size(); i++) {
            SdkLog.debug("BrowserHelper", "888--" + ApkPluggingManager.getInstance().getHookWhiteList().get(i));
        }
        return ApkPluggingManager.getInstance().getHookWhiteList();
    }

    public static void openUrl(final Context context, final String url) {
        // A null context or an empty URL is only logged, and nothing is opened.
        if (context != null && !TextUtils.isEmpty(url)) {
            // =======下载=========
            if (isDownloadUrl(url)) {
                SdkLog.debug("BrowserHelper", "isApkDownload--go to download:");
                // The stat event carries four keys: appkey, sdkver, openway and url.
                final HashMap<String, String> map = new HashMap<String, String>();
                String appkey = DimenUtil.getAppKey(context);
                map.put("appkey", appkey);
                // Failures here are logged and not rethrown. The hook has already dropped the
                // caller's start, so nothing opens in that case.
                try {
                    String sdkver = "" + DimenUtil.getSdkVersion();
                    map.put("sdkver", sdkver);
                    map.put("openway", "download");
                    map.put("url", url);
                    StatUtils.onEvent(context, "360sdk_hook_browser_open_action", map);
                    SdkLog.debug("BrowserHelper", "DownloadHelper.doIt:");
                    DownloadHelper.startDownloadService(context, url);
                } catch (Exception e) {
                    SdkLog.error("BrowserHelper", e.toString());
                }
            } else {
                //  不是下载，是网页，优先用360浏览器打开
                SdkLog.debug("BrowserHelper", "go to startPrior360Browser:");
                // The URL opens with the hook's stored application context, not the context passed
                // to openUrl.
                openInBrowser(url);
            }
        } else {
            SdkLog.debug("BrowserHelper", "choose .return.", "---context:", context == null, " ,url :", url);
        }
    }

    /**
     * 优先调起360浏览器，未安装时用默认浏览器打开
     */
    public static void openInBrowser(String url) {
        try {
            SdkLog.debug("BrowserHelper", "startPrior360Browser,", url);
            // With no stored context the method returns silently and throws nothing.
            Context context = ActivityManagerHook.getAppContext();
            if (context != null) {
                // 包名
                final String PKG_360BROWSER = "com.qihoo.browser";
                //检测设备是否安装了奇虎360浏览器
                PackageManager packageManager = context.getPackageManager();
                // Every installed package is scanned. The flag stays true once the browser package
                // is found.
                List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
                boolean exist360 = false;
                for (int i = 0; i < packageList.size(); i++) {
                    String pn = packageList.get(i).packageName;
                    if (pn.equals(PKG_360BROWSER)) {
                        exist360 = true;
                    }
                }
                String sdkver = "";
                // If reading the SDK version fails, sdkver stays empty and the stat event is still
                // sent.
                try {
                    sdkver = "" + DimenUtil.getSdkVersion();
                } catch (Exception e1) {
                }

                if (exist360) {
                    SdkLog.debug("BrowserHelper", "startPrior360Browser  --  exist360:,", url);
                    Map<String, String> map = new HashMap<String, String>();
                    String appkey = DimenUtil.getAppKey(context);
                    map.put("appkey", appkey);
                    map.put("sdkver", sdkver);
                    map.put("openway", "360browser");
                    map.put("url", url);
                    StatUtils.onEvent(context, "360sdk_hook_browser_open_action", map);
                    // The stat event is sent before the launch, so it is recorded even if the
                    // launch then throws.
                    launch360Browser(context, PKG_360BROWSER, url, packageManager);
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    String appkey = DimenUtil.getAppKey(context);
                    map.put("appkey", appkey);
                    map.put("sdkver", sdkver);
                    map.put("openway", "otherbrowser");
                    map.put("url", url);
                    StatUtils.onEvent(context, "360sdk_hook_browser_open_action", map);
                    openWithDefaultBrowser(context, url);
                }
            }
        } catch (Exception e) {
            SdkLog.error("BrowserHelper", e.toString());
            // the hook (ActivityInvocationHandler) then starts the caller's own intent instead
            throw e;
        }
    }

    /**
     * Turns the browser package's launch intent into an ACTION_VIEW on the URL. If the package has
     * no launch intent, the null intent throws, and the exception is rethrown through
     * openInBrowser to the hook.
     */
    private static void launch360Browser(Context context, String PKG_360BROWSER, String url, PackageManager packageManager) {
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(PKG_360BROWSER);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            intent.putExtra("furl", true);
            intent.putExtra("from", "shouyou");
            // Intents from getLaunchIntentForPackage already carry FLAG_ACTIVITY_NEW_TASK, which a
            // start from an application context requires.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void openWithDefaultBrowser(Context context, String url) {
        SdkLog.debug("BrowserHelper", "doDefault");
        // Whichever app handles ACTION_VIEW for the URL opens it, and Android may show a chooser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("furl", true);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
