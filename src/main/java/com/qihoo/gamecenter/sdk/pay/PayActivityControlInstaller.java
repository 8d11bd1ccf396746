/*
 * Installs a password-entry screen into a host activity and reports its outcome to the current
 * plugin. run treats the host as an Activity and calls its setActivityControl reflectively with an
 * inner PayActivityControl. On create, that control builds a PayCoinPwdView tagged by screen
 * orientation and finishes the activity when the view is closed. On event 65315 it packs an error
 * code and message into JSON, sends that with command 20 to the current plugin, and then finishes
 * the activity.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class PayActivityControlInstaller implements LayerLauncher.LayerTask {
    /**
     * Set by run before the control is installed; the inner control reads this field for
     * resources, the content view and finishing, so run must happen first.
     */
    private Activity activity;

    @SuppressWarnings("rawtypes")
	@Override
    public void run(ActivityHost host, Intent integent) {
        activity = (Activity) host;
        try {
            Class clazz = activity.getClass();
            // getDeclaredMethod finds only a method declared on the host's own runtime class, not
            // one it inherits; if the lookup or the invoke throws, the exception is swallowed and
            // no control is installed.
            Method setControl = clazz.getDeclaredMethod("setActivityControl", ActivityHost.class);
            PayActivityControl wrapper = new PayActivityControl(host);
            setControl.invoke(activity,wrapper);
        } catch (Exception e) {
        }
    }

    private class PayActivityControl extends BaseActivityControl{

        public PayActivityControl(ActivityHost activityHostWrapper) {
            super(activityHostWrapper);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            
            // Tag 65281 is passed for landscape and 65282 for every other orientation value.
            int orientation = activity.getResources().getConfiguration().orientation;
            int tag = 65282;
            if(orientation==Configuration.ORIENTATION_LANDSCAPE){
            	tag = 65281;
            }
            
            final PayCoinPwdView view = new PayCoinPwdView(activity,tag);
            view.initView();
            // Closing the view finishes the activity without sending anything to the plugin.
            view.closeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}};
            view.setPayAction(new LimitSetListener(){
				@Override
				public void onEvent(int what, View v, Object... objs) {
					// Only event 65315 is handled; any other event code is ignored and leaves the
					// screen open.
					switch(what){
					case 65315:{
						// Argument 0 of the event is taken as the error code and argument 1 as the
						// message.
						int errCode = (Integer) DimenUtil.getArg(0, objs, Integer.class);
						String errMsg = (String) DimenUtil.getArg(1, objs, String.class);
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("err_code",errCode);
							jsonObject.put("err_msg",errMsg);
						} catch (Exception e) {
						}
						String result =  jsonObject.toString();
						HookLog.log("jw","pwd dialog json:"+result);
						ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(20 , result);
						activity.finish();
					}
					}
					
				}
            });
            activity.setContentView(view);
        }

        /**
         * Empty override that does not call super, so a back press does nothing through this
         * control.
         */
        @Override
        public void onBackPressedControl() {

        }
    }
}
