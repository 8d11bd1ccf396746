package com.qihoo.gamecenter.sdk.common.netdiagnose;

/** Told on the main thread when a network diagnosis has ended. */
public interface NetDiagnoseCallback {

    void onFinish();
}
