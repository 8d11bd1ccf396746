/*
 * Integer function codes name SDK features, and result codes name outcomes. Most function codes
 * are a group mask in bits 8–11 combined with a low byte: login codes are 0x1xx, social codes
 * 0x2xx, pay codes 0x4xx and other codes 0x8xx. Result codes are a separate decimal range. As
 * interface fields, all are implicitly public static final compile-time constants, so callers
 * inline their values.
 */
package com.qihoo.gamecenter.sdk.protocols;

public interface ProtocolConfigs {

	/**
	 * Each mask is a single bit, so AND-ing a code with a mask tests its group: 0x109 & 0x100 is
	 * non-zero, while 0x109 & 0x400 is zero. A code's low part must stay below 0x100, or it would
	 * spill into the mask bits.
	 */
	int FUNC_CODE_MASK_LOGIN        = 0x00000100;// 登录的保留
	int FUNC_CODE_MASK_SOCIAL       = 0x00000200;// 社交的保留
	int FUNC_CODE_MASK_PAY          = 0x00000400;// 支付的保留
	int FUNC_CODE_MASK_OTHERS       = 0x00000800;// 其他的保留


	//登录的Code
	int FUNC_CODE_LOGIN             		= 0x00000101;// 登录
	int FUNC_CODE_REGISTER          		= 0x00000103;// 注册
	int FUNC_CODE_SWITCH_ACCOUNT    		= 0x00000102;// 切换账号
	int FUNC_CODE_REAL_NAME_REGISTER		= 0x00000104;// 实名注册
	@Deprecated
	int FUNC_CODE_BIND_PHONE_NUMBER_DLG		= 0x00000105;// 绑定手机弹层
	@Deprecated
	int FUNC_CODE_SHOW_USER_PROFILE 		= 0x00000106;// 显示用户信息
	int FUNC_CODE_WEBVIEW           		= 0x00000107;// webview
	@Deprecated
	int FUNC_CODE_SHOW_MODIFY_NICKNAME		= 0x00000108;// 显示修改昵称对话框
	int FUNC_CODE_LOGOUT            		= 0x00000109;// 退出登录
	int FUNC_CODE_CHECK_AUTOLOGIN   		= 0x0000010A;// 获得之前的登录账号信息
	int FUNC_CODE_AUTO_LOGIN_SILENT         = 0x0000010B;// 自动登录
	int FUNC_CODE_LOGIN_SECOND      		= 0x0000010C;// 登录回调添加参数
	int FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT   = 0x0000010D;// 随机账号登录完成后提示对话框

	/**
	 * The login group now runs from 0x101 to 0x110, so the next free login value is above 0x110.
	 */
	int FUNC_CODE_ACTIVATIONCODE	 		= 0x0000010E;// 礼包激活码

	//通过QQ登录
	int FUNC_CODE_LOGIN_BY_QQ      			= 0x0000010F;
	//通过微博登录
	int FUNC_CODE_LOGIN_BY_WB      			= 0x00000110;

	//支付的code
	int FUNC_CODE_PAY               		= 0x00000401;// 支付
	int FUNC_CODE_SMS_PAY       	  		= 0x00000402;// 短信支付
	@Deprecated
	int FUNC_CODE_BIND_PHONE_NUM    		= 0x00000806;// 绑定手机
	int FUNC_CODE_360WALLET         		= 0x00000406;// 360wallet支付

	int FUNC_CODE_360BI                     = 0x00000405;// 360币支付
	int FUNC_CODE_PREFETCH    				= 0x00000403;// 预取号
	int FUNC_CODE_360COUPON                 = 0x00000407;// 360券
	int FUNC_CODE_COUPON_SELECT             = 0x00000408;// 券选择页
	int FUNC_CODE_COUPON_RULE               = 0x00000409;// 券规则页
	int FUNC_CODE_SET_PAY_PWD               = 0x0000040A;// 设置支付密码
	int FUNC_CODE_ALI_PAY                 	= 0x0000040B;// 支付宝支付
	int FUNC_CODE_WEIXIN_PAY                = 0x0000040C;// 微信支付
	int FUNC_CODE_COIN_PWD_DIALOG           = 0x0000040D;// 输入密码对话框
	/**
	 * Equal to FUNC_CODE_INITSUCCESS (both 0x82B), so the two cannot be told apart by value, and a
	 * switch cannot list both as case labels.
	 */
	int FUNC_CODE_START_SIGN_ALIPAY             = 0x0000082B;// 签约并使用支付宝支付接口


	int FUNC_CODE_INITSUCCESS     = 0x0000082B;
	int FUNC_CODE_KEFU     = 0x0000082A;
	int FUNC_CODE_WUKONG_PAY = 2089;
	/**
	 * Evaluates to 0x828: the others mask 0x800 ORed with 0x28. The next line gives 0x826 the same
	 * way.
	 */
	int FUNC_CODE_GAMEUNION_PLUGIN = FUNC_CODE_MASK_OTHERS | 0x00000028;  //游戏联运回调
	int FUNC_CODE_CARD_PACKGE       	= FUNC_CODE_MASK_OTHERS | 0x00000026;//后台悬浮窗礼包领取成功，刷新界面。

	//社交相关
	int FUNC_CODE_ADD_FRIENDS       = 0x00000201;// 添加游戏好友
	int FUNC_CODE_GET_GAME_FRIENDS  = 0x00000202;// 游戏好友
	int FUNC_CODE_GET_USER_INFO     = 0x00000203;// 获取用户信息
	int FUNC_CODE_UPLOAD_SCORE      = 0x00000204;// 上传成绩
	int FUNC_CODE_INVITE_FRIEND_BATCH     = 0x00000205;//邀请好友打招呼
	int FUNC_CODE_GET_CONTACT_CONTENT 	= 0x00000206;//获取通讯录信息

	int FUNC_CODE_SINAWEIBO_SHARE         = 0x00000207;//新浪微博分享


	int FUNC_CODE_GET_CONTACTS_FRIEND 	= 0x0000020C;// 获取通讯录好友
	int FUNC_CODE_INVITE_FRIEND_BY_SDK 	= 0x0000020E;// 通过平台邀请好友和查看邀请结果
	int FUNC_CODE_DISPLAY_GAME_FRIEND_RANK 	= 0x0000020F;// 显示好友排行榜对话框

	int FUNC_CODE_GET_RANK				= 0x00000209;
	int FUNC_CODE_GET_RANK_FRIENDS		= 0x0000020A;// 获取全球排行榜和获取好友排行榜 同属于排行榜这一块
	int FUNC_CODE_GET_RECOMMEND_INVITABLELIST = 0x0000020B;// 获取新浪好友推荐可邀请列表
	int FUNC_CODE_INVITE_SETTING        = 0x00000211;// 邀请设置按钮

	int FUNC_CODE_PROMPT_DLG            = 0x00000213;// 自定义提示对话框

	int FUNC_CODE_GET_SOCIAL_INIT_INFO  = 0x00000214;//获得社交分享的初始化的对象

	//360相关

	int FUNC_CODE_ACCOUNT_MGR         = FUNC_CODE_MASK_PAY | 0x00000004;// 360账号管理

	/**
	 * Each code here is 0x800 ORed with its own offset; for example, BBS is 0x801 and QUIT is
	 * 0x802. A new offset must not collide with any literal 0x8xx code in this interface, such as
	 * 0x806 or 0x82A.
	 */
	int FUNC_CODE_BBS         = FUNC_CODE_MASK_OTHERS | 0x00000001;// 360论坛
	int FUNC_CODE_QUIT          = FUNC_CODE_MASK_OTHERS | 0x00000002;// 游戏退出
	int FUNC_CODE_ANTI_ADDICTION_QUERY          = FUNC_CODE_MASK_OTHERS | 0x00000004;// 防沉迷查询
	int FUNC_CODE_CUSTOMER_SERVICE              = FUNC_CODE_MASK_OTHERS | 0x00000009;// 客服
	int FUNC_CODE_SETTINGS              = FUNC_CODE_MASK_OTHERS | 0x00000005;// 设置
	@Deprecated
	int FUNC_CODE_MODIFY_BIND_PHONE_NUM              = FUNC_CODE_MASK_OTHERS | 0x00000007;// 手机重绑定
	int FUNC_CODE_ACCOUNT              = FUNC_CODE_MASK_OTHERS | 0x0000000F;// 账号信息
	int FUNC_CODE_STRATEGRY                 = FUNC_CODE_MASK_OTHERS | 0x0000000E;// 游戏攻略
	int FUNC_CODE_GIFT                      = FUNC_CODE_MASK_OTHERS | 0x0000000D;// 礼包列表
	int FUNC_CODE_SYSMESSAGE_LIST                      = FUNC_CODE_MASK_OTHERS | 0x0000000B;// 系统消息列表
	int FUNC_CODE_HANDEL_WEIXIN_CALLBACK                      = FUNC_CODE_MASK_OTHERS | 0x00000016;// 微信分享回调
	int FUNC_CODE_SHARE                      = FUNC_CODE_MASK_OTHERS | 0x00000015;// 分享
	int FUNC_CODE_MEMORY_CLEAR                      = FUNC_CODE_MASK_OTHERS | 0x00000014;// 内存清理
	int FUNC_CODE_BIND_SINA_WEIBO              = FUNC_CODE_MASK_OTHERS | 0x00000017;// 绑定新浪微博
	int FUNC_CODE_COMPETITION_BULLETIN              = FUNC_CODE_MASK_OTHERS | 0x00000018;// 赛事公告列表
	int FUNC_CODE_BULLETIN_DETAIL              = FUNC_CODE_MASK_OTHERS | 0x00000019;// 公告详情
	int FUNC_CODE_GIFT_LIST              = FUNC_CODE_MASK_OTHERS | 0x0000001A;// 游戏礼包列表
	int FUNC_CODE_GOLD_STORE              = FUNC_CODE_MASK_OTHERS | 0x0000001B;// 金币商城列表
	int FUNC_CODE_CONFIRM_ADDRESS              = FUNC_CODE_MASK_OTHERS | 0x0000001C;// 收货地址
	int FUNC_CODE_CONFIRM_OK              = FUNC_CODE_MASK_OTHERS | 0x0000001D;// 确认兑换成功
	int FUNC_CODE_EXCHANGE_LOG              = FUNC_CODE_MASK_OTHERS  | 0x0000001E;// 兑换记录列表
	int FUNC_CODE_GIFT_DETAIL             = FUNC_CODE_MASK_OTHERS | 0x0000001F;// 礼品详情
	int FUNC_CODE_GOLDEARN_TASK_LIST       = FUNC_CODE_MASK_OTHERS | 0x00000020;// 金币赚取任务列表
	int FUNC_CODE_PERSONAL_CENTER_ACTIVITY = FUNC_CODE_MASK_OTHERS | 0x00000021;// 个人中心公告列表
	int FUNC_CODE_FLOAT_GUID_ACTIVITY      = FUNC_CODE_MASK_OTHERS | 0x00000022;// 导流浮标
	int FUNC_CODE_GAME_LEVEL               = FUNC_CODE_MASK_OTHERS | 0x00000024;// 游戏的分级提示
	int FUNC_CODE_SDK_QINJIA               = FUNC_CODE_MASK_OTHERS | 0x00000023;// 获取亲家数据
	int FUNC_CODE_GAME_UPDATE              = FUNC_CODE_MASK_OTHERS | 0x00000025;// 游戏更新
	int FUNC_CODE_PERSONAL_SETTING         = FUNC_CODE_MASK_OTHERS | 0x00000027;

	/**
	 * These are string values for a share type, not numeric codes, so they are compared with
	 * equals rather than with masks.
	 */
	String SHARE_TYPE_IMG = "share_type_img";
	String SHARE_TYPE_URL = "share_type_url";
/**返回code**/
	int RESULT_CODE_LOGIN                  = 101;
	int RESULT_CODE_REAL_NAME_REGISTER = 103;
	int RESULT_CODE_QUIT = 104;
	int RESULT_CODE_SWITCH_ACCOUNT = 105;  //切换账户的统一的回调
	int RESULT_CODE_REGISTER = 102;
	int RESULT_CODE_BIND_PHONE_NUM = 106;
	int RESULT_CODE_PAY                    = 100;
	int RESULT_CODE_CSERVICE = 107;
	int RESULT_CODE_COUPON = 108;


}
