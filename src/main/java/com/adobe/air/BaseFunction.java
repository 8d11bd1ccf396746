/*
 * Routes one native call to an SDK operation chosen by an action string. call reads the first
 * argument as JSON, parses it into a map, and picks an abstract handler from its "action" value.
 * That handler gets the "params" map, and its string result becomes the return value. The latest
 * call's context and activity are kept in fields that the toast and event helpers need, so call
 * must run before them.
 */
package com.adobe.air;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;

public abstract class BaseFunction implements FREFunction {
    private static final String TAG = "BaseFunction";

    protected Activity mActivity;
    protected FREContext mFREContext;

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // This stays null on a failed parse, a missing or unknown action, a null handler result or
        // any exception.
        FREObject retval = null;
        mFREContext = freContext;
        mActivity = freContext.getActivity();

        // An empty argument array throws at index 0, and the catch turns that into a null return.
        try {
            // the first argument is a JSON string holding "action" and "params"
            String lJsonStr = freObjects[0] == null ? null : freObjects[0].getAsString();
            Log.d(TAG, "call: json params is:" + lJsonStr);
            HashMap<String, Object> lMap = new Hashon().fromJson(lJsonStr);
            if (lMap != null && lMap.containsKey("action")) {

                String action = (String) lMap.get("action");
                // A "params" value that is not a HashMap throws ClassCastException, which is
                // caught below.
                HashMap mapParams = (HashMap) lMap.get("params");

                Log.d(TAG, "call: after json parse, action is:" + action + " ,params is :" + mapParams);

                String ret = null;
                // Example: {"action":"pay_function_login","params":{...}} calls sdkLogin(params)
                // and wraps its string with FREObject.newObject.
                if ("pay_function_init".equals(action)) {
                    ret = sdkInitializeWithParams(mapParams);
                } else if ("pay_function_login".equals(action)) {
                    ret = sdkLogin(mapParams);
                } else if ("pay_function_logout".equals(action)) {
                    ret = sdkLogout(mapParams);
                } else if ("pay_function_set_role_data".equals(action)) {
                    ret = sdkSetRoleWithParams(mapParams);
                } else if ("pay_function_create_role".equals(action)) {
                    ret = sdkCreateRole(mapParams);
                } else if ("pay_function_pay".equals(action)) {
                    ret = sdkPayWithParams(mapParams);
                } else if ("showToast".equals(action)) {
                    ret = showToast(mapParams);
                } else if ("pay_function_exit".equals(action)) {
                    ret = sdkExitGame(mapParams);
                } else {
                    Log.e(TAG, "unkonw action, please check!, action is " + action);
                }

                if (ret != null) {
                    retval = FREObject.newObject(ret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    protected abstract String sdkInitializeWithParams(HashMap<String, Object> param);

    protected abstract String sdkLogin(HashMap<String, Object> param);

    protected abstract String sdkLogout(HashMap<String, Object> param);

    protected abstract String sdkSetRoleWithParams(HashMap<String, Object> param);

    protected abstract String sdkCreateRole(HashMap<String, Object> param);

    protected abstract String sdkPayWithParams(HashMap<String, Object> param);

    protected abstract String sdkExitGame(HashMap<String, Object> param);

    /**
     * Shows the "msg" entry. This needs a non-null map and an activity stored by an earlier call.
     */
    protected String showToast(HashMap<String, Object> param) {
        Toast.makeText(mActivity.getApplicationContext(), (String) param.get("msg"), Toast.LENGTH_LONG).show();
        return null;
    }

    protected String showToast(String msg) {
        Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        return null;
    }

    /**
     * Sends the Hashon-converted map as the level of an async status event whose code is type.
     * Nothing is sent before call has stored a context, or when type is null or empty.
     */
    public void disPatchEventWithParams(String type, HashMap paramMap) {

        if (mFREContext != null && type != null && !type.isEmpty()) {
            mFREContext.dispatchStatusEventAsync(type, new Hashon().fromHashMap(paramMap));
            Log.e(TAG, "dispatch event , actioncode is :" + type + " ," + paramMap.toString());
        }
    }

}
