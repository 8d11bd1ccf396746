/*
 * Static facade the game calls to start, use and tear down the SDK. initInApplication runs once
 * per process and sets up native code, stats, the push bridge and the Weibo SDK. setActivity then
 * records the game activity, initializes dependencies and starts the plugin manager;
 * initComponents runs from the manager's load callback, or from a fallback branch when the manager
 * cannot start. The dispatch methods route an Intent by its function_code to social, pay, HaiMaYun
 * or a ContainerActivity screen, and report NOT_INIT until setActivity has succeeded. destroy ends
 * the session, resets managers, unloads plugins and clears that flag.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.core.boot.BootInitializer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHelper;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ContainerStats;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.DispatchResult;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PushSdkHost;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkContext;
import com.qihoo.gamecenter.sdk.common.SdkScheduler;
import com.qihoo.gamecenter.sdk.common.SdkSession;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.lifecycle.ActivityLifecycleBinder;
import com.qihoo.gamecenter.sdk.common.net.NetManager;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoser;
import com.qihoo.gamecenter.sdk.common.stat.StatKeys;
import com.qihoo.gamecenter.sdk.common.stat.StatSender;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.FileChecker;
import com.qihoo.gamecenter.sdk.common.util.HaiMaYunPay;
import com.qihoo.gamecenter.sdk.common.util.HaiMaYunPayChecker;
import com.qihoo.gamecenter.sdk.common.util.SdkGlobals;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.core.init.CoreInitializer;
import com.qihoo.gamecenter.sdk.hook.ActivityManagerHook;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.base.SupportInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorselampManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseManager;
import com.qihoo.gamecenter.sdk.support.feature.FeatureSupport;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.initdata.InitDataParser;
import com.qihoo.gamecenter.sdk.support.intent.IntentHandler;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.startup.StartupSupport;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadContext;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.sdk.ureport.QHUReport;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdkplugging.support.PluginEnv;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static entry point for the SDK; two flags gate the order of setup: initInApplication(Application) must run
 * before setActivity, and most public calls require setActivity to have run.
 */
public class Matrix
{
    /**
     * Set by initInApplication and not cleared anywhere in this class; setActivity refuses to go
     * past its checks while it is false.
     */
    private static boolean appInitialized = false;
    /**
     * True from a setActivity that passed the application check until destroy; the dispatch, stat
     * and destroy methods test it first.
     */
    private static boolean activityInitialized = false;
    private static PluginLoginOffReceiver loginOffReceiver = null;

    /**
     * A null application and any repeat call are ignored. The flag is set before the work, so a
     * call that throws part-way still counts as done and cannot be retried.
     */
    public static void initInApplication(Application application)
    {
        if ((application == null) || (appInitialized))
            return;
        appInitialized = true;
        QHSdkJNI.initJni();
        StatUtils.init(application);
        SupportLog.info("Matrix", "initInApplication(). before HostPluginBizCallback.initBizCallback().");
        PushSdkHost.initBizCallback(application.getApplicationContext(), SdkPushDelegate.getInstance());
        SupportLog.info("Matrix", "initInApplication(). after HostPluginBizCallback.initBizCallback().");
        BootInitializer.init();
        // The push worker is started only when DimenUtil.isDudai answers false for the application
        // context.
        if (!DimenUtil.isDudai(application.getApplicationContext()))
        {
            PushSdkWorker.initPushWorker(application);
            SupportLog.info("Matrix", "initInApplication().not  dudai,so init push-service  after  PushSdkWorker.initPushWorker().");
        }
        // Any Exception from the Weibo setup is swallowed, so a failing install does not abort
        // initInApplication; every step before it has already run.
        try
        {
            WbSdk.install(application, new AuthInfo(application.getApplicationContext(), DimenUtil.getWeiboAppKey(application.getApplicationContext()), "http://www.sdk-vendor.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write,follow_app_official_microblog"));
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * The flag argument goes only to ActivityHelper.init. The steps run in a fixed order: attach,
     * dependencies (which installs the game's MatrixCallBack), resources, host services, stats,
     * then the plugin manager. Components and the init-success callback come last, either from the
     * plugin load callback or from the fallback branch.
     */
    public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack, boolean flag)
    {
        SdkLog.debug("Matrix", "setActivity begin");
        // The activity and the flag are recorded before the checks below; the early return clears
        // activityInitialized again so later dispatch calls report NOT_INIT.
        SdkContext.activity = activity;
        activityInitialized = true;
        ActivityHelper.init(activity, flag);
        ActivityHelper.checkMainThread("GameSDK提醒您：游戏没有运行在 UI 主线程，应当在 UI 主线程调用 Matrix.setActivity 方法");
        // activityInitialized was just set, so this reduces to a check that initInApplication(Application) ran
        // first; without it, setup stops after ActivityHelper.init and attach is never reached.
        if ((activityInitialized) && (!appInitialized))
        {
            ActivityHelper.warn("GameSDK提醒您：请您的在 Application onCreate 中调用 Matrix.initInApplication(Application) 方法");
            activityInitialized = false;
            return;
        }
        ActivityHelper.attach(activity);
        initDependencies(activity, callBack);
        loadResources(activity);
        initTrustAllCertificates();
        initHostServices(activity);
        // A count of exactly 1 marks the first open and sends FIRST_OPEN. The same count goes with
        // both init events as the string openCtns, e.g. 3 becomes "3".
        int openCount = ContainerStats.getOpenCount(activity);
        if (openCount == 1)
            StatUtils.onEvent((Context) activity, StatKeys.FIRST_OPEN, (HashMap) null);
        SdkSession.start(activity);
        // statMap is final because the anonymous load callback adds errMsg650 to it and sends it
        // later; the fallback branch writes to the same map.
        final HashMap statMap = new HashMap();
        statMap.put("openCtns", openCount + "");
        // The versioned event name is StatKeys.INIT_PREFIX followed by the SDK version code.
        StatUtils.onEvent(activity, StatKeys.INIT_PREFIX + SDKVersion.SDK_NEW_VERSION_CODE, statMap);
        StatUtils.onEvent(activity, StatKeys.INIT, statMap);
        // Falls back to direct initialization when the plugin manager cannot be started
        if (!ApkPluggingManager.getInstance().initApkPluggingManager(activity, new PluggingHostProxy(activity), new ApkPluggingManager.LoadPluggingCallBack()
        {
            @Override
            public void onLoadFinish()
            {
                // On this path initComponents runs only after the plugin manager started and
                // finished loading; it is what fires the game's "initsuccess" callback.
                Matrix.initComponents(activity, callBack);
                Matrix.registerLoginOffReceiver(activity);
                ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 14, null);
                // When plugins work, PLUGIN_WORK is always sent, plus PLUGIN_PAY and PLUGIN_LOGIN
                // for each feature the manager assigns to the plugin. Otherwise PLUGIN_NOT_WORK is
                // sent, carrying any non-empty error text.
                if (ApkPluggingManager.getInstance().isPluginCanWork())
                {
                    StatUtils.onEvent(activity, StatKeys.PLUGIN_WORK, statMap);
                    if (ApkPluggingManager.getInstance().isDoPayWithPlugin())
                    {
                        SdkLog.debug("Matrix", "云控使用插件进行支付");
                        StatUtils.onEvent((Context) activity, StatKeys.PLUGIN_PAY, (HashMap) null);
                    }
                    if (ApkPluggingManager.getInstance().isDoLoginWithPlugin())
                    {
                        SdkLog.debug("Matrix", "云控使用插件进行登录");
                        StatUtils.onEvent((Context) activity, StatKeys.PLUGIN_LOGIN, (HashMap) null);
                    }
                }
                else
                {
                    String errorInfo = ApkPluggingManager.getInitErrorInfo();
                    if (!TextUtils.isEmpty(errorInfo))
                    {
                        statMap.put("errMsg650", errorInfo);
                        SdkLog.debug("Matrix", "init errinfo1:" + errorInfo);
                    }
                    StatUtils.onEvent(activity, StatKeys.PLUGIN_NOT_WORK, statMap);
                }
            }

            @Override
            public void onLoadInitData(String initData)
            {
                // Empty init data is ignored; otherwise the manager's stored init JSON is parsed,
                // not the argument itself.
                if (!TextUtils.isEmpty(initData))
                    InitDataParser.parse(activity, ApkPluggingManager.getInstance().getInitJsonString());
            }
        }))
        {
            // Fallback path: components still initialize without plugins, and the failure is
            // reported, with an extra event when PluginEnv.isPluginEnabled() returns false.
            initComponents(activity, callBack);
            String errorInfo = ApkPluggingManager.getInitErrorInfo();
            if (!TextUtils.isEmpty(errorInfo))
            {
                statMap.put("errMsg650", errorInfo);
                SdkLog.debug("Matrix", "init errinfo1:" + errorInfo);
            }
            StatUtils.onEvent(activity, StatKeys.PLUGIN_NOT_WORK, statMap);
            if (!PluginEnv.isPluginEnabled())
                StatUtils.onEvent(activity, StatKeys.PLUGIN_CHECK_FAILED, statMap);
        }
    }

    public static void setFloatWindowPosition(int position)
    {
        ApkPluggingManager.setFloatWindowPosition(position);
    }

    public static void openFloatWindow(Activity activity)
    {
        ApkPluggingManager.openFloatWindow(activity);
    }

    private static void initTrustAllCertificates()
    {
        LoginLogic.setEnabled(false);
    }

    /**
     * Clears the download prefix and initializes DownloadContext and DownloadConfig with the
     * application context; download debug output then follows DebugLog.enabled.
     */
    private static void initHostServices(Activity activity)
    {
        DownloadConfig.setPrefix("");
        DownloadContext.init(activity.getApplicationContext());
        DownloadConfig.init(activity.getApplicationContext());
        DownloadConfig.setDebug(DebugLog.enabled);
    }

    /**
     * Returns false for a null context. Otherwise it reports whether the HaiMaYun file named by
     * the plugin manager exists and sends HAIMAYUN_FILE when it does. initComponents calls it only
     * for that event and ignores the result.
     */
    private static boolean checkHaiMaYunFile(Context context)
    {
        if (context == null)
            return false;
        boolean exists = FileChecker.exists(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);
        if (exists)
            StatUtils.onEvent(context, StatKeys.HAIMAYUN_FILE, (HashMap) null);
        return exists;
    }

    private static void loadResources(Activity activity)
    {
        LoadLib.loadlib(activity.getApplicationContext());
        // The path embeds the SDK version code; with a code of, say, 900 it becomes
        // 360sdk_res/res_900_7.dat.
        QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
        QcoinUtil.setDebugUrl(false);
    }

    private static void registerLoginOffReceiver(Activity activity)
    {
        // The receiver is kept in a static field and registered on the application context only
        // once per process; later calls reuse it.
        if (loginOffReceiver != null)
            return;
        loginOffReceiver = new PluginLoginOffReceiver();
        PluginLoginOffReceiver.register(activity.getApplicationContext(), loginOffReceiver);
    }

    /**
     * Installs the game's MatrixCallBack before anything else. The rest runs on the calling
     * thread, except the AsyncTask class load, which is posted to the UI thread.
     */
    private static void initDependencies(final Activity activity, CPCallBackMgr.MatrixCallBack callBack)
    {
        CPCallBackMgr.setMatrixCallBack(callBack);
        // Preload AsyncTask on the UI thread
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Loading the class on the UI thread lets its static handler bind to the main
                    // looper before a background thread can touch it first. A missing class is
                    // only logged.
                    Class.forName("android.os.AsyncTask");
                }
                catch (ClassNotFoundException exception)
                {
                    DebugLog.error("Matrix", exception.toString());
                }
            }
        });
        DebugLog.init(activity);
        DebugLog.notifyDebug(activity, "您正在使用Debug模式的GameSDK.jar包");
        AccountHelper.init(activity);
        CoreInitializer.init(activity.getApplicationContext());
        SupportInitializer.init(activity.getApplicationContext());
        ActivityLifecycleBinder.get(activity).bind();
    }

    /**
     * Finishes setup after initDependencies. It is reached from the plugin load callback or from
     * the fallback branch of setActivity, and ends by notifying the game.
     */
    private static void initComponents(Activity activity, CPCallBackMgr.MatrixCallBack callBack)
    {
        DebugLog.init(activity);
        SdkLog.debug("Matrix", "activity == NULL ：", (activity == null), "  ,applicationContext == NULL ：", (activity.getApplicationContext() == null));
        checkHaiMaYunFile(activity);
        QSuspendAgent.init(activity);
        // The built-in suspend window and the bulletin and horse-lamp managers start only when
        // plugins are not working or the main plugin version is below 900. For example, version
        // 899 starts them and 900 leaves them to the plugin.
        if ((!ApkPluggingManager.apkPluginIsWork()) || (ApkPluggingManager.getInstance().getMainPluginV() < 900))
        {
            SuspendManager.getInstance().prepare();
            CompetitionBulletinInitializer.getInstance().init(activity, "初始化");
            CompetitionBulletinInitializer2.getInstance().init(activity);
            BulletinManager.getInstance().setActivity(activity);
            BulletinManager.getInstance().start();
            LampHorseManager.getInstance().initWithActivity(activity);
            HorselampManager.getInstance().setActivity(activity);
            HorselampManager.getInstance().start();
        }
        LoginConfig.getInstance().init(activity);
        // Read after LoginConfig.init, so the global holds the config that init has just loaded.
        SdkGlobals.loginConfig = LoginConfig.getInstance().getConfig();
        StartupSupport.init(activity);
        NetManager.getInstance().setDiagnoser(NetDiagnoser.getInstance());
        GameUnionPlugin.init(activity);
        FeatureSupport.init(activity);
        ActivityManagerHook.installHook(activity);
        SdkLog.debug("Matrix", "mOrentation:" + activity.getResources().getConfiguration().orientation);
        Log.i("Matrix", "Matrix init");
        SdkLog.debug("Matrix", "init e");
        // Re-enables the quit view on every init, overriding an earlier
        // setQuitViewSuppressed(true).
        QuitView.enabled = true;
        // The game learns of success through code 2091 with the text "initsuccess"; a null
        // callback skips the notice.
        if (callBack != null)
            callBack.execute(activity, 2091, "initsuccess");
        // The HaiMaYun file is checked again here instead of reusing checkHaiMaYunFile's result.
        if (FileChecker.exists(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true))
            HaiMaYunPay.prepare(activity);
    }

    /**
     * Unlike execute, a call made before init with a null callback falls through and returns
     * without any notice. Once initialized, it stamps insdk_version and hands function_code
     * (default 0) to a new SocialDispatcher.
     */
    public static void dispatchSocialIntent(Context context, Intent intent, IDispatcherCallback callback)
    {
        if ((context == null) || (intent == null))
            return;
        if (!activityInitialized)
        {
            if (callback != null)
            {
                callback.onFinished(DispatchResult.NOT_INIT);
                return;
            }
        }
        else
        {
            int functionCode = intent.getIntExtra("function_code", 0);
            intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
            new SocialDispatcher().dispatch(context, functionCode, intent, callback);
            Log.i("Matrix", "Matrix execute");
        }
    }

    /**
     * Runs a function code for the game: the codes DispatcherPay.execute serves run there
     * headless; the others open their screen as invokeActivity does.
     */
    public static void execute(Context context, Intent intent, IDispatcherCallback callback)
    {
        if ((context == null) || (intent == null))
            return;
        if (!activityInitialized)
        {
            if (callback != null)
                callback.onFinished(DispatchResult.NOT_INIT);
            return;
        }
        int functionCode = intent.getIntExtra("function_code", 0);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        // An intent without function_code reads as 0 and goes to invokeActivity. For example, 2052
        // runs in DispatcherPay, while 1025 goes to invokeActivity, where it may be diverted to
        // HaiMaYun.
        if ((functionCode == 519) || (functionCode == 2052) || (functionCode == 2070))
            new DispatcherPay().execute(context, functionCode, intent, callback);
        else
            invokeActivity(context, intent, callback);
        Log.i("Matrix", "Matrix execute");
    }

    /**
     * Opens a ContainerActivity for the intent unless the HaiMaYun check diverts a pay request.
     * Before init, a null callback means the call returns without notice.
     */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback)
    {
        if ((context == null) || (intent == null))
            return;
        if (!activityInitialized)
        {
            if (callback != null)
            {
                callback.onFinished(DispatchResult.NOT_INIT);
                return;
            }
        }
        else
        {
            if (intent != null)
            {
                // A missing function_code reads as -1, which matches none of the diverted codes
                // below.
                int functionCode = intent.getIntExtra("function_code", -1);
                boolean pluginCanWork = false;
                try
                {
                    // Any exception from the plugin query leaves pluginCanWork false, and that
                    // value is passed to the HaiMaYun check.
                    pluginCanWork = ApkPluggingManager.getInstance().isPluginCanWork();
                }
                catch (Exception ignored)
                {
                }
                int hmPay = HaiMaYunPayChecker.check(context, pluginCanWork, ApkPluggingManager.getInstance().getHaiMaYunFileName());
                PayLog.log("==============hmPay============：" + hmPay);
                // Pay requests are handed over to HaiMaYun when it is available
                if ((hmPay == 1) && ((functionCode == 1025) || (functionCode == 1036) || (functionCode == 1035)))
                {
                    PayLog.log("start hmy sz pay go go...");
                    HaiMaYunPay.startPay(context);
                    if (callback != null)
                        callback.onFinished("{\"error_code\":5, \"error_msg\":\"已转接处理...\"}");
                    return;
                }
            }
            // Retargets the intent at ContainerActivity, replacing any component the caller set.
            intent.setClass(context, ContainerActivity.class);
            intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
            // The callback cannot travel in the Intent, so it is parked in CallbackRegistry and only
            // its id is passed to ContainerActivity.
            long callbackId = CallbackRegistry.register(callback);
            intent.putExtra("callback_id", callbackId);
            context.startActivity(intent);
            DebugLog.debug("", "Matrix", "matrix invokeActivity, callbackId = " + callbackId + " callback = " + callback);
            Log.i("Matrix", "Matrix invokeActivity");
        }
    }

    /**
     * Builds the role map, where keys in extra override fixed fields of the same name, and only
     * logs it. Returns true once setActivity has succeeded and false before.
     */
    public static boolean statEvent(String id, String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String balance, String vip, String partyName, HashMap extra)
    {
        boolean res = false;
        if (!activityInitialized)
        {
            SdkLog.debug("Matrix", "[statEvent] not init");
        }
        else
        {
            SdkLog.debug("Matrix", "[statEvent] enter");
            HashMap eventMap = new HashMap();
            eventMap.put("id", id);
            eventMap.put("roleId", roleId);
            eventMap.put("roleName", roleName);
            eventMap.put("roleLevel", roleLevel);
            eventMap.put("zoneId", zoneId);
            eventMap.put("zoneName", zoneName);
            eventMap.put("balance", balance);
            eventMap.put("vip", vip);
            eventMap.put("partyName", partyName);
            if (extra != null)
                eventMap.putAll(extra);
            SdkLog.debug("Matrix", "[statEvent] map = " + eventMap);
            res = true;
        }
        return res;
    }

    /**
     * Returns true only when initialized with a non-null map and context. The caller's map is
     * changed in place: qid is added before the map goes to the stat sender and the role report.
     */
    public static boolean statEventInfo(Context context, HashMap<String, String> map)
    {
        boolean res = false;
        if (!activityInitialized)
            SdkLog.debug("Matrix", "[statEvent] not init");
        else if ((map != null) && (context != null))
        {
            SdkLog.debug("Matrix", "[statEvent] enter");
            map.put("qid", AccountHelper.getQid());
            StatSender.send(context, "game_cp_event_get_user", map);
            // the role data also goes to the role report, named by its type (createRole, ...)
            QHUReport.event(context, map.get("type"), map);
            res = true;
        }
        return res;
    }

    public static int getChannelCode(Context context)
    {
        return DeviceInfo.getChannelCode(context);
    }

    public static String getAppChannel(Context context)
    {
        return DeviceInfo.getAppChannel(context);
    }

    public static String getProviderInfo(Context context)
    {
        return DeviceInfo.getProviderInfo(context);
    }

    public static String getNetworkInfo(Context context)
    {
        return DeviceInfo.getNetworkInfo(context);
    }

    /**
     * The context is not used; the name comes straight from SDKVersion, as the code does in
     * getSdkVersionCode.
     */
    public static String getSdkVersionName(Context context)
    {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    public static int getSdkVersionCode(Context context)
    {
        return SDKVersion.SDK_NEW_VERSION_CODE;
    }

    /**
     * Does nothing unless setActivity succeeded. The flag and stored activity are cleared before
     * the broadcast and teardown, so dispatch calls made meanwhile report NOT_INIT. The context
     * must be non-null because it sends the broadcast.
     */
    public static void destroy(Context context)
    {
        if (!activityInitialized)
            return;
        SdkSession.end();
        SdkContext.activity = null;
        activityInitialized = false;
        sendDestroyBroadcast(context);
        CompetitionBulletinInitializer.getInstance().reset();
        CompetitionBulletinInitializer2.getInstance().reset(true);
        LampHorseManager.getInstance().reset();
        SdkScheduler.getInstance().cancelAll();
        SdkScheduler.getInstance().shutdown();
        ApkPluggingManager.getInstance().uninitPlugging();
        Log.i("Matrix", "Matrix destroy");
        if (FileChecker.exists(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true))
            HaiMaYunPay.release();
    }

    /**
     * Listeners for action_matrix_destroyed learn that the SDK was torn down. The broadcast is
     * implicit, with no package or permission set.
     */
    private static void sendDestroyBroadcast(Context context)
    {
        Intent destroyIntent = new Intent("action_matrix_destroyed");
        context.sendBroadcast(destroyIntent);
    }

    /**
     * The setting lasts only until the next initComponents, which sets QuitView.enabled back to
     * true.
     */
    public static void setQuitViewSuppressed(boolean suppressed)
    {
        QuitView.enabled = !suppressed;
    }

    /**
     * The lifecycle hooks from onStart to onNewIntent only write a debug log; their arguments are
     * not used.
     */
    public static void onStart(Activity activity)
    {
        DebugLog.debug("", "Matrix", "onStart: run");
    }

    public static void onResume(Activity activity)
    {
        DebugLog.debug("", "Matrix", "onResume: run");
    }

    public static void onPause(Activity activity)
    {
        DebugLog.debug("", "Matrix", "onPause: run");
    }

    public static void onStop(Activity activity)
    {
        DebugLog.debug("", "Matrix", "onStop: run");
    }

    public static void onRestart(Activity activity)
    {
        DebugLog.debug("", "Matrix", "onRestart: run");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        DebugLog.debug("", "Matrix", "onActivityResult: run");
    }

    public static void onNewIntent(Activity activity, Intent intent)
    {
        DebugLog.debug("", "Matrix", "onNewIntent: run");
    }

    /**
     * Passes the list straight to the plugin manager, which decides what it must contain.
     */
    public static PluggingInfo getPluginInfo(ArrayList list)
    {
        return ApkPluggingManager.getInstance().getPluginInfomation(list);
    }

    /**
     * The intent is dropped without notice when IntentHandler.getInstance returns null.
     */
    public static void forwardIntent(Intent intent)
    {
        IntentHandler localIntentHandler = IntentHandler.getInstance();
        if (localIntentHandler != null)
            localIntentHandler.handle(intent);
    }
}
