package com.qihoo.sdkplugging.host.service;

import android.app.Service;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

import java.util.ArrayList;

/**
 * The host side of a plugin's background service: CommonHostProxyService hands its events to the
 * plugin through it.
 */
public class ApkPluggingServiceProxy {
    //宿主代理 Service 的事件转交插件的命令号，参数为 [Service, 事件名, 事件参数...]
    public static final int COMMAND_SERVICE_EVENT = 19;

    private ApkPluggingItem mPluggingItem = null;

    public void initServiceProxy(ApkPluggingItem pluggingItem) {
        mPluggingItem = pluggingItem;
    }

    /**
     * What the plugin answers, or null when no plugin is loaded or it does not answer.
     */
    public Object onServiceEvent(Service service, String event, Object... args) {
        if (mPluggingItem == null) {
            return null;
        }
        ArrayList params = new ArrayList();
        params.add(service);
        params.add(event);
        for (int i = 0; args != null && i < args.length; i++) {
            params.add(args[i]);
        }
        return mPluggingItem.doPluggingCommandInItem(mPluggingItem.getPluggingId(), 31, COMMAND_SERVICE_EVENT, params);
    }
}
