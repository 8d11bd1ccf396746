/*
 * Process-wide singleton for the merchant's agent id and app key. init passes the activity's
 * application context on to SdkInitHelper, and setAgent stores the two ids.
 */
package com.fentenix.alpha;

import android.app.Activity;

/**
 * The pay hub's environment: the application context and the merchant (agent) the orders are
 * placed for.
 */
public final class SdkEnvironment {

    private static final SdkEnvironment INSTANCE = new SdkEnvironment();

    private String mAgentId = "";
    private String mAppKey = "";

    private SdkEnvironment() {
    }

    public static SdkEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        SdkInitHelper.getInstance().setContext(activity.getApplicationContext());
    }

    public void setAgent(String agentId, String appKey) {
        // Nulls are stored as "", so getAgentId and getAppKey never return null.
        mAgentId = agentId == null ? "" : agentId;
        mAppKey = appKey == null ? "" : appKey;
    }

    public String getAgentId() {
        return mAgentId;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
