package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;

/** A register form that takes its registration's result (see RegisterResultListener). */
public interface RegisterCallback extends RegisterMainLayout.RegisterResultListener {
}
