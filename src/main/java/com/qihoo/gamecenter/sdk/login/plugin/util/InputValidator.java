package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;

import java.util.HashMap;
import java.util.Map;

/** The register forms' checks and requests, and the record of a finished registration. */
public final class InputValidator {

    private InputValidator() {
    }

    /** Records a new account (the register answer) and how it was registered. */
    public static void record(String registerResult, String registerType, Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reg_type", registerType);
        StatUtils.onEvent(activity, "360sdk_register_success", params);
    }
}
