/*
 * Routes SDK requests by integer function code. startOutSDK runs on a host activity and starts a
 * UI layer task, while execute runs against a plain Context and either starts a background task or
 * hands the intent to HttpDispatcher. Both first check the context. Unless the intent carries
 * is_in_sdk_call or the code is exempt, both also check the login state and report a formatted
 * message instead of dispatching when login is missing. startOutSDK keeps static state shared
 * across calls (the last activity, function code and orientation) so it can close a second
 * activity opened for a screen already on display, and clearActivityRef resets that guard.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.network.HttpDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.DispatchResult;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.SdkDispatcher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.check.ContextChecker;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.FileChecker;
import com.qihoo.gamecenter.sdk.common.utils.ScreenUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.AccountTask;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.pay.autologin.AutoLoginPayTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PayModuleTask;
import com.qihoo.gamecenter.sdk.pay.view.BiWindowLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayChannelLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayResultLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayTipLayer;
import com.qihoo.gamecenter.sdk.pay.view.PayWebLayer;
import com.qihoo.gamecenter.sdk.qrpay.QrPayTask;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.help.ContactTask;
import com.qihoo.gamecenter.sdk.support.help.FeedbackTask;
import com.qihoo.gamecenter.sdk.support.help.HelpTask;
import com.qihoo.gamecenter.sdk.support.help.ServiceTask;
import com.qihoo.gamecenter.sdk.support.web.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.gift.GiftTask;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareActivity;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinIntentHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareTask;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;

public class DispatcherPay implements SdkDispatcher {

    /**
     * Held weakly so a finished activity can still be collected; a cleared or collected referent
     * counts as no previous screen in the duplicate check.
     */
    private static WeakReference activityRef = new WeakReference(null);
    /**
     * Starts at 0, which startOutSDK rejects before the duplicate check when the activity is
     * non-null, so the first real call never matches it.
     */
    private static int lastFunctionCode = 0;
    /**
     * Compared with the current orientation so that reopening the same code after a rotation is
     * not treated as a duplicate.
     */
    private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;

    @Override
    public void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent) {
        PayLog.info("DispatcherPay", "startOutSDK() called, functionCode is ", functionCode);
        LayerLauncher.LayerTask layerTask = null;
        Activity activity = (Activity) activityHost;
        PayLog.init(activity, StringResources.getString(StringResources.StringKey.debug_mode_pro));
        // An unusable context ends the host activity at once, before any shared state below is
        // read or updated.
        if (!ContextChecker.isValid((Context) activityHost)) {
            ((Activity)activityHost).finish();
            return;
        }

        if (functionCode == 0) {
            PayLog.info("DispatcherPay", "unknown function code finish!");
            if (activity != null) {
                activity.finish();
                return;
            }
        }

        // 同一功能码、同一屏幕方向的界面仍在显示时，关闭重复打开的界面
        synchronized (activityRef) {
            // A host recreated from saved state sets this extra and bypasses the guard, so the
            // restored screen is rebuilt rather than closed.
            boolean hasSavedInstanceState = intent.getBooleanExtra("has_saved_instance_state", false);
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            Activity activityLast = (Activity) activityRef.get();
            // Example: code 1025 is showing in landscape and a second 1025 call arrives in
            // landscape with no saved state, so the new activity finishes; the same call in
            // portrait proceeds and replaces the stored values.
            if ((lastFunctionCode == functionCode) && (activityLast != null) && (!activityLast.isFinishing()) && (lastOrientation == currentOrientation) && (!hasSavedInstanceState)) {
                activity.finish();
                return;
            }
            // The stored values change only when the call goes ahead, so a rejected duplicate
            // leaves the original screen recorded.
            lastFunctionCode = functionCode;
            activityRef = new WeakReference(activity);
            lastOrientation = currentOrientation;
        }
        
        // Unlike execute, this check does not consult isLoggedIn. It fails only when the login API
        // was never called or the cookie is empty, and in that case the host's callback receives
        // the message and the activity closes.
        if (!((intent != null) && (intent.getBooleanExtra("is_in_sdk_call", false))) && (!DimenUtil.isNoLoginRequired(functionCode))) {
            String statInfo = null;
            if (!AccountHelper.isLoginApiCalled()) {
                statInfo = String.format(DispatchResult.MESSAGE_FORMAT, "尚未调用登录接口");
            } else if (TextUtils.isEmpty(AccountHelper.getCookie())) {
                statInfo = String.format(DispatchResult.MESSAGE_FORMAT, "SDK无登录状态QT");
            }
            if (!TextUtils.isEmpty(statInfo)) {
                ((ActivityCallback) activityHost).execCallback(statInfo);
                ((Activity) activityHost).finish();
                return;
            }
        }

        // A missing extra defaults to landscape; the orientation is applied before dimensions are
        // initialised for the activity.
        boolean isLandScap = intent.getBooleanExtra("screen_orientation", true);
        ScreenUtil.setLandscape(isLandScap, activity);
        DimenUtil.initDimens(activity);
        HookLog.log("jw", "isLandScap:" + isLandScap);
        // Each recognised code creates one layer task; an unrecognised code only logs a warning,
        // leaves the task null and keeps the activity open.
        switch (functionCode) {
            case 257:
            case 258: {
                // These extras are added to the same intent the task receives below, so they are
                // in place before run is called.
                intent.putExtra("show_autologin_switch", true);
                intent.putExtra("hide_guide", true);
                layerTask = new AutoLoginPayTask();
                break;
            }
            case 259: {
                layerTask = new LoginTask();
                break;
            }
            case 260: {
                layerTask = new AccountTask();
                break;
            }
            case 263: {
                layerTask = new WebViewLayer();
                break;
            }
            case 1025:
            case 1035:
            case 1036: {
                // The choice depends only on whether the file named by the plugging manager
                // exists: if it does, payment goes through QrPayTask, otherwise through Pay.
                String suffix = ApkPluggingManager.getInstance().getHaiMaYunFileName();
                boolean isFileValid = FileChecker.exists(suffix,true);
                if (isFileValid) {
                    SdkLog.debug("haimayun", "母体判断运行在海马云中，使用二维码支付方式进行支付");
                    layerTask = new QrPayTask();
                } else {
                    SdkLog.debug("haimayun", "母体判断不是运行在海马云中，使用普通方式进行支付");
                    layerTask = new Pay();
                }
                break;
            }
            case 1037: {
                layerTask = new PayActivityControlInstaller();
                break;
            }
            case 1028: {
                layerTask = new PayModuleTask();
                break;
            }
            case 1029: {
                layerTask = new PayRecordLayer();
                break;
            }
            case 1030: {
                layerTask = new BiWindowLayer();
                break;
            }
            case 1031: {
                layerTask = new PayChannelLayer();
                break;
            }
            case 1032: {
                layerTask = new PayResultLayer();
                break;
            }
            case 1033: {
                layerTask = new PayTipLayer();
                break;
            }
            case 1034: {
                layerTask = new PayWebLayer();
                break;
            }
            case 2050:{
                layerTask = new HelpTask();
                break;
            }
            case 2059: {
                layerTask = new ServiceTask();
                break;
            }

            case 2072: {
                layerTask = new CompetitionBulletinLayer();
                break;
            }

            case 2074:{
                layerTask = new GiftTask();
                break;
            }

            case 2073: {
                layerTask = new BulletinDetailLayer();
                break;
            }
            case 2049: {
                layerTask = new FeedbackTask();
                break;
            }

            case 2068: {
                layerTask = new ContactTask();
                break;
            }

            case 2069: {
                layerTask = new ShareActivity();
                break;
            }

            case 2071: {
                layerTask = new SinaWeiboTask();
                break;
            }

            case 2057: {
                // Unlike 2049, this path turns off message notifications and adds a page_url extra
                // before running the same FeedbackTask.
                MessageManager messageManager = MessageManager.getInstance(activity);
                messageManager.setNotifyEnabled(false);
                intent.putExtra("page_url", PageUrlProvider.getPageUrl(activity.getApplicationContext()));
                layerTask = new FeedbackTask();
                break;
            }
            
            default: {
                PayLog.warn("DispatcherPay", "Unrecognized function code: ", functionCode);
                break;
            }
        }

        if (layerTask != null) {
            // The task gets the host and the intent as extended by the switch above.
            layerTask.run(activityHost, intent);
        }
    }

    @Override
    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        PayLog.info("DispatcherPay", "execute() called, functionCode is ", functionCode);
        LayerLauncher.ExecuteTask executeTask = null;
        PayLog.init(context, StringResources.getString(StringResources.StringKey.debug_mode_pro));
        // An invalid context returns without invoking the callback.
        if (!ContextChecker.isValid(context)) {
            return;
        }
        
        // A logged-in user skips the message checks; otherwise the callback, if given, receives
        // the same messages that startOutSDK sends to the host.
        if (!((intent != null) && (intent.getBooleanExtra("is_in_sdk_call", false))) && (!DimenUtil.isNoLoginRequired(functionCode)) && (!AccountHelper.isLoggedIn())) {
            String statInfo = null;
            if (!AccountHelper.isLoginApiCalled()) {
                statInfo = String.format(DispatchResult.MESSAGE_FORMAT, "尚未调用登录接口");
            } else if (TextUtils.isEmpty(AccountHelper.getCookie())) {
                statInfo = String.format(DispatchResult.MESSAGE_FORMAT, "SDK无登录状态QT");
            }
            if (!TextUtils.isEmpty(statInfo)) {
                if (callback != null) {
                    callback.onFinished(statInfo);
                }
                return;
            }
        }

        switch (functionCode) {
            case 519: {
                executeTask = new SinaWeiboShareTask(context);
                break;
            }
            case 2070: {
                executeTask = new WeixinIntentHandler();
                break;
            }
            case 2052: {
                // This code is handled immediately by HttpDispatcher with the caller's callback,
                // so executeTask stays null and nothing runs below.
                HttpDispatcher.dispatch(intent, callback);
                SdkLog.debug("654okhttp", "防沉迷（母体-2）：【替换接口，看函数返回值是否一致】");
                break;
            }
            default: {
                PayLog.warn("DispatcherPay", "Unrecognized execute function code: ", functionCode);
                break;
            }
        }

        // Unrecognised codes leave executeTask null, so the callback is never called for them.
        if (executeTask != null) {
            executeTask.run(context, intent, callback);
        }
    }

    /**
     * Clearing the referent makes the next startOutSDK call see no previous activity, so a screen
     * with the same code and orientation can open again.
     */
    public static void clearActivityRef() {
        if (null != activityRef) {
            activityRef.clear();
        }
    }
}
