/*
 * Bridge object exposed to JavaScript in a WebView; page scripts pass JSON strings that decide
 * which app to launch, download or open. JavaScript interface methods are not called on the UI
 * thread, so the launching work is posted to the WebView. Results go back to the page through a
 * javascript: URL that calls window.updateStatus. Launches fall back in a fixed order: an
 * installed app, else its detail page in the game app, else the store info page, else the browser.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardSharer;

import org.json.JSONObject;

public class SDKUserCenterJsHandler {

    private final static String TAG = "SDKUserCenterJsHandler";

    /**
     * Gives the Context for every launch and is the page that receives status updates;
     * doTaskCallback, downloadForGameUnion, notifyAppinfoCallback and callJSUpdateStatus return
     * early when it is null.
     */
    private WebView mWebView;

    public SDKUserCenterJsHandler(WebView webView) {
        mWebView = webView;
    }

    /**
     * Expects JSON with a required type field; if type is missing, getString throws, and the catch
     * only prints the error, so nothing is launched.
     */
    @JavascriptInterface
    public void doTaskCallback(String data) {
        SupportLog.info(TAG, "dotaskCallback: ", data);
        if (null == mWebView || TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            final String type = jsonObject.getString("type");
            final String pname = jsonObject.optString("pname", "");
            final String downUrl = jsonObject.optString("mgame_down_url", "");
            final String noSupportTip = jsonObject.optString("no_support_tip", "");
            // Posts to the WebView's handler so the launches run on the UI thread rather than the
            // JavaScript bridge thread.
            mWebView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The first group of task types needs the game app: signin just opens it, and
                    // the others open the task for pname, or open the app if pname is empty.
                    if ("signin".equals(type) ||
                            "download_app".equals(type) || "update_app".equals(type) || "open_app".equals(type)) {// 签到
                        //检测是否安装游戏联盟
                        String gameUnionPkg = checkDownloadGameunion(mWebView.getContext(), downUrl, noSupportTip);
                        if (!TextUtils.isEmpty(gameUnionPkg)) {
                            if (!"signin".equals(type) && !TextUtils.isEmpty(pname)) {
                                doGameTaskInGameunion(gameUnionPkg, pname);
                            } else {
                                doOpenGameunion(gameUnionPkg);
                            }
                        }
                    } else if("loginapp_first".equals(type) || "loginapp_accum".equals(type) ||
                                "payapp_first".equals(type) || "payapp_accum".equals(type)) {// 启动app
                        // The second group launches pname directly when it is installed, ignoring
                        // this app's own package, and otherwise walks the detail-page, store and
                        // browser fallbacks.
                        if(!TextUtils.isEmpty(pname) && !pname.equals(mWebView.getContext().getPackageName())) {
                            if(SupportUtils.isPackageInstalled(mWebView.getContext(), pname)) {
                                SupportUtils.launchApp(mWebView.getContext(), pname);
                            } else {
                                if(!ActivityInvokeHelper.startGameDetailInGameUnion(mWebView.getContext(), pname, true)) {
                                    if(ActivityInvokeHelper.isAppStoreInstalled(mWebView.getContext())) {
                                        ActivityInvokeHelper.startAppStoreAppInfo(mWebView.getContext(), pname, true, 107);
                                    } else {
                                        ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), downUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same fallback chain as the second group in doTaskCallback, keyed by apkid and
     * without the own-package check.
     */
    @JavascriptInterface
    public void downloadForGameUnion(String data) {
        SupportLog.info(TAG, "downloadForGameUnion: ", data);
        if (null == mWebView || TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            final String apkid = jsonObject.optString("apkid", "");
            final String downUrl = jsonObject.optString("mgame_down_url", "");

            mWebView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(SupportUtils.isPackageInstalled(mWebView.getContext(), apkid)) {
                        SupportUtils.launchApp(mWebView.getContext(), apkid);
                    } else {
                        if(!ActivityInvokeHelper.startGameDetailInGameUnion(mWebView.getContext(), apkid, true)) {
                            if(ActivityInvokeHelper.isAppStoreInstalled(mWebView.getContext())) {
                                ActivityInvokeHelper.startAppStoreAppInfo(mWebView.getContext(), apkid, true, 107);
                            } else {
                                ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), downUrl);
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes the raw string rather than JSON and shows a toast with the result of the copy.
     */
    @JavascriptInterface
    public void setClipBoard(String data) {
        if (ClipboardSharer.copyToClipboard(mWebView.getContext(), data)) {
            ToastUtil.show(mWebView.getContext(), "复制成功！");
        } else {
            ToastUtil.show(mWebView.getContext(), "复制失败！");
        }
    }

    /**
     * Tells the page "current" when apkid is this app's own package and "installed" when another
     * package with that id is installed; otherwise the page gets no reply.
     */
    @JavascriptInterface
    public void notifyAppinfoCallback(String data) {
        SupportLog.info(TAG, "notifyAppinfoCallback: ", data);
        if (null == mWebView || TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String apkid = jsonObject.optString("apkid", "");
            if (!TextUtils.isEmpty(apkid)) {
                if (apkid.equals(mWebView.getContext().getPackageName())) {
                    callJSUpdateStatus("current");
                } else if (SupportUtils.isPackageInstalled(mWebView.getContext(), apkid)) {
                    callJSUpdateStatus("installed");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps window.updateStatus in try/catch so a page without that function raises no script
     * error; status goes between double quotes without escaping, so it must not contain a double
     * quote.
     */
    private void callJSUpdateStatus(final String status) {
        SupportLog.info(TAG, "callJSUpdateStatus: ", status);

        if (null == mWebView) {
            return;
        }

        // View.post also runs on the UI thread, where loadUrl has to be called.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String script = "window.updateStatus(\"" + status + "\")";
                String url = "javascript:try{" + script + "}catch(e){}";
                SupportLog.info(TAG, "notify url: ", url);
                try {
                    mWebView.loadUrl(url);
                } catch (Throwable t) {
                    t.printStackTrace();
                    SupportLog.error(TAG, "notify load url error: ", t);
                }

            }
        });
    }

    /**
     * 打开游戏联盟
     */
    private void doOpenGameunion(String pkgName) {
        try {
            SupportUtils.launchApp(mWebView.getContext(), pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在游戏联盟中打开游戏任务
     */
    private void doGameTaskInGameunion(String pkgName, String taskApkid) {
        // Opens the task's detail activity with run_down set and the login state added by
        // SupportUtils.addLoginState; failures are only printed.
        try {
            Intent intent = new Intent(pkgName + ".gamedetailactivity.open");
            ComponentName componentName = new ComponentName(pkgName, pkgName + ".activity.detailtab.detailmainactivity.GameDetailMianActivity");
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("soft_id", "");
            intent.putExtra("apkid", taskApkid);
            intent.putExtra("run_down", 1);
            //传递通行证登录信息
            SupportUtils.addLoginState(mWebView.getContext(), intent, pkgName);
            mWebView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在助手下载游戏联盟
     */
    private boolean downloadGameUnionInAppStore(Context context) {
        // Points the store at whichever game package matches the LoginConfig setting; returns
        // false only when no qualifying store is found.
        if (ActivityInvokeHelper.isAppStoreInstalled(context)) {
            ActivityInvokeHelper.startAppStoreAppInfo(context,
                    LoginConfig.getInstance().isEnabled() ? SupportUtils.getQikuPackage() : SupportUtils.getGameUnionPackage(),
                    true, 107);
            return true;
        }

        return false;
    }

    /**
     * 在浏览器中下载游戏联盟
     */
    private boolean downloadGameUnionInBrowser(Context context, String url) {
        // Opens a browser only when some activity can view the URL, and passes on the result of
        // openUrlInBrowser.
        if (ActivityInvokeHelper.canHandleUrl(context, url)) {
            return ActivityInvokeHelper.openUrlInBrowser(context, url);
        }

        return false;
    }

    /**
     * 检测是否有安装游戏联盟，没有安装先下载游戏联盟
     */
    private String checkDownloadGameunion(Context context, String downUrl, String noSupportTip) {
        // Picks the game package in the same order as ActivityInvokeHelper, but by install state
        // alone; when neither is installed it starts a download through the store or, failing
        // that, the browser, and returns null.
        String pkgname = null;
        String gameunionPkg = null;
        if (LoginConfig.getInstance().isEnabled()) {
            pkgname = SupportUtils.getQikuPackage();
            if (SupportUtils.isPackageInstalled(context, pkgname)) {
                gameunionPkg = pkgname;
            }
        }
        if (TextUtils.isEmpty(gameunionPkg)) {
            pkgname = SupportUtils.getGameUnionPackage();
            if (SupportUtils.isPackageInstalled(context, pkgname)) {
                gameunionPkg = pkgname;
            }
        }
        if (TextUtils.isEmpty(gameunionPkg)) {
            if (!downloadGameUnionInAppStore(mWebView.getContext())) {
                downloadGameUnionInBrowser(mWebView.getContext(), downUrl);
            }
        } else {
            // 先检查版本是否支持任务
            if (!isGameUnionSupportTask(context, pkgname)) {
                // An installed copy that is too old is reported to the caller as missing, and
                // noSupportTip is shown as a toast; pkgname here is the same package that set
                // gameunionPkg.
                gameunionPkg = null;
                ToastUtil.show(mWebView.getContext(), noSupportTip);
            }
        }
        SupportLog.info(TAG, "checkDownloadGameunion: ", gameunionPkg);
        return gameunionPkg;
    }

    private boolean isGameUnionSupportTask(Context context, String packageName) {
        int gameUnionVersion = SupportUtils.getPkgVersionCode(context, packageName);
        // Fails below the threshold and also fails for one exact version code; for example 30501
        // passes, 40001 fails and 40002 passes.
        return gameUnionVersion >= 30501 && gameUnionVersion != 40001;
    }
}
