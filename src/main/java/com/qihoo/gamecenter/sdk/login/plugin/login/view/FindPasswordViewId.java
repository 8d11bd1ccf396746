package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/** The ids of the find-password view's parts: their ordinals (NULL first, so none is 0). */
public enum FindPasswordViewId {
    NULL,
    FIND_PWD_INPUT_TITLE_ID,
    FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID,
    FIND_PWD_INPUT_PHONENUMBER_INPUT_ID,
    FIND_PWD_INPUT_CHECK_PHONENUMBER_ID,
    FIND_PWD_INPUT_SECOND_CHOICE_ID
}
