/*
 * Maps an integer function code to a dispatcher callback through a lazily created holder
 * singleton. Lookups answer only while the APK plugin reports itself working.
 */
package com.qihoo.gamecenter.sdk.matrix;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class CallbackRegistry
{
    private ArrayList<CallbackEntry> entries = null;

    public static CallbackRegistry getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Scans the list in order and returns the first non-null entry whose code matches. Returns
     * null when the list is absent, the plugin is not working, or nothing matches.
     */
    public IDispatcherCallback findCallback(int functionCode)
    {
        if ((this.entries == null) || (!ApkPluggingManager.apkPluginIsWork()))
            return null;
        for (int i = 0; i < this.entries.size(); i++)
        {
            CallbackEntry entry = (CallbackEntry)this.entries.get(i);
            if ((entry != null) && (entry.functionCode == functionCode))
                return entry.callback;
        }
        return null;
    }

    private static class SingletonHolder
    {
        static final CallbackRegistry INSTANCE = new CallbackRegistry();
    }

    private class CallbackEntry
    {
        public int functionCode;
        public IDispatcherCallback callback;
    }
}
