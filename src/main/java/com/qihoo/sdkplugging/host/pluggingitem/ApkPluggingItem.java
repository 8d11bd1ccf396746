/*
 * Loads one plugin APK into the host: it checks the plugin id, version and path, extracts the
 * APK's native .so libraries for the device ABI into app storage, builds a DexClassLoader over the
 * APK, and looks up the plugin's entry class and its init and command methods by reflection. Calls
 * must come in order: initApkPluggingItem stores the Activity, parameter, handler and callback and
 * resolves the methods, doInitApkPluggingInApk then runs the plugin's own init with those stored
 * values, and only after that does doPluggingCommandInItem reach the plugin. clearObj resets this
 * shared reflective state whenever a step fails or uninit runs, so isLoadOk turns false again.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.sdkplugging.utils.SystemUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkPluggingItem extends ApkPluggingBaseItem {
	private static String TAG = "ApkPluggingItem";

	/**
	 * Receives a DexClassLoader once it has been built.
	 */
	public static interface DexLoaderFinishCallback {
		public abstract void onfinished(DexClassLoader loader);
	}

	public Class mApkInterfaceLocalClass = null;
	public DexClassLoader mDexClassLoader = null;
	/**
	 * Instance of the plugin's entry class; every reflective call is invoked on it, and together
	 * with mInitApkPluggingMethod it decides isLoadOk.
	 */
	protected Object mInterfaceObj = null;

	protected Method mInitApkPluggingMethod = null;
	public Method mDoPluginCommandCallback = null;

	protected Activity mContext = null;

	public ApkPluggingItem() {
		clearObj();
	}

	/**
	 * True only after initItem has both created the entry object and found its init method;
	 * clearObj makes it false again.
	 */
	public boolean isLoadOk() {
		return mInterfaceObj != null && mInitApkPluggingMethod != null;
	}

	/**
	 * Resets the reflective handles and the stored init arguments but keeps mContext and the
	 * plugin id, version and path, so the same item can be initialised again.
	 */
	public void clearObj() {
		mInitApkPluggingMethod = null;
		mDoPluginCommandCallback = null;
		mApkInterfaceLocalClass = null;
		mDexClassLoader = null;
		mInterfaceObj = null;
		mInitParamObj = null;
		mInitHandler = null;
		mInitPcb = null;
	}

	/**
	 * Context.getDir creates the directory if needed, and mode 0 keeps it private to the app;
	 * returns null until initApkPluggingItem has set mContext.
	 */
	public String getPluggingCopyDexDir() {
		if (mContext == null)
			return null;
		File dexDir = mContext.getDir(getPluggingCopyDexDirName(), 0);
		return dexDir.getAbsolutePath();
	}

	/**
	 * Keys the directory by id and version, e.g. plugin 3 version 12 gives dex_3_12, so each
	 * version gets its own directory.
	 */
	public String getPluggingCopyDexDirName() {
		return "dex_" + mPluginId + "_" + mPluginVersion;
	}

	/**
	 * Arguments kept from initApkPluggingItem and handed to the plugin's init later in
	 * doInitApkPluggingInApk.
	 */
	private Object mInitParamObj = null;
	private Handler mInitHandler = null;
	private PluggingCommandCallback mInitPcb = null;

	/**
	 * Returns 0 on success or a negative code: -1 for invalid arguments, -2 for an unsupported OS,
	 * -4 when there is no system ClassLoader, -5 when an exception is thrown, and otherwise
	 * whatever initItem returns.
	 */
	@SuppressLint("NewApi")
	public Integer initApkPluggingItem(Activity context, Object param,
			Handler pluginCommandHandler, PluggingCommandCallback pcb) {
		// Plugin ids must be in 1..31 and the version must be positive; any bad argument returns
		// -1 before anything is stored.
		if ((mPluginId < 1)
				|| (mPluginId > 31)
				|| mPluginVersion <= 0 || mApkPath == null
				|| mApkPath.length() <= 0 || context == null
				|| pluginCommandHandler == null || pcb == null) {
			return Integer.valueOf(-1);
		}
		if (!SystemUtils.isOsSupported()) {
			return Integer.valueOf(-2);
		}
		try {

			// Stored first because getPluggingCopyDexDir and copySoFile read mContext, and
			// doInitApkPluggingInApk later needs the init arguments.
			mContext = context;
			mInitParamObj = param;
			mInitHandler = pluginCommandHandler;
			mInitPcb = pcb;
			ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
			if (systemClassLoader == null) {
				ApkPluggingManager.setInitErrorInfo("获取ClassLoader错误");
				return Integer.valueOf(-4);
			} else {
				// Native libraries go to <filesDir>/<id>/<version>/, e.g. files/3/12/ for plugin 3
				// version 12; the trailing separator matters because unZipSoFile appends file
				// names directly to this path.
				String nativeLibPath = copySoFile("lib/",
						mContext.getFilesDir() + File.separator + mPluginId
								+ File.separator + mPluginVersion
								+ File.separator);
				// The loader is built from the dex directory, the library path and the system
				// ClassLoader; initItem then reads it back through getDexLoader.
				createDexClassLoader(getPluggingCopyDexDir(), nativeLibPath,
						systemClassLoader);
				return initItem(getDexLoader());
			}
		} catch (Exception e) {
			SdkLog.error(TAG, "initApkPluggingItem error:" + e.getMessage()
					+ " path:" + mApkPath);
			ApkPluggingManager.setInitErrorInfo("createDexClassLoader插件包错误");
		}
		return Integer.valueOf(-5);
	}

	/**
	 * Resolves the entry class and its two methods through the loader, then creates the class with
	 * its public no-argument constructor. Returns 0, or -5, -6 or -7 when a lookup yields null,
	 * and -8 for any Throwable after clearObj has wiped the partial state.
	 */
	public Integer initItem(DexClassLoader loader) {
		mDexClassLoader = loader;
		try {
			mApkInterfaceLocalClass = mDexClassLoader
					.loadClass("com/qihoo/sdkplugging/plugging/ApkPlugging");
			if (mApkInterfaceLocalClass == null) {
				return Integer.valueOf(-5);
			}
			mInitApkPluggingMethod = mApkInterfaceLocalClass
					.getMethod(
							"initApkPlugging",
							new Class[] { Integer.class, Integer.class,
									Activity.class, String.class, Object.class,
									Handler.class, Object.class });
			if (mInitApkPluggingMethod == null) {
				return Integer.valueOf(-6);
			}
			// The parameter types must match the plugin's declaration exactly: three boxed
			// Integers followed by an Object.
			mDoPluginCommandCallback = mApkInterfaceLocalClass.getMethod(
					"doPluggingCommand", new Class[] { Integer.class,
							Integer.class, Integer.class, Object.class });
			if (mDoPluginCommandCallback == null) {
				return Integer
						.valueOf(-7);
			} else {
				mInitApkPluggingMethod.setAccessible(true);
				mDoPluginCommandCallback.setAccessible(true);
				mInterfaceObj = mApkInterfaceLocalClass.getConstructor()
						.newInstance(new Object[] {});
			}
			return Integer.valueOf(0);
		} catch (Throwable e) {
			SdkLog.error(TAG, e.toString());
			clearObj();
			return Integer
					.valueOf(-8);
		}
	}

	/**
	 * Runs the plugin's initApkPlugging and needs initItem to have succeeded first. Only a
	 * returned 0 counts as success; any other value or an exception records an error message,
	 * clears the item and returns false.
	 */
	public boolean doInitApkPluggingInApk() {
		if (mInitApkPluggingMethod == null || mInterfaceObj == null
				|| mContext == null || mInitHandler == null || mInitPcb == null) {
			return false;
		}
		try {
			// The argument order follows the parameter types looked up in initItem; a null return
			// throws on intValue and is handled as a failure.
			Integer retValue = (Integer) mInitApkPluggingMethod.invoke(
					mInterfaceObj, new Object[] { mPluginId, mPluginVersion,
							mContext, mApkPath, mInitParamObj, mInitHandler,
							mInitPcb });
			if (retValue.intValue() == 0)
				return true;
		} catch (Exception e) {
			SdkLog.error(TAG, e);
			ApkPluggingManager.setInitErrorInfo("插件(ID:" + mPluginId
					+ ")初始化异常:" + e.toString());
		}
		ApkPluggingManager.setInitErrorInfo("插件(ID:" + mPluginId + ")初始化错误");
		clearObj();
		return false;
	}

	/**
	 * Each call creates a new proxy bound to this item.
	 */
	public ApkPluggingActivityProxy createActivityProxy() {
		ApkPluggingActivityProxy activityProxy = new ApkPluggingActivityProxy();
		activityProxy.initActivityProxy(this);
		return activityProxy;
	}

	public ApkPluggingServiceProxy createServiceProxy() {
		ApkPluggingServiceProxy serviceProxy = new ApkPluggingServiceProxy();
		serviceProxy.initServiceProxy(this);
		return serviceProxy;
	}

	/**
	 * Sends command 5 with the plugin's own id as both destination and source, then drops all
	 * references; if the item never loaded, the command call returns null and only the clearing
	 * happens.
	 */
	public void uninit() {
		doPluggingCommandInItem(mPluginId, mPluginId,
				5, null);
		clearObj();
	}

	/**
	 * Extracts the APK's native libraries into insideApkLibRealPath and returns the directory to
	 * use as the library path. Returns an empty string for invalid arguments, and null when
	 * SDK_NEW_VERSION_CODE is below 500 or an exception occurs before any path is set.
	 */
	protected String copySoFile(String zipLibDirPrefix,
			String insideApkLibRealPath) {
		if ((mContext == null) || (mApkPath == null) || (mApkPath.length() <= 0)
				|| (zipLibDirPrefix == null) || (zipLibDirPrefix.length() <= 0)
				|| (insideApkLibRealPath == null)
				|| (insideApkLibRealPath.length() <= 0)) {
			return "";
		}
		String nativeLibPath = null;
		if(SDKVersion.SDK_NEW_VERSION_CODE >= 500) {
			// The ABI comes either from Build.CPU_ABI or from the installed app's primaryCpuAbi;
			// each branch tries lib/<abi> first, then lib/armeabi, and finally falls back to the
			// target directory even when nothing was extracted.
			if(SystemUtils.useBuildCpuAbi()) {
				String abi = Build.CPU_ABI;
				try {
					String zipLibDir = zipLibDirPrefix + abi;
					long cost = System.currentTimeMillis();
					nativeLibPath = unZipSoFile(mContext, mApkPath, zipLibDir,
							insideApkLibRealPath);
					// unZipSoFile returns an empty string or null when it finds nothing, so the
					// lookup retries, e.g. lib/arm64-v8a first and then lib/armeabi.
					if(TextUtils.isEmpty(nativeLibPath)) {
						zipLibDir = zipLibDirPrefix + "armeabi";
						nativeLibPath = unZipSoFile(mContext, mApkPath, zipLibDir,
								insideApkLibRealPath);
					}
					if(TextUtils.isEmpty(nativeLibPath)){
						nativeLibPath = insideApkLibRealPath;
					}
					SdkLog.debug(TAG, "拷贝SO耗时 : " +(System.currentTimeMillis() - cost));
					SdkLog.debug(TAG, "拷贝SO libPath:" + nativeLibPath);
				} catch (Exception e) {
					
				}
			} else {
				// read the ABI through the hidden ApplicationInfo.primaryCpuAbi field
				try {
					ApplicationInfo ai = mContext.getPackageManager()
						.getApplicationInfo(
								mContext.getPackageName(),
								PackageManager.GET_META_DATA);
					// getField finds only public fields; any lookup failure lands in the catch
					// below with nativeLibPath still null.
					Field primaryCpuAbiField = ai.getClass().getField("primaryCpuAbi");
					primaryCpuAbiField.setAccessible(true);
					SdkLog.debug(TAG, "abi:" + primaryCpuAbiField.get(ai));
					
					String zipLibDir = zipLibDirPrefix + (String) primaryCpuAbiField.get(ai);
					long cost = System.currentTimeMillis();
					nativeLibPath = unZipSoFile(mContext, mApkPath, zipLibDir,
							insideApkLibRealPath);
					if (TextUtils.isEmpty(nativeLibPath)) {
						zipLibDir = zipLibDirPrefix + "armeabi";
						nativeLibPath = unZipSoFile(mContext, mApkPath, zipLibDir,
								insideApkLibRealPath);
					}
					if (TextUtils.isEmpty(nativeLibPath)) {
						nativeLibPath = insideApkLibRealPath;
					}
					SdkLog.debug(TAG, "反射 拷贝SO耗时 : " + (System.currentTimeMillis() - cost));
					SdkLog.debug(TAG, "反射 拷贝SO libPath:" + nativeLibPath);
				} catch (Exception e) {
					SdkLog.error(TAG, "error:" + Log.getStackTraceString(e));
				}
			}
		}
		return nativeLibPath;
	}

	/**
	 * Copies every .so entry whose name contains zipLibDir into insideApkLibRealPath, keeping only
	 * its file name, and returns that directory. Returns an empty string when no entry matched and
	 * null when opening or reading the APK fails.
	 */
	protected String unZipSoFile(Context context, String apkPath,
			String zipLibDir, String insideApkLibRealPath) {
		SdkLog.debug(TAG, "准备开始拷贝SO dexPath=" + apkPath);
		SdkLog.debug(TAG, "准备开始拷贝SO srcLibDir=" + zipLibDir);
		SdkLog.debug(TAG, "准备开始拷贝SO dstZipPath=" + insideApkLibRealPath);
		try {
			ZipFile zipFile = new ZipFile(apkPath);
			try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[1024];
			boolean hasSo = false;
			String dst = "";
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (!entry.isDirectory() && !entry.getName().contains("../")) {
					String entryName = entry.getName();
					if ((entryName != null)
							&& (entryName.length() > 0)
							&& ((entryName.contains(".so"))&& (entryName.contains(zipLibDir)))) {
						hasSo = true;
						entryName = entry.getName();
						// Keeps the part after the last separator, e.g. lib/armeabi/libfoo.so
						// becomes libfoo.so.
						entryName = entryName.substring(entryName
								.lastIndexOf(File.separator) + 1);
						File dstFile = new File(insideApkLibRealPath);
						if (!dstFile.exists()) {
							dstFile.mkdirs();
						}

						dst = insideApkLibRealPath + entryName;

						SdkLog.debug(TAG, "执行SO文件拷贝，dst=" + dst);
						dstFile = new File(dst);
						// An existing file with the same name is left as it is, so each version's
						// libraries are written only once; hasSo stays true, so the directory is
						// still returned.
						if(dstFile.exists()){
							SdkLog.debug(TAG, "SO文件已存在 : " + dst);
							continue;
						}
						
						BufferedOutputStream os = new BufferedOutputStream(
								new FileOutputStream(dstFile));
						BufferedInputStream in = null;
						try {
							in = new BufferedInputStream(
									zipFile.getInputStream(entry));
							for (int readbytes = 0; (readbytes = in.read(buffer)) != -1;) {
								os.write(buffer, 0, readbytes);
							}
						} finally {
							try {
								if (in != null) {
									in.close();
								}
							} finally {
								os.close();
							}
						}
					}
				}
			}
			SdkLog.debug(TAG, "SO文件拷贝成功，from=" + apkPath);
			SdkLog.debug(TAG, "SO文件拷贝成功，dst=" + dst);
			if(!hasSo){
				insideApkLibRealPath = "";
			}
			} finally {
				zipFile.close();
			}
		} catch (Exception e) {
			SdkLog.debug(TAG, "unzip so error:" + Log.getStackTraceString(e));
			insideApkLibRealPath = null;
		}

		return insideApkLibRealPath;
	}

	/**
	 * Forwards a command to the plugin's doPluggingCommand and returns its result; it returns null
	 * when the item is not loaded or the call throws, so a null result looks the same as a
	 * failure.
	 */
	public Object doPluggingCommandInItem(Integer dstPluginId,
			Integer srcPluginId, Integer command, Object param) {
		if ((mDoPluginCommandCallback == null) || (mInterfaceObj == null)) {
			return null;
		}
		try {
			SdkLog.debug(TAG, "doPluggingCommandInItem dstPluginId="
					+ dstPluginId + ", srcPluginId=" + srcPluginId
					+ ", command=" + command);
			Object object = mDoPluginCommandCallback.invoke(mInterfaceObj, new Object[] {
					dstPluginId, srcPluginId, command, param });
			return object;
		} catch (Exception e) {
			SdkLog.error(TAG, "doPluggingCommandInItem error:"
					+ Log.getStackTraceString(e) + " path:" + mApkPath);
		}
		return null;
	}
}
