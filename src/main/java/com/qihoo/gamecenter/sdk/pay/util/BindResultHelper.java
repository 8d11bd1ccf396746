package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the screen's caller that a binding succeeded: {"errno":0,"bind_type":type} through the
 * container's callback, and the same as the activity result for a screen started for a result.
 */
public final class BindResultHelper {

    private BindResultHelper() {
    }

    public static void notifyBindSuccess(Activity activity, Intent intent, String bindType) {
        String result;
        try {
            result = new JSONObject().put("errno", 0).put("bind_type", bindType).toString();
        } catch (JSONException e) {
            return;
        }
        Intent data = new Intent(intent);
        data.putExtra("bind_result", result);
        activity.setResult(Activity.RESULT_OK, data);
        if (activity instanceof ActivityCallback) {
            ((ActivityCallback) activity).execCallback(result);
        }
    }
}
