/*
 * Connects an AIR extension's SDK calls for init, login, account switch, role reporting, payment
 * and exit to the Matrix game-center SDK, and reports outcomes back to the AIR side as named
 * events such as PayInit, PayLogin and PayLogout through disPatchEventWithParams. Login has two
 * stages: the SDK login activity returns JSON holding an access token, then getCheck posts that
 * token on a background thread to a verification server, and that server's JSON reply decides the
 * PayLogin result. Role and order parameters arrive in separate calls and are cached in fields, so
 * sdkSetRoleWithParams and sdkPayWithParams must run before the reports and orders that read those
 * fields. Static flags hold initialisation and token validity, and a holder class supplies a
 * single shared instance.
 */
package com.s360.Extension;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.air.BaseFunction;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.net.ServerSetting;
import com.qihoo.gamecenter.sdk.demosp.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class S360Function extends BaseFunction{
	private static final String TAG = "S360Function";
	/**
	 * Set only by the SDK callback with code 2091; once true, later initialisation calls skip
	 * Matrix.setActivity and answer PayInit straight away.
	 */
	private static boolean isInited = false;
	
	/**
	 * Whole-unit amount string cached by sdkPayWithParams; getQihooPayInfo parses it as an int and
	 * multiplies by 100, so "6" becomes "600".
	 */
	private String amount;

	/**
	 * Role and account fields filled by sdkSetRoleWithParams (userId comes from the login
	 * verification reply) and copied into role reports and pay orders; they stay null until those
	 * calls run.
	 */
	private String roleId;
	private String userId;
	private String roleName;
	private String serverId;
	private String partyName;
	private String roleLevel;
	private String zoneId;
	private String zoneName;
	private String roleCreateTime;
	private String roleLevelMTime;
	private String serverName;
	private String userBalance;
	
    /**
     * Per-purchase order fields cached by sdkPayWithParams and read when getQihooPay builds the
     * order.
     */
    String productName;
    String productDesc;
    String productId;
    String cpOrderId;
    String customInfo;
    String notifyUrl;	
	
	protected Intent mIntent;
	protected QihooUserInfo mQihooUserInfo;
	
	protected boolean mIsRightToLogin = false;
	protected String mAccessToken = null;// access_token;
	/**
	 * Static gate checked by doSdkPay; a pay result with error 4010201 clears it, and a successful
	 * login verification or another pay result sets it again.
	 */
	protected static boolean isAccessTokenValid = true;// access_token是否有效
	/**
	 * Cleared by a pay result with error 4009911 and restored only by a successful login
	 * verification, so payments stay blocked until the player logs in again.
	 */
	protected static boolean isQTValid = true;// qt是否有效
	private boolean mIsInOffline = false;// 是否为离线状态
	/**
	 * False until the first sdkSetRoleWithParams call, which sends enterServer; every later call
	 * sends levelUp instead.
	 */
	private boolean isSendRoleData = false;
	/**
	 * Becomes true only after login verification succeeds; while it is false, each role update
	 * also sends an exitServer report.
	 */
	private boolean isOnline = false;
	
	private String appID;	
	
	/**
	 * The holder class is initialised on the first call, so JVM class initialisation creates the
	 * instance once.
	 */
	public static S360Function getInstance() {
		return S360FunctionHolder.INSTANCE;
	}
	
	private static class S360FunctionHolder {
		private static final S360Function INSTANCE = new S360Function();
	}
	
	/**
	 * Stores gameAppId, then either repeats the success event if initialisation already finished
	 * or registers the SDK callback; for a first init, PayInit arrives later from the callback
	 * with code 2091, not from this method, which always returns null.
	 */
	@Override
	protected String sdkInitializeWithParams(HashMap<String, Object> params) {
	    Log.e("S360Function", "enter sdkInitializeWithParams");
		appID = (String)params.get("gameAppId");
		
	    if (isInited) {
	    	HashMap<String, Object> callBackMap = new HashMap<String, Object>();
			callBackMap.put("code", "1");
			callBackMap.put("msg", "初始化成功！");
			disPatchEventWithParams("PayInit", callBackMap);
	    }else {
	    	Log.e("S360Function", "enter sdkInitelse");
	        CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
	            @Override
	            public void execute(Context context, int functionCode, String functionParams) {
	            	// Code 258 is forwarded as PayLogout and 2091 completes initialisation; any
	            	// other code is ignored.
	            	if (258 == functionCode) {// 注销登录
	            		HashMap<String, Object> callBackMap = new HashMap<String, Object>();
					    callBackMap.put("code", "1");
					    callBackMap.put("msg", "用户注销登录!");
					    disPatchEventWithParams("PayLogout", callBackMap);
	            	} else if(2091 == functionCode){// 初始化完成
	            		isInited = true;
	            		HashMap<String, Object> callBackMap = new HashMap<String, Object>();
	    			    callBackMap.put("code", "1");
	    			    callBackMap.put("msg", "初始化成功！");
	    			    disPatchEventWithParams("PayInit", callBackMap);
	            	}
	            }
	        };        
	        Matrix.setActivity(mActivity, mSDKCallback, false);
	    }
		return null;
	}
	
	/**
	 * The container activity picks its screen from function_code; 257 here starts the login UI
	 * that reports to mLoginCallback.
	 */
	private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("function_code", 257);// 功能码：登录
        intent.putExtra("screen_orientation", isLandScape);//参数2: boolean类型
        return intent;
    }
	
    /**
     * Starts the SDK login UI; the JSON result arrives later in mLoginCallback, so this method
     * reports nothing itself.
     */
    protected void doSdkLogin(boolean isLandScape) {
        mIsInOffline = false;
        Intent intent = getLoginIntent(isLandScape);//判断横竖屏
        Matrix.execute(mActivity, intent, mLoginCallback);
    }
	
	/**
	 * Cancellation or a missing access token ends with a PayLogin event with code "0"; otherwise
	 * the token is stored and getUserInfo decides the final PayLogin event.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {//IActivityCallback

        @Override
        public void onFinished(String data) {
            Log.e("S360Function", "Login Finished");

            if (isCancelLogin(data)) {// 取消登录
                Log.e("S360Function", "sdk login failed... data:" + data);
				HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				callBackMap.put("code", "0");
				callBackMap.put("msg", "登录失败! data:" + data);
				disPatchEventWithParams("PayLogin", callBackMap);
            } else {// 登录成功
                mIsInOffline = false;
                mQihooUserInfo = null;

                // 获取access_token 凭证
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {
                    getUserInfo();// 获取用户信息 可以校验返回结果的合法性
                } else {
                	HashMap<String, Object> callBackMap = new HashMap<String, Object>();
    				callBackMap.put("code", "0");
    				callBackMap.put("msg", "登录失败! data:" + data);
    				disPatchEventWithParams("PayLogin", callBackMap);
                }
            }
        }
    };
    
    /**
     * A missing errno defaults to -1, so "{}" counts as cancelled and {"errno":0} does not; text
     * that is not JSON returns false and falls through to token parsing, which then yields null.
     */
    private boolean isCancelLogin(String loginResult) {// 判断是否取消了登录
        try {
            JSONObject json = new JSONObject(loginResult);
            int errno = json.optInt("errno", -1);
            if (-1 == errno) {// 取消登录
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * 解析access_token
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
        String access_token = null;
        try {
            JSONObject json = new JSONObject(loginRes);
            access_token = json.getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return access_token;
    }
    
    /**
     * 获取用户信息：access_token, user_id, user_name
     */
	private void getUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mAccessToken);// 这里的access_token就是前面拿到的access_token
		// 指定返回字段:用逗号分隔的user详细字段清单名
		params.put("fields", "id,name,avatar,sex,area");
		getCheck(params, new ICheckCallBack() {
			@Override
			public void onCheckSuccess(String result) {
				Log.i("S360Function", "enter onCheckSuccess, start userInfo:" + result);
				JSONObject userInfoJo = null;
                String code = "";
                	try {
						// If the reply is not JSON, code stays "" and the failure branch runs, so
						// the success branch never sees a null userInfoJo.
						userInfoJo = new JSONObject(result);
						code = userInfoJo.optString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				// Only a top-level "code" of "0" counts as success; the id and name fields are
				// read from the same top level, and optString gives "" when they are absent.
				if("0".equals(code)) {
					// 角色登陆成功
					userId = userInfoJo.optString("id");
					String name = userInfoJo.optString("name");
					String avatar = userInfoJo.optString("avatar");
					
					HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				    callBackMap.put("code", "1");
				    callBackMap.put("msg", "登录成功！");
				    callBackMap.put("token", mAccessToken);
				    callBackMap.put("userId", userId);
				    callBackMap.put("userName", name);
				    
				    Log.i("S360Function", "id=" + userId + " name=" + name + " token=" 
				    + mAccessToken);
				    
				    // Resetting both validity flags lets doSdkPay proceed again after an earlier
				    // token error, and marks the player online for role reports.
				    isOnline = true;
				    isAccessTokenValid = true;
				    isQTValid = true;
	                disPatchEventWithParams("PayLogin", callBackMap);
				} else {
					HashMap<String, Object> callBackMap = new HashMap<String, Object>();
					callBackMap.put("code", "0");
					callBackMap.put("msg", "登录失败! data:" + result);
					disPatchEventWithParams("PayLogin", callBackMap);
				}
			}

			@Override
			public void onCheckFailed(String msg) {
				Log.i("S360Function", "enter onCheckFailed" + msg);
				HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				callBackMap.put("code", "0");
				callBackMap.put("msg", "登录失败! " + msg);
				disPatchEventWithParams("PayLogin", callBackMap);
			}
		});

	}
	
    /**
     * Opens the SDK screen with function code 258; its result goes to mAccountSwitchCallback.
     */
    protected void doSdkSwitchAccount(boolean isLandScape) {
        Intent intent = getSwitchAccountIntent(isLandScape);
        Matrix.invokeActivity(mActivity, intent, mAccountSwitchCallback);
    }

    private Intent getSwitchAccountIntent(boolean isLandScape) {
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 258);
        return intent;
    }
	
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
        	// PayLogout is always sent first, even if the user then cancels the switch; a
        	// completed switch then follows the same token and verification path as login and ends
        	// in a PayLogin event.
        	HashMap<String, Object> callBackMap = new HashMap<String, Object>();
		    callBackMap.put("code", "1");
		    callBackMap.put("msg", "用户注销登录!");
		    disPatchEventWithParams("PayLogout", callBackMap);
            if (isCancelLogin(data)) {
                return;
            }
            if (data != null) {
                Log.i("S360Function", "mAccountSwitchCallback data:" + data);
            }

            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {
                getUserInfo();// 获取用户信息 可以校验返回结果的合法性
            } else {
                Log.i("S360Function", "mAccountSwitchCallback get access_token failed ");
	            HashMap<String, Object> callBackMap1 = new HashMap<String, Object>();
				callBackMap1.put("code", "0");
				callBackMap1.put("msg", "登录失败! data:" + data);
				disPatchEventWithParams("PayLogin", callBackMap1);
            }
        }
    };
    
    @Override
	protected String sdkLogin(HashMap<String, Object> params) {
		// The orientation is fixed to landscape.
		doSdkLogin(true);//true：横屏；false：竖屏
        return null;
	}
    
    @Override
	protected String sdkLogout(HashMap<String, Object> params) {
		// A logout request from the AIR side opens the account-switch screen instead of a plain
		// logout.
		doSdkSwitchAccount(true);
        return null;
	}
    
    @Override
    protected String sdkSetRoleWithParams(HashMap<String, Object> params) {
    	Log.i("S360Function", "sdkSetRoleWithParams: ");
    	roleId = (String) params.get("roleId");
    	roleName = (String)params.get("roleName");
    	roleLevelMTime = (String)params.get("roleLevelMTime");
    	roleLevel = (String)params.get("roleLevel");
    	serverId = (String)params.get("zoneId");
    	serverName = (String)params.get("zoneName");
    	roleCreateTime = (String)params.get("roleCTime");
    	userBalance = (String)params.get("userBalance");
    	partyName = (String)params.get("partyName");
    	zoneId = (String)params.get("zoneId");
    	zoneName = (String)params.get("zoneName");
    	
		if (Integer.parseInt(roleLevel) == 1) {
			doSdkGetUserInfoByCP("createRole");
		}
		if (isSendRoleData == true) {
			doSdkGetUserInfoByCP("levelUp");
		} else {
			doSdkGetUserInfoByCP("enterServer");
			isSendRoleData = true;
		}
		if (isOnline == false) {
			doSdkGetUserInfoByCP("exitServer");
		}
    	return null;
	}
    
    @Override
    protected String sdkCreateRole(HashMap<String, Object> params) {
    	Log.i("QDSDKFunctionHolder", "sdkCreateRole: ");
    	
    	return null;
	}
    
	/**
	 * 向SDK上报角色信息统计
	 * 
	 * @param Rolestate
	 *            类型:createRole, levelUp, enterServer, exitServer
	 */
	protected void doSdkGetUserInfoByCP(String Rolestate) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", Rolestate); // 角色状态（createRole, levelUp,
									// enterServer, exitServer）
		map.put("zoneid", zoneId); // 游戏区服Id
		map.put("zonename", zoneName); // 游戏区服名
		map.put("roleid", roleId); // 游戏角色Id
		map.put("rolename", roleName); // 游戏角色名
		map.put("professionid", "1"); // 玩家职业Id
		map.put("profession", "未知"); // 必填 玩家职业名，默认填写“未知”
		map.put("gender", "未知"); // 必填 性别，默认填写“未知”
		map.put("rolelevel", roleLevel);; // 游戏角色等级
		map.put("power", "未知"); // 必填 游戏角色战力，默认填写“未知”
		map.put("vip", "未知"); // VIP等级，无VIP等级默认填写“未知”
		map.put("balance", userBalance); // 元宝
		map.put("partyid", "未知"); // 公会或帮派的Id，默认填写“未知”
		map.put("partyname", this.partyName); // 游戏公会/帮派名
		map.put("partyroleid", "未知"); // 游戏公会/帮派角色Id，默认填写“未知”
		map.put("partyrolename", "未知"); // 游戏公会/帮派角色名，默认填写“未知”
		map.put("friendlist", "未知"); // 角色好友列表，默认填写“未知”
		map.put("ranking", "未知"); // 玩家在游戏中的排行，默认填写“未知”

		// The application context is passed so the report does not hold on to the activity.
		Matrix.statEventInfo(mActivity.getApplicationContext(), map);
	}
    
	protected void doSdkPay(QihooUserInfo usrinfo, boolean isLandScape, int functionCode) {
	    Log.i("S360Function", "sdkPay 111111");

        // A blocked payment only shows a toast; no event is dispatched to the AIR side.
        if (!isAccessTokenValid) {// access_token无效
            Toast.makeText(mActivity, "access_token无效", Toast.LENGTH_SHORT).show();
        } else if (!isQTValid) {// QT无效
            Toast.makeText(mActivity, "qt无效", Toast.LENGTH_SHORT).show();
        } else {// 进入支付
            // The function code lets getQihooPayInfo choose the order builder, and the same code
            // also goes into the intent.
            QihooPayInfo mQihooPayInfo = getQihooPayInfo(true, functionCode);
            Intent intent = getPayIntent(isLandScape, mQihooPayInfo, functionCode);

            intent.putExtra("function_code", functionCode);// 功能码
            Matrix.invokeActivity(mActivity, intent, mPayCallback);
        }
    }
	
	/**
	 * Empty data is ignored and JSON that cannot be parsed shows a format-error toast. A JSON
	 * object with no error_code reads as 0 and takes the success branch. Codes -1, -2 and 1 fall
	 * through to the shared failure toast. Codes outside the listed cases show nothing. No AIR
	 * event is dispatched from here.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d("S360Function", "mPayCallback, data is " + data);

            if (TextUtils.isEmpty(data)) {
                return;
            }
            boolean isCallbackParseOk = false;
            try {
                JSONObject jsonRes = new JSONObject(data);
                int ret = jsonRes.optInt("error_code");
                isCallbackParseOk = true;
                switch (ret) {
                    case 0:
                        // 支付成功；游戏此时应该有加元宝、点卷等行为
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        isAccessTokenValid = true;
                        break;
                    case -1:
                        // 支付取消
                    case -2:
                        // 支付进行中
                    case 1:
                        // 支付失败
                        isAccessTokenValid = true;
                        String errMsg = jsonRes.optString("error_msg");
                        Toast.makeText(mActivity, "支付进行失败，错误信息" + errMsg, Toast.LENGTH_SHORT).show();
                        break;
                    // After this or 4009911, doSdkPay refuses to pay until a successful login
                    // verification sets the flag again.
                    case 4010201:
                        // access token无效，此时不能进行支付操作
                        isAccessTokenValid = false;
                        Toast.makeText(mActivity, "access_token无效", Toast.LENGTH_SHORT).show();
                        break;
                    case 4009911:
                        // qt无效，此时不能进行支付操作；
                        isQTValid = false;
                        Toast.makeText(mActivity, "qt无效", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!isCallbackParseOk) {
                Toast.makeText(mActivity, "数据格式错误", Toast.LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * The amount arrives already multiplied by 100. The exchange rate, product id and app name are
     * fixed values. The account id comes from userId, which login verification set; mUserId is
     * used only in the log line.
     */
    private QihooPayInfo getQihooPay(String amount) {
        String mUserId = mQihooUserInfo != null ? mQihooUserInfo.getId() : null;

        QihooPayInfo qihooPay = new QihooPayInfo();

        qihooPay.setQihooUserId(userId);// 360账号id
        qihooPay.setMoneyAmount(amount);// 设置支付总额，以分为单位 ，必须是大于0的整数
        qihooPay.setExchangeRate("1");// 设置人民币邓额和游戏内虚拟货币的内部兑换比例
        qihooPay.setProductName(productName);// 产品名称
        qihooPay.setProductId("1");// 产品id
        qihooPay.setNotifyUri(notifyUrl);// 支付结果回调URI
        qihooPay.setAppName("主宰传奇");// 游戏名称
        qihooPay.setAppUserName(roleName);// cp可以在此处传入简单的购买用户信息
        qihooPay.setAppUserId(roleId);// cp可以在此处传入游戏中用户id
        qihooPay.setAppExt1(customInfo);// 应用扩展信息1，支付结果通知时会回传给CP方
        qihooPay.setAppOrderId(cpOrderId);// 业务单号cpOrderId，要保证唯一性

        Log.i("S360Function", "tttttttttttt userid=" + mUserId + " amount=" + amount + " productName=" + productName + 
        		" productId=" + productId + " notyfyUrl=" + notifyUrl + " roleName=" + roleName + " roleId=" + roleId);
        return qihooPay;
    }
    
    /**
     * Codes 1025, 1035 and 1036 build the same order; sdkPayWithParams uses 1025. amount must be a
     * whole-number string: "6" gives 600, "6.5" throws NumberFormatException, and values above
     * 21474836 overflow int when multiplied.
     */
    protected QihooPayInfo getQihooPayInfo(boolean is360, int functionCode) {QihooPayInfo qihooPayInfo = null;
    if (functionCode == 1025) {
        qihooPayInfo = getQihooPay(String.valueOf(Integer.valueOf(amount) * 100));
    }
    if (functionCode == 1036 || functionCode == 1035) {
        qihooPayInfo = getQihooPay(String.valueOf(Integer.valueOf(amount) * 100));
    }

    Log.i("S360Function", "functionCode:" + functionCode + " QihooUserid=" + qihooPayInfo.getQihooUserId() + 
    		" AppUserId=" + qihooPayInfo.getAppUserId());
    return qihooPayInfo;
}
    
    /**
     * Copies each order field into a Bundle under the keys the container activity reads, along
     * with the orientation and function code.
     */
    protected Intent getPayIntent(boolean isLandscape, QihooPayInfo qihooPayInfo, int functionCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("qihoo_user_id", qihooPayInfo.getQihooUserId());
        bundle.putString("amount", qihooPayInfo.getMoneyAmount());
        bundle.putString("product_name", qihooPayInfo.getProductName());
        bundle.putString("product_id", qihooPayInfo.getProductId());
        bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
        bundle.putString("app_name", qihooPayInfo.getAppName());
        bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
        bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
        bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
        bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
        bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
        bundle.putInt("function_code", functionCode);

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);

        return intent;
    }
    
    @Override
	protected String sdkPayWithParams(HashMap<String, Object> params) {
    	Log.i("S360Function", "sdkPayWithParams: ");
    	customInfo = (String)params.get("customInfo");
    	amount = (String)params.get("amount");
    	productName = (String)params.get("productName");
    	productDesc = (String)params.get("productDesc");
    	cpOrderId = (String)params.get("cpOrderId");
    	productId = (String)params.get("productId");
    	notifyUrl = (String)params.get("notifyUrl");

        QihooUserInfo usrinfo = new QihooUserInfo();   	
		doSdkPay(usrinfo, true, 1025);
        return null;
	}
    
    @Override
    protected String sdkExitGame(HashMap<String, Object> params) {
        doSdkQuit(true);
        return null;
    }
    
    /**
     * Function code 2050 opens the SDK exit screen with an empty background picture; the choice is
     * reported to mQuitCallback.
     */
    protected void doSdkQuit(boolean isLandscape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 2050);// 功能码：退出

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtras(bundle);

        Matrix.invokeActivity(mActivity, intent, mQuitCallback);
    }

    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.i("S360Function", "enter sdkExitGame data:" + data);
            // 用户未选择"返回"时结束进程
            if (data.indexOf("返回") <= 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };
    
    /**
     * Each call starts a new thread. The request uses 3-second connect and read timeouts, and only
     * HTTP 200 passes the raw body to onCheckSuccess. Other status codes, a malformed URL and IO
     * errors go to onCheckFailed with a message.
     */
    private void getCheck(final Map<String, String> params, final ICheckCallBack callBack) {
        new Thread(new Runnable() {

            @Override
            public void run() {
            	Log.i("S360Function", "enter getCheck ...");
                StringBuffer requestStringBuffer = getRequestData(params, "utf-8");
                // After URL encoding the body is plain ASCII, so converting it with the default
                // charset does not change it.
                byte[] data = requestStringBuffer.toString().getBytes();
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(ServerSetting.resolve("http://203.0.113.10:8082/S360/verifyAccount.aspx"));
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setReadTimeout(3000);// 设置从主机读取数据超时
                    httpURLConnection.setRequestMethod("POST");// Post请求
                    httpURLConnection.setDoOutput(true);// 写请求体
                    httpURLConnection.setUseCaches(false);// 不使用缓存
                    // 设置请求体的类型是文本类型
                    httpURLConnection
                            .setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // 设置请求体的长度
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
                    // 获得输出流，向服务器写入数据
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(data);
                    outputStream.close();

                    int response = httpURLConnection.getResponseCode();            // 获得服务器的响应码
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = httpURLConnection.getInputStream();
                        String res = dealResponseResult(inptStream);                     // 处理服务器的响应结果
                        inptStream.close();
                        callBack.onCheckSuccess(res);
                    } else {
                        String errMsg = "get Check failed:" + response;
                        callBack.onCheckFailed(errMsg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callBack.onCheckFailed(e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onCheckFailed(e.getMessage());
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Joins the entries as key=value pairs separated by "&", URL-encoding values but not keys, in
     * HashMap iteration order. For example, token "a b" becomes "token=a+b", and the comma list in
     * fields becomes "id%2Cname%2C...". An empty map makes deleteCharAt(-1) throw, which is
     * caught, so the result is an empty buffer.
     */
    private StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode)).append("&");
            }
            // Removes the "&" left after the last pair.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }


    /**
     * Reads to the end in 1 KB chunks; a read error keeps the bytes read so far, and the bytes are
     * decoded with the platform default charset.
     */
    private static String dealResponseResult(InputStream inputStream) {
        String resultData = null;            // 存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

}
