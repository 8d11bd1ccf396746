package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/**
 * One entry of the personal center's grid or list, as the content server gives it: its type
 * ("wallet", "bbs", "gift", "friend", "float_shop", "service", "float_msg", ...), title, icon,
 * the page it opens and, for the service entry, the package and activity that show it.
 */
public class GridItemInfo {

    private final JSONObject json;

    GridItemInfo(JSONObject json) {
        this.json = json;
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getIconUrl() {
        return json.optString("icon_url");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getAppName() {
        return json.optString("app_name");
    }

    public String getSms() {
        return json.optString("sms");
    }

    public String getPackageName() {
        return json.optString("package_name");
    }

    public String getActivityName() {
        return json.optString("activity_name");
    }

    /** The list rows' second line. */
    public String getSummary() {
        return json.optString("summary");
    }
}
