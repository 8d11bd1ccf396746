package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/**
 * Gets the end of a phone binding by SMS code: the map's "result" holds the account server's
 * answer as JSON text ({"errno":0,...} when the phone is bound).
 */
public interface SmsBindCallback {

    void onSmsBindResult(Map resultMap);
}
