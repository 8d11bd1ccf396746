package com.qihoo.gamecenter.sdk.login.plugin.logic;

import java.util.Map;

/** Gets the result of a registration: "result" holds the server's JSON. */
public interface RegisterCallback {

    void onResult(Map data);
}
