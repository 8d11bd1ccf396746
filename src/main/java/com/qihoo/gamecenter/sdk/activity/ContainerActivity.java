/*
 * Hosts every SDK screen in one activity. onCreate first turns a JSON request into extras and
 * takes the caller's callback out of CallbackRegistry. It then either runs the screen's task or
 * hands the code to DispatcherPay, and only after that calls the create hook of whatever control
 * is installed. Each later lifecycle hook goes to the control current at that moment, and the
 * activity's own *Control methods are the defaults a control chain ends in. The callback is held
 * from onCreate until the first execCallback.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.TipDialog;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.BindPhoneTask;
import com.qihoo.gamecenter.sdk.login.plugin.modules.ThirdLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterLayer;
import com.qihoo.gamecenter.sdk.suspend.setting.SettingLayer;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's one activity: shows the screen that the extra function_code names. The screen's task
 * installs a control (setActivityControl) that the lifecycle is passed to from then on; the
 * activity itself is the default control. execCallback hands a screen's result once to the
 * caller's callback, found by the extra callback_id.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityCallback {

    private static final String TAG = "ContainerActivity";

    /**
     * Starts as the activity itself, so hooks called before a task installs a control get the
     * activity's default behaviour.
     */
    private ActivityHost mControl = this;
    /**
     * Set once in onCreate and cleared by execCallback. It is null when the caller gave no
     * callback_id or the callback was already taken.
     */
    private IDispatcherCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must come first, because it can add function_code and callback_id, which are read below.
        readJsonParams(intent);
        if (savedInstanceState != null) {
            // Lets the task, which receives this intent, tell a re-creation from a first start.
            intent.putExtra("has_saved_instance_state", true);
        }
        // get removes the callback from the registry, so a second activity with the same id finds
        // null. A missing extra gives 0, which finds nothing.
        mCallback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
        int functionCode = intent.getIntExtra("function_code", 0);
        SdkLog.debug(TAG, "onCreate function_code=" + functionCode);
        // Codes listed in findTask are served here. Any other code, including a missing one read
        // as 0, goes to DispatcherPay.
        LayerLauncher.LayerTask task = findTask(functionCode);
        if (task != null) {
            task.run(this, intent);
        } else {
            new DispatcherPay().startOutSDK(this, functionCode, intent);
        }
        // Runs after the task, so a control that the task installed through setActivityControl
        // receives the create hook.
        mControl.onCreateControl(savedInstanceState);
    }

    /** The codes that callers send and DispatcherPay does not route. */
    private LayerLauncher.LayerTask findTask(int functionCode) {
        switch (functionCode) {
            case 261:
            case 2055:
                return new BindPhoneTask();
            case 271:
            case 272:
                return new ThirdLoginTask();
            case 2081:
                return new PersonalCenterLayer();
            case 2087:
                return new SettingLayer();
            case 2091:
                return new WebViewLayer();
            default:
                return null;
        }
    }

    /**
     * The JSON form of the request: extra "params" = {"screen_orientation":b,"params":{...}}; the
     * inner entries become extras, function_code among them.
     */
    private static void readJsonParams(Intent intent) {
        String json = intent.getStringExtra("params");
        // An intent that already carries function_code is taken as given, and its params extra is
        // left unread.
        if (intent.hasExtra("function_code") || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject outer = new JSONObject(json);
            // Orientation defaults to true when the outer object does not give it.
            intent.putExtra("screen_orientation", outer.optBoolean("screen_orientation", true));
            JSONObject inner = outer.optJSONObject("params");
            if (inner == null) {
                return;
            }
            for (Iterator<String> keys = inner.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = inner.get(key);
                // Stored as a long even when the JSON holds a small int, because getLongExtra does
                // not read an Integer extra and would return 0.
                if ("callback_id".equals(key)) {
                    intent.putExtra(key, inner.optLong(key));
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    // Strings, doubles and nested objects all become strings; for example, 1.5
                    // becomes "1.5".
                    intent.putExtra(key, String.valueOf(value));
                }
            }
            // The page screens take the page's "url" as page_url (2049) or as WebViewLayer's link
            // (2091); the share screen (2069) as the link it shares.
            if (inner.has("url")) {
                intent.putExtra("page_url", inner.getString("url"));
                intent.putExtra("share_url", inner.getString("url"));
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", inner.getString("url"));
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
            }
        } catch (Exception e) {
            // A failure part way through leaves the extras already put in the intent.
            SdkLog.error(TAG, "bad params: " + json);
        }
    }

    @Override
    public void execCallback(String result) {
        // Clearing the field before the call makes the result go out only once; a second call,
        // even one made from inside onFinished, does nothing.
        IDispatcherCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    public void setActivityControl(ActivityHost control) {
        // Passing null restores the activity as its own control.
        mControl = control == null ? this : control;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mControl.onResumeControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mControl.onPauseControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TipDialog.dismiss(this);
        mControl.onDestroyControl();
    }

    @Override
    public void onBackPressed() {
        // Nothing closes the activity here; only the control chain ending in onBackPressedControl
        // below does.
        mControl.onBackPressedControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mControl.onActivityResultControl(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mControl.onNewIntentControl(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mControl.onWindowFocusChangedControl(hasFocus);
    }

    // The activity's own behaviour, reached when no control overrides a hook.

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
    }

    @Override
    public void onResumeControl() {
    }

    @Override
    public void onPauseControl() {
    }

    @Override
    public void onDestroyControl() {
    }

    @Override
    public void onBackPressedControl() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntentControl(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would still return the intent the activity was created with.
        setIntent(intent);
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
