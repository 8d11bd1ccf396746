// Stand-in for the security app's speed-up wrapper (com.qihoo360.mobilesafe.clearsdkwrapper), a
// vendor jar no registry serves. Clearing other processes is the device's: here it only logs.
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.Activity;
import android.util.Log;

public class ProcessClearWrapper {

    private final Activity activity;

    public ProcessClearWrapper(Activity activity) {
        this.activity = activity;
    }

    public void boot() {
        Log.i("ProcessClearWrapper", "speed-up requested by " + activity);
    }
}
