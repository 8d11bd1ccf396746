/*
 * Thin wrapper over an Android SharedPreferences file that reads typed values and writes them with
 * an immediate commit. Each instance holds one prefs object and one editor taken from it. Every
 * write method stages its changes on that editor and then calls commit, so the value is persisted
 * before the method returns. The no-argument and Context constructors open the private pay_default
 * file, while the other constructors take a file name or an existing SharedPreferences. The _doDes
 * and _doEnc variants pass keys and values through the private encodeKey and decodeValue helpers
 * before they touch the store.
 */
package com.fentenix.alpha.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenix.alpha.SdkInitHelper;
import com.fentenix.alpha.interfaces.network.protocol.schemas.Param_Schema;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences存储采用的是xml的方式
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PreferencesHelper {

	// Suggested fallbacks that callers pass as defaultValue to the getters; the class itself never
	// reads them.
	public static final int INT_DEFAULT = 0;
	public static final float FLOAT_DEFAULT = 0;
	public static final boolean BOOLEAN_DEFAULT = false;
	public static final String DEFAULT_NAME = "pay_default";
	public static final String FEE_FILE = "pay_feefile";
	// The editor is created from prefs and is replaced whenever prefs is, so writes land in the
	// same file that reads come from.
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferencesHelper() {
		// Requires SdkInitHelper to hold its Context before this constructor runs.
		Context context = SdkInitHelper.getInstance().getContext();
		this.initPrefs(context);
	}

	public PreferencesHelper(Context context) {
		this.initPrefs(context);
	}

	public PreferencesHelper(Context context, String fileName) {
		this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}

	public PreferencesHelper(SharedPreferences sharepreferences1) {
		this.prefs = sharepreferences1;
		this.editor = this.prefs.edit();
	}

	/**
	 * 加密Key（当前实现返回空字符串）
	 */
	private String encodeKey(String s) {
		return "";
	}

	/**
	 * 初始化SharePreferences file key and mode
	 */
	private void initPrefs(Context context) {
		prefs = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);// 创建打开pay_default.xml文件
		editor = this.prefs.edit();
	}

	/**
	 * 解密值（当前实现返回空字符串）
	 */
	private String decodeValue(String s) {
		return "";
	}

	/**
	 * 清空所有记录
	 */
	public void clear() {
		// clear followed by commit removes every key in this file, including keys written through
		// other instances on the same file.
		editor.clear();
		editor.commit();
	}

	/**
	 * 获取所有已有记录
	 * @return
	 */
	public Map getAll() {
		return prefs.getAll();
	}

	/**
	 * 获取boolean值，适当使用BOOLEAN_DEFAULT
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return this.prefs.getBoolean(key, defaultValue);
	}

	/**
	 * 获取int值，适当使用INT_DEFAULT
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getInt(String key, int defaultValue) {
		return this.prefs.getInt(key, defaultValue);
	}

	/**
	 * 获取long值，适当使用INT_DEFAULT
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public long getLong(String key, long defaultValue) {
		return this.prefs.getLong(key, defaultValue);
	}

	/**
	 * 获取string值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getString(String key, String defaultValue) {
		return this.prefs.getString(key, defaultValue);
	}

	/**
	 * 先加密Key读取记录，再解密值，然后返回
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getString_doDes(String key, String defaultValue) {
		key = this.encodeKey(key);// 加密key
		String value = "";
		// A read that throws, for example when the key holds a non-String value, is swallowed and
		// treated as empty.
		try {
			value = this.prefs.getString(key, "");
		} catch (Exception e) {

		}
		// Falls back to defaultValue when the stored value is missing or empty, or when decoding
		// yields an empty result.
		if (!TextUtils.isEmpty(value)) {
			if (this.prefs.contains(key)) {
				value = this.decodeValue(value);
			}
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return defaultValue;
	}

	/**
	 * 存储int值
	 * @param key
	 * @param value
	 */
	public void put(String key, int value) {
		// commit writes synchronously on the calling thread before returning, and its boolean
		// result is not checked.
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 存储long值
	 * @param key
	 * @param value
	 */
	public void put(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 存储String值
	 * @param key
	 * @param value
	 */
	public void put(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 存储boolean值
	 * @param key
	 * @param value
	 */
	public void put(String key, boolean value) {

		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 存储参数数组（未加密）
	 * @param params
	 */
	public void put(Param_Schema[] params) {
		// All parameters are staged first and written by a single commit; a null array throws
		// before anything is staged.
		for (int i = 0; i < params.length; i++) {
			editor.putString(params[i].ParamName, params[i].ParamValue);
		}
		editor.commit();
	}

	/**
	 * 存储Map（未加密，key没有进行加密）
	 * @param map
	 */
	public void putMap(Map map) {
		// Entries are treated as String to String. A key or value of another type throws when it
		// is used, which leaves earlier entries staged on the shared editor until the next commit.
		for (Map.Entry<String, String> entry: ((Set<Map.Entry<String,String>>)map.entrySet())) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 存储String值（key值、value值进行了加密）
	 * @param key
	 * @param value
	 */
	public void put_doEnc(String key, String value){
		key = this.encodeKey(key);
		value = this.encodeKey(value);
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 删除指定Key的记录
	 * @param key
	 * @param isEncode 是否是加密的Key值
	 */
	public void remove(String key, boolean isEncode) {
		if (isEncode) {
			key = encodeKey(key);
		}
		editor.remove(key);
		editor.commit();
	}

	// Swaps the backing store. A fresh editor is taken so later writes go to the new file, and
	// anything staged but not committed on the old editor is dropped.
	public final void setSharedPreferences(SharedPreferences sharepreferences1) {
		prefs = sharepreferences1;
		editor = this.prefs.edit();
	}



}
