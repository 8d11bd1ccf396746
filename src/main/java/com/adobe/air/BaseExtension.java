/*
 * Base for the extension entry point: a subclass supplies only createContext, while initialize and
 * dispose just log at error level.
 */
package com.adobe.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public abstract class BaseExtension implements FREExtension {
    private static final String TAG = "BaseExtension";

    @Override
    public abstract FREContext createContext(String contextType);

    @Override
    public void initialize() {
        Log.e(TAG, "initialize");
    }

    @Override
    public void dispose() {
        Log.e(TAG, "dispose");
    }

}
