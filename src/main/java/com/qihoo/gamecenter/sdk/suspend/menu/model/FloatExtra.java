package com.qihoo.gamecenter.sdk.suspend.menu.model;

/**
 * What a float menu item opens, as the content server gives it: its tag ("float_personal" for
 * the personal center), the function code of the SDK screen and the page URL that screen shows.
 */
public class FloatExtra {

    private final String tag;
    private final int functionCode;
    private final String url;

    public FloatExtra(String tag, int functionCode, String url) {
        this.tag = tag;
        this.functionCode = functionCode;
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public String getUrl() {
        return url;
    }
}
