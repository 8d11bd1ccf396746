package com.zentero.qcoinpay.common;

import android.content.Context;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Loads the secure keyboard's native library (assets/so/&lt;abi&gt;/lib&lt;name&gt;.so, through
 * PayUtils.loadLib) once. When the app ships none, it logs that and the pages go on without it.
 */
public final class LoadLib {

    public static final String LIB_NAME = "safeboard";

    private static boolean sTried;

    private LoadLib() {
    }

    public static synchronized void loadlib(Context context) {
        if (sTried) {
            return;
        }
        sTried = true;
        String soName = "lib" + LIB_NAME + ".so";
        boolean shipped = false;
        try {
            for (String abi : context.getAssets().list("so")) {
                for (String file : context.getAssets().list("so/" + abi)) {
                    shipped |= soName.equals(file);
                }
            }
        } catch (Exception e) {
            LogUtil.log("LoadLib", "assets unreadable", e);
        }
        if (!shipped) {
            LogUtil.log("LoadLib", soName + " is not in the app's assets; not loaded");
            return;
        }
        PayUtils.loadLib(context, LIB_NAME);
    }
}
