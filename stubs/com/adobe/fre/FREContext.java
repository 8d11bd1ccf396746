// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREContext (FlashRuntimeExtensions.jar),
// which no registry serves. It keeps every status event dispatched so that the host can print it.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    private final List<String[]> mStatusEvents = new ArrayList<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /** Keeps the event as {code, level}, in the order dispatched. */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (mStatusEvents) {
            mStatusEvents.add(new String[]{code, level});
        }
    }

    public List<String[]> getStatusEvents() {
        synchronized (mStatusEvents) {
            return new ArrayList<String[]>(mStatusEvents);
        }
    }
}
