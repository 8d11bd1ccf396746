/*
 * Bridges a WebView page to native SDK features. The page calls the @JavascriptInterface methods,
 * and most of them move their work to the UI thread with mWebView.post. From there they share
 * content, open store or partner apps, copy text, bind a phone, start payment or share screens,
 * and download and install APKs. There are two download paths. doDownloadApk uses the system
 * DownloadManager with a completion receiver, and newDoDownload uses DownloadCenter and tracks
 * each package in downloadMap; both verify the file with checkApkDownloadFile before installing.
 * Download progress is sent as numbered messages to mHandler, which forwards them on the main
 * looper to JsProxy.onDownloadCallback. Payment and share results come back through registered
 * IDispatcherCallback objects that call the page's onPayFinished function.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.account.SimInfoReader;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdkdownload.manager.DownloadCenter;
import com.qihoo.gamecenter.sdkdownload.manager.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.ApkInstaller;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadUtils;
import com.qihoo.gamecenter.sdkdownload.utils.task.DownloadCallback;
import com.qihoo.gamecenter.sdkdownload.utils.task.DownloadInfo;
import com.qihoo.gamecenter.sdkdownload.utils.notification.DownloadNotifyBar;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js接口调用处理类
 */
public class SDKJsHandler {

    private static final String TAG = "SDKJsHandler";

    /**
     * Message codes that are sent to mHandler and passed unchanged to JsProxy.onDownloadCallback.
     * All of them are positive (0x701 is 1793), so they pass the what > 0 filter in
     * dispatchMessage. Posted Runnables carry what 0 and do not pass it.
     */
    private static final int WEBVIEW_CALLBACK = 0x700;
    /**
     * Sent when a download really begins: from DownloadCenter's onStart, or just before a request
     * is enqueued with DownloadManager.
     */
    private static final int CALLBACK_4_DO_DOWNLOAD_START = 0x701;
    /**
     * Sent in three cases: the package is already in downloadMap, DownloadCenter returns status
     * 192, or DownloadManager already holds a pending, paused or running entry with the same URI.
     */
    private static final int CALLBACK_4_DO_DOWNLOAD_ING = 0x702;
    private static final int CALLBACK_4_DO_DOWNLOAD_SUCC = 0x703;
    private static final int CALLBACK_4_DO_DOWNLOAD_FAILED = 0x704;
    /**
     * Sent by checkApkDownloadFile once both a path and an expected md5 are present, before the
     * file is examined.
     */
    private static final int CALLBACK_4_DO_MD5_MATCH = 0x705;
    private static final int CALLBACK_4_DO_MD5_MATCH_SUCC = 0x706;
    private static final int CALLBACK_4_DO_MD5_MATCH_FAILED = 0x707;
    /**
     * Sent when a file already on disk passes the md5 check and is installed instead of being
     * downloaded again.
     */
    private static final int CALLBACK_4_DO_APP_INSTALL = 0x708;
    /**
     * Sent after doAppStart is called for a package found installed. It is sent even when that
     * package has no launch intent and nothing opens.
     */
    private static final int CALLBACK_4_DO_APP_START = 0x709;

    /**
     * Callbacks into the page's host. Most are invoked on the UI thread through mWebView.post.
     * closePage is called directly on the caller's thread by close(), and onDownloadCallback
     * arrives from mHandler on the main looper.
     */
    public interface JsProxy {
        public void refreshPage();

        public void openSetting();

        public void openCardsPackage();

        public void onDownloadStart(String url);

        public void closePage();

        public void finishActivity();

        public void openUrlInNewWebview2(String url);

        /**
         * Receives one of the CALLBACK_4_* codes with its text. The text is never null, because
         * doCallbackForDownload turns null or empty into an empty string.
         */
        public void onDownloadCallback(int tag, String msg);

    }

    /**
     * DownloadCenter tasks in flight, keyed by package name. onStart writes an entry and onFinish
     * removes it. Every access locks the map itself, because these callbacks and the duplicate
     * check run on different threads.
     */
    private HashMap downloadMap = new HashMap();

    /**
     * Thread id captured when the handler is built. Download callbacks compare their own thread
     * against it and post notification updates only when they run off that thread.
     */
    private final long mMainThreadId = DownloadUtils.getMainThreadId();

    private JsProxy mJSProxy = null;

    private WebView mWebView;

    /**
     * Main-looper handler shared by every download step, so sendMessage from a worker thread is
     * delivered on the main thread. super.dispatchMessage runs any posted Runnable first. Those
     * messages carry what 0, so only CALLBACK_4_* messages reach doCallbackForDownload, with
     * msg.obj cast to String.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg != null && msg.what > 0) {
                if (msg.obj != null) {
                    String msgContent = (String) msg.obj;
                    doCallbackForDownload(msg.what, msgContent);
                } else {
                    doCallbackForDownload(msg.what, null);
                }
            }
        }

    };

    /**
     * Both references are kept for the life of the object. A null webView makes most bridge
     * methods return before they post any work.
     */
    public SDKJsHandler(WebView webView, final JsProxy jSProxy) {
        mWebView = webView;
        mJSProxy = jSProxy;
    }

    /**
     * Called from the page on the bridge thread. The share is posted to the UI thread with a fixed
     * "7" and shareID, and null is passed for the fourth and fifth share arguments. iconurl is
     * only logged, and the share result only goes to the log, so the page gets nothing back.
     */
    @JavascriptInterface
    public void shareInSDK(final String url, final String title, final String desc, final String shareID,
                           final String iconurl) {
        SupportLog.info(TAG, "shareInSDK entry! url: ", url, " title: ", title, " desc: ", desc, " shareid: ", shareID,
                " extra: ", iconurl);
        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                SupportUtils.shareWithIconAndPicture(mWebView.getContext(), url, title, desc, null, null,
                        "7", shareID, new IDispatcherCallback() {

                            public void onFinished(String data) {
                                SupportLog.info(TAG, "share res: ", data);
                            }

                        });
            }

        });
    }

    /**
     * Same flow as shareInSDK, but it goes through shareWithType and passes icon, shareParam and
     * img. Any exception while starting the share is printed and dropped, so the page gets no
     * result either way.
     */
    @JavascriptInterface
    public void shareInSDK640(final String url, final String title, final String desc, final String shareParam,
                              final String shareMethod, final String img, final String icon) {
        SupportLog.info(TAG, "shareInSDK entry! url: ", url, " title: ", title, " desc: ", desc, " shareType: ",
                shareParam, " bigImageUrl: ", img, " extra: ", icon);
        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    SupportUtils.shareWithType(mWebView.getContext(), url, title, desc, icon, shareParam, img,
                            new IDispatcherCallback() {

                                public void onFinished(String data) {
                                    SupportLog.info(TAG, "share res: ", data);
                                }

                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Records a click event carrying pname and sid, then opens the store on the UI thread through
     * doOpenQhAppStore. The int sid widens to that method's long parameter without change.
     */
    @JavascriptInterface
    public void openQhAppStoreInSDK(final String pname, final boolean autoDown, final int sid) {
        // 统计快速下载点击
        HashMap reportMap = new HashMap();
        reportMap.put("pname", pname);
        reportMap.put("sid", String.valueOf(sid));
        StatUtils.onEvent(mWebView.getContext(), "360sdk_webview_apk_download", reportMap);
        SupportLog.info(TAG, "openQhAppStoreInSDK Entry! pname: ", pname, " autoDown: ", autoDown, " sid: ", sid);
        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                doOpenQhAppStore(pname, autoDown, sid);
            }
        });
    }

    /**
     * Picks a partner package with getAvaliableGameUnionPackage. For the actions "down", "gift",
     * "weblink" and "dlink" it posts an attempt to open the matching screen in that package. A
     * failed attempt on the alternate package is retried once on the normal package. If that also
     * fails, pcid is opened in a browser when some app can handle it.
     */
    @JavascriptInterface
    public void openGameUnion(final String action, final String jsonObject, final String pcid) {
        SupportLog.info(TAG, "openGameUnion called! id: ", action, " param: ", jsonObject, " url: ", pcid);
        try {
            final String pkgName = getAvaliableGameUnionPackage(mWebView.getContext());
            if (!TextUtils.isEmpty(pkgName)) {
                if ("down".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = callGameUnionDownload(pkgName, jsonObject);
                            // The retry happens only when pkgName came from the alternate lookup.
                            // If pkgName already is the normal package,
                            // checkGetNormalGameUnionPackageName would return the same name and
                            // the same call would just repeat.
                            if (!success && !SupportUtils.getGameUnionPackage().equals(pkgName)) {
                                String normalGamePkgName = SDKJsHandler.this
                                        .checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if (!TextUtils.isEmpty(normalGamePkgName)) {
                                    success = callGameUnionDownload(normalGamePkgName, jsonObject);
                                }
                            }
                            if (!success && ActivityInvokeHelper.canHandleUrl(mWebView.getContext(), pcid)) {
                                ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), pcid);
                            }
                        }
                    });
                    return;
                } else if ("gift".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = callGameUnionGiftDetail(pkgName, jsonObject);
                            if (!success && !SupportUtils.getGameUnionPackage().equals(pkgName)) {
                                String normalGamePkgName = SDKJsHandler.this
                                        .checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if (!TextUtils.isEmpty(normalGamePkgName)) {
                                    success = callGameUnionGiftDetail(normalGamePkgName, jsonObject);
                                }
                            }
                            if (!success && ActivityInvokeHelper.canHandleUrl(mWebView.getContext(), pcid)) {
                                ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), pcid);
                            }
                        }
                    });
                    return;
                } else if ("weblink".equals(action)) {
                    // Parsed here on the bridge thread. Malformed JSON therefore throws into the
                    // outer catch, and the posted attempt never runs, including its pcid fallback.
                    final JSONObject json = new JSONObject(jsonObject);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = callGameUnionWebLink(pkgName, json);
                            if (!success && !SupportUtils.getGameUnionPackage().equals(pkgName)) {
                                String normalGamePkgName = SDKJsHandler.this
                                        .checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if (!TextUtils.isEmpty(normalGamePkgName)) {
                                    success = callGameUnionWebLink(normalGamePkgName, json);
                                }
                            }
                            if (!success && ActivityInvokeHelper.canHandleUrl(mWebView.getContext(), pcid)) {
                                ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), pcid);
                            }
                        }
                    });
                    return;
                } else if ("dlink".equals(action)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = callGameUnionDLink(pkgName, jsonObject);
                            if (!success && !SupportUtils.getGameUnionPackage().equals(pkgName)) {
                                String normalGamePkgName = SDKJsHandler.this
                                        .checkGetNormalGameUnionPackageName(mWebView.getContext());
                                if (!TextUtils.isEmpty(normalGamePkgName)) {
                                    success = callGameUnionDLink(normalGamePkgName, jsonObject);
                                }
                            }
                            if (!success && ActivityInvokeHelper.canHandleUrl(mWebView.getContext(), pcid)) {
                                ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), pcid);
                            }
                        }
                    });
                    return;
                }
            }
            // Reached for an unknown action, or when neither the alternate nor the normal package
            // qualifies. The only step left is the browser fallback.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityInvokeHelper.canHandleUrl(mWebView.getContext(), pcid)) {
                        ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), pcid);
                    }
                }
            });
        } catch (Throwable t) {
            // Errors such as malformed weblink JSON are printed and swallowed, and the page
            // receives no signal.
            t.printStackTrace();
        }
    }

    /**
     * Runs on the bridge thread without posting. Empty text, a null WebView or a null context all
     * return silently. HONEYCOMB (API 11) and later use android.content.ClipboardManager, and
     * older releases use the android.text class with the same setText call. On any failure the
     * error is logged and no toast appears.
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void copyTextToClipBoard(String text) {
        try {
            if (null == mWebView || TextUtils.isEmpty(text)) {
                return;
            }

            Context context = mWebView.getContext();
            if (null == context) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            } else {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
            ToastUtil.show(context, "已复制到剪切板");
        } catch (Throwable t) {
            SupportLog.error(TAG, "send to clipboard error!", t);
        }
    }

    @JavascriptInterface
    public void bindMobilePhone() {
        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                // Needs an Activity context, because the bind flow is started with an Activity.
                // Without a network it shows a toast at the bottom and stops.
                try {
                    final Context context = mWebView.getContext();
                    if (null == context || !(context instanceof Activity)) {
                        return;
                    }

                    final Activity activity = (Activity) context;
                    if (!ViewUtil.isNetworkAvailable(context)) {
                        ToastUtil.showWithGravity(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                        return;
                    }

                    // The filter action is the host package name with "mg_is_caller" appended. For
                    // package "com.a.b" that gives "com.a.bmg_is_caller".
                    String action = context.getPackageName() + "mg_is_caller";
                    IntentFilter filter = new IntentFilter(action);
                    String[] simInfo = SimInfoReader.readSimInfo();
                    // The receiver is registered and binding is started only when the SIM info has
                    // at least two entries; otherwise nothing happens and the page hears nothing.
                    // bindPhoneBroadcastReceiver unregisters itself after its first broadcast.
                    if (simInfo != null && simInfo.length >= 2) {
                        context.registerReceiver(bindPhoneBroadcastReceiver, filter);
                        String smsCode1 = null;
                        String smsCode2 = null;
                        // Each entry longer than two characters loses its first two characters, so
                        // "ab123" becomes "123". Shorter or empty entries are passed as null.
                        if (!TextUtils.isEmpty(simInfo[0]) && simInfo[0].length() > 2) {
                            smsCode1 = simInfo[0].substring(2);
                        }
                        if (!TextUtils.isEmpty(simInfo[1]) && simInfo[1].length() > 2) {
                            smsCode2 = simInfo[1].substring(2);
                        }
                        QcoinUtil.bindPhoneNunmber(activity, AccountHelper.getQid(),
                                smsCode1, smsCode2,
                                "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~",
                                "绑定手机号需要短信确认，验证码已下发至", null);

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 打开设置
     */
    @JavascriptInterface
    public void startSetting() {
        if (null == mWebView) {
            return;
        }

        // Posted so that the proxy runs on the UI thread. A null proxy is ignored.
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                if (mJSProxy != null) {
                    mJSProxy.openSetting();
                }
            }

        });

    }

    /**
     * 打开卡包
     */
    @JavascriptInterface
    public void startCardsPackge() {
        if (null == mWebView) {
            return;
        }

        // Same pattern as startSetting: posted to the UI thread, and a null proxy is ignored.
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                if (mJSProxy != null) {
                    mJSProxy.openCardsPackage();
                }
            }

        });

    }

    /**
     * Reports a click event, then posts two tasks to the same UI queue: onDownloadStart first and
     * doDownloadApk second. The looper runs them in the order they were posted, so the host always
     * hears of the start before the DownloadManager check begins.
     */
    @JavascriptInterface
    public void downloadApk(final String url, final String md5) {
        SupportLog.info(TAG, "downloadApk: ", url, ", ", md5);
        // 统计点击
        HashMap reportMap = new HashMap();
        reportMap.put("from", "android");
        reportMap.put("url", url);
        StatUtils.onEvent(mWebView.getContext(), "360sdk_webview_apk_download", reportMap);
        if (null == mWebView) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mJSProxy.onDownloadStart(url);
            }
        });
        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The application context outlives the page Activity. It is the context the
                // completion receiver is later registered and unregistered on.
                doDownloadApk(mWebView.getContext().getApplicationContext(), url, md5);
            }
        });
    }

    /**
     * If pkgName is non-empty and installed, the app is launched through doAppStart and
     * CALLBACK_4_DO_APP_START is reported instead of downloading. Otherwise it behaves like
     * downloadApk. The message is sent from the bridge thread and delivered on the main looper.
     */
    @JavascriptInterface
    public void downloadApk2(final String url, final String pkgName, final String md5) {
        SupportLog.info(TAG, "downloadApk: ", url, ", pkgname", pkgName, ", md5", md5);
        // 统计点击
        HashMap reportMap = new HashMap();
        reportMap.put("from", "android");
        reportMap.put("url", url);
        StatUtils.onEvent(mWebView.getContext(), "360sdk_webview_apk_download", reportMap);
        // 判断用户是否已安装，已安装则直接打开
        if (!TextUtils.isEmpty(pkgName) && DimenUtil.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgName)) {
            SdkLog.debug(TAG, "pkgname:" + pkgName + ",用户已安装。");
            doAppStart(pkgName);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = CALLBACK_4_DO_APP_START;
                msg.obj = "已安装，直接打开。";
                mHandler.sendMessage(msg);
            }
        } else {
            if (null == mWebView) {
                return;
            }
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mJSProxy.onDownloadStart(url);
                }
            });
            if (null == mWebView) {
                return;
            }

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    doDownloadApk(mWebView.getContext().getApplicationContext(), url, md5);
                }
            });
        }
    }

    /**
     * Same installed-app shortcut as downloadApk2. A missing app is fetched through newDoDownload,
     * which uses DownloadCenter and a notification built from pkgName and apkName.
     */
    @JavascriptInterface
    public void newDownload(final String url, final String pkgName, final String md5, final String apkName) {
        SupportLog.info(TAG, "newDownload: ", url, ", pkgname:", pkgName, ", md5:", md5, ", apkname:", apkName);
        // 统计点击
        HashMap reportMap = new HashMap();
        reportMap.put("from", "android");
        reportMap.put("url", url);
        StatUtils.onEvent(mWebView.getContext(), "360sdk_webview_apk_download", reportMap);
        // 判断用户是否已安装，已安装则直接打开
        if (!TextUtils.isEmpty(pkgName) && DimenUtil.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgName)) {
            SdkLog.debug(TAG, "pkgname:" + pkgName + ",用户已安装。");
            doAppStart(pkgName);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = CALLBACK_4_DO_APP_START;
                msg.obj = "已安装，直接打开。";
                mHandler.sendMessage(msg);
            }
        } else {
            if (null == mWebView) {
                return;
            }
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mJSProxy.onDownloadStart(url);
                }
            });
            if (null == mWebView) {
                return;
            }

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    newDoDownload(mWebView.getContext().getApplicationContext(), url, md5, pkgName, apkName);
                }
            });
        }
    }

    /**
     * Returns the tracked task for pkgName, or null when no download for that name is in flight.
     */
    private Object getDownloadTask(String pkgName) {
        synchronized (downloadMap) {
            return downloadMap.get(pkgName);
        }
    }

    /**
     * Runs on the UI thread. A package already in downloadMap only gets an in-progress message, a
     * toast and a stat. Otherwise a worker thread first looks for a verified file at the URL's
     * save path and installs it. If there is none, the worker starts a DownloadCenter download
     * whose callbacks update the notification, report codes, track the task, and verify and
     * install the file on success.
     */
    private void newDoDownload(final Context context, final String url, final String md5, final String pkgName,
                               final String apkName) {
        // An empty pkgName skips this duplicate guard, so repeated calls without a package name
        // each start a worker.
        if (!TextUtils.isEmpty(pkgName) && getDownloadTask(pkgName) != null) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
                msg.obj = "下载中";
                mHandler.sendMessage(msg);
            }
            ToastUtil.show(context, "正在下载中...");
            HashMap reportMap2 = new HashMap();
            reportMap2.put("url", url);
            doStatForDownload("360sdk_webview_js_new_download_ing", reportMap2);
            return;

        } else {
            final DownloadNotifyBar notifyBar = new DownloadNotifyBar(pkgName, apkName);
            // The path depends only on the URL, so a repeated URL lands on the same file. That
            // lets the check below reuse a finished earlier download.
            final String savePath = getApkDownloadDir(context, url);
            Thread downLoadRunnable = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isFailed = false;

                    try {
                        // checkApkDownloadFile returns true only for an existing file whose md5
                        // matches. So isFailed true here means a good file is already present, and
                        // it is installed instead of downloaded.
                        isFailed = checkApkDownloadFile(context, savePath, md5);
                        if (isFailed) {
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = CALLBACK_4_DO_APP_INSTALL;
                                msg.obj = "正在安装";
                                mHandler.sendMessage(msg);
                            }
                            SdkLog.debug(TAG, "download succ.downloadResInfo.savePath:" + savePath);
                            HashMap reportMap = new HashMap();
                            reportMap.put("url", url);
                            reportMap.put("pkgname", pkgName);
                            doStatForDownload("360sdk_webview_js_download_go2_install", reportMap);
                            ApkInstaller.install(context, savePath);
                        }
                    } catch (Throwable t) {
                        SupportLog.error(TAG, "check apk download");
                        // Any error during the check falls through to a fresh download.
                        isFailed = false;
                    }
                    if (!isFailed) {
                        // startDownload returns a task object whose status is examined right away,
                        // below the callback.
                        if (DownloadCenter.getInstance().startDownload(url, savePath, new DownloadCallback() {

                            @Override
                            public int onProgress(final DownloadInfo downloadInfo) {
                                // Updates are posted only when the callback runs off the main
                                // thread. A call made on the main thread leaves the notification
                                // untouched.
                                if (Thread.currentThread().getId() != mMainThreadId) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != notifyBar) {
                                                notifyBar.updateProgress((DownloadTask) downloadInfo);
                                            }
                                        }
                                    });
                                }

                                return 0;
                            }

                            @Override
                            public boolean onStart(DownloadInfo downloadInfo) {
                                if (mHandler != null) {
                                    Message msg = new Message();
                                    msg.what = CALLBACK_4_DO_DOWNLOAD_START;
                                    msg.obj = "开始下载";
                                    mHandler.sendMessage(msg);
                                }
                                HashMap reportMap2 = new HashMap();
                                reportMap2.put("url", url);
                                doStatForDownload("360sdk_webview_js_new_download_start", reportMap2);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, "已开始下载...");
                                    }
                                });
                                // Recorded so that another newDoDownload for the same package
                                // stops at the duplicate guard until onFinish removes the entry.
                                synchronized (downloadMap) {
                                    downloadMap.put(pkgName, (DownloadTask) downloadInfo);
                                }
                                return false;
                            }

                            @Override
                            public int onFinish(DownloadInfo downloadInfo, final boolean isSucc) {
                                SdkLog.debug(TAG, "onFinishDownload");
                                boolean downState = isSucc;
                                final DownloadInfo downloadInfo1 = downloadInfo;

                                if (isSucc) {
                                    if (mHandler != null) {
                                        Message msg = new Message();
                                        msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
                                        msg.obj = "下载成功";
                                        mHandler.sendMessage(msg);
                                    }
                                    HashMap reportMap2 = new HashMap();
                                    reportMap2.put("url", url);
                                    doStatForDownload("360sdk_webview_js_new_download_success", reportMap2);
                                    SdkLog.debug(TAG, "download succ.downloadResInfo.savePath:" + downloadInfo1.savePath);
                                    // Verification reads the saved file again. A mismatch deletes
                                    // the file and sends CALLBACK_4_DO_MD5_MATCH_FAILED, and no
                                    // install follows. With an empty md5 the check returns false
                                    // at once, so nothing is installed even though
                                    // CALLBACK_4_DO_DOWNLOAD_SUCC was sent.
                                    downState = checkApkDownloadFile(context, savePath, md5);
                                    if (downState) {
                                        HashMap reportMap = new HashMap();
                                        reportMap.put("url", url);
                                        reportMap.put("pkgname", pkgName);
                                        doStatForDownload("360sdk_webview_js_download_go2_install", reportMap);
                                        ApkInstaller.install(context, downloadInfo1.savePath);

                                    }
                                } else {
                                    if (mHandler != null) {
                                        Message msg = new Message();
                                        msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
                                        msg.obj = "下载失败";
                                        mHandler.sendMessage(msg);
                                    }
                                    final String toastStr = "下载失败！" + downloadInfo1.errorMsg;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(context, toastStr);
                                        }
                                    });
                                    // The failed file is removed, so a later checkApkDownloadFile
                                    // for this URL finds nothing to reuse.
                                    FileUtils.deleteFile(downloadInfo1.savePath);
                                    HashMap reportMap = new HashMap();
                                    reportMap.put("url", url);
                                    reportMap.put("errMsg", "下载失败，" + downloadInfo1.errorMsg);
                                    doStatForDownload("360sdk_webview_js_new_download_failed", reportMap);

                                }
                                // The notification says what the page hears: a file failing its md5 check failed.
                                final boolean finished = isSucc && (downState || TextUtils.isEmpty(md5));
                                // Example: isSucc true with md5 "" gives finished true even though
                                // downState is false. isSucc true with a mismatching md5 gives
                                // finished false. isSucc false always gives false.
                                if (Thread.currentThread().getId() != mMainThreadId) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != notifyBar) {
                                                notifyBar.onDownloadFinished((DownloadTask) downloadInfo1, finished);
                                            }
                                        }
                                    });
                                }

                                // Removal runs after both success and failure, which reopens the
                                // duplicate guard for this package.
                                synchronized (downloadMap) {
                                    if (downloadMap.containsKey(pkgName)) {
                                        downloadMap.remove(pkgName);
                                    }
                                }

                                return 0;
                            }
                        })
                                .status == 192) {
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
                                msg.obj = "下载中";
                                mHandler.sendMessage(msg);
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, "正在下载中...");
                                }
                            });
                            HashMap reportMap2 = new HashMap();
                            reportMap2.put("url", url);
                            doStatForDownload("360sdk_webview_js_new_download_ing", reportMap2);
                        }
                    }
                }
            });
            // The worker keeps the file check and the download start off the UI thread that called
            // newDoDownload.
            downLoadRunnable.start();
        }
    }

    /**
     * 执行apk下载
     */
    @SuppressLint("NewApi")
    private void doDownloadApk(final Context context, final String url, final String md5) {
        SupportLog.info(TAG, "doDownloadApk, url:", url, ", md5:", md5);
        // First scans the system DownloadManager for pending, paused or running entries whose URI
        // equals url; a match reports in-progress and stops. Otherwise a worker thread reuses a
        // verified file if one exists. If not, it posts back to the main thread to enqueue a
        // Wi-Fi-only request and register a one-shot completion receiver, which verifies the file
        // and installs it.
        try {
            // 是否已经在下载列表
            boolean isDownloading = false;
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // 获取下载请求列表
            Cursor cur = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                // The status constants are bit flags, so OR-ing them matches entries in any of the
                // three states.
                query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED
                        | DownloadManager.STATUS_RUNNING);
                cur = downloadManager.query(query);
                while (cur.moveToNext()) {
                    String durl = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
                    SupportLog.info(TAG, "query durl: ", durl);
                    // The match compares the exact url string, so the same address written another
                    // way does not count as a duplicate.
                    if (!TextUtils.isEmpty(durl) && durl.equals(url)) {
                        // 已经在下载列表里面
                        if (mHandler != null) {
                            Message msg = new Message();
                            msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
                            msg.obj = "下载中";
                            mHandler.sendMessage(msg);
                        }
                        // Runs on the UI thread, because doDownloadApk is only reached through
                        // mWebView.post.
                        ToastUtil.show(context, "正在下载中...");
                        isDownloading = true;
                        break;
                    }
                }

            } catch (Throwable t) {
                SupportLog.error(TAG, "query download tasks error: ", t);
            } finally {
                // The cursor is closed whether the scan finished, broke early or threw. A failed
                // close is ignored.
                if (null != cur) {
                    try {
                        cur.close();
                        cur = null;
                    } catch (Throwable t) {

                    }
                }
            }

            if (isDownloading) {
                return;
            }
            final String savePath = getApkDownloadDir(context, url);

            // A separate main-looper handler used only to run Runnables. Nothing posted through it
            // reaches doCallbackForDownload, because only mHandler forwards message codes.
            final Handler handler = new Handler(Looper.getMainLooper());

            Thread downLoadRunnable = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isFailed = false;
                    try {
                        // A true result means a verified file already sits at savePath. It is
                        // installed, and no new download starts.
                        isFailed = checkApkDownloadFile(context, savePath, md5);

                        if (isFailed) {

                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = CALLBACK_4_DO_APP_INSTALL;
                                msg.obj = "正在安装";
                                mHandler.sendMessage(msg);
                            }
                            // ApkInstaller.uriFor turns the save path into the Uri that the
                            // install intent carries.
                            Uri downloadUri = ApkInstaller.uriFor(context, new File(savePath));
                            installApk(context, downloadUri);
                        }
                    } catch (Throwable t) {
                        SupportLog.error(TAG, "check apk download");
                        isFailed = false;
                    }

                    if (!isFailed) {
                        // 开始下载
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mHandler != null) {
                                        Message msg = new Message();
                                        msg.what = CALLBACK_4_DO_DOWNLOAD_START;
                                        msg.obj = "开始下载";
                                        mHandler.sendMessage(msg);
                                    }
                                    HashMap reportMap2 = new HashMap();
                                    reportMap2.put("url", url);
                                    doStatForDownload("360sdk_webview_js_download_start", reportMap2);
                                    Uri resource = Uri.parse(url);
                                    DownloadManager.Request request = new DownloadManager.Request(resource);
                                    request.setMimeType("application/vnd.android.package-archive");
                                    // NETWORK_WIFI limits the transfer to Wi-Fi, so on mobile data
                                    // the request stays queued until Wi-Fi is available.
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                    request.allowScanningByMediaScanner();
                                    request.setVisibleInDownloadsUi(true);
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    // The destination is the same path checked above, so a later
                                    // call for this URL can find and reuse the finished file.
                                    request.setDestinationUri(Uri.fromFile(new File(savePath)));
                                    final long enqueue = downloadManager.enqueue(request);
                                    ToastUtil.show(context, "已开始下载...");

                                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                    BroadcastReceiver receiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            // Every download completion in the system reaches this
                                            // receiver. Ids other than enqueue are ignored, and
                                            // the receiver stays registered for the right one.
                                            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                            if (enqueue != reference) {
                                                return;
                                            }
                                            try {

                                                // A null Uri, as for a download that did not
                                                // succeed, skips verification. The finally block
                                                // still unregisters, so the page receives no success
                                                // or failure code.
                                                Uri path = downloadManager.getUriForDownloadedFile(enqueue);
                                                if (null != path) {
                                                    new Thread() {
                                                        @Override
                                                        public void run() {
                                                            // The md5 check runs on its own thread because it
                                                            // touches the file. The outcome is then posted back
                                                            // to the main looper for the install or the cleanup.
                                                            final boolean isSucc = checkApkDownloadFile(context, savePath, md5);
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (isSucc) {
                                                                        if (mHandler != null) {
                                                                            Message msg = new Message();
                                                                            msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
                                                                            msg.obj = "下载成功";
                                                                            mHandler.sendMessage(msg);
                                                                        }
                                                                        HashMap reportMap = new HashMap();
                                                                        reportMap.put("url", url);
                                                                        doStatForDownload("360sdk_webview_js_download_success", reportMap);
                                                                        // 调用器进行安装
                                                                        Uri downloadUri = ApkInstaller.uriFor(context, new File(savePath));
                                                                        installApk(context, downloadUri);
                                                                    } else {
                                                                        if (mHandler != null) {
                                                                            Message msg = new Message();
                                                                            msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
                                                                            msg.obj = "下载失败";
                                                                            mHandler.sendMessage(msg);
                                                                        }
                                                                        ToastUtil.show(context, "安装包校验失败！");
                                                                        FileUtils.deleteFile(path.getPath());
                                                                        // remove drops the DownloadManager record for this
                                                                        // download after its file fails the check.
                                                                        downloadManager.remove(enqueue);
                                                                        HashMap reportMap = new HashMap();
                                                                        reportMap.put("url", url);
                                                                        reportMap.put("errMsg", "MD5校验失败");
                                                                        doStatForDownload("360sdk_webview_js_download_failed", reportMap);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }.start();

                                                }

                                            } catch (Throwable t) {
                                                SupportLog.error(TAG, "downloadApk onReceive error: ", t);
                                            } finally {
                                                // Unregistered after the first matching completion,
                                                // whatever the outcome, so each enqueue gets one
                                                // receiver and one report.
                                                context.unregisterReceiver(this);
                                            }
                                        }
                                    };
                                    context.registerReceiver(receiver, filter);

                                } catch (Throwable t) {
                                    SupportLog.error(TAG, "download apk error: ", t);
                                }

                            }
                        });
                    }

                }
            });

            downLoadRunnable.start();

        } catch (Throwable t) {
            SupportLog.error(TAG, "doDownloadFile error: ", t);
        }

    }

    private String getApkDownloadDir(Context context, String url) {
        // Builds a path in a fixed download folder under the external storage root and creates the
        // folder if it is missing. The file is named FileNameUtils.toFileName(url) plus ".apk".
        // Despite its name, the method returns the full file path, not the directory.
        StringBuilder builder = new StringBuilder();
        // 文件路径静态化，使用sd根目录/360gamecentersdk目录作为根目录
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        // 2.保存位置
        builder.append(File.separator);
        builder.append("360gamecentersdk").append(File.separator);
        // 3.保存目录
        builder.append("download");
        builder.append(File.separator);
        // 4.如果目录不存在，创建目录
        File saveDir = new File(builder.toString());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // 5.保存的apk文件名
        builder.append(FileNameUtils.toFileName(url)).append(".apk");
        // 6.返回最终下载文件路径
        return builder.toString();
    }

    /**
     * 检测下载文件校验结果
     */
    private boolean checkApkDownloadFile(Context context, String savePath, String md5) {

        SupportLog.info(TAG, "checkApkDownloadFile: ", savePath, ", md5:", md5);
        // Returns true only when savePath and md5 are non-empty, the file exists and
        // DimenUtil.checkFileMd5 accepts it. Every other case returns false, including any thrown
        // error. A mismatch also deletes the file, so a later check for that path finds no file.
        // Status messages go through mHandler and reach the page on the main thread.
        boolean result = false;
        // Empty inputs return before any message is sent, so the page hears no md5 status at all
        // in that case.
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(md5)) {
            return result;
        }
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = CALLBACK_4_DO_MD5_MATCH;
            msg.obj = "正在校验MD5";
            mHandler.sendMessage(msg);
        }
        InputStream iss = null;
        try {
            File file = new File(savePath);
            if (file.exists()) {
                String fileMd5 = null;
                // The file's own md5 is computed only for the logs and the failure stat. The
                // decision comes from checkFileMd5.
                fileMd5 = FileNameUtils.getFileMd5(file);
                // 校验文件 md5
                boolean isMd5Ok = DimenUtil.checkFileMd5(context, file.getAbsolutePath(), md5);
                SupportLog.info(TAG, "md5: ", md5);
                SdkLog.debug(TAG, "isMd5Ok: ", isMd5Ok);
                SupportLog.info(TAG, "file md5: ", fileMd5);
                if (isMd5Ok) {
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = CALLBACK_4_DO_MD5_MATCH_SUCC;
                        msg.obj = "md5校验成功";
                        mHandler.sendMessage(msg);
                    }
                    doStatForDownload("360sdk_webview_js_md5_match_succ", null);
                    result = true;
                } else {
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = CALLBACK_4_DO_MD5_MATCH_FAILED;
                        msg.obj = "md5校验失败";
                        mHandler.sendMessage(msg);
                    }
                    HashMap reportMap = new HashMap();
                    reportMap.put("errMsg", "md5:" + md5 + ",fileMd5:" + fileMd5);
                    doStatForDownload("360sdk_webview_js_md5_match_failed", reportMap);
                    file.delete();
                }

            } else {
                SdkLog.debug(TAG, "file  is not exist.");
            }

        } catch (Throwable t) {
            SupportLog.error(TAG, "checkApkDownloadFile error: ", t);
        } finally {
            IoUtils.closeQuietly(iss);
        }

        return result;
    }

    /**
     * Opens the system installer for the APK Uri. FLAG_ACTIVITY_NEW_TASK is needed because callers
     * pass the application context, and FLAG_GRANT_READ_URI_PERMISSION lets the installer read a
     * content Uri. A failed launch is only logged, and the page gets no code for it.
     */
    private void installApk(final Context context, final Uri downloadUri) {
        HashMap reportMap = new HashMap();
        reportMap.put("downloadpath", downloadUri.toString());
        StatUtils.onEvent(mWebView.getContext(), "360sdk_webview_apk_install", reportMap);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLog.error(TAG, e);
        } catch (Throwable e) {
            SdkLog.error(TAG, e);
        }
    }

    @JavascriptInterface
    public void openQQGroup(final String key) {
        SupportLog.info(TAG, "openQQGroup->key=" + key);
        if (null == mWebView) {
            return;
        }

        // Empty keys are dropped before any work is posted.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // key is appended without encoding to a query that is already URL-encoded, so the
                // link carries it exactly as the page sent it.
                intent.setData(Uri
                        .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                                + key));

                Context context = mWebView.getContext();
                if (null == context) {
                    return;
                }

                // The deep link is launched only when the package checked here is installed.
                // Otherwise the user sees a toast and nothing opens.
                if (DimenUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
                    // 统计
                    StatUtils.onEvent(context, "360sdk_open_qq_group",
                            StatUtils.buildMap(new String[]{"qqNumberKey"}, new String[]{key}));
                    context.startActivity(intent);
                } else {
                    ToastUtil.show(context, "亲，请先安装QQ，才可以自动加群哦~");
                    SupportLog.info(TAG, "qq  uninstalled");
                }
            }
        });
    }

    /**
     * 执行app启动
     */
    private void doAppStart(String pkgName) {
        // Launches pkgName's default launcher activity through the application context, which
        // requires FLAG_ACTIVITY_NEW_TASK. A package that is not installed, or that has no launch
        // intent, is skipped silently, and no open-app stat is sent.
        if (TextUtils.isEmpty(pkgName)) {
            SdkLog.debug(TAG, "传入的pkgname为空，return。");
            return;
        }
        if (DimenUtil.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgName)) {
            Intent intent = mWebView.getContext().getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWebView.getContext().getApplicationContext().startActivity(intent);
                SdkLog.debug(TAG, "opened app  . pkgname:" + pkgName);
                HashMap reportMap = new HashMap();
                reportMap.put("pkgname", pkgName);
                doStatForDownload("360sdk_webview_js_open_app", reportMap);
            }

        }
        SdkLog.debug(TAG, "finished.");
    }

    /**
     * Not a bridge method. It loads a page from a test or production base chosen by
     * DebugLog.enabled. Example: "/list?id=3" loses its leading slash and becomes base +
     * "list?id=3&source=ssdk&appkey=" + the app key, and then "&access=" plus the access token is
     * added. No '?' is inserted, so the path has to carry its own query start. A null jsonStr does
     * nothing.
     */
    public void openPage(String jsonStr) {
        if (jsonStr != null) {
            SupportLog.info(TAG, " url = " + jsonStr);

            if (jsonStr.startsWith("/")) {
                jsonStr = jsonStr.substring(1);
            }

            jsonStr = (DebugLog.enabled ? "http://social.test.games.example/"
                    : "http://social.games.example/")
                    + jsonStr + "&source=ssdk&appkey=" + DimenUtil.getAppKey(mWebView.getContext());
            SupportLog.info(TAG, "openPage url = " + jsonStr);
            mWebView.loadUrl(jsonStr + "&access=" + AccountHelper.getAccessToken());
        }
    }

    /**
     * Calls closePage directly on the caller's thread, unlike finishAct, which posts to the UI
     * thread.
     */
    public void close() {
        SupportLog.info(TAG, "close url = " + mWebView.getUrl());
        mJSProxy.closePage();
    }

    public void finishAct() {
        SupportLog.info(TAG, "finishAct url = " + mWebView.getUrl());
        if (null == mWebView) {
            return;
        }

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mJSProxy.finishActivity();
            }

        });

    }


    /**
     * Records a pay-open stat, then on the UI thread records click events and starts doSdkPay with
     * order_source_real "1". Landscape mode is taken from the current configuration.
     */
    @JavascriptInterface
    public void addCouponMallOrder(final String obj) {
        StatUtils.onEvent(mWebView.getContext(), "360sdk_pay_open", StatUtils.singleMap("PaySource", "代金券商城"));
        SupportLog.info(TAG, "addCouponMallOrder obj = " + obj);

        mWebView.post(new Runnable() {

            @Override
            public void run() {
                QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
                StatUtils.onEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");

                int orientation = mWebView.getContext().getResources().getConfiguration().orientation;

                // Only ORIENTATION_LANDSCAPE counts as landscape. Portrait, square and undefined
                // all open the pay screen in portrait.
                boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

                doSdkPay(isLandscape, true, obj, "购买代金券", "1");
            }

        });
    }

    public void doActivityStat() {

    }

    /**
     * Forwards a non-empty url to openUrlInNewWebview2 on the UI thread. A null WebView or an
     * empty url is logged and dropped.
     */
    public void openUrlInNewWebview(String url) {
        if (null == mWebView || TextUtils.isEmpty(url)) {
            SupportLog.info(TAG, " openUrlInNewWebview   mWebView is null ?"
                    + (mWebView == null) + "   url=" + url);
            return;
        }

        final String urlLink = url;
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                if (mJSProxy != null) {
                    SupportLog.info(TAG, "mJSProxy.openUrlInNewWebview");
                    mJSProxy.openUrlInNewWebview2(urlLink);
                }
            }

        });

    }

    /**
     * Sends a stat event named key. An empty val sends it with no parameters. Otherwise val is
     * read as a JSON object whose keys become map keys with string values: {"k":"v","n":2} gives k
     * to "v" and n to "2". Malformed JSON is printed and no event is sent.
     */
    public void doStatForH5(String key, String val) {
        if (null == mWebView || TextUtils.isEmpty(key)) {
            SupportLog.info(TAG, " doStatForH5   mWebView is null ?"
                    + (mWebView == null) + "   key=" + key);
            return;
        }

        final String statKey = key;
        final String statVal = val;
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                SupportLog.info(TAG, "mJSProxy.doStatForH5---key:" + statKey
                        + "---val---:" + statVal);
                if (TextUtils.isEmpty(statVal)) {
                    StatUtils.onEvent(mWebView.getContext(), statKey);
                } else {
                    try {
                        JSONObject json = new JSONObject(statVal);
                        JSONArray array = json.names();
                        HashMap map = new HashMap();
                        for (int i = 0; i < array.length(); i++) {
                            Object valObj = array.get(i);
                            String vals = json.optString(valObj.toString());
                            map.put(valObj.toString(), vals);
                        }
                        StatUtils.onEvent(mWebView.getContext(), statKey, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }

    /**
     * Empty keys are skipped. A null map sends the event without parameters.
     */
    private void doStatForDownload(String key, HashMap map) {
        if (!TextUtils.isEmpty(key)) {
            SdkLog.debug(TAG, "doStatForDownload,key:", key);
            if (map != null) {
                StatUtils.onEvent(mWebView.getContext(), key, map);
            } else {
                StatUtils.onEvent(mWebView.getContext(), key);
            }
        }
    }

    /**
     * Reads mJSProxy once into a local, so the null check and the call use the same reference.
     */
    private void doCallbackForDownload(int tag, String msg) {
        JsProxy proxy = mJSProxy;
        if (null != proxy) {
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            SdkLog.debug(TAG, "doCallbackForDownload:code", tag, ",msg", msg);
            proxy.onDownloadCallback(tag, msg);
        }

    }

    // 魔赞商城下单
    @JavascriptInterface
    public void otherMarketOrder(final String info) {
        // Same flow as addCouponMallOrder, except for the pay-open stat source, the app_name and
        // order_source_real "2".
        SupportLog.info(TAG, "otherMarketOrder>info=" + info);

        StatUtils.onEvent(mWebView.getContext(), "360sdk_pay_open", StatUtils.singleMap("PaySource", "mozan商城"));
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
                StatUtils.onEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");

                int orientation = mWebView.getContext().getResources().getConfiguration().orientation;

                boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

                doSdkPay(isLandscape, true, info, "魔赞商城", "2");
            }

        });
    }

    /**
     * Set by parseOrderSourceFromJSON on the bridge thread and read later inside the posted
     * runnable. A runnable therefore sees whatever the most recent parse stored by the time it
     * runs. A failed parse keeps the earlier values, and before any successful parse they are
     * null.
     */
    private String orderName;
    private String orderSource;
    private String storeKey;

    /**
     * Example: order_source "a" and store_key "k" give order_source_real "a#k". While both fields
     * are still null it becomes "null#null".
     */
    @JavascriptInterface
    public void otherPayService(final String info) {
        Logger.debug("otherpay", "info :" + info);
        parseOrderSourceFromJSON(info);
        Logger.debug("otherpay", "ordersource:" + orderSource + ",ordername:" + orderName);
        StatUtils.onEvent(mWebView.getContext(), "360sdk_pay_open", StatUtils.singleMap("PaySource", orderName));
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
                StatUtils.onEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
                int orientation = mWebView.getContext().getResources().getConfiguration().orientation;
                boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
                otherDoSdkPay(isLandscape, true, info, orderName, orderSource + "#" + storeKey);
            }
        });
    }

    /**
     * optString yields "" for missing keys. Only the JSONObject constructor can throw, and it does
     * so before any assignment, so a parse error leaves all three fields unchanged.
     */
    private void parseOrderSourceFromJSON(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            orderSource = jsonObject.optString("order_source");
            orderName = jsonObject.optString("order_name");
            storeKey = jsonObject.optString("store_key");

        } catch (Exception e) {
        }
    }

    /**
     * 根据cash_desk的值选择支付方式并打开支付页，参数或登录异常时直接回调失败
     */
    protected void otherDoSdkPay(boolean isLandscape, boolean holdBack, String obj, String payName, String paySource) {
        // The context is cast to Activity, so a WebView hosted with any other context type throws
        // ClassCastException here.
        final Activity context = (Activity) mWebView.getContext();
        final JSONObject jsobj = JsonUtil.parse(obj);
        if (null == jsobj) {
            // Input that cannot be parsed reports error_code 1 to the page through mPayCallback,
            // and nothing is opened.
            mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
            return;
        }
        // Only this variant requires a logged-in account. doSdkPay skips the check.
        if (!AccountHelper.isLoggedIn()) {
            mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"登录异常\",\"content\":\"\"}");
            return;
        }
        final String mName = jsobj.optString("name");
        final String mCallback = jsobj.optString("callback");
        final int mAmount;
        try {
            // The amount is multiplied by 100 and truncated, so "12.5" becomes 1250. An empty or
            // missing amount makes parseFloat throw, and that is reported as a parameter error.
            mAmount = (int) (Float.parseFloat(jsobj.optString("amount")) * 100f);
        } catch (NumberFormatException e) {
            mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
            return;
        }
        SupportLog.info(TAG, "addCouponMallOrder amount = " + mAmount);
        final String mGoodsId = jsobj.optString("goodsId");
        final String mOrderNo = jsobj.optString("orderNo");
        final String mDirect = jsobj.optString("cash_desk");

        // Without a network only a toast is shown. mPayCallback is not called, so the page
        // receives no result.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }

        Bundle data = new Bundle();
        List<String> payTypeList = new ArrayList<String>();
        payTypeList.add("BANK_QUICKPAY");
        payTypeList.add("zfb");
        payTypeList.add("MOBILE_WEIXIN");
        // The list always holds three entries, so pay_type_definition is always set.
        int size = payTypeList.size();
        if (size > 0) {
            String[] payTypDef = (String[]) payTypeList.toArray(new String[size]);
            data.putStringArray("pay_type_definition", payTypDef);
        }
        data.putBoolean("screen_orientation", isLandscape);
        data.putString("ui_background_pictrue", "");
        data.putString("qihoo_user_id", AccountHelper.getQid());
        data.putString("access_token", AccountHelper.getAccessToken());
        data.putString("amount", String.valueOf(mAmount));
        data.putString("rate", "1");
        data.putString("product_name", mName);
        data.putString("product_id", mGoodsId);
        data.putString("notify_uri", mCallback);
        data.putString("app_name", payName);
        data.putString("app_user_name", AccountHelper.getUserName());
        data.putString("app_user_id", AccountHelper.getQid());
        data.putString("app_ext_2", "1");
        data.putString("app_order_id", mOrderNo);
        data.putString("order_source", "1");
        // A null or empty paySource becomes "". Through otherPayService the value always contains
        // "#", so it is never empty.
        data.putString("order_source_real", TextUtils.isEmpty(paySource) ? "" : paySource);
        data.putBoolean("isRecharge", false);
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.putExtra("is_in_sdk_call", true);
        // mPayCallback is registered and its id is sent as callback_id. The result it receives is
        // shown and forwarded to the page's onPayFinished.
        intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
        int functionCode = 1025;
        // cash_desk "zfb" selects 1035 and "weixin" selects 1036. Any other value, including
        // empty, keeps 1025.
        if ("zfb".equals(mDirect)) {
            functionCode = 1035;
        } else if ("weixin".equals(mDirect)) {
            functionCode = 1036;
        }
        intent.putExtra("function_code", functionCode);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        // The container activity is addressed by class name inside this app's own package.
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }

    /**
     * Opens the share screen in ContainerActivity with function_code 2069, straight from the
     * bridge thread. The inline callback shows the result and hands it to the page's
     * onPayFinished, the same JavaScript entry point that payments use.
     */
    @JavascriptInterface
    public void doShare(final String title, final String url, final String desc, final String icon, final String img, final String shareMethod, final String type) {
        final Activity context = (Activity) mWebView.getContext();
        Intent intent = new Intent();
        intent.putExtra("function_code", 2069);
        intent.putExtra("screen_orientation", false);
        intent.putExtra("share_type", type);
        intent.putExtra("share_method", shareMethod);
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", desc);
        intent.putExtra("share_icon", icon);
        intent.putExtra("share_url", url);
        intent.putExtra("share_pic", img);
        intent.putExtra("share_from", "1");
        intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(mWebView.getContext(), "分享结果：" + data);
                        // JSONObject.quote wraps data as an escaped string literal, so {"a":1}
                        // becomes "{\"a\":1}", and quotes inside the result cannot end the
                        // JavaScript argument.
                        mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(data) + ")");
                    }
                });
            }
        }));
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }

    /**
     * 根据cash_desk的值选择支付方式并打开支付页
     */
    protected void doSdkPay(boolean isLandscape, boolean holdBack, String obj, String payName, String paySource) {
        // Builds the same Bundle and intent as otherDoSdkPay, but without the login check. A parse
        // error or a bad amount reports error_code 1 through mPayCallback.
        final Activity context = (Activity) mWebView.getContext();
        final JSONObject jsobj = JsonUtil.parse(obj);
        if (null == jsobj) {
            mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
            return;
        }
        final String mName = jsobj.optString("name");
        final String mCallback = jsobj.optString("callback");
        final int mAmount;
        try {
            mAmount = (int) (Float.parseFloat(jsobj.optString("amount")) * 100f);
        } catch (NumberFormatException e) {
            mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
            return;
        }
        SupportLog.info(TAG, "addCouponMallOrder amount = " + mAmount);
        final String mGoodsId = jsobj.optString("goodsId");
        final String mOrderNo = jsobj.optString("orderNo");
        final String mDirect = jsobj.optString("cash_desk");

        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.show(context, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }

        Bundle data = new Bundle();
        List<String> payTypeList = new ArrayList<String>();
        payTypeList.add("BANK_QUICKPAY");
        payTypeList.add("zfb");
        payTypeList.add("MOBILE_WEIXIN");
        int size = payTypeList.size();
        if (size > 0) {
            String[] payTypDef = (String[]) payTypeList.toArray(new String[size]);
            data.putStringArray("pay_type_definition", payTypDef);
        }
        data.putBoolean("screen_orientation", isLandscape);
        data.putString("ui_background_pictrue", "");
        data.putString("qihoo_user_id", AccountHelper.getQid());
        data.putString("access_token", AccountHelper.getAccessToken());
        data.putString("amount", String.valueOf(mAmount));
        data.putString("rate", "1");
        data.putString("product_name", mName);
        data.putString("product_id", mGoodsId);
        data.putString("notify_uri", mCallback);
        data.putString("app_name", payName);
        data.putString("app_user_name", AccountHelper.getUserName());
        data.putString("app_user_id", AccountHelper.getQid());
        data.putString("app_ext_2", "1");
        data.putString("app_order_id", mOrderNo);
        data.putString("order_source", "1");
        data.putString("order_source_real", TextUtils.isEmpty(paySource) ? "" : paySource);
        data.putBoolean("isRecharge", false);
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
        int functionCode = 1025;
        if ("zfb".equals(mDirect)) {
            functionCode = 1035;
        } else if ("weixin".equals(mDirect)) {
            functionCode = 1036;
        }
        intent.putExtra("function_code", functionCode);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }

    /**
     * Shared by both pay paths. It may be called off the main thread, so it posts to mHandler, and
     * a posted Runnable carries what 0, so it is not taken for a download code.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        public void onFinished(final String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(mWebView.getContext(), "H5支付结果：" + data);
                    mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(data) + ")");
                }
            });

        }
    };

    /**
     * One-shot receiver: it unregisters itself on receipt and then reads bind_state. Only 1700
     * refreshes the page; 0, 1500, 1600 and any other value are ignored. If the broadcast carries
     * no extras, the read throws into the catch.
     */
    protected BroadcastReceiver bindPhoneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context != null) {
                    context.unregisterReceiver(this);
                }
                SupportLog.info(TAG, "receive broadcast from bind mobilephone");
                Bundle bundle = intent.getExtras();
                String pcErrorCode = bundle.getString("pc_error_code");
                String ucErrorCode = bundle.getString("uc_error_code");
                String errorMsg = bundle.getString("error_msg");
                int bindState = bundle.getInt("bind_state");
                switch (bindState) {
                    case 0:
                    case 1500:
                    case 1600:
                        break;
                    case 1700:
                        if (mJSProxy != null) {
                            SupportLog.info(TAG, "BIND_MOBILE_SUCCESS refresh");
                            mJSProxy.refreshPage();
                        }
                        break;
                    default:
                        break;

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * With a pname, opens that app's store page, provided the store is installed, and passes
     * autoDown along. With no pname, it opens the store itself when a compatible store version is
     * found. If either path is unavailable or throws, a redirect page carrying sid is opened in a
     * browser when some app can handle it.
     */
    private void doOpenQhAppStore(String pname, boolean autoDown, long sid) {

        boolean invokeSucc = true;
        HashMap reportMap = new HashMap();
        reportMap.put("from", "zhushou");
        reportMap.put("packagename", pname);
        StatUtils.onEvent(mWebView.getContext(), "360sdk_webviewjs_down", reportMap);
        try {
            if (!TextUtils.isEmpty(pname)) {
                // 1.pn不为空
                if (ActivityInvokeHelper.isAppStoreInstalled(mWebView.getContext())) {
                    ActivityInvokeHelper.startAppStoreAppInfo(mWebView.getContext(), pname, autoDown, 107);
                } else {
                    invokeSucc = false;
                }
            } else {
                // 2.pn为空
                String avaliablePkgName = getAvaliableAppStorePkgNameForGameCate(mWebView.getContext());
                if (!TextUtils.isEmpty(avaliablePkgName)) {
                    // 打开360应用商城
                    AppStoreLauncher.startAppStore(mWebView.getContext(), avaliablePkgName,
                            21);
                } else {
                    invokeSucc = false;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            invokeSucc = false;
            SupportLog.error(TAG, "open appstore error", t.getLocalizedMessage());
        }
        if (!invokeSucc) {
            String url = "http://api.store.example/redirect/down/?from=gamesdk&sid=" + sid;
            if (ActivityInvokeHelper.canHandleUrl(mWebView.getContext(), url)) {
                ActivityInvokeHelper.openUrlInBrowser(mWebView.getContext(), url);
            }
        }
    }

    private String getAvaliableAppStorePkgNameForGameCate(Context context) {
        // avaliablePkgName starts as null, so the version test always runs. The store package is
        // returned when its version is at most 109017501, or at least 109019801 on a device where
        // isM9Device is false, since && binds tighter than ||. For example, 109018000 returns
        // null.
        String avaliablePkgName = null;

        if (TextUtils.isEmpty(avaliablePkgName)) {
            int versionCode = SupportUtils.getPkgVersionCode(context, "com.qihoo.appstore");
            if (versionCode <= 109017501
                    || versionCode >= 109019801 && !SupportUtils.isM9Device()) {
                avaliablePkgName = "com.qihoo.appstore";
            }
        }
        SupportLog.info(TAG, "getAvaliableAppStorePkgNameForDownload: ", avaliablePkgName);
        return avaliablePkgName;
    }

    private String getAvaliableGameUnionPackage(Context context) {
        // Prefers the config-gated alternate package and falls back to the normal one. A null or
        // empty result means neither qualifies.
        String avaliablePkgName = checkGetQikuGameUnionPackageName(context);
        if (TextUtils.isEmpty(avaliablePkgName)) {
            avaliablePkgName = checkGetNormalGameUnionPackageName(context);
        }

        SupportLog.info(TAG, "getAvaliableGameUnionPackage : ", avaliablePkgName);
        return avaliablePkgName;
    }

    private String checkGetQikuGameUnionPackageName(Context context) {
        // Returns the alternate package only when LoginConfig is enabled and that package is
        // installed.
        LoginConfig config = LoginConfig.getInstance();
        if (!config.isEnabled()) {
            return null;
        }

        String qikuPkg = SupportUtils.getQikuPackage();
        if (SupportUtils.isPackageInstalled(context, qikuPkg)) {
            return qikuPkg;
        }

        return null;
    }

    private String checkGetNormalGameUnionPackageName(Context context) {
        // Returns the normal package unless its version is below 30601 or is exactly 40001, 40101
        // or 50001. For example, 40002 is accepted and 40101 is rejected.
        String gameUnionPkg = SupportUtils.getGameUnionPackage();
        int versionCode = SupportUtils.getPkgVersionCode(context, gameUnionPkg);
        if (versionCode < 30601) {
            gameUnionPkg = null;
        } else if (versionCode == 40001 || versionCode == 40101) {
            gameUnionPkg = null;
        } else if (versionCode == 50001) {
            gameUnionPkg = null;
        }

        return gameUnionPkg;
    }

    private boolean callGameUnionDownload(String pkgName, String jsonObject) {
        // Starts an explicit intent to a detail activity inside pkgName, carrying the page's id as
        // "soft_id", "run_down" 1 and the login state. It returns false only when building or
        // starting the intent throws, for example when the activity does not exist.
        boolean success = true;
        SupportLog.info(TAG, "callGameUnionDownload, pn: ", pkgName, " param: ", jsonObject);
        try {
            Intent sdkIntent = new Intent(pkgName + ".gamedetailactivity.open");
            ComponentName cn = new ComponentName(pkgName, pkgName
                    + ".activity.detailtab.detailmainactivity.GameDetailMianActivity");
            sdkIntent.setComponent(cn);
            sdkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sdkIntent.putExtra("soft_id", jsonObject);
            sdkIntent.putExtra("run_down", 1);
            sdkIntent.putExtra("isopenmain", true);
            SupportUtils.addLoginState(mWebView.getContext(), sdkIntent, pkgName);
            mWebView.getContext().startActivity(sdkIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            success = false;
        }
        return success;
    }

    private boolean callGameUnionGiftDetail(String pkgName, String jsonObject) {
        // Same pattern as callGameUnionDownload, aimed at a gift detail activity, with the page's
        // value passed as "giftid".
        boolean success = true;
        SupportLog.info(TAG, "callGameUnionGiftDetail pn: ", pkgName, " param: ", jsonObject);
        try {
            Intent sdkIntent = new Intent(pkgName + ".giftdetail.open");
            ComponentName cn = new ComponentName(pkgName, pkgName
                    + ".activity.gift.giftdetail.GiftDetailActivity");
            sdkIntent.setComponent(cn);
            sdkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sdkIntent.putExtra("giftid", jsonObject);
            sdkIntent.putExtra("isopenmain", true);
            SupportUtils.addLoginState(mWebView.getContext(), sdkIntent, pkgName);
            mWebView.getContext().startActivity(sdkIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            success = false;
        }
        return success;
    }


    private boolean callGameUnionWebLink(String pkgName, JSONObject json) {
        // json.getString throws when "web_url" or "title" is missing. That counts as a failure and
        // triggers the caller's retry and browser fallback.
        boolean success = true;
        try {
            Intent sdkIntent = new Intent(pkgName + ".simplewebview.open");
            ComponentName cn = new ComponentName(pkgName, pkgName
                    + ".activity.simplewebview.SimpleWebView");
            sdkIntent.setComponent(cn);
            sdkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sdkIntent.putExtra("open_url", json.getString("web_url"));
            sdkIntent.putExtra("web_title", json.getString("title"));
            sdkIntent.putExtra("open_main", true);
            SupportUtils.addLoginState(mWebView.getContext(), sdkIntent, pkgName);
            mWebView.getContext().startActivity(sdkIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            success = false;
        }
        return success;
    }


    private boolean callGameUnionDLink(String pkgName, String jsonObject) {
        // Same pattern as the other launchers, aimed at a download manager activity, with the raw
        // page JSON passed as "download_json".
        boolean success = true;
        try {
            Intent sdkIntent = new Intent(pkgName + ".download.open");
            ComponentName cn = new ComponentName(pkgName, pkgName
                    + ".activity.downloadmanager.AppDownloadActivity");
            sdkIntent.setComponent(cn);
            sdkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sdkIntent.putExtra("backtomain", 1);
            sdkIntent.putExtra("download_json", jsonObject);
            SupportUtils.addLoginState(mWebView.getContext(), sdkIntent, pkgName);
            mWebView.getContext().startActivity(sdkIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            success = false;
        }
        return success;
    }


}
