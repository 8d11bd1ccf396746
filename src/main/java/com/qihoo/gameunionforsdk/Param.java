/*
 * Holds one key, value and type for an intent extra, built by TransferEngine from "key$value$type"
 * strings. getValue converts the stored string according to the type, unless the string is a key
 * of the shared STANCEVALUES map.
 */
package com.qihoo.gameunionforsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 详情：填写参数
 */
public class Param {
	/**
	 * Shared by every Param; TransferEngine.intStance replaces the whole map.
	 */
	public static Map STANCEVALUES = new HashMap();

	static {
		STANCEVALUES.put("@qid", "123");
		STANCEVALUES.put("@gp", "123");
		STANCEVALUES.put("@q", "123");
		STANCEVALUES.put("@t", "123");
	}
	public static int TYPE_STRING = 1;
	public static int TYPE_INTEGER = 2;
	public static int TYPE_BOOLEAN = 3;

	String key;

	String value;

	int type = 1;

	public int getType() {
		return type;
	}

	/**
	 * 详情：值类型 1:String 2:integer 3:boolean
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		// For example, value "@qid" returns the mapped "123" whatever the type is. Value "5" with
		// type 2 returns Integer 5; a non-numeric value with type 2 throws NumberFormatException.
		// Any other type returns the raw string.
		if (STANCEVALUES.containsKey(value)) {
			return STANCEVALUES.get(value);
		} else {
			return type == 1 ? String.valueOf(value) : (type == 2 ? Integer
					.valueOf(value) : (type == 3 ? Boolean.valueOf(value)
					: value));
		}
	}

	public void setValue(String value) {
		this.value = value;
	}

}
