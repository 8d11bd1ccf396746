/*
 * Lists the two gender values that a PlatformData record can carry.
 */
package com.qihoo.sdk.report.social;

public enum GENDER {
	/**
	 * 性别:男(MALE)\女(FEMALE)
	 */
	MALE, FEMALE
}
