/*
 * Collects the string keys and a few fixed values that the SDK and its callers use to label data.
 * Only the string value travels with the data, so both sides must use the same value. Several
 * constant names differ from their strings, so look a key up by its value, not its name. The
 * nested types group allowed values: DlgType holds dialog kinds, ShareButtonFlg holds bit flags,
 * PayType holds pay type strings and CallFromValue holds caller origins. As interface members, the
 * fields are implicitly public static final and the nested types are implicitly public static.
 */
package com.qihoo.gamecenter.sdk.protocols;

public interface ProtocolKeys {
	/**
	 * URL ("url") and REQUEST_URL ("request_url") are distinct keys; a bundle holds one value per
	 * key string.
	 */
	String URL                  = "url";
	String PAY_TYPE  			= "pay_type_definition";
	String ORDER_TOKEN			= "order_token";
	String NEED_ACTIVATION_CODE = "need_activation_code";
	/**
	 * 游戏上报数据使用如下的
	 */
	String ROLE_ID = "ROLE_ID";
	String ROLE_NAME = "ROLE_NAME";
	/**
	 * 角色等级
	 */
	String ROLE_GRADE = "ROLE_GRADE";
	/**
	 * 角色所属帮派
	 */
	String ROLE_USERPARTY = "ROLE_USERPARTY";
	/**
	 * 游戏币的余额
	 */
	String ROLE_BALANCE = "ROLE_BALANCE";
	/**
	 * 角色类别,该角色的VIP
	 */
	String ROLE_VIP = "ROLE_VIP";
	/**
	 * The role and server keys use upper-case values that match their names, unlike most keys
	 * here, and matching is case-sensitive.
	 */
	String SERVER_ID = "SERVER_ID";
	String SERVER_NAME = "SERVER_NAME";

	/** STATE ：当前步骤  PHONE：手机号  CHECK_MESSAGE: 验证码*/
	String STATE     = "state";
	String PHONE     = "phone";
	String CHECK_MESSAGE = "check_message";
	String BING_MESSAGE = "bind_message";

	/** @user_id*/
	String APP_USER_ID				= "app_user_id";
	String APP_USER_NAME			= "app_user_name";

	/**@PAY*/
	/** @order_id	订单号*/
	String APP_ORDER_ID                     = "app_order_id";
	/** @access_token    验证token ，json struct*/
	String ACCESS_TOKEN                     = "access_token";
	/** @app_ext    透传字段 */
	String APP_EXT_1                  = "app_ext_1";
	String APP_EXT_2                  = "app_ext_2";
	/** @money	价格*/
	String AMOUNT                		= "amount";
	/** @product_name	产品名*/
	String PRODUCT_NAME				= "product_name";
	/**
	 * A deprecated key still holds its string; the annotation only adds a compiler warning at each
	 * use.
	 */
	@Deprecated
	String APP_KEY						= "app_key";
	/** @notify_uri 支付成功后回调*/
	String NOTIFY_URI					= "notify_uri";
	/**
	 * RETURN_URI is "return_uri", while QIHOO_ALIPAYSIGN_RETURN further down is "return_url"; they
	 * are two separate keys.
	 */
	String RETURN_URI					= "return_uri";
	@Deprecated
	String APP_VERSION    		= "app_version";

	/**sdk*/
	/** @app_name	app名称*/
	String APP_NAME    			= "app_name";
	@Deprecated
	String APP_CHANNEL   		= "app_channel";
	@Deprecated
	String PRIVATE_KEY   		= "private_key";
	@Deprecated
	String APP_IMEI     		= "app_imei";
	String GAMEMONEY_NAME		= "GAMEMONEY_NAME";
	String EXCHANGE_RATE		= "EXCHANGE_RATE";
	String RATE 		        = "rate";
	String PRODUCT_ID			= "product_id";
	String PRODUCT_COUNT  		= "PRODUCT_COUNT";
	String CALLBACK_ID			= "callback_id";

	/**social*/
	String QID      			= "qid";
	String START    			= "start";
	/**
	 * The value is "nick_lick", not "nick_like", so a reader using a typed literal must copy it
	 * exactly or use this constant.
	 */
	String NICK_LIKE 	 		= "nick_lick";
	String COUNT     			= "count";
	String EXCLUD_OTHRE_GAME_FRIENDS = "exclud_other_game_friends";// 是否只通过app_key查询接入了统一账号的朋友
	String NICK_NAME 			= "nick_name";
	String HEAD_SHOT 			= "head_shot";
	String HEAD_TYPE 			= "head_type";
	/** @score      上传的分数*/
	String SCORE                = "score";
	String FETCH_PLATFORM_FRIENDS = "fetch_platform_friends";

	/**bbs** url */
	String BBS_POST_EXTRA_SNAP_PATH = "snap_path";//截图存放的地址

	String LOGIN_TYPE			= "login_type";
	String LOGIN_NAME			= "login_name";
	String LOGIN_PWD			= "login_pwd";
	String REG_USERNAME			= "register_name";

	/**通用返回code, 通信返回code */
	String FUNCTION_CODE        = "function_code";
	/**通用返回 value*/
	String REQUEST_URL          = "request_url";

	/**渠道包请求登录及登录返回相关*/
	String IS_TRY_AUTOLOGIN   = "try_auto_login";
	String IS_AUTOLOGIN_NOUI  = "autologin_noui";
	/**
	 * These are the strings "1" and "0", not booleans or ints, so compare them with equals against
	 * the value stored under IS_TRY_AUTOLOGIN or IS_AUTOLOGIN_NOUI.
	 */
	String AUTOLOGIN_TRUE = "1";
	String AUTOLOGIN_FALSE = "0";
	String TOKEN_ID   = "token_id";
	String HIDE_GUIDE = "hide_guide";
	String HAS_SAVED_INSTANCE_STATE = "has_saved_instance_state";
	String RESPONSE_TYPE = "response_type";
	/**
	 * RESPONSE_TYPE_TOKEN is a value for the RESPONSE_TYPE key, not a key itself.
	 */
	String RESPONSE_TYPE_TOKEN = "token";

	/**
	 *Gift 
	 */
	String GIFT_ID = "gift_id";
	String GIFT_NAME = "gift_name";
	String GIFT_TYPE = "gift_type";
	String GIFT_CODE = "gift_code";
	String GIFT_ICON = "gift_icon";



	/**
	 * 渠道包银行卡支付
	 */
	String WEIXIN_WAP_PAY    = "weixin_wap_pay";
	//银行编码全拼
	String BANK_CODE = "bank_code";
	
	/**
	 * ui支持背景透明和可关闭的
	 */
	String IS_LOGIN_BG_TRANSPARENT = "login_bg_transparent";
	String IS_LOGIN_SHOW_CLOSE_ICON = "login_show_close_icon";
	
	/****************U8SDK****************/
	String SHARE_ID = "share_id";
	String SHARE_URL = "share_url";
	String SHARE_ICON = "share_icon";
	String SHARE_TITLE = "share_title";
	String SHARE_DESC = "share_desc";
	String SHARE_METHOD = "share_method";
	String SHARE_2_WX_FRIENDS = "share2_wx_friends";
	String SHARE_2_WX_TIMELINE = "share2_wx_timeline";
	String SHARE_2_QQ_FRIENDS = "share2_qq_friends";
	String SHARE_2_QQ_SPACE = "share2_qq_qzone";
	String SHARE_2_CLIP_BOARD = "share2_clip_board";
	String SHARE_2_WEIBO = "share2_weibo";
	String SHARE_SLOT = "share_slot";
	String SHARE_FROM = "share_from";
	String SHARE_DEFAULT_STRING = "share_default";
	/**
	 * 在自动登录时,是否隐藏欢迎自动登录提示
	 */
	String IS_HIDE_WELLCOME = "hide_wellcom";
	
	/**
	 * 返回activity的横竖屏状态
	 */
	String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";
	
	String UI_BACKGROUND_PICTRUE                    = "ui_background_pictrue";
	String UI_BACKGROUND_PIC_INVALID                = "ui_bg_invalid";//背景为无效图片(未找到图片或图片不合法)
	/**
	 * The value spells "assets" even though the constant name says ASSERTS.
	 */
	String UI_BACKGROUND_PICTURE_IN_ASSERTS    = "ui_background_picture_in_assets";
	
	String QIHOO_ALIPAYSIGN_RETURN = "return_url";
	String QIHOO_USER_ID = "qihoo_user_id";
	

	/**
	 * 第三方交互使用的参数
	 */
	String PROMPT_DLG_TYPE = "dlg_type";
	//显示是对话框类型,用ProtocolKeys.DlgType这里的type常量表示
	String PROMPT_DLG_TEXT = "dlg_text";
	//显示提示对话框的文字
	String PROMPT_DLG_OKBTN_TXT = "dlg_okbtn_txt";
	//显示的对话框右边按钮文本
	String PROMPT_DLG_CANCELBTN_TXT = "dlg_cancelbtn_txt";
	//提示对话框左边按钮文本(OK在右侧)
	String PROMPT_DLG_TITLE = "dlg_title";
	//提示对话框的标题，默认显示，如果不需要显示可以去掉
	
	public class DlgType{
		/**
		 * Because nested classes in an interface are implicitly static, these read as
		 * ProtocolKeys.DlgType.OK with no instance.
		 */
		public static final String OK = "ok";
		public static final String OK_CANCEL = "ok_cancel";
	}
	public class ShareButtonFlg {
		/**
		 * The flags combine with OR. Showing WeChat friends and QQ friends gives 0x02 | 0x04 =
		 * 0x06, and (flags & SHOW_COPY) != 0 tests the copy button. The five single flags together
		 * make 0x1F, while SHOW_ALL 0xFF sets those bits plus three more.
		 */
		public static final int SHOW_ALL = 0xFF;
		public static final int SHOW_QQ_SPACE = 0x08; 	//QQ空间
		public static final int SHOW_QQ_FRIENDS = 0x04; 	//QQ好友
		public static final int SHOW_WX_FRIENDS = 0x02; 	//微信好友
		public static final int SHOW_WX_TIMELINE = 0x01;	//朋友圈
		public static final int SHOW_COPY = 0x10; 	//拷贝链接
	}
	
	String IS_SOCIAL_SHARE_DEBUG = "social_share_debug";
	String IS_SUPPORT_OFFLINE = "support_offline"; //是否支持离线
	String MARQUEE_URL = "marquee_url";//跑马灯url地址
	String MARQUEE_TEXT = "marquee_text";//跑马灯文本
	
	/**
	 * 设置页面默认选中项
	 */
	String ACCOUNT_SETTING_CHECKED_MENU = "checked_menu";
	/**
	 * exchang_ok: 实物礼品兑换成功
	 */
	String EXCHANGE_OK = "exchange_ok";
	String IsRechargeQcoin = "is_recharge_qcoin";
	String MUST_EXECUTE_CALLBACK = "must_execute_callback";
	
	/**
	 * 新浪微博分享按钮相关
	 */
	String WEIBO_UID         = "weibo_uid";
	String WEIBO_NICK        = "weibo_nick";
	String WEIBO_CONTENT     = "weibo_content";
	String WEIBO_CONTENT_PIC = "weibo_content_pic";
	String WEIBO_BIND_URL = "weibo_bind_url";
	String ORDERBY = "orderby";//orderby =activesocre 等级排行，orderby=score 通关排行,orderby=lth 连通排行
	String SYSMSG_LIST_EXPAND_MSGID = "sysmsg_list_expand_msg";//点击系统消息展开相应的消息
	
	/**
	 * 自动登录首先回调PullUpSdk的是否成功，用于SDK回调给PullUpSdk一个标志用于确定支付是否走区分闪退的逻辑
	 */
	String IS_IN_SDK_CALL = "is_in_sdk_call";
	
	/**
	 * 默认支付类型
	 */
	String DEFAULT_PAY_TYPE = "pay_type_default";
	/**
	 * The ZFBDK keys use the "daikou_" prefix in their values, and the constant names mix case as
	 * they stand.
	 */
	String ZFBDK_IS_CHOOSED        = "daikou_is_choosed";
	String ZFBDK_TOKEN             = "daikou_token";
	String ZFBDK_Sign_ACOUNT_Id    = "daikou_acount_id";
	/**
	 * Pay type values mix upper and lower case ("zfb" versus "ZFB_DAIKOU"), and string comparison
	 * is case-sensitive, so match them exactly.
	 */
	interface PayType{
		String	CMCC_SMS_PAY		         = "SMS";
		String QIHOO_BI 					    = "360bi";
		String ALIPAY                	 = "zfb";
		String ALIPAY_DaiKou              = "ZFB_DAIKOU";
		String WEIXIN                  = "MOBILE_WEIXIN";
		String MOBILE_BANKCARD = "BANK_QUICKPAY";
		String MOBILE_CARD = "MOBILE_CARD";
		String JCARD = "JCARD";
	}
	
	
	/**
	 * 社交功能，分享渠道的回传
	 */
	String SOURCE = "source";
	
	/**
	 * 找回登录状态，需要把登录的code传递过去给支付，支付去查看有没有登录状态，没有回传给我们。
	 */
	String CALL_FROM = "call_from";
	/**
	 * LOGIN_UI is the single value defined for the CALL_FROM key.
	 */
	class CallFromValue{
		public static final String LOGIN_UI = "login_ui";//从loginUI来进入到支付的，所以此时登录状态不允许找回
	}
	/**
	 * 处理公告跳转
	 */
	String TYPE  = "type";

	String FROM = "from";//处理的广告的来源

	/**
	 * 客服
	 */
	String CUSTOM_SERVICE_DEFAULT_TAB="custom_service_default_tab";

	/**
	 * MSDK定义的字段
	 */
	String TOPNID = "topnid";
	String SHARE_PIC = "share_pic";

	String LOGIN_RESULT_BACK = "login_result_back";
	String IS_SHOW_AUTOLOGIN_SWITCH = "show_autologin_switch";
	String IS_SHOW_LOGINDLG_ONFAILED_AUTOLOGIN = "show_dlg_on_failed_autologin";

	String SHARE_BUTTON_FLG = "share_btn_flg";
	String SHARE_TYPE = "share_type";

	String IS_EXCHANGE_LOG = "is_exchange_log";

	String GUIDE_FLG = "guide_flg";


	/** 自定义参数*/
	int  GUIDE_FLG_VALUE_NONE = 0; //无引导
	/**
	 * Only 0 and 2 are defined for GUIDE_FLG; these are ints, unlike most values here.
	 */
	int  GUIDE_FLG_VALUE_BIND_PHONE = 2; //绑定手机界面

	/**
	 * The SMS pay keys use short generic strings such as "fid" and "cp_id", so any other key with
	 * the same string in a shared bundle would overwrite them.
	 */
	String INSDK_VERSION  = "insdk_version";  // 标识版本
	String SMS            = "sms";            // 标识短信支付时，可以唤起本地拨号盘
	String SMS_PAY_COMPAY_NAME = "sms_compay_name";
	String SMS_PAY_CONSUMER_CODE = "consumer_code";
	String SMS_PAY_CP_ID = "cp_id";
	String SMS_PAY_CP_SERVICE_ID = "cp_serviceid";
	String SMS_PAY_CP_SIGN = "cp_sign";
	String SMS_PAY_FEE_TYPE = "fee_type";
	String SMS_PAY_FID = "fid";
	String SMS_PAY_PACKAGE_ID = "package_id";

	/**
	 * ZFBDK_Sign_URL's "sign_url" and ZFBDK_IS_SIGN's "is_sign_pay" are separate from the other
	 * sign and return keys above.
	 */
	String ZFBDK_Sign_URL = "sign_url"; //支付宝签约URL地址
	String ZFBDK_IS_SIGN  = "is_sign_pay"; //支付宝支付时是否要签约并支付
}
