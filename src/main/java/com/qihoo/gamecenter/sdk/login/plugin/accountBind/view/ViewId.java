/*
 * Enum whose ordinals serve as Android view ids for RelativeLayout rules such as BELOW. Inserting
 * or reordering constants shifts every later ordinal and so every id.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

public enum ViewId {
	NULL_VIEW_ID,
	MAIN_LAYOUT_ID,

	VERIFY_PHONE_NUMBER_TITLE_ID,
	VERIFY_PHONE_NUMBER_MESSAGE_ID,
	VERIFY_PHONE_NUMBER_INPUT_ID,
	VERIFY_PHONE_NUMBER_ACTION_ID,
	VERIFY_PHONE_SMS_TIP_ID,

	VERIFY_SMS_CODE_TITLE_ID,
	VERIFY_SMS_CODE_MESSAGE_ID,
	VERIFY_SMS_CODE_INPUT_ID,
	VERIFY_SMS_CODE_REFRESH_ID,
	VERIFY_SMS_CODE_ACTION_ID,

	BIND_PHONE_DIALOG_TITLE_ID,
	BIND_PHONE_DIALOG_CONTENT_ID,
	;
}
