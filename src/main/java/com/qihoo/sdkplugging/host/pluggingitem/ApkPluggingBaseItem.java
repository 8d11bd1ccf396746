/*
 * Keeps one class loader per plugin id in process-wide static slots, so every item object carrying
 * the same id reads and replaces the same loader. An item is first given its id, version and APK
 * path. createDexClassLoader then fills the slot for that id through createDexLoader, which builds
 * the loader from the item's APK path, and getDexLoader reads the slot back. Slots exist for ids 1
 * to 30; any other id gets null from the getters and is ignored by the clear methods.
 * clearDexLoader and clearAllDexLoader empty slots so the next create call builds a fresh loader.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;

import dalvik.system.DexClassLoader;

public class ApkPluggingBaseItem {

	private static final String TAG = "ApkPluggingBaseItem";

	/**
	 * Slot for plugin id 1; ids 2 to 30 each have their own field below. Being static, a slot
	 * outlives any item object and is shared by all items with that id.
	 */
	private static DexClassLoader sPluginDexLoader_1 = null;

	private static DexClassLoader sPluginDexLoader_2 = null;

	private static DexClassLoader sPluginDexLoader_3 = null;

	private static DexClassLoader sPluginDexLoader_4 = null;

	private static DexClassLoader sPluginDexLoader_5 = null;

	private static DexClassLoader sPluginDexLoader_6 = null;

	private static DexClassLoader sPluginDexLoader_7 = null;

	private static DexClassLoader sPluginDexLoader_8 = null;

	private static DexClassLoader sPluginDexLoader_9 = null;

	private static DexClassLoader sPluginDexLoader_10 = null;

	private static DexClassLoader sPluginDexLoader_11 = null;

	private static DexClassLoader sPluginDexLoader_12 = null;

	private static DexClassLoader sPluginDexLoader_13 = null;

	private static DexClassLoader sPluginDexLoader_14 = null;

	private static DexClassLoader sPluginDexLoader_15 = null;

	private static DexClassLoader sPluginDexLoader_16 = null;

	private static DexClassLoader sPluginDexLoader_17 = null;

	private static DexClassLoader sPluginDexLoader_18 = null;

	private static DexClassLoader sPluginDexLoader_19 = null;

	private static DexClassLoader sPluginDexLoader_20 = null;

	private static DexClassLoader sPluginDexLoader_21 = null;

	private static DexClassLoader sPluginDexLoader_22 = null;

	private static DexClassLoader sPluginDexLoader_23 = null;

	private static DexClassLoader sPluginDexLoader_24 = null;

	private static DexClassLoader sPluginDexLoader_25 = null;

	private static DexClassLoader sPluginDexLoader_26 = null;

	private static DexClassLoader sPluginDexLoader_27 = null;

	private static DexClassLoader sPluginDexLoader_28 = null;

	private static DexClassLoader sPluginDexLoader_29 = null;

	private static DexClassLoader sPluginDexLoader_30 = null;

	/**
	 * Defaults to 0, which is outside 1 to 30, so an item whose info was never set gets null from
	 * getDexLoader and createDexClassLoader.
	 */
	protected Integer mPluginId = 0;

	/**
	 * Path of the APK the loader is built from; with the empty default, createDexClassLoader has
	 * nothing to load until setPluggingBaseInfo or setPluggingPath has run.
	 */
	protected String mApkPath = "";

	protected Integer mPluginVersion = 0;

	/**
	 * Must precede createDexClassLoader, since the id picks the static slot and the path is what
	 * createDexLoader loads.
	 */
	public void setPluggingBaseInfo(int pluginId, int version, String apkPath) {
		mPluginId = pluginId;
		mPluginVersion = version;
		mApkPath = apkPath;
	}

	/**
	 * Changing the path alone does not touch the slot. When the version check in createDexLoader
	 * reuses an existing loader, that loader keeps the old path until clearDexLoader empties the
	 * slot.
	 */
	public void setPluggingPath(String apkPath) {
		mApkPath = apkPath;
	}

	public int getPluggingId() {
		return mPluginId;
	}

	public int getPluggingVersion() {
		return mPluginVersion;
	}

	/**
	 * Plain decimal text of the version number, e.g. version 12 gives "12".
	 */
	public String getPluggingVersionName() {

		return String.valueOf(mPluginVersion);
	}

	public String getPluggingPath() {
		return mApkPath;
	}

	/**
	 * Only reads the slot and never creates a loader. Returns null before createDexClassLoader has
	 * filled the slot, after the slot was cleared, or for an id outside 1 to 30.
	 */
	public DexClassLoader getDexLoader() {
		DexClassLoader dexLoader = null;
		// The check admits 31, but no case matches it, so id 31 falls to default and also yields
		// null.
		if (mPluginId >= 1
				&& mPluginId <= 31) {
			switch (mPluginId) {
			case 1:
				dexLoader = sPluginDexLoader_1;
				break;
			case 2:
				dexLoader = sPluginDexLoader_2;
				break;
			case 3:
				dexLoader = sPluginDexLoader_3;
				break;
			case 4:
				dexLoader = sPluginDexLoader_4;
				break;
			case 5:
				dexLoader = sPluginDexLoader_5;
				break;
			case 6:
				dexLoader = sPluginDexLoader_6;
				break;
			case 7:
				dexLoader = sPluginDexLoader_7;
				break;
			case 8:
				dexLoader = sPluginDexLoader_8;
				break;
			case 9:
				dexLoader = sPluginDexLoader_9;
				break;
			case 10:
				dexLoader = sPluginDexLoader_10;
				break;
			case 11:
				dexLoader = sPluginDexLoader_11;
				break;
			case 12:
				dexLoader = sPluginDexLoader_12;
				break;
			case 13:
				dexLoader = sPluginDexLoader_13;
				break;
			case 14:
				dexLoader = sPluginDexLoader_14;
				break;
			case 15:
				dexLoader = sPluginDexLoader_15;
				break;
			case 16:
				dexLoader = sPluginDexLoader_16;
				break;
			case 17:
				dexLoader = sPluginDexLoader_17;
				break;
			case 18:
				dexLoader = sPluginDexLoader_18;
				break;
			case 19:
				dexLoader = sPluginDexLoader_19;
				break;
			case 20:
				dexLoader = sPluginDexLoader_20;
				break;
			case 21:
				dexLoader = sPluginDexLoader_21;
				break;
			case 22:
				dexLoader = sPluginDexLoader_22;
				break;
			case 23:
				dexLoader = sPluginDexLoader_23;
				break;
			case 24:
				dexLoader = sPluginDexLoader_24;
				break;
			case 25:
				dexLoader = sPluginDexLoader_25;
				break;
			case 26:
				dexLoader = sPluginDexLoader_26;
				break;
			case 27:
				dexLoader = sPluginDexLoader_27;
				break;
			case 28:
				dexLoader = sPluginDexLoader_28;
				break;
			case 29:
				dexLoader = sPluginDexLoader_29;
				break;
			case 30:
				dexLoader = sPluginDexLoader_30;
				break;
			default:
				break;
			}
		}
		return dexLoader;
	}

	/**
	 * The loop runs i = 1 to 30, one pass per slot. Afterwards every getDexLoader call returns
	 * null until loaders are created again.
	 */
	public static void clearAllDexLoader() {
		for (int i = 1; i < 31; i++) {
			clearDexLoader(i);
		}
	}

	/**
	 * Static and keyed by id, so it empties the slot for every item sharing that id; ids without a
	 * slot fall to default and change nothing.
	 */
	public static void clearDexLoader(int pluginId) {
		switch (pluginId) {
		case 1:
			sPluginDexLoader_1 = null;
			break;
		case 2:
			sPluginDexLoader_2 = null;
			break;
		case 3:
			sPluginDexLoader_3 = null;
			break;
		case 4:
			sPluginDexLoader_4 = null;
			break;
		case 5:
			sPluginDexLoader_5 = null;
			break;
		case 6:
			sPluginDexLoader_6 = null;

			break;
		case 7:
			sPluginDexLoader_7 = null;

			break;
		case 8:
			sPluginDexLoader_8 = null;

			break;
		case 9:
			sPluginDexLoader_9 = null;

			break;
		case 10:
			sPluginDexLoader_10 = null;

			break;
		case 11:
			sPluginDexLoader_11 = null;

			break;
		case 12:
			sPluginDexLoader_12 = null;

			break;
		case 13:
			sPluginDexLoader_13 = null;

			break;
		case 14:
			sPluginDexLoader_14 = null;

			break;
		case 15:
			sPluginDexLoader_15 = null;

			break;
		case 16:
			sPluginDexLoader_16 = null;

			break;
		case 17:
			sPluginDexLoader_17 = null;

			break;
		case 18:
			sPluginDexLoader_18 = null;

			break;
		case 19:
			sPluginDexLoader_19 = null;

			break;
		case 20:
			sPluginDexLoader_20 = null;

			break;
		case 21:
			sPluginDexLoader_21 = null;

			break;
		case 22:
			sPluginDexLoader_22 = null;

			break;
		case 23:
			sPluginDexLoader_23 = null;

			break;
		case 24:
			sPluginDexLoader_24 = null;

			break;
		case 25:
			sPluginDexLoader_25 = null;

			break;
		case 26:
			sPluginDexLoader_26 = null;

			break;
		case 27:
			sPluginDexLoader_27 = null;

			break;
		case 28:
			sPluginDexLoader_28 = null;

			break;
		case 29:
			sPluginDexLoader_29 = null;

			break;
		case 30:
			sPluginDexLoader_30 = null;

			break;
		default:
			break;
		}
	}

	/**
	 * Returns null without touching any slot when the id is outside 1 to 30, outputDex is null or
	 * empty, or parent is null; libraryPath is passed on unchecked, so it may be null. Otherwise
	 * the slot's current loader goes to createDexLoader, and the result is both stored back and
	 * returned, e.g. id 3 replaces sPluginDexLoader_3.
	 */
	protected DexClassLoader createDexClassLoader(String outputDex,
			String libraryPath, ClassLoader parent) {
		DexClassLoader dexClassLoader = null;
		if (mPluginId >= 1
				&& mPluginId <= 31 && outputDex != null
				&& outputDex.length() > 0 && parent != null) {
			switch (mPluginId) {
			// Each case repeats the same two steps for its own slot. Storing before returning lets
			// later getDexLoader calls, from this or any other item with the same id, see the
			// loader. If createDexLoader fails, the null it returns overwrites whatever loader the
			// slot held.
			case 1:
				sPluginDexLoader_1 = createDexLoader(sPluginDexLoader_1,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_1;
				break;
			case 2:
				sPluginDexLoader_2 = createDexLoader(sPluginDexLoader_2,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_2;
				break;
			case 3:
				sPluginDexLoader_3 = createDexLoader(sPluginDexLoader_3,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_3;
				break;
			case 4:
				sPluginDexLoader_4 = createDexLoader(sPluginDexLoader_4,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_4;
				break;
			case 5:
				sPluginDexLoader_5 = createDexLoader(sPluginDexLoader_5,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_5;
				break;
			case 6:
				sPluginDexLoader_6 = createDexLoader(sPluginDexLoader_6,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_6;

				break;
			case 7:
				sPluginDexLoader_7 = createDexLoader(sPluginDexLoader_7,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_7;

				break;
			case 8:
				sPluginDexLoader_8 = createDexLoader(sPluginDexLoader_8,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_8;

				break;
			case 9:
				sPluginDexLoader_9 = createDexLoader(sPluginDexLoader_9,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_9;

				break;
			case 10:
				sPluginDexLoader_10 = createDexLoader(sPluginDexLoader_10,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_10;

				break;
			case 11:
				sPluginDexLoader_11 = createDexLoader(sPluginDexLoader_11,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_11;

				break;
			case 12:
				sPluginDexLoader_12 = createDexLoader(sPluginDexLoader_12,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_12;

				break;
			case 13:
				sPluginDexLoader_13 = createDexLoader(sPluginDexLoader_13,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_13;

				break;
			case 14:
				sPluginDexLoader_14 = createDexLoader(sPluginDexLoader_14,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_14;

				break;
			case 15:
				sPluginDexLoader_15 = createDexLoader(sPluginDexLoader_15,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_15;

				break;
			case 16:
				sPluginDexLoader_16 = createDexLoader(sPluginDexLoader_16,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_16;

				break;
			case 17:
				sPluginDexLoader_17 = createDexLoader(sPluginDexLoader_17,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_17;

				break;
			case 18:
				sPluginDexLoader_18 = createDexLoader(sPluginDexLoader_18,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_18;

				break;
			case 19:
				sPluginDexLoader_19 = createDexLoader(sPluginDexLoader_19,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_19;

				break;
			case 20:
				sPluginDexLoader_20 = createDexLoader(sPluginDexLoader_20,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_20;

				break;
			case 21:
				sPluginDexLoader_21 = createDexLoader(sPluginDexLoader_21,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_21;

				break;
			case 22:
				sPluginDexLoader_22 = createDexLoader(sPluginDexLoader_22,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_22;

				break;
			case 23:
				sPluginDexLoader_23 = createDexLoader(sPluginDexLoader_23,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_23;

				break;
			case 24:
				sPluginDexLoader_24 = createDexLoader(sPluginDexLoader_24,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_24;

				break;
			case 25:
				sPluginDexLoader_25 = createDexLoader(sPluginDexLoader_25,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_25;

				break;
			case 26:
				sPluginDexLoader_26 = createDexLoader(sPluginDexLoader_26,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_26;

				break;
			case 27:
				sPluginDexLoader_27 = createDexLoader(sPluginDexLoader_27,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_27;

				break;
			case 28:
				sPluginDexLoader_28 = createDexLoader(sPluginDexLoader_28,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_28;

				break;
			case 29:
				sPluginDexLoader_29 = createDexLoader(sPluginDexLoader_29,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_29;

				break;
			case 30:
				sPluginDexLoader_30 = createDexLoader(sPluginDexLoader_30,
						outputDex, libraryPath, parent);
				dexClassLoader = sPluginDexLoader_30;

				break;
			default:
				break;
			}
		}
		return dexClassLoader;
	}

	/**
	 * Takes the slot's current loader and returns either that loader or a new one, storing nothing
	 * itself, because the caller writes the result back. A new loader reads from mApkPath with the
	 * given output directory, native library path and parent.
	 */
	private DexClassLoader createDexLoader(DexClassLoader dexClassLoader,
			String outputDex, String libraryPath, ClassLoader parent) {
		DexClassLoader tmpDexClassLoader = dexClassLoader;
		try {
			// From version 500 on an existing loader is reused; below it a new one is always created
			if (DimenUtil.getSdkVersion() >= 500) {
				// A loader already in the slot is returned as is, even if mApkPath or outputDex
				// differ from the values it was built with.
				if (tmpDexClassLoader == null) {
					tmpDexClassLoader = new DexClassLoader(mApkPath, outputDex,
							libraryPath, parent);
				}
			} else
			{
				// Below the threshold any cached loader is discarded and replaced on every call.
				tmpDexClassLoader = new DexClassLoader(mApkPath, outputDex,
						libraryPath, parent);
			}
		} catch (Exception e) {
			// Any exception from the version check or from loader construction is logged and turns
			// the result into null, so the caller's slot ends up empty.
			SdkLog.error(TAG, "createDexLoader 错误了，没得玩儿了！" + e.toString());
			tmpDexClassLoader = null;
		}
		return tmpDexClassLoader;
	}
}
