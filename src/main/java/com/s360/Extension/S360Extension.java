/*
 * AIR extension entry point whose createContext ignores the context-type string and returns the
 * shared S360Context instance.
 */
package com.s360.Extension;

import android.util.Log;

import com.adobe.air.BaseExtension;
import com.adobe.fre.FREContext;

public class S360Extension extends BaseExtension {
    private static final String TAG = "S360Extension";

    @Override
    public FREContext createContext(String s) {
        Log.i(TAG, "createContext: ");
        return S360Context.getInstance();
    }
}
