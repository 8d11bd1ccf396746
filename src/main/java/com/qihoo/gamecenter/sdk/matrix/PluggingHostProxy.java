/*
 * Answers commands that a loaded plugin sends to the host app. doPluggingCommand switches on the
 * integer command code, reads a per-command paramObj and returns a value or null. The commands
 * cover account state read and written through AccountHelper, login and logout launches, web pages
 * and other ContainerActivity screens, real-name checks, sharing, and several payment SDKs.
 * Results that arrive later, from payments, login or WeChat, QQ and Weibo auth, go back through
 * ApkPluggingManager as host-to-plugin commands, or by relaunching login with extra data. The
 * activity given to the constructor serves as the context for launches and toasts, and the WeChat
 * helper is created on first use and then reused.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HPlugin;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.sdk.main.FenteNix;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoseType;
import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoser;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.RealNameStore;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.WxAuthCodeStore;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.login.plugin.PluginLoginClient;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QqLoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStat;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.realname.core.RealNameManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.status.StatusManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.gamecenter.sdk.support.url.ServiceUrlHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.support.weixin.WxLoginHelper;
import com.qihoo.gamecenter.sdk.support.weixin.WxLoginResult;
import com.qihoo.gamecenter.sdk.suspend.window.SuspendWindowManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 母体侧负责插件侧调用母体侧方法的响应
 */
public class PluggingHostProxy implements PluggingCommandCallback{

	private static final String TAG = "PluggingHostProxy";
	
	/**
	 * 启动插件时候的母体，也就是启动游戏时候页面
	 */
	private Activity mActivity=null;
	
	/**
	 * Keeps the activity used as the context for launching screens, showing toasts and
	 * initialising helpers. Commands that carry their own activity, such as the HPlugin and
	 * WechatPayPlugin payments, use that one instead.
	 */
	public PluggingHostProxy(Activity activity){
		this.mActivity = activity;
	}
	
	/**
	 * Created lazily by getWxLoginHelper and then reused for every WeChat auth request from the
	 * plugin.
	 */
	private WxLoginHelper helper;
	
	
	/**
	 * Reports a WeChat auth outcome string to the plugin as command 25 in group 1, type 31.
	 * Callers pass "0" for success, "1" for a user cancel, or a free-text description.
	 */
	private void sendWXauthResult(String errcode){
		ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 25,
				errcode);
	}
	
	/**
	 * Builds and initialises the helper only on the first call, so later calls share one instance
	 * bound to mActivity.
	 */
	private WxLoginHelper getWxLoginHelper() {
		if(helper== null) {
			helper= new WxLoginHelper();
			helper.init(mActivity);
		}
		
		return helper;
	}
	
	/**
	 * Maps the WeChat response code to the status string sent to the plugin. ERR_OK gives "0" and
	 * ERR_USER_CANCEL gives "1"; ERR_AUTH_DENIED and every other code give a descriptive text. A
	 * null response sends nothing.
	 */
	private void wxauthQdas(BaseResp resp){
		if(resp!= null)
		{
			switch(resp.errCode) 
			{
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					sendWXauthResult("errcode:-4,发送被拒绝");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					sendWXauthResult("1");
					break;

				case BaseResp.ErrCode.ERR_OK:
					sendWXauthResult("0");
					break;

				default:
					sendWXauthResult("发送返回");
					break;
			}
		}
	}
	
	 /**
	  * Receives the WeChat auth outcome and always ends by relaunching login: with the auth code
	  * on success, and without it on every other path.
	  */
	 private WxLoginHelper.LoginCallback wxLoginCallback= new WxLoginHelper.LoginCallback()
	    {
	        @Override
	        public void onLoginResult(WxLoginResult result)
	        {
	        	// A null result is reported to the plugin as a failure, and login is relaunched
	        	// without a code.
	        	if(result == null)
	        	{
	        		LogUtil.debug(TAG, "WXLoginResult null !!! result="+result);
	        		sendWXauthResult("WXLoginResult null !!!");
					doRetryWXLogin(false, null);
					
	        		return;
	        	}
	            // Reporting is wrapped so that a failure while notifying the plugin cannot stop
	            // the relaunch below.
	            try
	            {
					wxauthQdas(result.resp);
	            }
	            catch (Exception localException1)
	            {
	            }
	            
	            
				LogUtil.debug(TAG, "PluggingHostProxy 回调 resultcode=" + result.resultCode);
	            // Only resultCode 1 with a SendAuth.Resp counts as success. The code is stored
	            // through WxAuthCodeStore and passed to login, and the method returns before any
	            // toast.
	            if (1== result.resultCode)
	            {
					if((result.resp != null) && (result.resp instanceof SendAuth.Resp))
					{
						String code = ((SendAuth.Resp)result.resp).code;
						LogUtil.debug(TAG, "命令后获取到的  onResp() code=***");
						WxAuthCodeStore.save(mActivity, code);
						
						doRetryWXLogin(true, code);
						
						return;
					}
					// resultCode 1 without an auth response is treated like any other failure.
					doRetryWXLogin(false, null);
	            }
	            else
	            {
	            	doRetryWXLogin(false, null);
	            }
	            
	            // Reached only on failure paths. The toast shows the message with the code in
	            // brackets; for example, message "denied" with resultCode 2 gives "denied(2)".
	            // With no message, a fixed failure text is shown instead.
	            if (!TextUtils.isEmpty(result.message))
				{
					ToastUtil.show(mActivity,
							result.message
									+ (TextUtils.isEmpty(result.resultCode + "") ? ""
											: "("
													+ result.resultCode + ")"));
				}
				else
				{
					ToastUtil.show(mActivity, "微信授权失败");
				}
	        }
	    };
	    
	    /**
	     * Restarts the login flow after a WeChat auth attempt. It prefers the intent and callback
	     * that PluginLoginClient kept from the interrupted login; without them it builds a plain
	     * login intent with function_code 257. On success the intent gains sf_login_type "weixin"
	     * and the code, so the relaunched login receives them.
	     */
	    private void doRetryWXLogin(boolean isLoginSucc, String wexin_code){
	    	IDispatcherCallback callback = PluginLoginClient.reloginCallback;
			Intent reloginIntent = PluginLoginClient.reloginIntent;
			if (reloginIntent == null)
			{
				reloginIntent = getLoginIntent();
			}
			if (callback == null)
			{
				// A fresh intent from getLoginIntent has no callback_id, so in that case the
				// registry is queried with 0.
				callback = com.qihoo.gamecenter.sdk.common.CallbackRegistry.get(reloginIntent.getLongExtra("callback_id", 0L));
			}
			// On failure the intent is relaunched with whatever extras it already had.
			if (isLoginSucc)
			{
				reloginIntent.putExtra("sf_login_type", "weixin");
				reloginIntent.putExtra("weixin_code", wexin_code);
			} 
			LoginLauncher.start(mActivity, reloginIntent, callback);
			
	    }
	/**
	 * 解析提供给插件的命令
	 * @param group
	 * @param type
	 * @param command
	 * @param paramObj
	 * @return
	 */
	@Override
	public Object doPluggingCommand(Integer group, Integer type,
			Integer command, Object paramObj) {
		LogUtil.debug(TAG, "[doPluggingCommand] command="+command);
		// Every branch stores its answer in resultObj. Commands with no branch, and branches that
		// set nothing, return null. Any exception thrown while handling a command, including a
		// ClassCastException from a paramObj of the wrong type, is logged and turned into a null
		// result, so no Exception from here reaches the plugin.
		try{
			Object resultObj=null;
			//查询是否是登录状态
			if(command == 20004){
				LogUtil.debug(TAG, "[doPluggingCommand] 是否是登录状态");
				// Returns a Boolean from isLogined: true only when the cookie, the access token
				// and the qid are all non-empty.
				resultObj = this.isLogined();
			}else if(command == 20005){
				// Starts login and returns at once. The outcome reaches the plugin later as host
				// command 8, carrying the cookie.
				startLogin(mActivity);
				resultObj = null;
			}
			else if(command == 20007){
				// paramObj must be the page URL; a null or empty URL opens nothing.
				openWebView(mActivity, (String) paramObj);
				resultObj = null;
			}else if(command == 20006){
				// Each payment command returns null at once. The FenteNix, Alipay PayTask and
				// WechatPayPlugin results are pushed to the plugin later as host commands 12, 13
				// and 24; the HPlugin path sends nothing back from here.
				startIappayPay(paramObj);
				resultObj = null;
			}else if(command == 20048){
				startHeepay(paramObj);
				resultObj = null;
			}else if(command == 20008){
				//支付宝
				startAlipay(paramObj);
				resultObj = null;
			}else if(command == 20049){
				startNowPay(paramObj);
				resultObj = null;
			}else if(command == 20002){
				resultObj = DimenUtil.getScreenWidth();
			}else if(command == 20021){
				resultObj = DimenUtil.getScreenHeight();
			}
			else if(command == 20016){
				LogUtil.debug(TAG, "执行游戏加速");
				// paramObj must be an Activity here, and ProcessClearWrapper is booted with it.
				new ProcessClearWrapper((Activity)paramObj).boot();
				resultObj = null;
			}else if(command == 20014){
				LogUtil.debug(TAG, "打开全屏的webview");
				openFullScreenWebview((String)paramObj);
				resultObj = null;
			}
			else if(command == 20015){
				LogUtil.debug(TAG, "打开 活动弹板 的webview");
				openFloatBoardWebview();
				resultObj = null;
			}else if(command == 20017){
				resultObj = getUserQid();
			}else if(command == 20003){
				resultObj = getUserQt();
			}else if(command == 20063){
				LogUtil.debug(TAG, "插件向母体保存qid的obj ="+resultObj);
				LogUtil.debug(TAG, "paramObj instanceof String:"+(paramObj instanceof String));
				// A non-String parameter saves nothing but is still returned.
				if(paramObj instanceof String){
					String qid = (String) paramObj;
					LogUtil.debug(TAG, "获取插件向母体发命令保存的qid " + qid);
					AccountHelper.saveQid(mActivity, qid);
				}
				// 该命令把参数原样返回
				resultObj = paramObj;
			}else if(command == 20066){
				LogUtil.debug(TAG, "插件向母体保存token的obj ="+resultObj);
				LogUtil.debug(TAG, "paramObj instanceof String:"+(paramObj instanceof String));
				if(paramObj instanceof String){
					String token = (String) paramObj;
					LogUtil.debug(TAG, "获取插件向母体发命令保存的token ***");
					AccountHelper.saveToken(token);
				}
				// 该命令把参数原样返回
				resultObj = paramObj;
			}
			else if(command == 20064){
				LogUtil.debug(TAG, "插件向母体发送清除数据的命令");
				// A failure while clearing account data is printed and ignored, so the command
				// still returns null.
				try {
					AccountHelper.clearData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				resultObj = null;
			}
			else if(command == 20061){
				LogUtil.debug(TAG, "插件向母体保存cookie的obj ="+resultObj);
				LogUtil.debug(TAG, "paramObj instanceof String[]:"+(paramObj instanceof String[]));
				// Accepts an array of cookies; command 20062 below is the single-cookie form.
				if(paramObj instanceof String[]){
					String[] cookies = (String[]) paramObj;
					LogUtil.debug(TAG, "获取插件向母体发命令保存的 cookies " + cookies);
					AccountHelper.saveCookies(cookies);
				}
				// 该命令把参数原样返回
				resultObj = paramObj;
			}else if(command == 20062){
				LogUtil.debug(TAG, "插件向母体保存cookie的 obj =***");
				LogUtil.debug(TAG, "paramObj instanceof String:"+(paramObj instanceof String));
				if(paramObj instanceof String){
					String cookie = (String) paramObj;
					LogUtil.debug(TAG, "获取插件向母体发命令保存的 cookies ***");
					AccountHelper.saveCookie(cookie);
				}
				// 该命令把参数原样返回
				resultObj = paramObj;
			}else if(command == 20019){
				resultObj = getUserAccount();
			}else if(command == 20018){
				resultObj = getUserAccessToken();
			}else if(command == 20020){
				LogUtil.debug(TAG, "执行切换账号:"+(String) paramObj);
				dologinSwitchAccounts();
				resultObj = null;
			}
			else if(command == 20022)
			{
				resultObj = getBBSUrl();
			}
			else if(command == 20023)
			{
				resultObj = getKefuUrl();
			}
			else if(command == 20024)
			{
				LogUtil.debug(TAG, "修改自动登录配置文件"+(String) paramObj);
				try
				{
					// The plugin-supplied string is stored under try_auto_login in the
					// autologin_config prefs. Write failures are ignored.
					PrefsUtil.putString(mActivity, "try_auto_login", (String) paramObj, "autologin_config");
				}
				catch (Exception e)
				{
				
				}
				resultObj = null;
			}
			else if(command == 20025)
			{
				LogUtil.debug(TAG, "获取自动登录配置文件");
				
				// Defaults to "1" when the plugin has never written the setting.
				resultObj = PrefsUtil.getString(mActivity, "try_auto_login", "1", "autologin_config");
				LogUtil.debug(TAG, "获取自动登录配置文件: "+resultObj);
			}else if(command == 20026){
				resultObj = AccountHelper.needRealNameForPay();
			}else if(command == 20027){
				resultObj = AccountHelper.isRenewUser();
			}else if(command == 20028){
				// paramObj must be a Context; logoutFromCommand does nothing when it is null.
				logoutFromCommand((Context) paramObj);
				resultObj = null;
			}else if(command == 20029){
				//展示toast
				String text = (String) paramObj;
				// Null or empty text shows no toast. The toast goes to ApkPluggingManager's work
				// activity, not to mActivity.
				if(text != null && text.length() > 0){
					ToastUtil.showWithGravity(ApkPluggingManager.getInstance().getWorkActivity(), text, Gravity.BOTTOM);
				}
			}else if(command == 20030){
				// Commands 20030 and 20031 set MessageManager's normal-login flag to false and
				// true respectively.
				MessageManager.getInstance(mActivity).setNormalLogin(false);
				resultObj = null;
			}else if(command == 20031){
				MessageManager.getInstance(mActivity).setNormalLogin(true);
				resultObj = null;
			}else if(command == 20033){
				// Returns a Boolean telling whether a callback is registered under the Integer key
				// in paramObj.
				resultObj = findCpCallback(paramObj);
			}else if(command == 20034){
				returnCpExcuteCallback(paramObj);
				resultObj = null;
			}
			else if(command == 20035){
				// Launches the pay screen; the result comes back later through the callback
				// registered in doPayCallback.
				doPayCallback(paramObj);
			}else if(command == 20038){
				HookLog.log("jw", "unbind bank refresh");
				// Clears the cached pay orders and marks the card list as dirty.
				PayOrderRepository.clear();
				PayOrderRepository.setCardListDirty(true);
			}else if(command == 20037){//开启实名制入口接口
				// paramObj is an Integer mode. 0 opens the real-name screen directly; any other
				// value first queries the current status and registers only when needed. Nothing
				// happens when the user is not logged in.
				if(paramObj instanceof Integer){
					Integer smrzCode = (Integer) paramObj;
					LogUtil.debug(TAG, "实名制开始，登录信息 accessToken ==>***,qihooId==>"+getUserQid());
					if(isLogined()){
						if(smrzCode != 0){
							startRealNameTest(getUserAccessToken(), getUserQid(), smrzCode);
						}else{
							RealNameManager.show(mActivity);
						}
					}
				}else{
					LogUtil.debug(TAG, "打开实名制时传递参数有误==" + (paramObj == null ? null : paramObj.toString()));
				}
			}else if(command == 20041){//支付有关的插件调起 实名制入口
				LogUtil.debug(TAG, "支付插件命令====开始了");
				
				// Every path reports back to the plugin with command 22: when real-name is
				// unavailable, when showForPay declines to show, or when the shown screen
				// finishes.
				if(RealNameManager.isAvailable(this.mActivity, getUserQid())){
					IDispatcherCallback callBack = new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							LogUtil.debug(TAG, "关闭支付插件调起的实名制");
							ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 22, null);
						}
					};
					if(!RealNameManager.showForPay(this.mActivity, callBack)){
						LogUtil.debug(TAG, "没有打开 实名制");
						ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 22, null);
					}
				}else{
					LogUtil.debug(TAG, "压根不能调起的实名制");
					ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 22, null);
				}
				
				resultObj = null;
			}
			else if(command == 20039){
				// Opens ContainerActivity with function_code 1037 in a new task, passing whether
				// the screen is currently landscape.
				Bundle bundle=new Bundle();
		        bundle.putInt("function_code", 1037);
		        Intent intent=new Intent();
		        intent.putExtras(bundle);
		        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.putExtra("screen_orientation",  mActivity.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE);
		        intent.putExtra("is_in_sdk_call", true);
		        mActivity.startActivity(intent);
		    
				
				resultObj = null;
			}else if(command == 20040){
				// paramObj is the URL shown in a web layer titled for Alipay signing. Orientation
				// is always passed as false.
				Intent mIntent=new Intent();
				mIntent.putExtra("function_code", 2091);
				mIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "支付宝签约");
				mIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", (String) paramObj);
				mIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);

				mIntent.putExtra("screen_orientation", false);
				mIntent.putExtra("is_in_sdk_call", true);
				mIntent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra("is_in_sdk_call", true);
				mActivity.startActivity(mIntent);
				resultObj = null;
			}else if(command == 20043){
				// Acknowledged with a null result and no action.
				resultObj = null;
			}
			else if(command == 20042){
				// Only a String game key is checked; anything else leaves the result null.
				if(paramObj != null && paramObj instanceof String){
					String gamekey = (String) paramObj;
					resultObj = GameUnionHelper.checkGameKey(mActivity, gamekey);
				}
			}
			else if(command == 20047){
				
				// paramObj must be a JSONObject. Share failures are caught inside doThirdShare.
				doThirdShare((JSONObject)paramObj);
				resultObj = null;
			}
			else if(command == 20075){
				
				doShare640((JSONObject)paramObj);
				resultObj = null;
			}
			else if(command == 20065){
				LogUtil.debug(TAG,"登录结束的命令处理");
				loginEndFromPlugin(paramObj);
				resultObj = null;
			}
			else if(command == 20067)
			{
				resultObj = ServiceUrlHelper.getPluginUrl(mActivity);
			}
			else if(command == 20068){
				LogUtil.debug(TAG,"登录插件命令====开始了");
				// Shows the real-name screen for login with a callback that ignores its result.
				RealNameManager.showForLogin(this.mActivity,new IDispatcherCallback() {
					
					@Override
					public void onFinished(String arg0) {
					}
				});
				
				resultObj = null;
			}
			/*
			 *  20070 命令
			 *  微信发起授权，在母体中进行授权
			 * */
			else if(command == 20070){
				LogUtil.debug(TAG,"PluggingHostProxy 插件里微信发起授权，在母体中进行授权");
				
				// The progress toast is shown before the install check, so a missing client shows
				// two toasts in a row.
				String toast_txt_wxauth = "正在打开微信...";
				ToastUtil.show(mActivity, toast_txt_wxauth);

				WxLoginHelper wxLoginHelper = getWxLoginHelper();
				
				// Without WeChat installed, the plugin gets a "not installed" auth result and
				// login restarts without a code. Otherwise the outcome arrives in wxLoginCallback.
				if (!wxLoginHelper.isWxInstalled())
				{
					toast_txt_wxauth = "检查微信是否安装";
					ToastUtil.show(mActivity, toast_txt_wxauth);
					sendWXauthResult("未安装微信");
					doRetryWXLogin(false, null);
				}
				else
				{
					wxLoginHelper.login(mActivity, wxLoginCallback);
				}
				
				resultObj = null;
			}
			/*
			 *  20076 命令
			 *  QQ发起授权，在母体中进行授权
			 * */
			else if(command == 20076){
				LogUtil.debug(TAG,"PluggingHostProxy 插件里QQ发起授权，在母体中进行授权");
				QqLoginHelper qqHelper = QqLoginHelper.getInstance(mActivity);
				// QQ auth goes through a ContainerActivity screen in openQQView. Without the
				// client, login is relaunched as failed, with no QQ extras.
				if(qqHelper != null && qqHelper.isQqInstalled(mActivity)){
					String toast_txt_qqauth = "正在打开QQ...";
					ToastUtil.show(mActivity, toast_txt_qqauth);
					openQQView();
				}else{
					String toast_txt_uninstall_qq = "检查QQ是否安装";
					ToastUtil.show(mActivity, toast_txt_uninstall_qq);
					doRetryQQLogin(false);
				}

				resultObj = null;
			}
			/*
			 *  20077 命令
			 *  wb发起授权，在母体中进行授权
			 * */
			else if(command == 20077){
				LogUtil.debug(TAG,"PluggingHostProxy 插件里wb发起授权，在母体中进行授权");
				// Weibo auth has no install check here. openWBView launches it, and dealWBResult
				// relaunches login.
				openWBView();

				resultObj = null;
			}
			else if(command == 20069){
				// paramObj must be the quit Intent carrying quitCode, quitData and callback_id.
				doQuitCallback((Intent) paramObj);
				resultObj = null;
			}
			/*
			 *  20071 命令
			 *  主动开启网络诊断
			 * */
			else if(command == 20071){
				Logger.debug(TAG, new Object[]{"open onNetDiagnose!!!!"});
				// Starts an active network diagnosis; its completion is only logged.
				NetDiagnoser.getInstance().start(this.mActivity, NetDiagnoseType.ACTIVE, new NetDiagnoseCallback() {

					@Override
					public void onFinish() {
						Logger.debug(TAG, new Object[]{"onNetDiagnoseFinish!"});
					}
				});
				resultObj = null;
			}
			else if(command == 20072){
				resultObj = SupportUtils.openGuidePanel(mActivity);
			}
			else if(command == 20073){
				try {
					boolean isDes = true;
					// A Boolean parameter sets the destroy flag to its value; null, a non-Boolean
					// or an exception sets it to true. For example, Boolean.FALSE gives
					// setDestroyPlugin(false).
					if(paramObj != null && paramObj instanceof Boolean){
						isDes = (Boolean) paramObj;
						AccountHelper.setDestroyPlugin(isDes);
					}else{
						AccountHelper.setDestroyPlugin(true);
					}
				} catch (Exception e) {
					AccountHelper.setDestroyPlugin(true);
				}
				
				resultObj = null;
				
			}
			else if(command == 20082){
				
				// Always answers false.
				resultObj = false;
			}
			return resultObj;
		}catch(Exception e){
			LogUtil.debug(TAG, "[doPluggingCommand] command="+command+"，发生异常："+e.toString());
			return null;
		}
	}
	
	 
	/**
	 * Builds a minimal login intent with function_code 257 and no callback_id, used when
	 * PluginLoginClient kept no relogin intent.
	 */
	private Intent getLoginIntent() {
		Intent intent = new Intent();
		intent.putExtra("function_code", 257);
		return intent;
	}
	
	
	/**
	 * Expects an ArrayList of [callback, result string]. A non-list, or a list with fewer than two
	 * items, is ignored. A non-String second item throws ClassCastException, which
	 * doPluggingCommand turns into a null result.
	 */
	private void loginEndFromPlugin(Object obj){
		LogUtil.debug(TAG,"登录结束的命令处理 loginEndFromPlugin obj="+obj);
		if(obj!= null)
		{
			ArrayList<Object> paramList = null;
			if(obj instanceof ArrayList){
				paramList = (ArrayList<Object>) obj;
			}
			
			LogUtil.debug(TAG,"登录结束的命令处理 loginEndFromPlugin paramList="+paramList);
			if(paramList != null && paramList.size() >= 2){
				Object objCallback = paramList.get(0);
				LogUtil.debug(TAG,"登录结束的命令处理 loginEndFromPlugin objCallback="+objCallback);
				String result = (String) paramList.get(1);
				LogUtil.debug(TAG,"登录结束的命令处理 loginEndFromPlugin result="+result);
				
				// The callback runs only when it is an IDispatcherCallback, and it receives the
				// plugin's result unchanged.
				if(objCallback!= null && objCallback instanceof IDispatcherCallback)
				{
					IDispatcherCallback callback = (IDispatcherCallback)objCallback;
					callback.onFinished(result);
				}
			}
		}
	}
	
	/**
	 * Reads four string fields from the JSON, with missing ones becoming empty through optString.
	 * It shares with no icon or picture and the fixed type "7", and the share result is only
	 * logged.
	 */
	private void doThirdShare(JSONObject json)
	{
	    if (json != null) {
	      try
	      {
	        String share_url = json.optString("share_url");
	        String share_title = json.optString("share_title");
	        String share_desc = json.optString("share_desc");
	        String share_id = json.optString("share_id");
	        SupportUtils.shareWithIconAndPicture(this.mActivity, share_url, share_title, share_desc, null, null, "7", share_id, new IDispatcherCallback()
	        {
	          @Override
	          public void onFinished(String result)
	          {
	            SupportLog.debug("PluggingHostProxy", new Object[] { "share res: ", result });
	          }
	        });
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	    }
	}
	
	/**
	 * Works like doThirdShare, but the share type, icon and big image URL come from the JSON.
	 * Missing fields become empty strings.
	 */
	private void doShare640(JSONObject json)
	{
	    if (json != null) {
	      try
	      {
	        String share_url = json.optString("share_url");
	        String share_title = json.optString("share_title");
	        String share_desc = json.optString("share_desc");
	        
	        String share_type = json.optString("share_type");
		    String share_icon = json.optString("share_icon");
		    String big_image_url = json.optString("big_image_url");
	        
	        SupportUtils.shareWithType(this.mActivity, share_url, share_title, share_desc, share_icon, share_type, big_image_url, new IDispatcherCallback()
	        {
	          @Override
	          public void onFinished(String result)
	          {
	            SupportLog.debug("PluggingHostProxy", new Object[] { "share res: ", result });
	          }
	        });
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	    }
	}
	
	/**
	 * Turns the plugin's pay Intent into a ContainerActivity launch, with a registered callback
	 * whose id is stored in callback_id. When the callback finishes, the data goes to the current
	 * plugin as command 23. It is also added to the same intent as main_plugin_wallet_pay_result,
	 * which is then posted to the host handler as command 50005. A null parameter does nothing.
	 */
	public void doPayCallback(Object obj) {
		if(obj != null){
			Intent intent = (Intent) obj;
			intent.putExtra("callback_id", com.qihoo.gamecenter.sdk.common.CallbackRegistry.register(new IDispatcherCallback() {
				
				@Override
				public void onFinished(String data) {
					HookLog.log("jw", "data:" + data);
					ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(23,data);
					intent.putExtra("main_plugin_wallet_pay_result", data);
					ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50005, intent);
				}

			}));
			intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			mActivity.startActivity(intent);
		}
	}
	
	
	
	
	/**
	 * Expects an ArrayList of [result string, callback], the reverse order of loginEndFromPlugin.
	 * The callback runs with the result when both are present.
	 */
	public void returnCpExcuteCallback(Object obj) {
		if(obj!= null)
		{
			LogUtil.debug("haimayun", "接收到来自插件的请求，需要调用CP的回调");
			ArrayList<Object> paramList = (ArrayList<Object>) obj;
			if(paramList != null && paramList.size() >= 2){
				
				String result = (String) paramList.get(0);
				IDispatcherCallback callback = (IDispatcherCallback) paramList.get(1);
				if(callback != null)
				{
					callback.onFinished(result);
				}
			}
		}
	}
	
	/**
	 * paramObj must be an Integer key; null gives false without any lookup.
	 */
	public Boolean findCpCallback(Object obj)
	{
	
		Boolean hasCallback = false;
		// 查询母体此时是否存在CP的回调

		if(obj != null)
		{
			Integer key = (Integer)obj;
			Object callback = CallbackRegistry.getInstance().findCallback(key);
			hasCallback = (callback!= null);
		}
		return hasCallback;
	}
	
	/**
	 * Runs the game's quit callback. A nonzero quitCode (0 when the extra is absent) also
	 * deactivates the status manager, hides the suspend window and reports exit to stats.
	 * MessageManager is released whenever an intent is given. The callback, looked up by
	 * callback_id, receives quitData and is skipped when none is registered.
	 */
	private void doQuitCallback(Intent intent){
		if(intent == null){
			LogUtil.debug(TAG, "quit callback intent is empty,so return.");
			return;
		}
		
		int quitCode = intent.getIntExtra("quitCode", 0);
		String data = intent.getStringExtra("quitData");
		long callbackId = intent.getLongExtra("callback_id",0);
		IDispatcherCallback callback =  com.qihoo.gamecenter.sdk.common.CallbackRegistry.get(callbackId);
		
        if (quitCode != 0) {
            StatusManager.getInstance(mActivity).setActive(false);
            SuspendWindowManager.getInstance().dismiss();
            QHStatDo.OnExit();
        }

        MessageManager.getInstance(mActivity).release();
        
		if(callback!= null)
		{
			callback.onFinished(data);
		}
	}
	
	/**
	 * Runs logout with function_code 265 through a new PluginLoginClient with no result callback,
	 * passing the SDK version as a string. A null context does nothing.
	 */
	private void logoutFromCommand(Context context) {
		Intent intent = null;
		if(context!= null)
		{
			LogUtil.debug("logout_from_apk","母体开始处理退出登录：logoutFromCommand");
			intent = new Intent();
			intent.putExtra("function_code", 265);
			intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
			
			PluginLoginClient client = new PluginLoginClient();
			client.execute(context, 265,intent, null);
		}
	}
	
	private String getBBSUrl()
	{
		return  ServiceUrlHelper.getBbsUrl(mActivity);
	}
	
	private String getKefuUrl()
	{
		return  ServiceUrlHelper.getKefuUrl(mActivity);
	}
	
	
	
	/**
	 * The value returned for command 20003 is the stored cookie.
	 */
	private String getUserQt() {
		
		return AccountHelper.getCookie();
	}
	
	private String getUserQid() {
		return AccountHelper.getQid();
	}
	
	private String getUserAccessToken() {
		return AccountHelper.getAccessToken();
	}
	
	private String getUserAccount(){
		return AccountHelper.getUserName();
	}
	
	/**
	 * 打开全屏的webview
	 */
	private void openFullScreenWebview(String url){
		// A null or empty url is sent as "" rather than skipped; openWebView, by contrast, opens
		// nothing for an empty URL.
		Intent intent = new Intent();
		// 如果主activity不存在，则新建Task
		if (!(mActivity instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("function_code", 2049);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("screen_orientation",
				mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		intent.putExtra("page_url",TextUtils.isEmpty(url)?"":url);
		
		intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		mActivity.startActivity(intent);
	}
	
	/*
	 * 切换账号
	 * */
	public void dologinSwitchAccounts(){
		
		LogUtil.debug(TAG, "执行切换账号:"+"mActivity="+mActivity);
		// Switching runs the matrix callback with code 258. If no callback is registered, nothing
		// happens, whereas doLoginAccount falls back to startLogin.
		if (mActivity != null) {
			CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
			LogUtil.debug(TAG, "执行切换账号:"+"cb="+cb);
			if (cb != null) {
				cb.execute(mActivity, 258, null);
			}
		}
	}
	
	/**
	 * 执行实名验证
	 * {@link #doSdkAntiAddictionQuery}
	 * 注册或实名否
	 * {@link #doSdkRealNameRegister}
	 * 实名认证
	 */
	private void startRealNameTest(final String access_token,final String qihooUserId,final int smrzCode) {
		LogUtil.debug(TAG,"开始实名验证======");
		// Queries the anti-addiction status first, and decides on registration inside the callback
		// once the response arrives.
		doSdkAntiAddictionQuery(access_token, qihooUserId, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				LogUtil.debug(TAG, "是否实名验证data数据："+data);
				AtomicBoolean isNeedRealName = new AtomicBoolean(false);
				LogUtil.debug(TAG, "是否实名验证isNeedRealName start==："+isNeedRealName.get());
				// The expected shape is {"error_code":0,"content":{"ret":[{"status":N}]}}. Only
				// status 0 needs real-name; statuses 1 and 2 are only logged. Any missing key
				// throws JSONException, which is caught and leaves registration off.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject dataJson = new JSONObject(data);
						int error_code = dataJson.optInt("error_code");
						if (error_code == 0) {
							JSONObject content = dataJson.getJSONObject("content");
							if (content!= null) {
								JSONArray retArray = content.getJSONArray("ret");
								if (retArray!= null
										&& retArray.length()>0) {
									JSONObject ret = retArray.getJSONObject(0);
									int status = ret.optInt("status");
									// The first ret entry's status is saved for this qid before
									// the decision is made.
									RealNameStore.saveStatus(mActivity, status, qihooUserId);
									
									switch(status){
										case 0://无此用户数据--需要用户实名制认证
											isNeedRealName.set(true);
											LogUtil.debug(TAG, "无此用户数据");
											break;
										case 1://未成年
											LogUtil.debug(TAG, "未成年");
											break;
										case 2://已成年
											LogUtil.debug(TAG, "已成年");
											break;
									}
								}
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.debug(TAG, "异常=="+e.toString());
					}
				}
				
				
				LogUtil.debug(TAG, "是否实名验证isNeedRealName："+"end=="+isNeedRealName.get());
				// For example, status 0 with smrzCode 1 registers only if this qid was never
				// registered, while smrzCode 2 or 3 registers every time. Other codes do nothing.
				if(isNeedRealName.get()){
					if(smrzCode == 0){//不认证
						LogUtil.debug(TAG, "不认证==");
					}else if(smrzCode == 1){//首次认证
						LogUtil.debug(TAG, "首次认证==");
						if (!RealNameStore.isRegistered(mActivity, qihooUserId)){
							doSdkRealNameRegister(qihooUserId, mActivity, smrzCode);
						}
					}else if(smrzCode==2 || smrzCode ==3 ){//每次登录认证和不可直接跳过
						LogUtil.debug(TAG, "每次登录认证和不可直接跳过");
						doSdkRealNameRegister(qihooUserId, mActivity, smrzCode);
					}
				}else{
					LogUtil.debug(TAG, "不需要实名验证=="+ "end");
				}
			}
		});
	}
	
	
	/**
	 * Launches the function_code 2052 query through Matrix.execute; the callback receives the raw
	 * JSON response.
	 */
	protected void doSdkAntiAddictionQuery(String access_token, String qid, IDispatcherCallback callback) {
		Intent intent = getAntAddictionIntent(access_token, qid);
		Matrix.execute(mActivity, intent, callback);
	}
	
	private Intent getAntAddictionIntent(String access_token,String qid) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token",access_token);
		bundle.putString("qihoo_user_id",qid);
        bundle.putInt("function_code", 2052);

        Intent intent = new Intent(mActivity,ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Reports the start stat with lock_flag, then launches the register screen. On any finish it
	 * marks the qid as registered, whatever the data says, and reports process stat 0.
	 */
	protected void doSdkRealNameRegister(final String qid, final Context context, int lock_flag) {
		LoginStat.report(context, 2, "" + lock_flag);

		Intent intent = getRealNameRegisterIntent(context, qid, lock_flag);
		Matrix.invokeActivity(this.mActivity, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				RealNameStore.setRegistered(mActivity, true, qid);
				LoginStat.reportProcess(context, 0);
				LogUtil.debug(TAG, "实名认证结果："+data);
			}

		});
	}
	
	/**
	 * Builds function_code 260 with the lock flag as smrzCode_, style 0 and an empty background
	 * picture. Orientation comes from the given context, while the intent targets mActivity.
	 */
	private Intent getRealNameRegisterIntent(Context context,String qid, int lock_flag) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		bundle.putString("qihoo_user_id", qid);
		bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 260);
        bundle.putInt("smrzCode_", lock_flag);
        bundle.putInt("smrzCode_style", 0);
        Intent intent = new Intent(mActivity,ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
     * 调用QQ授权
     */
    private void openQQView()
    {
        // The function_code 271 screen performs QQ auth, and its result string goes to
        // dealQQResult, which relaunches login. A null mActivity launches nothing.
        LogUtil.debug(TAG, "openQQView()  1");
        if (mActivity != null)
        {
            LogUtil.debug(TAG, "openQQView()  2");
            Intent intent = new Intent();
            intent.putExtra("function_code", 271);
            intent.putExtra("is_in_sdk_call", true);
            Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                	LogUtil.debug("qq_tester", "qq登录结果："+data);
                	
					dealQQResult(data);
                }
            });
        }
    }
    
    /**
     * Uses the same relogin lookup as doRetryWXLogin. On success, the QQ open id and access token
     * kept by QqLoginHelper are added only when both are non-empty; otherwise login relaunches
     * without them.
     */
    private void doRetryQQLogin(boolean qqLoginSucc)
	{
		IDispatcherCallback callback = PluginLoginClient.reloginCallback;
		Intent reloginIntent = PluginLoginClient.reloginIntent;
		if (reloginIntent == null)
		{
			reloginIntent = getLoginIntent();
		}
		if (callback == null)
		{
			callback = com.qihoo.gamecenter.sdk.common.CallbackRegistry.get(reloginIntent.getLongExtra("callback_id", 0L));
		}
		if (qqLoginSucc)
		{
			String openId = QqLoginHelper.getOpenId();
			String access_token = QqLoginHelper.getAccessToken();
			if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(access_token)) {
				reloginIntent.putExtra("sf_login_type", "qq");
				reloginIntent.putExtra("qq_openid", openId);
				reloginIntent.putExtra("qq_access", access_token);
			}
		}
		LoginLauncher.start(mActivity, reloginIntent, callback);
	}
    
    private void dealQQResult(String data){
    	boolean qqLoginSucc = isQQDataSucc(data);
		doRetryQQLogin(qqLoginSucc);
    }
    
    /**
     * Returns success only when the JSON has errno 1; for example, {"errno":1} gives true and
     * {"errno":0} gives false. Empty or unparsable data gives false.
     */
    private boolean isQQDataSucc(String data) {
		boolean isSucc = false;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject dataJson = new JSONObject(data);
				int value = JsonUtil.getInt(dataJson, "errno");
				if (value == 1) {
					isSucc = true;
				}
			} catch (Exception e) {
			}
		}
		return isSucc;
	}
    
    /**
     * 调用WB授权
     */
    private void openWBView()
    {
        // The function_code 272 screen performs Weibo auth, and its result goes to dealWBResult.
        LogUtil.debug(TAG, "openWBView()  1");
        if (mActivity != null)
        {
            LogUtil.debug(TAG, "openWBView()  2");
            Intent intent = new Intent();
            intent.putExtra("function_code", 272);
            intent.putExtra("is_in_sdk_call", true);
            Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                	LogUtil.debug(TAG, "WB登录结果："+data);
                	
					dealWBResult(data);
                }
            });
        }
    }
    
    /**
     * Weibo variant of the relogin. On success, the uid and token come from the token stored by
     * AccessTokenKeeper, and are added only when that token exists and both values are non-empty.
     */
    private void doRetryWBLogin(boolean wbLoginSucc)
	{
		IDispatcherCallback callback = PluginLoginClient.reloginCallback;
		Intent reloginIntent = PluginLoginClient.reloginIntent;
		if (reloginIntent == null)
		{
			reloginIntent = getLoginIntent();
		}
		if (callback == null)
		{
			callback = com.qihoo.gamecenter.sdk.common.CallbackRegistry.get(reloginIntent.getLongExtra("callback_id", 0L));
		}
		if (wbLoginSucc)
		{
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
			if (accessToken!= null) {
				String uid = accessToken.getUid();
				String token = accessToken.getToken();
				
				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
					reloginIntent.putExtra("sf_login_type", "weibo");
					reloginIntent.putExtra("weibo_uid", uid);
					reloginIntent.putExtra("weibo_token", token);
				}
			}
		}
		LoginLauncher.start(mActivity, reloginIntent, callback);
	}
    
    private void dealWBResult(String data){
    	boolean wbLoginSucc = isWBDataSucc(data);
		doRetryWBLogin(wbLoginSucc);
    }
    
    /**
     * Applies the same errno == 1 rule as isQQDataSucc.
     */
    private boolean isWBDataSucc(String data) {
		boolean isSucc = false;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject dataJson = new JSONObject(data);
				int value = JsonUtil.getInt(dataJson, "errno");
				if (value == 1) {
					isSucc = true;
				}
			} catch (Exception e) {
			}
		}
		return isSucc;
	}
	
    private void openFloatBoardWebview(){
    	// Initialises the competition bulletin for this activity with the key "fuchuang".
    	CompetitionBulletinInitializer.getInstance().init(mActivity, "fuchuang");
    }

	
	/**
	 * All three credentials must be non-empty; a cookie and qid without an access token count as
	 * logged out. The log masks the cookie and token but prints the qid.
	 */
	protected boolean isLogined() {
		String cookie = AccountHelper.getCookie();
		String accessToken = AccountHelper.getAccessToken();
		String qid = AccountHelper.getQid();
		
		SupportLog.debug(TAG, 
				"cookie:",TextUtils.isEmpty(cookie)?"null":"***",
				",accessToken:",TextUtils.isEmpty(accessToken)?"null":"***",
				",qid:",TextUtils.isEmpty(qid)?"null":qid);
		return !TextUtils.isEmpty(cookie) && 
				!TextUtils.isEmpty(accessToken) && 
				!TextUtils.isEmpty(qid);
	}
	/**
	 * Prefers the registered matrix callback with code 257 and falls back to startLogin when there
	 * is none.
	 */
	protected void doLoginAccount() {
		if (mActivity != null) {
			CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
			if (cb != null) {
				cb.execute(mActivity, 257, null);
			} else {
				startLogin(mActivity);
			}
		}
	}
	
	/**
	 * The callback forwards the current cookie to the plugin as command 8 whether or not login
	 * succeeded. A failed login therefore sends whatever AccountHelper holds at that moment.
	 */
	protected void startLogin(Context context) {
		if (context != null ) {
			LogUtil.debug(TAG, "startLogin");
			IDispatcherCallback callback = new IDispatcherCallback() {
				
				@Override
				public void onFinished(String data) {
					if(isLogined()){
						LogUtil.debug(TAG, "login ok");
					}else{
						LogUtil.debug(TAG, "login failed");
					}
					ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(8, AccountHelper.getCookie());
				}
			};
			Intent intent = new Intent();
			intent.putExtra("function_code", 257);
			intent.putExtra("screen_orientation",
					context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			intent.putExtra("is_in_sdk_call", true);
			LoginLauncher.start(context, intent, callback);
		}
	}
	
	protected void openWebView(Context context,String param){
		// Opens nothing for a null context or an empty URL. page_from tags the source, and no
		// result callback is passed.
		if (context != null && !TextUtils.isEmpty(param)) {
			Intent intent = new Intent();
			intent.putExtra("function_code", 2049);
			intent.putExtra("is_in_sdk_call",true);
			intent.putExtra("screen_orientation",
					context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			intent.putExtra("page_url", param);
			intent.putExtra("page_from",  "wukong");
			LoginLauncher.start(context, intent, null);
		}
	}
	
	/**
	 * Wraps the fenteNix result in JSON. A put failure still sends a partially filled object to the
	 * plugin.
	 */
	IPayResultCallback mIPayResultCallback = new IPayResultCallback() {
        // The plugin receives the JSONObject itself as command 12, with requestCode stored under
        // the key resultCode.
        @Override
        public void onPayResult(int requestCode, final String signvalue, final String resultInfo) {
            LogUtil.debug(TAG, "requestCode:" + requestCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
            JSONObject obj = new JSONObject();
			try {
				obj.put("resultCode", requestCode);
				obj.put("signvalue", signvalue);
				obj.put("resultInfo", resultInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(12,obj);
        }
    };
	
    
	/**
	 * Reads pay_params first, then the plugin's activity. A missing pay_params leaves params ""
	 * and activity null, even when the activity is present. Backslashes are stripped before
	 * paying, so {\"a\":1} becomes {"a":1}. The result is sent to the plugin as a JSON string with
	 * command 24.
	 */
	protected void startNowPay(Object obj) {
		String params = "";
		Activity activity = null;
		JSONObject json = (JSONObject) obj;
		try {
			params = json.getString("pay_params");
			activity =  (Activity)json.get("plugin_activity");
		} catch (Exception e) {
		}
		String now_params = params.replace("\\", "");
		HookLog.log("jw", "host pay obj:" + obj);
		HookLog.log("jw", "host now_params:" + now_params);
		
		HookLog.log("jw", "host now_params after:" + now_params);
		WechatPayPlugin wechatPayPlugin = WechatPayPlugin.getInstance();
		
		wechatPayPlugin.init(activity).setCallResultReceiver(new ReceivePayResult()
		{
			@Override
			public void onIpaynowTransResult(ResponseParams responseParams)
			{
				JSONObject obj = new JSONObject();
				try {
					obj.put("respCode", responseParams.respCode);
					obj.put("errorCode", responseParams.errorCode);
					obj.put("respMsg", responseParams.respMsg);
				} catch (Exception e) {

				}
				HookLog.log("jw", "now pay result:" + obj);
				ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(24,obj.toString());
				
			}
		}).pay(now_params);
	}


	/**
	 * Fields are read in order, and the first missing one stops the rest, which keep their
	 * defaults. With token_id "T" but no paytype, params become "T,,,30" and activity stays null.
	 * The comma-joined string goes to HPlugin.pay, and no result is sent back from here.
	 */
	protected void startHeepay(Object obj) {
		String TokenId = "";
		String Agentid="";
		String Agentbillno="";
		String paytype="30";
		JSONObject json = (JSONObject) obj;
		Activity activity = null;
		try {
			TokenId = json.getString("token_id");
			paytype = json.getString("paytype");
			Agentid=json.getString("angent_id");
			Agentbillno=json.getString("agent_billid");
			activity =  (Activity)json.get("plugin_activity");
		} catch (Exception e) {
		}

		HookLog.log("jw", "plugin heepay json:"+json+","+activity);

		String params=TokenId+","+Agentid+","+Agentbillno+","+paytype;
		HookLog.log("jw", "heepay params:" + params);

		HPlugin.pay(activity, params);
	}

	/**
	 * Reads params, paytype and angent_id in that order; a missing key leaves the later ones at
	 * their defaults. FenteNix is initialised with the agent id before each payment, and the
	 * result arrives in mIPayResultCallback. Nothing happens when mActivity is null.
	 */
	protected void startIappayPay(Object obj) {
		if (mActivity != null) {
			String params = "";
			int payType = 0;
			String angent_id = "";
			JSONObject json = (JSONObject) obj;
			try {
				params = json.getString("params");
				payType = json.getInt("paytype");
				angent_id = json.getString("angent_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HookLog.log("jw", "iappay obj:"+obj);
			
			FenteNix.init(mActivity, angent_id, "");
			FenteNix.startPay(mActivity, params, payType, mIPayResultCallback);
			
		}
    }
	 
	/**
	 * paramObj is the order string. PayTask.pay waits for the payment to finish, so it runs on a
	 * new thread. The raw result string is sent to the plugin as command 13 from that thread.
	 */
	private void startAlipay(Object obj){
	  	if(mActivity !=null){
	  		if(obj != null){
	  			final String orderInfo = (String) obj;
	  			new Thread(){
	  				@Override
	  				public void run() {
	  					PayTask payTask = new PayTask(mActivity);
	  					String result = payTask.pay(orderInfo, true);
	  					LogUtil.debug(TAG, "alipay_result:"+result);
	  					ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(13,result);
	  				}
	  			}.start();
	  		}
	  	}
	}
}
