package com.qihoo.gamecenter.sdk.common.check;

import android.app.Activity;
import android.content.Context;

public final class ContextChecker {

    private ContextChecker() {
    }

    /** A context can host a screen or a task unless it is missing or a finishing activity. */
    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
