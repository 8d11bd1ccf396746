package com.qihoo.gamecenter.sdk.common.netdiagnose;

/** Who started a network diagnosis: a plugin's command, or five taps on the login title. */
public enum NetDiagnoseType {
    ACTIVE,
    LOGIN
}
