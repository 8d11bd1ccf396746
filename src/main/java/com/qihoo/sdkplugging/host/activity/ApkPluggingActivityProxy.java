package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

import java.util.ArrayList;

/**
 * The host side of a plugin's screen: HostProxyActivity hands its life-cycle events to the plugin
 * through it, and the plugin builds and runs the screen in that activity.
 */
public class ApkPluggingActivityProxy {
    //宿主代理 Activity 的事件转交插件的命令号，参数为 [Activity, 事件名, 事件参数...]
    public static final int COMMAND_ACTIVITY_EVENT = 18;

    private ApkPluggingItem mPluggingItem = null;

    public void initActivityProxy(ApkPluggingItem pluggingItem) {
        mPluggingItem = pluggingItem;
    }

    /**
     * What the plugin answers, or null when no plugin is loaded or it does not answer.
     */
    public Object onActivityEvent(Activity activity, String event, Object... args) {
        if (mPluggingItem == null) {
            return null;
        }
        ArrayList params = new ArrayList();
        params.add(activity);
        params.add(event);
        for (int i = 0; args != null && i < args.length; i++) {
            params.add(args[i]);
        }
        return mPluggingItem.doPluggingCommandInItem(mPluggingItem.getPluggingId(), 31, COMMAND_ACTIVITY_EVENT, params);
    }
}
