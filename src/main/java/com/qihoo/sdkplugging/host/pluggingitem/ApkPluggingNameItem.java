/*
 * Plain record for one plugin slot: its id, version and APK path, the loaded ApkPluggingItem if
 * there is one, and status flags, with constants for the signature-check and plugin-check states.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

public class ApkPluggingNameItem {

	public int mPluginId = 0;
	public int mPluginVersion = 0;
	public String mApkPath = "";
	public ApkPluggingItem mPluginItem = null;
	public int mErrPluginStatus = 0;
	public boolean isPreLoad = false;//是否使用预下载的插件
	public boolean configInNet = false;//在线配置是否打开了此插件服务
	
	public static final int PLUGIN_SIGN_CHECK_NONE = 0;
	public static final int PLUGIN_SIGN_CHECK_SUCCESS = 1;
	public static final int PLUGIN_SIGN_CHECK_ERROR = 2;
	public static final int PLUGIN_SIGN_CHECK_SYS_ERROR = 3;
	
	/**
	 * Holds one of the PLUGIN_SIGN_CHECK_* values, including 3 for a system error.
	 */
	public int signCheck = PLUGIN_SIGN_CHECK_NONE; //插件签名的检测结果，0无效果，1检验成功，2检验错误
	public int signResult = 0;
	public static final int PLUGIN_CHECK_STATUS_NONE   = 0;
	public static final int PLUGIN_CHECK_STATUS_ERROR  = 1;
	public static final int PLUGIN_CHECK_STATUS_SUCCESS  = 2;
	
	public static final int PLUGIN_CLOSE_FROM_NET      = 3;
}
