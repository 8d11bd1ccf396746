// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a vendor jar that no registry
// serves. The Alipay app cannot run here: every payment comes back not paid, as when the user
// backs out of the Alipay app (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; answers "resultStatus={6001};memo={...};result={}". */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
