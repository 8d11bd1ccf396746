// Stand-in for the Heepay pay plugin (com.heepay.plugin.api), a vendor jar no registry serves.
// Its pay screen is the vendor's: here the order is only logged and nothing is paid.
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HPlugin {

    public static void pay(Activity activity, String params) {
        Log.i("HPlugin", "not paid: " + params);
    }
}
