/*
 * Runs the host side of a plugin loader as one process-wide object. It finds plugin zip files in
 * the assets folder and in the plugin save folder and merges them into a work list that keeps one
 * entry per plugin id. It applies a remote or locally cached configuration, then loads the chosen
 * plugins, falling back to lower versions when one fails. Initialization is split in two:
 * initApkPluggingManager runs scanning, configuration and a first load on a worker thread, then
 * posts to the caller's looper, where mInitApkThreadEnd finishes main-thread setup and starts
 * downloads. After that, doPluggingCommand routes calls: destination 31 goes to the host part of
 * this class and other ids go to a loaded plugin, while sendCommandToHostHandler queues the same
 * calls onto the main looper.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.bridge.UserInfoBridge;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.ActivityHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatKeys;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.ContainerStats;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConf;
import com.qihoo.sdkplugging.support.PluginConfLoader;
import com.qihoo.sdkplugging.support.PluginEnv;
import com.qihoo.sdkplugging.support.SignChecker;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingBaseItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;
import com.qihoo.sdkplugging.host.service.CommonHostProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint suppressions cover the anonymous Handler subclass kept in mHostHandler and the new
 * Integer call in notifyAllWorkPluginLoginStatusChange.
 */
@SuppressLint({ "HandlerLeak", "UseValueOf" })
public class ApkPluggingManager implements UserInfoBridge.UserInfoProvider, PluggingCommandCallback {
	private static final String TAG = "ApkPluggingManager";
	// Shared log of initialization problems: setInitErrorInfo appends framed lines,
	// clearInitErrorInfo resets it to null, and getPluginInfomation copies it into the status
	// report.
	public static String mPluginInitErrInfo = null;
	// Log of how the configuration's listed plugin versions matched local files, appended by
	// setNetLoadPluginVersionInfo; nothing in this class resets it, so entries from earlier init
	// cycles stay in it.
	public static String mNetLoadVersionInfo = null;

    // Holder class: the JVM creates INSTANCE the first time getInstance touches this class, and
    // class initialization runs once under the JVM's own lock, so concurrent first calls still get
    // a single object.
    private static class ApkPluggingManagerObj {
        static final ApkPluggingManager INSTANCE = new ApkPluggingManager();
    }

    public static ApkPluggingManager getInstance() {
        return ApkPluggingManagerObj.INSTANCE;
    }
	
	// Callback from the caller of initApkPluggingManager: onLoadInitData receives the
	// configuration's raw JSON on the worker thread as soon as a configuration is obtained, and
	// onLoadFinish fires on the caller's looper after every loading step has run.
	public interface LoadPluggingCallBack {
		public void onLoadFinish();
		public void onLoadInitData(String initData);
	}

    //计算一下插件是否可用
    public static boolean apkPluginIsWork(){
        // Static shortcut to the singleton's isPluginCanWork, used by isDoPayWithPlugin and
        // isDoLoginWithPlugin.
        return getInstance().isPluginCanWork();
    }
    
    //海马云运行环境
    public String getHaiMaYunFileName() {
    	// Null until a configuration is loaded; runInHaiMaYun passes this value to plugin 1 as the
    	// parameter of command 50009.
    	return mPluginNetConf == null ? null : mPluginNetConf.haiMaYunFileName;
    }
	
	//插件当前状态状态信息
    public PluggingInfo mPluginInfo = new PluggingInfo();
	
	// Builds a readable status report of the plugin system. It returns null when there is no
	// activity or when the SDK name from DimenUtil is not the one literal checked below. With a
	// null list it returns mPluginInfo without building anything; otherwise it clears the list,
	// appends one section after another, logs every line and returns mPluginInfo. The list is raw
	// and only Strings are added to it.
	public PluggingInfo getPluginInfomation(ArrayList infoList) {
		if (mContext != null) {
		    String sdkname = DimenUtil.getSdkName(mContext);
			// The name comparison ignores case; a null or empty name also fails the check, so the
			// report is only built for that one SDK name.
			if (sdkname == null || !(sdkname.length() > 0) || (sdkname.compareToIgnoreCase("360手游SDK") != 0)) {
				return null;
			}
			
			if (infoList == null) {
				return mPluginInfo;
			} else {
				// The caller's list is emptied first, so reusing one list across calls never mixes
				// an old report with a new one.
				infoList.clear();
				
				//描述语句开始----------------------------------------------------
                int nCount = ContainerStats.getOpenCount(getInstance().getWorkActivity());
                infoList.add("==>> "+"第 " + nCount + " 次启动游戏");

                //当前是 assets 读取，还是从服务器读取，还是从上次本地保存的读的
                if(mPluginNetConf != null) {
                    // Printed only when a configuration exists; confSource values 1, 2 and 3 each
                    // map to a fixed label, any other value to an unknown-source label.
                    if (mPluginNetConf.confSource == 1) {
                        infoList.add("插件配置数据来源：直接 new（网络数据异常、本地数据异常）");
                    } else if (mPluginNetConf.confSource == 2) {
                        infoList.add("插件配置数据来源：上次网络请求成功后保存的数据（网络数据异常、本地数据正常）");
                    } else if (mPluginNetConf.confSource == 3) {
                        infoList.add("插件配置数据来源：本次网络请求（网络数据正常）");
                    } else {
                        infoList.add("插件配置数据来源：未知来源");
                    }
                }

				//assets 插件
                if(mPluginInfo != null && mPluginInfo.mAssetPluginList != null && mPluginInfo.mAssetPluginList.size() > 0) {
                    // Asset plugin names are rebuilt from id and version with the fixed prefix and
                    // a lower-case extension, so they can differ in letter case from the real file
                    // names, which splitNameToPluginName accepts in any case.
                    infoList.add("******** 内置插件："+mPluginInfo.mAssetPluginList.size()+"个 ********");
                    for(int i=0; i<mPluginInfo.mAssetPluginList.size(); i++) {
                        ApkPluggingNameItem namePlugin = (ApkPluggingNameItem) mPluginInfo.mAssetPluginList.get(i);
                        if(namePlugin != null) {
                            String str = "内置插件("+(i+1)+")："+"360sdk_"+namePlugin.mPluginId+"_"+namePlugin.mPluginVersion+".zip";
                            infoList.add(str);
                        }
                    }
                } else {
                    infoList.add("******** 内置插件：无 ********");
                }

				//已下载的插件，检测是否正常，签名，是否提前加载，云控配置情况
                if(mPluginInfo != null && mPluginInfo.mAllLocalPluginList != null && mPluginInfo.mAllLocalPluginList.size() > 0) {
                    // Each downloaded plugin reports four independent fields: mErrPluginStatus (1
                    // marked failed by the fallback, 2 set after doInitApkPluggingInApk succeeded,
                    // 3 closed, with configInNet telling an explicit close from an unconfigured
                    // one, anything else unchecked), the signCheck mode, isPreLoad, and
                    // signResult, of which 1 and 3 are the values that let loading go on.
                    infoList.add("******** 已下载插件："+mPluginInfo.mAllLocalPluginList.size()+"个 ********");
                    for(int i=0; i<mPluginInfo.mAllLocalPluginList.size(); i++) {
                        ApkPluggingNameItem namePlugin = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
                        if(namePlugin != null) {
                            String str = "已下载插件("+(i+1)+")："+"360sdk_"+namePlugin.mPluginId+"_"+namePlugin.mPluginVersion+".zip，检测结果：";
                            if(namePlugin.mErrPluginStatus == 1) {
                                str += "异常";
                            } else if(namePlugin.mErrPluginStatus == 2) {
                                str += "正常";
                            } else if(namePlugin.mErrPluginStatus == 3) {
                                if(namePlugin.configInNet == true) {
                                    str += "云控关闭";
                                } else {
                                    str += "云控未配，关闭";
                                }
                            } else {
                                str += "未检测";
                            }
                            if(namePlugin.signCheck == 1) {
                                str += "(云控加载前验证签名)";
                            } else if(namePlugin.signCheck == 2) {
                                str += "(云控加载后验证签名)";
                            } else {
                                str += "(云控无需验证签名)";
                            }
                            if(namePlugin.isPreLoad == true) {
                                str += "(云控需要预加载)";
                            } else {
                                str += "(云控无需预加载)";
                            }
                            if(namePlugin.signResult == 0) {
                                str += "(签名未验证)";
                            } else if(namePlugin.signResult == 1) {
                                str += "(签名验证成功)";
                            } else if(namePlugin.signResult == 3) {
                                str += "(签名验证失败-系统不支持-可继续使用)";
                            } else {
                                str += "(签名验证失败)";
                            }
                            infoList.add(str);
                        }
                    }
                } else {
                    infoList.add("******** 已下载插件：无 ********");
                }

				//服务端的更新的插件，更新结果
				if(mPluginNetConf != null && mPluginNetConf.pluginList != null && mPluginNetConf.pluginList.size() > 0) {
                    // Lists every entry of the configuration's pluginList; loadStatus is shown
                    // only for entries with needUpdate, values 0 to 4 each having a label and any
                    // other value an unknown label.
                    infoList.add("******** 服务端可更新插件："+mPluginNetConf.pluginList.size()+"个 ********");
                    for(int i=0; i<mPluginNetConf.pluginList.size(); i++) {
                        PluginConf.PluginItemConf namePlugin = (PluginConf.PluginItemConf) mPluginNetConf.pluginList.get(i);
                        if(namePlugin != null) {
                            String str = "服务端可更新插件("+(i+1)+")："+"360sdk_"+namePlugin.pluginId+"_"+namePlugin.pluginVersion+".zip，更新结果：";
                            if(namePlugin.needUpdate == true) {
                                if(namePlugin.loadStatus == 0) {
                                    str += "未开始";
                                } else  if(namePlugin.loadStatus == 1) {
                                    str += "更新中";
                                } else  if(namePlugin.loadStatus == 2) {
                                    str += "更新成功";
                                } else  if(namePlugin.loadStatus == 3) {
                                    str += "更新失败";
                                } else  if(namePlugin.loadStatus == 4) {
                                    str += "下载失败";
                                } else {
                                    str += "未知异常";
                                }
                            } else {
                                str += "不更新";
                            }
                            infoList.add(str);
                        }
                    }
                } else {
                    infoList.add("******** 服务端可更新插件：无 ********");
                }

				//当前工作队列中的插件
                if(mPluginInfo != null && mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0) {
                    // A work entry shows as working when its mPluginItem is set; a closed status
                    // adds one of two notes depending on configInNet, followed by the preload and
                    // sign-check modes as for downloaded plugins.
                    infoList.add("******** 工作插件："+mPluginInfo.mWorkPluginList.size()+"个 ********");
                    for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
                        ApkPluggingNameItem namePlugin = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
                        if(namePlugin != null) {
                            String str = "工作插件("+(i+1)+")："+"360sdk_"+namePlugin.mPluginId+"_"+namePlugin.mPluginVersion+".zip，状态：";
                            if(namePlugin.mPluginItem != null) {
                                str += "工作中";
                            } else {
                                str += "未加载";
                            }
                            if(namePlugin.mErrPluginStatus == 3) {
                                if(namePlugin.configInNet == true) {
                                    str += "(云控关闭)";
                                } else {
                                    str += "(云控未配，关闭)";
                                }
                            }
                            if(namePlugin.isPreLoad == true) {
                                str += "(云控需要预加载)";
                            } else {
                                str += "(云控无需预加载)";
                            }
                            if(namePlugin.signCheck == 1) {
                                str += "(云控加载前验证签名)";
                            } else if(namePlugin.signCheck == 2) {
                                str += "(云控加载后验证签名)";
                            } else {
                                str += "(云控无需验证签名)";
                            }
                            infoList.add(str);
                        }
                    }
                } else {
                    infoList.add("******** 工作插件：无 ********");
                }

				//错误日志
				if(TextUtils.isEmpty(ApkPluggingManager.getInitErrorInfo()) == false) {
                    // Both static logs are appended last as one multi-line string each, and only
                    // when they are non-empty.
                    infoList.add(ApkPluggingManager.getInitErrorInfo());
				}

                if(TextUtils.isEmpty(ApkPluggingManager.getNetLoadPluginVersionInfo()) == false) {
                    infoList.add(ApkPluggingManager.getNetLoadPluginVersionInfo());
                }
				
				//打印日志
                for (int i = 0; i < infoList.size(); i++) {
                    // Every report line also goes to SdkLog at info level, so the report reaches
                    // the log even if the caller ignores the list.
                    SdkLog.info(TAG, (String) infoList.get(i));
                }
				//描述语句结束----------------------------------------------------
		        
				return mPluginInfo;
			}
		} else {
			return null;
		}
	}

    // Reports the result to statistics first, then stores it on the entry of mAllLocalPluginList
    // with the same id and version. The lookup is needed because callers pass a work list entry,
    // which is a separate copy made by findPluginInApkSavePath; only the first match is updated,
    // and a null item or empty list only skips the storing step.
    private void setCheckSignResult(ApkPluggingNameItem nameItem, int checkType, int result) {
        //统计上报
        QHStatCheckSignReport(nameItem, result);

        if (nameItem != null && mPluginInfo != null && mPluginInfo.mAllLocalPluginList != null && mPluginInfo.mAllLocalPluginList.size() > 0) {
            for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++) {
                ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
                if (namePluginItem != null && namePluginItem.mPluginId == nameItem.mPluginId && namePluginItem.mPluginVersion == nameItem.mPluginVersion) {
                    namePluginItem.signResult = result;
                    break;
                }
            }
        }
    }

    // Picks the event from signCheck and the result: with signCheck 0 one event is sent whatever
    // the result; otherwise result 1, result 3 and every other result each have their own event.
    // Sending goes through eventToHostQHStat, so the event is only queued here and is sent later
    // on the main looper.
    private void QHStatCheckSignReport(ApkPluggingNameItem namePluginItem, int result) {
        if (namePluginItem != null) {
            HashMap map = new HashMap();
            map.put("pluginid", String.valueOf(namePluginItem.mPluginId));
            map.put("pluginversion", String.valueOf(namePluginItem.mPluginVersion));
            map.put("signcheck", String.valueOf(namePluginItem.signCheck));
            if (namePluginItem.signCheck == 0) {
                String QHEventID = "360sdk_new_plugin_signCheck";
                getInstance().eventToHostQHStat(mContext, QHEventID, map);
            } else {
                if (result == 1) {
                    String QHEventID = "360sdk_new_plugin_signCheck_success";
                    getInstance().eventToHostQHStat(mContext, QHEventID, map);
                } else if (result == 3) {
                    String QHEventID = "360sdk_new_plugin_signCheck_sys_error";
                    getInstance().eventToHostQHStat(mContext, QHEventID, map);
                } else {
                    String QHEventID = "360sdk_new_plugin_signCheck_error";
                    getInstance().eventToHostQHStat(mContext, QHEventID, map);
                }
            }
        }
    }

	// True only when a configuration is held and mPluginInitErrCode is 0, which onLoadFinish sets
	// once plugin 1 is found in the work list; until the worker thread and the posted finish have
	// both run this returns false.
	public boolean isPluginCanWork() {
		boolean bRet = false;
		if(mPluginInfo != null && mPluginNetConf != null && mPluginInfo.mPluginInitErrCode == 0) {
			bRet = true;
		}
		return bRet;
	}
	
	//云控原始数据
	private PluginConf mPluginNetConf = null;
    // Raw JSON of the active configuration, the same string given to onLoadInitData and returned
    // for command 20074.
    public String getInitJsonString() {
        return mPluginNetConf == null ? null : mPluginNetConf.jsonString;
    }

    // Returns the version recorded when plugin 1 first loaded on the worker thread, or 0 without a
    // configuration; a fallback to a lower version in onLoadFinish does not update mMainPluginV.
    public int getMainPluginV() {
        int nRet = 0;
        if(mPluginInfo != null && mPluginNetConf != null) {
            SdkLog.debug(TAG, "mMainPluginV:", mMainPluginV);
            nRet = mMainPluginV;
        }
        return nRet;
    }

	// Plugins flagged for preloading: filled on the worker thread by
	// preLoad_initPluginItemWhileSuccess and finished on the main thread by
	// preLoad_loadLowerVersionPluginWhileSuccess. It stays null when plugin 1 did not load on the
	// worker thread, and is set back to null when it ends up empty.
	private ArrayList mPreLoadPluginList = null;

	//SDK 信息和 Demo 信息
	private int mFloatWndPosition = 0;
	// Activity used for asset access, plugin loading and statistics; set by initApkPluggingManager
	// or resetActivity and cleared by uninitPlugging.
	private Activity mContext = null;
	// A null argument is ignored, so this can replace the activity but never clear it.
	public void resetActivity(Activity ctx) {
		if(ctx != null) {
			mContext = ctx;
		}
	}
	public Activity getWorkActivity() {
		return mContext;
	}
	// Host callback that receives the commands this class forwards and the ones it does not handle
	// itself; while it is null, before init or after uninitPlugging, those commands give null.
	private PluggingCommandCallback mHostPcb = null;
	// Record of the last command passed to mHostPcb by the fallback branch of
	// doPluggingCommandInHostSdk; doPluginCommandFormHostToCurPlugin reads srcPluginId from it to
	// send a reply back to the plugin that asked.
	public class HostSdkDoCommand {
		public Integer dstPluginId = 0;
		public Integer srcPluginId = 0;
		public Integer command = 0;
		public Object paramObj = null;
	}
	// One shared instance, overwritten by every forwarded command, so it only reflects the latest
	// one, and calls from different threads overwrite each other.
	private HostSdkDoCommand mHostSdkCurCommand = new HostSdkDoCommand();
	// Returns the live shared instance, not a copy, so a caller sees later commands overwrite its
	// fields.
	public HostSdkDoCommand getDCommand() {
		if(mHostSdkCurCommand != null) {
			return mHostSdkCurCommand;
		} else {
			return new HostSdkDoCommand();
		}
	}
	// Gives a new empty list when no configuration is loaded, so callers can iterate without a
	// null check.
	public ArrayList getHookWhiteList() {
		return mPluginNetConf == null ? new ArrayList() : mPluginNetConf.getHookWhiteList();
	}
    // Looks only at mAllLocalPluginList, so it tells whether any file for plugin 1 was found in
    // the save folder, whatever its closed or failed status.
    public static boolean hasLocalMainPlugin() {
        boolean bRet = false;
        if(ApkPluggingManager.getInstance().mPluginInfo != null && ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList != null) {
            for(int i=0; i<ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList.size(); i++) {
                ApkPluggingNameItem namePlugin = (ApkPluggingNameItem) ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList.get(i);
                if(namePlugin != null && namePlugin.mPluginId == 1) {
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }
    // Returns needUpdate of the first pluginList entry with id 1, or false when there is no
    // configuration or no such entry.
    public static boolean isMainPluginUpgradeFromServer() {
        boolean bRet = false;
        if(ApkPluggingManager.getInstance().mPluginNetConf != null && ApkPluggingManager.getInstance().mPluginNetConf.pluginList != null) {
            for(int i=0; i<ApkPluggingManager.getInstance().mPluginNetConf.pluginList.size(); i++) {
                PluginConf.PluginItemConf namePlugin = (PluginConf.PluginItemConf) ApkPluggingManager.getInstance().mPluginNetConf.pluginList.get(i);
                if(namePlugin != null && namePlugin.pluginId == 1) {
                    bRet = namePlugin.needUpdate;
                    break;
                }
            }
        }
        return bRet;
    }
	
//*********************************************************************************************  
//初始化 ApkPluggingManager 对象	
//*********************************************************************************************  
	//初始化 ApkPluggingManager 对象
	public boolean initApkPluggingManager(Activity ctx, PluggingCommandCallback pcb, LoadPluggingCallBack cb) {
        // Starts initialization and returns whether it did. It returns false without side effects
        // when the activity or host callback is null, when PluginEnv reports plugins disabled, or
        // when an earlier init with a non-null callback has not been undone by uninitPlugging. A
        // null cb leaves mInitEndCb null, so that guard then does not stop a second call.
        boolean bIsRet = false;
		if(ctx != null && pcb != null && PluginEnv.isPluginEnabled() == true && mInitEndCb == null) {
			bIsRet = true;
			//开启线程读取配置信息、拷贝插件
			mInitEndCb = cb;
			// These fields are set before the thread starts; Thread.start makes every write before
			// it visible to the worker.
			mContext = ctx;
			mHostPcb = pcb;
			// Class loaders from an earlier cycle are dropped before scanning, so no plugin code
			// from a previous run is reused.
			ApkPluggingBaseItem.clearAllDexLoader();	//清理所有classloader
			// Registers this object as the user info provider; onLoadFinish removes it again if
			// plugin 1 cannot be loaded.
			UserInfoBridge.getInstance().userInfoProvider = this;
			clearInitErrorInfo();	//清理初始化日志信息
			// The Handler binds to the calling thread's looper, so the caller needs one;
			// onLoadFinish then runs on that thread, and its main-thread plugin setup only
			// succeeds when that thread is the main thread.
			final Handler h = new Handler();
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					// File copying, the configuration request and dex loading all run here, off
					// the caller's thread.
					initApkPluggingManager_Step();
					// Posting only after the step has returned keeps the two phases in order:
					// onLoadFinish sees the lists and configuration the worker produced.
					h.post(new Runnable() {
						@Override
						public void run() {
							if(mInitApkThreadEnd != null) {
								mInitApkThreadEnd.onLoadFinish();
							}
						}
					});
				}
			});
			th.start();
		}
		return bIsRet;
	}
	// The caller's callback, which also serves as the re-init guard in initApkPluggingManager;
	// uninitPlugging clears it.
	private LoadPluggingCallBack mInitEndCb = null;
	// Internal callback that finishes initialization on the caller's looper and then relays to
	// mInitEndCb.
	private LoadPluggingCallBack mInitApkThreadEnd = new LoadPluggingCallBack() {
		@Override
		public void onLoadFinish() {
			// Errcode -1 means no failure path has replaced the starting value, so plugin 1 gets
			// its main-thread setup here, falling back to lower versions when that fails.
			if(mPluginInfo.mPluginInitErrCode == -1) {
				//加载最高版本的基本插件
				if(initPluginItemInMainThread(1) == false) {
					//加载最高版本插件失败，则加载复合功能的低版本插件
					loadLowerVersionPluginWhileSuccess(1, true);
				}
				//判断一下基本插件是否已加载成功
				ApkPluggingNameItem namePlugin = findNamePluginItemInWorkList(1);
				// After both attempts plugin 1 is either open in the work list or gone; gone means
				// errcode 3.
				if(namePlugin == null) {
					mPluginInfo.mPluginInitErrCode = 3;
				}
			}
			// This test runs whichever branch ran above, and it checks for an open work entry for
			// plugin 1, not for a loaded item; finding one sets errcode 0, which together with a
			// configuration enables isPluginCanWork.
			if(findNamePluginItemInWorkList(1) != null) {
				//如果基本插件能加载起来
				mPluginInfo.mPluginInitErrCode = 0;
				preLoad_loadLowerVersionPluginWhileSuccess();
			} else {
				//如果基本插件不能加载起来
				mPluginInfo.mWorkPluginList.clear();
				// Without plugin 1 no other plugin is kept: the work list was emptied just before
				// this, so every lookup by id returns null and command routing to plugins stops.
				UserInfoBridge.getInstance().userInfoProvider = null;
			}
			//最后更新云控中需要更新的插件
			downloadPluginApk();
			// Downloads were just started on their own thread in either case, before the caller is
			// told.
			SdkLog.debug(TAG, "doCheck.isDoPayWithPlugin():",isDoPayWithPlugin());

			//回调来源
			if(mInitEndCb != null) {
				// The caller hears last, after errcode and the work list are final.
				mInitEndCb.onLoadFinish();
			}
		}

		@Override
		public void onLoadInitData(String string) {
			// This relay runs on the worker thread, not on the caller's looper.
			if(mInitEndCb != null) {
				mInitEndCb.onLoadInitData(string);
			}
		}
	};

    // Version reported by plugin 1's item after its first load on the worker thread; read through
    // getMainPluginV.
    private int mMainPluginV = 0;
	
	// Worker-thread phase of init. Order matters: asset plugins are listed before copying, copying
	// finishes before the save folder scan so copied files are found, and the scan fills
	// mAllLocalPluginList before the configuration request receives it. With a configuration,
	// listed versions are applied while the work list is still full, then close status, which may
	// empty it, then loading.
	private void initApkPluggingManager_Step() {
		{
			//清空插件列表
            mPluginInfo.clearPluginList();
			//读取插件列表
            findPluginInAsset();
			//拷贝插件到目标目录
		    copyAssetPluginToApkSavePath();
			//混合插件保存目录中的插件
            findPluginInApkSavePath();
            //拿到渠道过来的动态配置，并得到最终使用的配置信息
		    mPluginNetConf = PluginConfLoader.requestPluginConf(mContext, mPluginInfo.mAllLocalPluginList);
			if(mPluginNetConf == null) {
                //网络配置不可用时读取本地配置
			    SdkLog.info(TAG, "网络请求返回的数据有问题，可能是服务器挂了，也可能是手机网络有问题，从本地加载配置数据");
				mPluginNetConf = PluginConf.loadLocal(mContext);
			} else {
				//发送网络返回配置信息的内容 map
				HashMap map = new HashMap();
				// Only a freshly requested configuration is reported with its raw JSON; a locally
				// loaded one sends no such event.
				map.put("conf_str", mPluginNetConf.jsonString);
				StatUtils.onEvent(mContext, StatKeys.PLUGIN_CONF_FROM_NET, map);
			}
			// With no configuration from either source only the error log and a stat event record
			// it; mPluginNetConf stays null, so isPluginCanWork stays false for this cycle.
			if(mPluginNetConf == null) {
				//打点统计
				StatUtils.onEvent(mContext, StatKeys.PLUGIN_CONF_MISSING, (HashMap) null);
				//没拿到动态配置
				setInitErrorInfo("未获取配置信息");
				SdkLog.info(TAG, "未获取配置信息");
			} else {
				//拿到了动态配置，触发事件
				if(mInitApkThreadEnd != null) {
					// Hands the raw JSON to the caller's onLoadInitData while still on the worker
					// thread.
					mInitApkThreadEnd.onLoadInitData(getInitJsonString());
				}
                //设置从网络下载的信息
                setLoadPluginVersionFromNet();
				//拿到了动态下载配置，是否有云控关闭的插件
                setPluginCloseStatusFromNet();
                //初始化并返回基本插件的功能版本
                if(mPluginInfo.mPluginInitErrCode == -1) {
                    // Skipped when setPluginCloseStatusFromNet set errcode 1 for a closed plugin
                    // 1. bInMainThread is false, so only the dex part loads here and the
                    // main-thread handshake waits for onLoadFinish.
                    ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(1, false);
                    if (apkPluggingItem != null) {
                        //预加载的插件
                        preLoad_initPluginItemWhileSuccess();
                        // Preloading has started above only because plugin 1 loaded; the version
                        // recorded is the one that loaded, possibly after fallback.
                        mMainPluginV = apkPluggingItem.getPluggingVersion();
                    }
                }
			}
		}
	}

	//如果云控指定了某个版本的插件，就把工作队列中的插件信息替换了
    private void setLoadPluginVersionFromNet() {
        // Applies versions named in the configuration: for each config entry whose exact id and
        // version exist locally, the work entry with that id is pointed at that file, even if it
        // is older than the one the scan chose. Example: local versions 4 and 5 of id 2 leave the
        // work entry at 5; a config entry for id 2 version 4 switches it to 4 and logs success. A
        // listed version with no local file only logs that it will be downloaded. Nothing happens
        // without both a non-empty config list and a local plugin.
        if(mPluginNetConf != null && mPluginNetConf.pluginList != null && mPluginNetConf.pluginList.size() > 0 && mPluginInfo != null && mPluginInfo.mAllLocalPluginList != null && mPluginInfo.mAllLocalPluginList.size() > 0) {
            //找到下载的插件
            for(int i=0; i<mPluginNetConf.pluginList.size(); i++) {
                PluginConf.PluginItemConf namePluginItem = (PluginConf.PluginItemConf) mPluginNetConf.pluginList.get(i);
                if(namePluginItem != null) {
                    boolean bFind = false;
                    //查找本地插件
                    for(int j=0; j<mPluginInfo.mAllLocalPluginList.size(); j++) {
                        ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(j);
                        if(nameItemLocal != null && nameItemLocal.mPluginId == namePluginItem.pluginId && nameItemLocal.mPluginVersion == namePluginItem.pluginVersion) {
                            //拿着本地的插件 nameItemLocal，修改工作队列中的信息
                            bFind = true;
                            boolean bFindIn = false;
                            for(int k=0; k<mPluginInfo.mWorkPluginList.size(); k++) {
                                ApkPluggingNameItem workNameItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(k);
                                if(workNameItem != null && workNameItem.mPluginId == nameItemLocal.mPluginId) {
                                    setNetLoadPluginVersionInfo("云控使用指定插件 -PID:"+namePluginItem.pluginId+"-NET:"+namePluginItem.pluginVersion+"-LOCAL:"+workNameItem.mPluginVersion+"- SUCC："+"使用云控插件工作");
                                    bFindIn = true;
                                    //找到这个插件，替换之
                                    workNameItem.mPluginVersion = nameItemLocal.mPluginVersion;
                                    // Only version and path change here; loading later reads these
                                    // two fields to pick the file.
                                    workNameItem.mApkPath = nameItemLocal.mApkPath;
                                    break;
                                }
                            }
                            // A local file matched but no work entry has that id, so nothing is
                            // switched and only an error line is logged.
                            if(bFindIn == false) {
                                setNetLoadPluginVersionInfo("云控使用指定插件 -PID:"+namePluginItem.pluginId+"-NET:"+namePluginItem.pluginVersion+"- ERR：未能在工作队列中找到此 PID 的插件");
                            }
                        }
                    }
                    
                    // No local file has this id and version, so the work entry keeps the version
                    // the scan chose.
                    if(bFind == false) {
                        //本地没有下载下来
                        setNetLoadPluginVersionInfo("云控使用指定插件 -PID:"+namePluginItem.pluginId+"-NET:"+namePluginItem.pluginVersion+"- ERR：本地无云控插件，将进行下载，并在下次启动生效云控插件");
                    }
                }
            }
        }
    }
	
	//预加载的插件
	private void preLoad_initPluginItemWhileSuccess() {
		// Worker-thread half of preloading: collects work entries other than plugin 1 that are
		// open and have isPreLoad, then loads each with bInMainThread false; a fresh list per call
		// keeps entries from an earlier cycle out.
		mPreLoadPluginList = new ArrayList();
		//收集预加载的插件
		if(mPluginInfo != null && mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0) {
			for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
				ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
				if(namePluginItem != null && namePluginItem.mErrPluginStatus != 3 && namePluginItem.mPluginId != 1 && namePluginItem.isPreLoad == true) {
					PreLoadPlugin item = new PreLoadPlugin();
					item.pluginId = namePluginItem.mPluginId;
					mPreLoadPluginList.add(item);
				}
			}
		}
		// Items whose load fails keep a null pluginItem, and the main-thread half skips them.
		if (mPreLoadPluginList.size() > 0) {
			for(int i=0; i<mPreLoadPluginList.size(); i++) {
				PreLoadPlugin item = (PreLoadPlugin) mPreLoadPluginList.get(i);
				// initPluginItemWhileSuccess already falls back to lower versions, so null here
				// means no local version of the id could be loaded.
				item.pluginItem = initPluginItemWhileSuccess(item.pluginId, false);
				SdkLog.info("preload", "线程中执行预加载插件：" + item.pluginId + "，加载结果：" + item.pluginItem);
			}
		}
	}
	// Pairs a plugin id with the item loaded for it on the worker thread; a null pluginItem marks
	// a failed preload.
	public class PreLoadPlugin {
		public Integer pluginId = 0;
		public ApkPluggingItem pluginItem = null;
	}
	
	// Main-thread half of preloading, run from onLoadFinish once plugin 1 is in place: each
	// preloaded item gets its main-thread handshake, with fallback to lower versions, and the
	// outcome is reported as one of two stat events.
	private void preLoad_loadLowerVersionPluginWhileSuccess() {
		if(mPreLoadPluginList != null && mPreLoadPluginList.size() > 0) {
			for(int i=0; i<mPreLoadPluginList.size(); i++) {
				PreLoadPlugin preLoadItem = (PreLoadPlugin) mPreLoadPluginList.get(i);
				if(preLoadItem != null && preLoadItem.pluginItem != null) {
					// If the handshake fails, loadLowerVersionPluginWhileSuccess drops the id's
					// class loader before each attempt, so the fallback does not reuse code from
					// the failed file.
					boolean bLoad = initPluginItemInMainThread(preLoadItem.pluginId);
					if(bLoad == false) {
						//加载最高版本插件失败，则加载低版本插件
						ApkPluggingItem apkPluggingItemLower = loadLowerVersionPluginWhileSuccess(preLoadItem.pluginId, true);
						// The fallback returns the loaded lower-version item or null; only
						// non-null counts as success.
						if(apkPluggingItemLower != null) {
							bLoad = true;
						} else {
							bLoad = false;
						}
					}
					//上报统计结果
					HashMap map = new HashMap();
					map.put("plugin_id", ""+preLoadItem.pluginId);
					// The version comes from the item loaded on the worker thread, so after a
					// fallback the event still names the version that was tried first.
					map.put("plugin_version", ""+preLoadItem.pluginItem.getPluggingVersion());
					if(bLoad == true) {
						getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_succ", map);
					} else {
						getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_failed", map);
					}
					SdkLog.info("preload", "== 主线程中执行预加载插件：" + preLoadItem.pluginId + "，加载结果：" + bLoad);
				}
			}
		} else {
			// An empty list is dropped to null.
			mPreLoadPluginList = null;
		}
	}
	
	
	//加载最高版本插件失败，则加载低版本插件
	private ApkPluggingItem loadLowerVersionPluginWhileSuccess(int nPluginItemID, boolean bInMainThread) {
		// Walks down the local versions of one plugin id until one loads. Each pass marks the
		// local entry with the work entry's current version as failed (status 1), picks the
		// highest remaining version that is neither failed nor closed, points the work entry at it
		// and calls initPluginItem. Example with local versions 3, 2, 1 and the work entry at 3:
		// pass one marks 3 and tries 2; if 2 fails, pass two marks 2 and tries 1; if 1 fails too,
		// pass three finds nothing and removes the id from the work list.
		ApkPluggingItem apkPluggingItem = null;
		SdkLog.info(TAG, "加载最高版本插件失败，开始加载低版本插件进行工作：" + nPluginItemID);
		//插件id  1--31
        if(nPluginItemID >= 1 && nPluginItemID <= 31) {
			//找一找工作中的队列
			ApkPluggingNameItem curWorkNameItem = findNamePluginItemInWorkList(nPluginItemID);
			// The work entry comes from findNamePluginItemInWorkList, so a closed entry counts as
			// missing; ids outside 1 to 31 skip everything above and return null without an error
			// line.
			if(curWorkNameItem != null) {
				// The id's class loader is dropped at the start of every pass, so code from the
				// failed version is not reused by the next attempt.
				while(true) {
					//清理插件信息
					ApkPluggingBaseItem.clearDexLoader(nPluginItemID);

					//选择最大的插件，并抛弃了低版本的插件
					ApkPluggingNameItem curLoadNameItem = null;
					// Only open, not yet failed entries with this id are candidates.
					for(int i=0; i<mPluginInfo.mAllLocalPluginList.size(); i++) {
						ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
						//筛选出当前 插件Id
						if(namePluginItem != null && namePluginItem.mPluginId == curWorkNameItem.mPluginId && namePluginItem.mErrPluginStatus != 3 && namePluginItem.mErrPluginStatus != 1) {
							// Marking the current version as failed is what moves the loop
							// forward: that entry is excluded on every later pass, so the loop
							// ends after at most one pass per local version plus one.
							if(namePluginItem.mPluginVersion == curWorkNameItem.mPluginVersion) {
								//插件损坏了
								namePluginItem.mErrPluginStatus = 1;
							} else {
								//选择最大的插件，并抛弃了低版本的插件
								if(curLoadNameItem == null) {
									//初次选择
									curLoadNameItem = namePluginItem;
								}
								// The first candidate seeds the choice and any later one with a
								// higher version replaces it, so the highest remaining version
								// wins whatever the list order.
								if(namePluginItem.mPluginVersion > curLoadNameItem.mPluginVersion) {
									//找到了更新的版本
									curLoadNameItem = namePluginItem;
								}
							}
						}
					}
					// No candidate left: the id leaves the work list, so later lookups treat the
					// plugin as absent and the method returns null.
					if(curLoadNameItem == null) {
						//没有找到插件，不加载
						SdkLog.info(TAG, "加载最高版本插件失败，再没有比这个版本插件更低的插件了（或者云控关闭了插件）：" + curWorkNameItem.mPluginVersion);
						//从工作队列中移除此插件
						if(mPluginInfo.mWorkPluginList != null) {
							for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
								ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
								//筛选出 插件Id
								if(namePluginItem != null && namePluginItem.mPluginId == nPluginItemID) {
									//插件唯一
									mPluginInfo.mWorkPluginList.remove(i);
									// Only the first entry with this id is removed, since the scan
									// keeps one work entry per id.
									break;
								}
							}
						}
						break;
					} else {
						//找到了一个正常的、可以加载的插件，开始加载
						curWorkNameItem.mPluginVersion = curLoadNameItem.mPluginVersion;
						// The work entry now names the lower file; the local entry for the version
						// that failed stays marked with status 1.
						curWorkNameItem.mApkPath = curLoadNameItem.mApkPath;
						// initPluginItem returns an existing mPluginItem without loading, so it
						// must be cleared for the lower file to load at all.
						curWorkNameItem.mPluginItem = null;	//确保工作队列里的 Item 为空，才能初始化
						//找了一个较低的插件，
						SdkLog.info(TAG, "加载最高版本插件失败，发现低版本插件："+curWorkNameItem.mPluginVersion+", "+curWorkNameItem.mApkPath);
						// The sign check and, with bInMainThread, the handshake are repeated for
						// the lower version inside initPluginItem.
						apkPluggingItem = initPluginItem(nPluginItemID, bInMainThread);	//这个方法会，把工作队列里的 Item 赋值
						SdkLog.info(TAG, "加载最高版本插件失败，加载低版本插件："+nPluginItemID+", "+curWorkNameItem.mPluginVersion+(apkPluggingItem != null ? " 成功" : " 失败"));
						// A failed load leaves the loop running for the next lower version.
						if(apkPluggingItem != null) {
							break;
						}
					}
				}
			} else {
				//未能找到
				SdkLog.info(TAG, "加载最高版本插件失败，未能找到此Id的任何插件："+nPluginItemID);
				// No open work entry exists for this id, so the init error log records it.
				setInitErrorInfo("无可运行插件(ID:"+nPluginItemID+")");
			}
		}
		return apkPluggingItem;
	}
	
	//下载插件
	private void downloadPluginApk() {
		// Downloads run on a new thread so onLoadFinish does not wait for them.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				downloadPluginApk_Step();
			}
		});
		th.start();
	}
	
	private void downloadPluginApk_Step() {
		PluginConf.PluginItemConf namePlugin = null;
		// The field is read into a local once, so the loop keeps one configuration even if
		// uninitPlugging nulls the field meanwhile.
		PluginConf pluginNetConf = mPluginNetConf;
		if(pluginNetConf != null && pluginNetConf.pluginList != null && pluginNetConf.pluginList.size() > 0) {
			for(int i=0; i<pluginNetConf.pluginList.size(); i++) {
				namePlugin = (PluginConf.PluginItemConf) pluginNetConf.pluginList.get(i);
                // Every config entry is handed to PluginConfLoader.downloadPlugin, including those
                // without needUpdate; this loop does no filtering of its own.
                PluginConfLoader.downloadPlugin(mContext, namePlugin);
			}
		}
	}
	
	//插件是否是被云控关闭的
	private void setPluginCloseStatusFromNet() {
		// Copies configuration flags onto plugin entries. For each config entry it sets
		// configInNet, copies signCheck and preLoad, and marks status 3 when closed, on both the
		// work and local lists, matching by id only so every version of an id gets the same
		// settings. Afterwards every entry the configuration did not name is closed too. With an
		// empty or missing config list the whole method is skipped and nothing is closed.
		if(mPluginNetConf != null && mPluginNetConf.pluginList != null && mPluginNetConf.pluginList.size() > 0 && mPluginInfo != null) {
			//找到下载的插件
			for(int i=0; i<mPluginNetConf.pluginList.size(); i++) {
				PluginConf.PluginItemConf namePluginItem = (PluginConf.PluginItemConf) mPluginNetConf.pluginList.get(i);
				if(namePluginItem != null) {
					//检测是不是主插件被云控关闭了
					if(namePluginItem.pluginId == 1 && namePluginItem.closed == true) {
						//主插件被关闭了
						mPluginInfo.mPluginInitErrCode = 1;
						// Emptying the work list makes every later lookup by id return null, so
						// onLoadFinish cannot find plugin 1 and leaves errcode 1 in place.
						mPluginInfo.mWorkPluginList.clear();
						setInitErrorInfo("云控主插件关闭");
						//打点统计
						StatUtils.onEvent(mContext, StatKeys.MAIN_PLUGIN_CLOSED, (HashMap) null);
					}
					//先把云控里有的插件都设为 true
					for(int j=0; j<mPluginInfo.mWorkPluginList.size(); j++) {
						ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(j);
						if(nameItemLocal != null && (nameItemLocal.mPluginId == namePluginItem.pluginId)) {
                            nameItemLocal.configInNet = true;
                            nameItemLocal.signCheck = namePluginItem.signCheck;
                            nameItemLocal.isPreLoad = namePluginItem.preLoad;
							if(namePluginItem.closed == true) {
								nameItemLocal.mErrPluginStatus = 3;
							}
						}
					}
                    for(int k=0; k<mPluginInfo.mAllLocalPluginList.size(); k++) {
                        ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(k);
                        if(nameItemLocal != null && (nameItemLocal.mPluginId == namePluginItem.pluginId)) {
                            nameItemLocal.configInNet = true;
                            nameItemLocal.signCheck = namePluginItem.signCheck;
                            nameItemLocal.isPreLoad = namePluginItem.preLoad;
                            if(namePluginItem.closed == true) {
                                nameItemLocal.mErrPluginStatus = 3;
                            }
                        }
                    }
				}
			}
			//云控未配置的插件，都关上
			for(int j=0; j<mPluginInfo.mWorkPluginList.size(); j++) {
				// Entries no config item named keep configInNet false and are closed here; the
				// report uses configInNet to tell this case from an explicit close.
				ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(j);
				if(nameItemLocal != null && nameItemLocal.configInNet == false) {
					nameItemLocal.mErrPluginStatus = 3;
				}
			}
            //云控未配置的插件，都关上
            for(int j=0; j<mPluginInfo.mAllLocalPluginList.size(); j++) {
                ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(j);
                if(nameItemLocal != null && nameItemLocal.configInNet == false) {
                    nameItemLocal.mErrPluginStatus = 3;
                }
            }
            // Checks the first local entry of plugin 1; if either rule closed it, the error log
            // records the close. An unconfigured plugin 1 does not set errcode 1: the lookups skip
            // it and onLoadFinish ends with errcode 3.
            for(int i=0; i<mPluginInfo.mAllLocalPluginList.size(); i++) {
            	ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
            	if(nameItemLocal != null && nameItemLocal.mPluginId == 1) {
            		if(nameItemLocal.mErrPluginStatus == 3) {
                        setInitErrorInfo("云控主插件关闭");
            		}
            		break;	//主插件只有一个
            	}
            }
		}
	}
	
	//从工作队列中找出正在工作的插件 Item
	private ApkPluggingNameItem findNamePluginItemInWorkList(int nPluginItemID) {
		// Returns the first work entry with this id that is not closed, loaded or not; closed
		// entries are invisible to every lookup built on this one.
		ApkPluggingNameItem retNamePluginItem = null;
		if(mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0) {
			for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
				ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
				if(namePluginItem != null && namePluginItem.mPluginId == nPluginItemID && namePluginItem.mErrPluginStatus != 3) {
					retNamePluginItem = namePluginItem;
					break;
				}
			}
		}
		return retNamePluginItem;
	}
	// Like findNamePluginItemInWorkList but needs a loaded item and matches on the id the item
	// itself reports through getPluggingId.
	private ApkPluggingItem findWorkPluginItemInWorkList(int nPluginItemID) {
		ApkPluggingItem retPluginItem = null;
		if(mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0) {
			for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
				ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
				if(namePluginItem != null && namePluginItem.mPluginItem != null && namePluginItem.mErrPluginStatus != 3 && namePluginItem.mPluginItem.getPluggingId() == nPluginItemID) {
					retPluginItem = namePluginItem.mPluginItem;
					break;
				}
			}
		}
		return retPluginItem;
	}
	
	//初始化并返回插件的 功能id
	private ApkPluggingItem initPluginItemWhileSuccess(int nPluginItemID, boolean bInMainThread) {
		// Loads one plugin, falling back to lower local versions when the current one fails; used
		// by init, the proxies and plugin-bound command routing.
		ApkPluggingItem apkPluggingItem = null;
		//第一次原始初始化
		apkPluggingItem = initPluginItem(nPluginItemID, bInMainThread);
		//如果出错，则使用复合功能的低版本插件
		if(apkPluggingItem == null) {
			apkPluggingItem = loadLowerVersionPluginWhileSuccess(nPluginItemID, bInMainThread);
		}
		return apkPluggingItem;
	}
	// Loads the open work entry for an id and caches the item in its mPluginItem, so later calls
	// return the cached item at once. Before loading, signCheck 1 verifies the file and stops on
	// any result but 1 or 3, signCheck 0 reports an unchecked success, and signCheck 2 is verified
	// after the handshake by checkSignWhenLoadEnd. With bInMainThread the handshake runs here too,
	// and a failed handshake clears the cache.
	private ApkPluggingItem initPluginItem(int nPluginItemID, boolean bInMainThread) {
		ApkPluggingItem apkPluggingItem = null;
		// Needs a non-empty work list, a context and an id from 1 to 31; otherwise null with no
		// error line.
		if(mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0 && mContext != null && nPluginItemID >= 1 && nPluginItemID <= 31) {
			ApkPluggingNameItem nameItem = null;
			for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
				ApkPluggingNameItem workNameItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
				if(workNameItem != null && workNameItem.mPluginId == nPluginItemID && workNameItem.mErrPluginStatus != 3) {
					// A cached item is returned even if its main-thread handshake has not run yet,
					// as right after the worker-thread load.
					if(workNameItem.mPluginItem != null) {
						//已经初始化过，直接返回
						return workNameItem.mPluginItem;
					}
					nameItem = workNameItem;
					break;
				}
			}
			// No open work entry for this id, so the error log records it and null is returned.
			if(nameItem == null) {
				//添加统计--加载失败
				setInitErrorInfo("无可运行插件(ID:"+nPluginItemID+")");
			} else {
				//上报统计结果
                HashMap map = new HashMap();
                map.put("plugin_id", "" + nameItem.mPluginId);
                map.put("plugin_version", "" + nameItem.mPluginVersion);
                // One attempt event is queued per load attempt, including every fallback pass.
                getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init", map);

                //验证签名
                if(nameItem.signCheck == 1) {
                    //加载前验证签名
                    int signResult = SignChecker.checkSign(mContext, nameItem.mApkPath);
                    // The result is stored on the matching local entry so the status report can
                    // show it.
                    setCheckSignResult(nameItem, nameItem.signCheck, signResult);
                    printfSingCheckResult(nameItem, signResult, "加载前");
                    //签名验证成功，或系统不支持验证时，可以继续使用插件
                    if(1 != signResult && 3 != signResult) {
                        // The caller's fallback in loadLowerVersionPluginWhileSuccess can then
                        // move on to a lower version.
                        return null;
                    }
                } else if(nameItem.signCheck == 0) {
                    //不验证签名
                    SdkLog.error(TAG, "pluginid="+nameItem.mPluginId+", pluginversion="+nameItem.mPluginVersion + ", 不验证签名");
                    //加载前上报不验签结果
                    QHStatCheckSignReport(nameItem, 1);
                }

				//可以加载了
				apkPluggingItem = new ApkPluggingItem();
				apkPluggingItem.setPluggingBaseInfo(nameItem.mPluginId, nameItem.mPluginVersion, nameItem.mApkPath);
				// The item receives mHostHandler and this manager for its commands; an id of 0
				// back means success, any other value discards the item.
				Integer IId = apkPluggingItem.initApkPluggingItem(mContext, null, mHostHandler, this);
				if(IId == 0) {
					//加载成功
					nameItem.mPluginItem = apkPluggingItem;
					// The item was cached just above because initPluginItemInMainThread finds it
					// through the work list; without that the handshake would find nothing.
					if(bInMainThread == true) {
						if(initPluginItemInMainThread(nPluginItemID) == false) {
							//添加统计--加载失败
							nameItem.mPluginItem = null;
							// Clearing both the cache and the result lets a later call load again
							// instead of getting back an item whose handshake failed.
							apkPluggingItem = null;
						}
					}
				} else {
					//添加统计--加载失败
					apkPluggingItem = null;
				}
			}
		}
		
		return apkPluggingItem;
	}

	// Logs the sign check outcome: result 1 at info, result 3 and anything else at error, with
	// type naming the phase.
	private void printfSingCheckResult(ApkPluggingNameItem nameItem, int result, String type) {
		if (nameItem != null && !TextUtils.isEmpty(type)) {
			if (1 == result) {
				SdkLog.info(TAG, "pluginid="+nameItem.mPluginId+", pluginversion="+nameItem.mPluginVersion + ", " + type + "插件签名验证成功");
			} else if (3 == result) {
				SdkLog.error(TAG, "pluginid="+nameItem.mPluginId+", pluginversion="+nameItem.mPluginVersion + ", " + type + "插件签名验证失败-系统不支持-可继续使用");
			} else {
				SdkLog.error(TAG, "pluginid="+nameItem.mPluginId+", pluginversion="+nameItem.mPluginVersion + ", " + type + "插件签名验证失败");
			}
		}
	}
	
	// Queued with plugin 1 as destination and the host id 31 as source, because the handler treats
	// the first argument as the target; a null intent sends nothing.
	public void doQuitAtPlugin(Intent sdkparam) {
		if(sdkparam != null) {
			getInstance().sendCommandToHostHandler(1, 31, 50032, sdkparam);
		}
	}
	
	// Runs a loaded plugin's main-thread setup and then a handshake: command 16 must answer the
	// item's version and command 17 its id before command 7 is sent and the load counts as done.
	// It returns false off the main thread, when no loaded item exists for the id, or when setup
	// or handshake fails.
	private boolean initPluginItemInMainThread(int nPluginItemID) {
		boolean bRet = false;
		//只有主线程才能初始化动态插件
		if(Looper.myLooper() != Looper.getMainLooper()) {
			// The looper check comes before any plugin code runs, so calls from other threads do
			// nothing but log.
			SdkLog.error(TAG, "必须在主线程初始化插件");
		} else {
			//找到这个
			ApkPluggingItem apkPluggingItem = findWorkPluginItemInWorkList(nPluginItemID);
			// doInitApkPluggingInApk is only called on an item already loaded by initPluginItem; a
			// false result returns false without clearing anything.
			if(apkPluggingItem != null && apkPluggingItem.doInitApkPluggingInApk() == true) {
				//找到插件列表中的 item，修改它的状态
				for(int i=0; i<mPluginInfo.mAllLocalPluginList.size(); i++) {
					// Status 2 is set on the local entry as soon as setup succeeds, before the
					// handshake result is known.
					ApkPluggingNameItem nameItemLocal = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
					if(nameItemLocal != null && nameItemLocal.mPluginId == apkPluggingItem.getPluggingId() && nameItemLocal.mPluginVersion == apkPluggingItem.getPluggingVersion()) {
						//找到插件
						nameItemLocal.mErrPluginStatus = 2;
						break;
					}
				}
				Object o = apkPluggingItem.doPluggingCommandInItem(apkPluggingItem.getPluggingId(), 31, 16, null);
				// A null answer or a version that differs from getPluggingVersion counts as a
				// damaged plugin.
				if(o != null && (Integer) o == apkPluggingItem.getPluggingVersion()) {
					o = apkPluggingItem.doPluggingCommandInItem(apkPluggingItem.getPluggingId(), 31, 17, null);
					// The second step checks the answered id against getPluggingId in the same
					// way.
					if(o != null && (Integer) o == apkPluggingItem.getPluggingId()) {
						o = apkPluggingItem.doPluggingCommandInItem(apkPluggingItem.getPluggingId(), 31, 7, null);
						bRet = true;
						//判断插件加载后，是否进行签名验证
						checkSignWhenLoadEnd(apkPluggingItem);
					} else {
						//插件已损坏，清空资源
						apkPluggingItem.clearObj();
						ApkPluggingItem.clearDexLoader(nPluginItemID);
					}
				} else {
					//清空资源
					apkPluggingItem.clearObj();
					ApkPluggingItem.clearDexLoader(nPluginItemID);
				}
			}
		}
		return bRet;
	}
	
	// For signCheck 2 the signature is checked on a new thread after a successful handshake; the
	// result goes to setCheckSignResult and the log, and the plugin stays loaded whatever it is.
	private void checkSignWhenLoadEnd(ApkPluggingItem apkPluggingItem) {
		if (apkPluggingItem != null) {
			final ApkPluggingNameItem workNameItem = findNamePluginItemInWorkList(apkPluggingItem.getPluggingId());
			if (workNameItem == null) {
				SdkLog.info(TAG, "pluginid="+apkPluggingItem.getPluggingId()+", pluginversion="+apkPluggingItem.getPluggingVersion() + ", 没能找到此插件进行签名验证");
			} else {
				if (workNameItem.signCheck != 2) {
					SdkLog.info(TAG, "pluginid="+workNameItem.mPluginId+", pluginversion="+workNameItem.mPluginVersion + ", 此插件不需要加载后验证");
				} else {
					SdkLog.info(TAG, "pluginid="+workNameItem.mPluginId+", pluginversion="+workNameItem.mPluginVersion + ", 开始验证：加载后验证插件签名");
					// The check runs off the main thread so the handshake's caller is not kept
					// waiting.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// mContext is read when the thread runs, not when it was started.
							int signResult = SignChecker.checkSign(mContext, workNameItem.mApkPath);
							setCheckSignResult(workNameItem, workNameItem.signCheck, signResult);
							printfSingCheckResult(workNameItem, signResult, "加载后");
						}
					});
					
					thread.start();
				}
			}
		}
	}
	
	//查找插件目前已经保存的目录
	private void findPluginInApkSavePath() {
		// Scans the plugin save folder, adding every parsable file to mAllLocalPluginList and
		// keeping one work entry per id at the highest version found. Example: files for id 2 at
		// versions 3, then 5, then 4 give a work entry at 5, since an existing entry is only
		// replaced by a higher version. Any exception ends the scan and is only logged.
		try {
			String apkPluginPath = PluginEnv.getPluginSavePath(mContext);
			if(apkPluginPath != null && apkPluginPath.length() > 0) {
				File fDir = new File(apkPluginPath);
				File[] files = fDir.listFiles();
				if(files != null && files.length > 0) {
					for(int i=0; i<files.length; i++) {
						File file = files[i];
						// Subfolders are skipped; files that do not match the naming pattern give
						// null and are ignored.
						if(file != null && file.isDirectory() == false) {
							//文件
							ApkPluggingNameItem nameItem = splitNameToPluginName(apkPluginPath, file.getName());
							if(nameItem != null) {
								mPluginInfo.mAllLocalPluginList.add(nameItem);
								//添加到队列中
								boolean bFindVer = false;
								// Work entries are copies, so later changes to their version and
								// path leave the local entries as scanned.
								ApkPluggingNameItem workNameItem = new ApkPluggingNameItem();
								workNameItem.mPluginId = nameItem.mPluginId;
								workNameItem.mPluginVersion = nameItem.mPluginVersion;
								workNameItem.mApkPath = nameItem.mApkPath;
								for(int j=0; j<mPluginInfo.mWorkPluginList.size(); j++) {
									ApkPluggingNameItem pluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(j);
									if(pluginItem != null && pluginItem.mPluginId == workNameItem.mPluginId) {
										bFindVer = true;	//找到同 Id 的插件了
										// Equal versions keep the entry already there.
										if(pluginItem.mPluginVersion < workNameItem.mPluginVersion) {
											//用高版本的数据，替换低版本
											pluginItem.mPluginId = workNameItem.mPluginId;
											pluginItem.mPluginVersion = workNameItem.mPluginVersion;
											pluginItem.mApkPath = workNameItem.mApkPath;
										}
										break;
									}
								}
								if(bFindVer == false) {
									//没有找到，添加进插件队列中
									mPluginInfo.mWorkPluginList.add(workNameItem);
								}
							}
						}
					}
				} else {
					SdkLog.info(TAG, "插件保存目录【"+apkPluginPath+"】下没有插件文件");
				}
			}
		} catch(Exception ex) {
			SdkLog.error(TAG, ex.toString());
		}
	}
	
	//查找 assets 目录下的插件
	private void findPluginInAsset() {
		// Lists the files in the assets plugin folder and records the parsable ones in
		// mAssetPluginList, with mApkPath relative to the assets root. When plugin 1 is missing a
		// tip is shown and a stat event sent, but initialization goes on.
		boolean bFindPlugin360 = false;
		try {
			// A null mContext throws here; the catch only logs it, and the missing-plugin tip
			// still follows.
			AssetManager assetManager = mContext.getAssets();
			if(assetManager == null) {
				return;
			}
			String apkPluginPath = "360plugin";
			String files[] = assetManager.list(apkPluginPath);
			if(files == null || files.length <= 0) {
				return;
			}
			for(int i=0; i<files.length; i++) {
				String file = files[i];
				//文件
				String apkPluginPath0 = apkPluginPath + File.separator;
				// The separator is added so mApkPath reads folder/name, the form AssetManager.open
				// takes when copying.
				ApkPluggingNameItem nameItem = splitNameToPluginName(apkPluginPath0, file);
				if(nameItem != null) {
					//记录 assets 插件
					mPluginInfo.mAssetPluginList.add(nameItem);
					if(nameItem.mPluginId == 1) {
						//找到了基本插件
						bFindPlugin360 = true;
					}
				}
			}
		} catch(Exception ex) {
			SdkLog.error(TAG, ex.toString());
		}
		// Also reached after an exception or an empty folder, since neither sets the flag.
		if(bFindPlugin360 == false) {
			String strInfo = "360SDK提醒您：assets 目录下缺少：360plugin/360sdk_1_xxx.zip 文件，请从 Demo 中的 assets 拷贝。";
			ActivityHelper.showTip(strInfo);
			//初始化失败
			StatUtils.onEvent(mContext, StatKeys.ASSET_MAIN_PLUGIN_MISSING, (HashMap) null);
		}
	}
	
	//将 asset 中的插件拷贝到指定目录
	private void copyAssetPluginToApkSavePath() {
        // Copies each asset plugin into the save folder in 4 KB chunks unless a file with that
        // name already exists there. An existing file is never overwritten, even if its content
        // differs.
        if(mPluginInfo.mAssetPluginList != null && mPluginInfo.mAssetPluginList.size() > 0 && mContext != null) {
            ApkPluggingNameItem namePluginItem = null;
            AssetManager assetManager = mContext.getAssets();
            String apkPluginPath = PluginEnv.getPluginSavePath(mContext);	//插件拷贝后的存放目录

            if(apkPluginPath != null && apkPluginPath.length() > 0 && assetManager != null) {
                for(int i=0; i<mPluginInfo.mAssetPluginList.size(); i++) {
                    namePluginItem = (ApkPluggingNameItem) mPluginInfo.mAssetPluginList.get(i);
                    if(namePluginItem != null) {
                        String strFileName = "";
                        if(TextUtils.isEmpty(namePluginItem.mApkPath) == false) {
                            File file = new File(namePluginItem.mApkPath);
                            strFileName = file.getName();
                        }
                        // The save path is used as a prefix without adding a separator, so it must
                        // already end with one.
                        String newFile = apkPluginPath + strFileName;
                        File file = null;
                        file = new File(newFile);

                        // The existence check is what keeps copies from being repeated on every
                        // init.
                        if(file != null && file.exists() == false) {
                            //不存在，则复制
                            InputStream assetInput = null;
                            try {
                                assetInput = assetManager.open(namePluginItem.mApkPath);
                            } catch (Exception ex) {
                                // An asset that cannot be opened is skipped; the others are still
                                // copied.
                                continue;
                            }
                            if(assetInput != null) {
                                OutputStream fout = null;
                                try {
                                    fout = new FileOutputStream(file);
                                    int nLength = 0;
                                    byte[] bytes = new byte[4096];
                                    while ((nLength = assetInput.read(bytes)) != -1) {
                                        fout.write(bytes, 0, nLength);
                                    }
                                    fout.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    try {
                                        // The partial file must go: the existence check above
                                        // would otherwise keep a broken copy forever and the save
                                        // folder scan would list it.
                                        file.delete();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } finally {
                                    try {
                                        fout.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        assetInput.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}
	
	//文件名转换成插件结构体
	private ApkPluggingNameItem splitNameToPluginName(String strFileDir, String file) {
		// Parses names shaped prefix_id_version.zip into an item whose mApkPath is the directory
		// plus the name. The name must be longer than 10 characters, have exactly one dot and a
		// zip extension in any case, split into exactly three parts on underscores with the fixed
		// prefix, and give an id from 1 to 31 and a version above 0. Example: id part 2 and
		// version part 15 give id 2, version 15.
		String strFileName = file;
		ApkPluggingNameItem nameItem = null;
		try {
			//文件名 ==> 360sdk_1_001.zip
			if(strFileName != null && strFileName.length() > 10) {
				// The dot is escaped because split takes a regex; a name with a second dot gives
				// three parts and is rejected.
				String[] split = strFileName.split("\\.");
				if(split != null && split.length == 2) {
					//扩展名
					String exName = split[1];
					if(exName != null && exName.length() > 0 && (exName.compareToIgnoreCase("zip") == 0)) {
						//文件名
						String fName = split[0];
						if(fName != null && fName.length() > 0) {
							split = fName.split("_");
							if(split != null && split.length == 3) {
								String name = split[0];
								String idStr = split[1];
								String verStr = split[2];
								if(name != null && name.length() > 0 && idStr != null && idStr.length() > 0 && verStr != null && verStr.length() > 0 && (name.equalsIgnoreCase("360sdk") == true)) {
									Integer nPluginItemID = 0;
									Integer nVer = 0;
									// Leading zeros parse normally, so 007 gives 7; letters throw
									// NumberFormatException, which the empty catch turns into a
									// null result.
									nPluginItemID = Integer.valueOf(idStr);
									nVer = Integer.valueOf(verStr);
									// Negative or zero numbers parse but fail this range check,
									// which also returns null.
									if(nPluginItemID >= 1 && nPluginItemID <= 31 && nVer > 0) {
										nameItem = new ApkPluggingNameItem();
										nameItem.mPluginId = nPluginItemID;
										nameItem.mPluginVersion = nVer;
										nameItem.mApkPath = strFileDir + strFileName;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return nameItem;
	}
	
	//插件是否存在
	public boolean getPluginIsExist(int nPluginItemID) {
		// True only with plugins enabled, a working init and an open work entry for the id; the
		// entry need not be loaded yet.
		return (PluginEnv.isPluginEnabled() && isPluginCanWork() && findNamePluginItemInWorkList(nPluginItemID) != null);
	}
	
//*********************************************************************************************  
//Activity代理
//*********************************************************************************************  	
	public ApkPluggingActivityProxy getActivityProxy(int nPluginItemID) {
		ApkPluggingActivityProxy apkPluggingActivityProxy = null;
		if(isPluginCanWork()) {
			ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(nPluginItemID, true);
			if(apkPluggingItem != null) {
				apkPluggingActivityProxy = apkPluggingItem.createActivityProxy();
			}
		}
		return apkPluggingActivityProxy;
	}
	
	//直接在插件中打开 webview
	public void startPluginFullScreenWebview(Intent intent, Context context) {
		// Opens HostProxyActivity for plugin 1 with view type 2, passing the page URL under
		// URL_PARAM; no plugin is loaded or checked here, and a null intent only logs.
		if (intent == null) {
			SdkLog.debug(TAG, "can not open webview, intent is null.");
			return;
		}
		
		Intent intentproxy = new Intent(context, HostProxyActivity.class);
		intentproxy.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
		intentproxy.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
		intentproxy.putExtra(URL_PARAM, intent.getStringExtra("page_url"));
		
		// Push-originated intents carry their push extras and always start in a new task; other
		// intents only pass the page source.
		if ("1".equals(intent.getStringExtra("fromPush"))) {
			intentproxy.putExtra("pushid", intent.getStringExtra("pushid"));
			intentproxy.putExtra("id", intent.getStringExtra("id"));
			intentproxy.putExtra("pushType", intent.getStringExtra("pushType"));
			intentproxy.putExtra("fromPush", intent.getStringExtra("fromPush"));
			intentproxy.putExtra("plugin_extra_from", intent.getStringExtra("plugin_extra_from"));
			intentproxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentproxy.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		} else {
			intentproxy.putExtra("plugin_extra_from", intent.getStringExtra("page_from"));
		}
		
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
		// Android.
		if(!(context instanceof Activity)) {
			intentproxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intentproxy);
		
	}
	public static final String URL_PARAM = "plugin_extra_url";
	
//*********************************************************************************************  
//Service代理
//*********************************************************************************************
	public ApkPluggingServiceProxy getServiceProxy(int nPluginItemID) {
		ApkPluggingServiceProxy apkPluggingServiceProxy = null;
		if(isPluginCanWork()) {
			ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(nPluginItemID, true);
			if(apkPluggingItem != null) {
				apkPluggingServiceProxy = apkPluggingItem.createServiceProxy();
			}
		}
		return apkPluggingServiceProxy;
	}
	
//*********************************************************************************************  
//HostProxyActivity 多功能代理 Activity
//*********************************************************************************************
	//打开宿主代理的多用途 ui
	public boolean openHostProxyActivity(Context ctx, Bundle bundle) {
		// Opens HostProxyActivity for the plugin id and view type in the bundle after loading that
		// plugin; it does not check isPluginCanWork itself. Any exception is logged and gives
		// false.
		boolean bOk = false;
		if(ctx != null && bundle != null) {
			try {
				int nPluginId = bundle.getInt("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
				int nViewTypeId = bundle.getInt("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 0);
				// The id must be positive and the view type between 1 and 10000; keys missing from
				// the bundle read as 0 and fail.
				if((nPluginId > 0 && nViewTypeId > 0) && nViewTypeId <= 10000) {
					ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(nPluginId, true);
					if(apkPluggingItem != null) {
						Intent intent = new Intent(ctx, HostProxyActivity.class);
						intent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", nPluginId);
						intent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", nViewTypeId);
						// The bundle goes in twice: whole under the param key and merged into the
						// intent's extras.
						intent.putExtra("PROXY.ACTIVITY_OPEN_PARAM", bundle);
		        		intent.putExtras(bundle);
						if(!(ctx instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						ctx.startActivity(intent);
						bOk = true;
					}
				}
			} catch(Exception ex) {
				SdkLog.warn(TAG, ex.toString());
			}
		}
		return bOk;
	}
//*********************************************************************************************  
//CommonHostProxyService 多功能代理 Service --后台服务接口
//*********************************************************************************************
	//打开宿主代理的多用途 service
	public boolean openCommonApkProxyService(Context ctx) {
		// Starts CommonHostProxyService only when init succeeded and plugin 1 loads; a failing
		// startService is logged and gives false.
		boolean bOk = false;
		if(ctx != null) {
			// Loading plugin 1 here runs its handshake if it has not run yet, which only works on
			// the main thread.
			if(isPluginCanWork() && initPluginItemWhileSuccess(1, true) != null) {
				try {
					Intent intent = new Intent(ctx, CommonHostProxyService.class);
					ctx.startService(intent);
					bOk = true;
				} catch(Exception ex) {
					SdkLog.warn(TAG, ex.toString());
				}
			}
		}
		return bOk;
	}
	
//*********************************************************************************************  
//开始释放 ApkPluggingManager 对象
//*********************************************************************************************  	
	//释放
	public void uninitPlugging() {
		// Tears down what initApkPluggingManager set up: each loaded plugin gets uninit, the info
		// object is replaced, configuration, callbacks and context are dropped, class loaders
		// cleared and the provider unregistered. Afterwards isPluginCanWork is false and init can
		// run again; mPreLoadPluginList, mMainPluginV and the version log are left as they are.
		if(mPluginInfo != null && mPluginInfo.mWorkPluginList != null) {
			for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
				ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
				if(namePluginItem != null && namePluginItem.mPluginItem != null) {
					//反初始化dex对象
					namePluginItem.mPluginItem.uninit();
				}
			}
		}
		// A fresh PluggingInfo replaces the old one, so the old lists and items are no longer
		// reachable through this manager.
		mPluginInfo = new PluggingInfo();
		mPluginNetConf = null;
		mInitEndCb = null;
		mContext = null;
		mHostPcb = null;
		
		//清理 classLoader
		ApkPluggingBaseItem.clearAllDexLoader();
		UserInfoBridge.getInstance().userInfoProvider = null;
		
		//清理初始化日志信息
		clearInitErrorInfo();
	}

//*********************************************************************************************  
//处理从插件接口来的各类命令
//*********************************************************************************************
	@Override
	public Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj) {
		// Routes a command: destination 31 goes to the host handler of this class, any other id
		// needs a working init and goes to that plugin, loaded on demand with fallback. Null comes
		// back when nothing handles it; for a plugin not yet loaded, calls off the main thread
		// fail the handshake and also give null.
		Object obj = null;
		// The destination is unboxed, so a null one throws here.
		if(dstPluginId.intValue() == 31) {
			//各种方法调用宿主 SDK，是通过插件传输的
			obj = doPluggingCommandInHostSdk(dstPluginId, srcPluginId, command, paramObj);
		} else if(isPluginCanWork() == true) {
			//各种方法调用其他功能插件
			SdkLog.info(TAG, "doPluggingCommand dstPluginId="+dstPluginId+", srcPluginId="+srcPluginId+", command="+command);
			ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(dstPluginId, true);
			if(apkPluggingItem == null) {
				SdkLog.error(TAG, "获取插件:"+dstPluginId+"失败");
			} else {
				obj = apkPluggingItem.doPluggingCommandInItem(dstPluginId, srcPluginId, command, paramObj);
			}
		}
		return obj;
	}
	
	// Host-side handler, checked in a fixed order: the three statistics commands, the push
	// statistics command, the commands passed straight to mHostPcb, then, only with a working
	// init, the built-in commands, and last anything else to mHostPcb with the command recorded in
	// mHostSdkCurCommand. Each group catches its own exceptions and returns null.
	private Object doPluggingCommandInHostSdk(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj) {
		Object obj = null;
		//各种方法调用宿主 SDK，是通过插件传输的
		if(dstPluginId.intValue() == 31) {
			SdkLog.info(TAG, "doPluggingCommandInHostSdk dstPluginId="+dstPluginId+", srcPluginId="+srcPluginId+", command="+command);
			//命令编号
			try {
	        	// One message carries one object, so an event comes as three commands: 20010
	        	// stores the context, 20011 the event id, and 20012 supplies the map, sends the
	        	// event and clears all three. eventToHostQHStat queues them in that order.
	        	if(command.intValue() == 20010 || command.intValue() == 20011 || command.intValue() == 20012) {
	        		//打点统计
	        		if(command.intValue() == 20010) {
	        			mQHStat_context = (Context) paramObj;
	        		} else if(command.intValue() == 20011) {
	        			mQHStat_event_id = (String) paramObj;
	        		} else {
	        			mQHStat_map = (HashMap) paramObj;
	        			//真正启动打点
        			 	StatUtils.onEvent(mQHStat_context, mQHStat_event_id, mQHStat_map);
	        			//清空变量，以便第二次开启打点上报
	        			mQHStat_context = null;
	        			mQHStat_event_id = null;
	        			mQHStat_map = null;
	        		}
        			// All three statistics commands give null to the sender.
        			return obj;
	        	}
			} catch (Exception e) {
				// A failure at any step drops the partial event, so the next 20010 starts from
				// empty parts.
				mQHStat_context = null;
				mQHStat_event_id = null;
				mQHStat_map = null;
				SdkLog.warn("dadian", "QHStat.onEvent 打点异常 : " + e.toString());
				return obj;
			}
			try {
				// Command 20036 takes a list of context, event id, a Long source and an optional
				// map; fewer than three items, a null context or an empty id drop the event
				// without a log line, and a missing or null map becomes an empty one.
				if(command.intValue() == 20036) {
					//打点统计
					ArrayList params = (ArrayList) paramObj;
					if (params == null || params.size()<3) {
						return obj;
					}
					int index = 0;
					Context context = (Context) params.get(index++);
					if (context == null) {
						return obj;
					}
					String eventId = (String) params.get(index++);
					if (TextUtils.isEmpty(eventId)) {
						return obj;
					}
					// Must be a Long; a null or another type throws, and the catch below only logs
					// it.
					Long eventSource = (Long) params.get(index++);
					
					HashMap<String, String> paramsMap_QHStat = null;
					//json对应的hashmap
					if (params.size() > 3) {
						paramsMap_QHStat = (HashMap) params.get(index++);
					}
					if(paramsMap_QHStat == null) {
						paramsMap_QHStat = new HashMap<String, String>();
					}

					StatUtils.onPushEvent(context, eventId, eventSource.intValue(),
							paramsMap_QHStat);
					SdkLog.info("dadian", "QHStat.onPushEvent 打点成功 : " + eventId);
					return obj;
				}
			} catch (Exception e) {
				SdkLog.warn("dadian", "QHStat.onPushEvent 打点异常 : " + e.toString());
				SdkLog.error("dadian", e);
				return obj;
			}

			try {
	        	// These commands reach the host callback before the isPluginCanWork check, so they
	        	// work even when init failed, as long as mHostPcb is set; its answer is returned
	        	// unchanged and an exception gives null.
	        	if(mHostPcb != null && (command.intValue() == 20003 || command.intValue() == 20004 || command.intValue() == 20017 || command.intValue() == 20018 || command.intValue() == 20019 || command.intValue() == 20022 || command.intValue() == 20023 || command.intValue() == 20026 || command.intValue() == 20027 || command.intValue() == 20037 || command.intValue() == 20061 || command.intValue() == 20062 || command.intValue() == 20063 || command.intValue() == 20066 || command.intValue() == 20064)) {
	        		//转交宿主来处理
	    			return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
	        	}
			} catch (Exception e) {
				return obj;
			}
        	
        	// Every command below needs a successful init.
        	if(isPluginCanWork() == false) {
        		return obj;
        	}

			//宿主SDK来处理各种命令调用，是类似消息池的方法
			try {
	        	
	        	// Needs a Bundle parameter; the answer is 1 or 0 as an Integer.
	        	if(command.intValue() == 20000 && paramObj != null) {
	        		//打开宿主代理的多用途 ui
	        		boolean ok = openHostProxyActivity(mContext, (Bundle) paramObj);
					obj = ok ? 1 : 0;
	        	} else if(command.intValue() == 20001) {
					//加载后台 service 服务
					obj = openCommonApkProxyService(mContext) ? 1 : 0;
	        	} else if(command.intValue() == 20009) {
					obj = null;
				} else if(command.intValue() == 20074) {
					//返回云控数据
					if(mPluginNetConf == null) {
						// The early returns here skip the shared exception handling; there is
						// nothing in them that can throw.
						return null;
					}
					return mPluginNetConf.jsonString;
	        	} else if(command.intValue() == 20013) {
	        		//获取插件是否存在
					obj = false;
					// Defaults to false; an Integer parameter asks getPluginIsExist, and another
					// type throws so the catch gives null.
					if(paramObj != null) {
						obj = getPluginIsExist((Integer) paramObj);
					}
	        	} else if(command.intValue() == 20045) {
	        		//版本名
					obj = SDKVersion.SDK_NEW_VERSION_NAME;
	        	} else if(command.intValue() == 20046) {
	        		//版本号
					obj = SDKVersion.SDK_NEW_VERSION_CODE;
	        	} else if(command.intValue() == 20044) {
	        		//获取母体的 DebugMode
					ArrayList arrayList = new ArrayList();
					Boolean isDebug = ActivityHelper.isDebugMode();
					arrayList.add(isDebug);
				    SdkLog.debug("CheckSdkManager", "母体的DebugMode：" + isDebug);
				    obj = arrayList;
	        	} else if(command.intValue() == 20050) {
					//获取是否是单机mode值
					obj = ActivityHelper.getSingleSdkMode();
				    // Debug mode goes back wrapped in a single-element list, the single-SDK mode
				    // as the bare value.
				    SdkLog.debug("CheckSdkManager", "母体的单机SDKMode：" + obj);
				} else if(command.intValue() == 20078) {
					//获取浮标的位置属性值--从SDK传入到插件中
					obj = mFloatWndPosition;
        		} else {
        			//消息池提供处理方式
	        		if(mHostPcb != null) {
						// Unknown commands are recorded before going to mHostPcb, so a reply
						// through doPluginCommandFormHostToCurPlugin can target the sender; with
						// no host callback the answer is null and nothing is recorded.
						mHostSdkCurCommand.dstPluginId = dstPluginId;
						mHostSdkCurCommand.srcPluginId = srcPluginId;
						mHostSdkCurCommand.command = command;
						mHostSdkCurCommand.paramObj = paramObj;
	    				obj = mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
	    			}
	        	}
			} catch(Exception ex) {
				SdkLog.warn(TAG, ex.toString());
				obj = null;
			}
		}
		return obj;
	}
	
	//插件从宿主SDK切换到插件的过渡
	public Object doPluginCommandFormHostToCurPlugin(Integer command, Object paramObj) {
		// Replies to the plugin that issued the last forwarded host command, with 31 as source.
		// Before any command was forwarded srcPluginId is 0, which goes to plugin routing and
		// gives null, since ids outside 1 to 31 never load.
		Object obj = doPluggingCommand(mHostSdkCurCommand.srcPluginId, 31, command, paramObj);
		return obj;
	}
	
//*********************************************************************************************  
//Handler 的事件处理
//*********************************************************************************************
	private Context mQHStat_context = null;
	// Parts of the pending statistics event, gathered across commands 20010, 20011 and 20012 and
	// cleared after sending or on failure.
	private String mQHStat_event_id = null;
	private HashMap mQHStat_map = null;
	
	// Delivers queued commands on the main thread by calling doPluggingCommand with arg1 as
	// destination, arg2 as source and what as the command; its result is dropped. It is also
	// passed to each ApkPluggingItem on load.
	private Handler mHostHandler = new Handler(Looper.getMainLooper()) {   //在主线程处理插件命令
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			// Messages with either id outside 1 to 31 are dropped. Example: eventToHostQHStat
			// sends arg1 31 and arg2 31, so the call becomes doPluggingCommand(31, 31, 20010,
			// context) and reaches the host handler.
			if(msg.arg1 >= 1 && msg.arg1 <= 31 && (msg.arg2 >= 1 && msg.arg2 <= 31)) {
				doPluggingCommand(msg.arg1, msg.arg2, msg.what, msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	// synchronized keeps the three messages of one event together in the queue when several
	// threads report at once; otherwise parts of two events could interleave and one event would
	// be sent with another's context or map.
	public synchronized void eventToHostQHStat(Context context, String QHEventId, HashMap stringHashMap) {
		sendCommandToHostHandler(31, 31, 20010, context);
		sendCommandToHostHandler(31, 31, 20011, QHEventId);
		sendCommandToHostHandler(31, 31, 20012, stringHashMap);
	}
	
	//插件向本地宿主SDK发送_消息代理
	public void sendCommandToHostHandler(Integer nSrcPluginId, Integer nDstPluginId, Integer what, Object paramObj) {
		// Queues a command for the main thread and returns at once. The first argument becomes
		// arg1, which handleMessage uses as the destination, and the second becomes arg2, the
		// source; so a call with (1, 31, ...) reaches plugin 1 from the host.
		if(mHostHandler != null) {
			Message msg = mHostHandler.obtainMessage(what, nSrcPluginId, nDstPluginId, paramObj);
			mHostHandler.sendMessage(msg);
		}
	}

//**************************************************************
//宿主sdk对外提供接口
//**************************************************************

	@Override
	public Boolean isDudai() {
        // Asks synchronously on the calling thread with command 20082, which is not in the early
        // forwarded set, so it only reaches mHostPcb after a successful init; an answer that is
        // not a Boolean gives null.
        try {
            Object obj = doPluggingCommand(31, 1, 20082, null);
            if(obj != null && obj instanceof Boolean) {
                return (Boolean) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        	return null;
        }
        return null;
    }
    
	// Empty tokens are ignored; a non-empty one is queued as command 20066, which the host
	// forwards to mHostPcb even without a working init.
	public void setAccessToken(String accessToken) {
		if (!TextUtils.isEmpty(accessToken)) {
			getInstance().sendCommandToHostHandler(31, 31, 20066, accessToken);
		}
	}
    
	// Packs context, intent and the optional object into a list of two or three items and queues
	// it for plugin 1 as command 50010; a null context or intent sends nothing.
	public void doCpExcute_ErWeiMaPay(Context context, Intent paramIntent, Object paramObj) {
		if(context != null && paramIntent != null) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(context);
			arrayList.add(paramIntent);
			if(paramObj != null) {
				arrayList.add(paramObj);
			}
			getInstance().sendCommandToHostHandler(1, 31, 50010, arrayList);
		}
	}
    
    /**
     * 初始化 信任所有证书
     */
    public static void initTrustAllCer() {
		// Runs command 50031 on plugin 1 directly on the calling thread; it only reaches the
		// plugin after a successful init.
		getInstance().doPluggingCommand(1, 31, 50031, null);
    }
    
    /**
	 * set qid
	 * @param paramString
	 */
	public void saveQid(String paramString) {
    	saveQidCommand(paramString);
    }
    
    // Queued as command 20063, one of the commands forwarded to mHostPcb even without a working
    // init.
    private static void saveQidCommand(String paramString) {
		SdkLog.debug("xiaoming", "setqidCommand :" + paramString);
		getInstance().sendCommandToHostHandler(31, 31, 20063, paramString);
	}
    
    public void clearAll() {
    	clearAllUserCookie();
    }
    
    private static void clearAllUserCookie() {
		SdkLog.debug("xiaoming", "clearAllUserCookie");
		// Queued as command 20064 for the host callback, with no parameter.
		getInstance().sendCommandToHostHandler(31, 31, 20064, null);
	}
    
    public void setCookie(String paramString) {
    	setCookieCommand(paramString);
	}
    
    @Override
	public void saveCookies(String[] paramArrayOfString) {
    	saveCookiesCommand(paramArrayOfString);
    }
	
	@Override
	public String getCookie() {
        // Synchronous host query with command 20003, answered by mHostPcb even when init failed; a
        // non-String answer throws ClassCastException, which is caught, logged and turned into
        // null.
        try {
            Object obj = doPluggingCommand(31, 1, 20003, null);
            if(obj != null) {
                return (String) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }
    
    @Override
	public String getQid() {
        // Same pattern as getCookie with command 20017.
        try {
            Object obj = doPluggingCommand(31, 1, 20017, null);
            if(obj != null) {
                return (String) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }
    
    public String getAccessToken() {
        // Same pattern with command 20018.
        try {
            Object obj = doPluggingCommand(31, 1, 20018, null);
            if(obj != null) {
                return (String) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }

    
    public String getLoginAccount() {
        try {
            Object obj = doPluggingCommand(31, 1, 20019, null);
            if(obj != null) {
                return (String) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }
    
    public String getBBSUrl() {
        try {
            Object obj = doPluggingCommand(31, 1, 20022, null);
            if(obj != null) {
                return (String) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }

    
    public String getKefuUrl() {
        try {
            Object obj = doPluggingCommand(31, 1, 20023, null);
            if(obj != null) {
                return (String) obj;
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }
    
    public String getUsername() {
        try {
            Object obj = doPluggingCommand(31, 1, 20026, null);
            if(obj != null) {
                // String.valueOf instead of a cast, so an answer that is not a String, such as a
                // number, is converted rather than turned into null.
                return String.valueOf(obj);
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }
    
    public String getUsershowName() {
    	try {
            Object obj = doPluggingCommand(31, 1, 20027, null);
            if(obj != null) {
                return String.valueOf(obj);
            }
        } catch(Exception ex) {
        	SdkLog.error(TAG, ex);
        }
        return null;
    }
    
    //切换账号的时候，可以通知插件
	public void notifyAllWorkPluginLoginStatusChange(boolean bIsLogin) {
    	// Tells each open plugin whose item reports isLoadOk about a login change by queuing
    	// command 15 with the flag; delivery happens later on the main thread, and unloaded
    	// plugins are skipped.
    	if(mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0) {
        	SdkLog.debug(TAG, "母体登录状态处理完毕，子插件开始处理");
    		for(int i=0; i<mPluginInfo.mWorkPluginList.size(); i++) {
    			ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
    			if(namePluginItem != null && namePluginItem.mPluginItem != null && namePluginItem.mPluginItem.isLoadOk() == true && namePluginItem.mErrPluginStatus != 3) {
    				//通知依赖插件
    				sendCommandToHostHandler(new Integer(namePluginItem.mPluginId), 31, 15, bIsLogin);
    			}
    		}
    	}
    }

	// Plugin payment is used only when init succeeded and the configuration's payWithPlugin is
	// exactly 1.
	public boolean isDoPayWithPlugin() {
		boolean bUsePayPlugin = false;

		if(apkPluginIsWork() == false)
		{
			//插件未工作
			SdkLog.debug(TAG, " plugin is not working ,so do not use pluging pay.");
		} else {
			PluginConf pluginNetConf = getInstance().mPluginNetConf;
			if(pluginNetConf != null && pluginNetConf.payWithPlugin == 1) {
				 bUsePayPlugin = true;
			} else {
				SdkLog.debug(TAG, "云控不使用插件进行支付");
			}
		}

		return bUsePayPlugin;
	}
	
	// Same rule for login, reading loginWithPlugin.
	public boolean isDoLoginWithPlugin() {
		boolean bUsePayPlugin = false;

		if(apkPluginIsWork() == false)
		{
			//插件未工作
			SdkLog.debug(TAG, " plugin is not working ,so do not use pluging login.");
		} else {
			PluginConf pluginNetConf = getInstance().mPluginNetConf;
			if(pluginNetConf != null && pluginNetConf.loginWithPlugin == 1) {
				bUsePayPlugin = true;
			} else {
				SdkLog.debug(TAG, "云控不使用插件进行登录");
			}
		}

		return bUsePayPlugin;
	}
	
	//防沉迷的配置
	public static void openShiMingZhiUi() {
		// Without a configuration nothing is sent; otherwise smzCode is queued as command 20037,
		// which the host forwards to mHostPcb even without a working init.
		PluginConf mPluginNetConf = getInstance().mPluginNetConf;
		if(mPluginNetConf == null) {
			SdkLog.debug(TAG, "不判断是不是关闭的，因为后续不管是否关闭都要进行防沉迷接口请求");
		} else {
			//取出开关
			Integer SMZcode = mPluginNetConf.smzCode;
			SdkLog.debug(TAG, "读取认证开关的数值：" + SMZcode);
			//发送给SDK 防沉迷的接口
			getInstance().sendCommandToHostHandler(31, 31, 20037, SMZcode);
		}
	}
	
	// Queued as command 20061 for the host callback.
	private static void saveCookiesCommand(String[] paramArrayOfString) {
		SdkLog.debug("xiaoming", "saveCookiesCommand :" + paramArrayOfString);
		getInstance().sendCommandToHostHandler(31, 31, 20061, paramArrayOfString);
	}
	
	// Queued as command 20062 for the host callback; the cookie value is not logged.
	private static void setCookieCommand(String paramString) {
		SdkLog.debug("xiaoming", "setCookieCommand");
		getInstance().sendCommandToHostHandler(31, 31, 20062, paramString);
	}
    // 0 when no configuration is loaded.
    public int getPaySMZcode() {
		return mPluginNetConf == null ? 0 : mPluginNetConf.paySmzCode;
	}
	public int getSMZcode() {
		return mPluginNetConf == null ? 0 : mPluginNetConf.smzCode;
	}

	//是否在海马云中运行
	public static boolean runInHaiMaYun() {
		// Asks plugin 1 synchronously with command 50009 and the configuration's file name; a null
		// answer, as when init failed, counts as false. An answer that is not a Boolean throws
		// ClassCastException, which nothing here catches.
		String haiMaYunFileName = getInstance().getHaiMaYunFileName();
		Boolean isInHaiMaYun = (Boolean) getInstance().doPluggingCommand(1, 31, 50009, haiMaYunFileName);
		if(isInHaiMaYun == null) {
			//如果取不到
			isInHaiMaYun = false;
			SdkLog.debug("haimayun", "取得海马云运行环境错误，运行在非海马云环境");
		} else {
			SdkLog.debug("haimayun", "海马云运行环境=" + isInHaiMaYun);
		}
		return isInHaiMaYun;
	}
//*********************************************************************************************  
//宿主sdk 初始化结果存储
//*********************************************************************************************
	
    public static void setInitErrorInfo(String value) {
		//初始化错误信息
		if(!TextUtils.isEmpty(value)) {
			// The first message starts the log with a header line; each message is then wrapped in
			// markers and ended with CRLF. Empty messages are ignored, and the same message can be
			// appended more than once.
			if(mPluginInitErrInfo == null || TextUtils.isEmpty(mPluginInitErrInfo)) {
				mPluginInitErrInfo = "******** 初始化日志 ********\r\n";
			}
			mPluginInitErrInfo += "** ";
			mPluginInitErrInfo += value;
			mPluginInitErrInfo += " **\r\n";
		}
	}

    public static void setNetLoadPluginVersionInfo(String value) {
        //插件升级、回滚配置信息
        if(!TextUtils.isEmpty(value)) {
            // Same format as the init error log, under its own header.
            if(mNetLoadVersionInfo == null || TextUtils.isEmpty(mNetLoadVersionInfo)) {
                mNetLoadVersionInfo = "******** 插件升级、回滚配置日志 ********\r\n";
            }
            mNetLoadVersionInfo += "** ";
            mNetLoadVersionInfo += value;
            mNetLoadVersionInfo += " **\r\n";
        }
    }

    public static String getNetLoadPluginVersionInfo() {
        return mNetLoadVersionInfo;
    }

	// Resets only the init error log; mNetLoadVersionInfo keeps its content.
	public static void clearInitErrorInfo() {
		mPluginInitErrInfo = null;
	}
	public static String getInitErrorInfo() {
		return mPluginInitErrInfo;
	}

	// 5000 is the fallback without a configuration; otherwise the configuration's value is
	// returned as is.
	public static int getLoginLogTimeout() {
		return getInstance().mPluginNetConf == null ? 5000 : getInstance().mPluginNetConf.loginLogTimeout;
	}
	public static int getPayLogTimeout() {
		return getInstance().mPluginNetConf == null ? 5000 : getInstance().mPluginNetConf.payLogTimeout;
	}
	// Read for command 20078; it can be set before init, and uninitPlugging leaves it as it is.
	public static void setFloatWindowPosition(int position) {
		ApkPluggingManager.getInstance().mFloatWndPosition = position;
	}
	// Queued for plugin 1 as command 50033; a null activity sends nothing.
	public static void openFloatWindow(Activity act) {
		if(act != null) {
			getInstance().sendCommandToHostHandler(1, 31, 50033, act);
		}
	}
}
