package com.zentero.framework.listener;

import android.view.View;

/**
 * A click on one of the module's views.
 */
public interface ViewClickListener {

    void onViewClick(View view);
}
