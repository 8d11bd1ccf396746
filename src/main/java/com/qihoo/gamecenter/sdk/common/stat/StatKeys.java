package com.qihoo.gamecenter.sdk.common.stat;

/**
 * Ids of the events that the SDK itself reports to the stats service.
 */
public final class StatKeys {

    /** The first start of the game that uses the SDK. */
    public static final String FIRST_OPEN = "360sdk_first_open";
    public static final String INIT = "360sdk_init";
    /** Followed by the SDK version code, e.g. "360sdk_init_650". */
    public static final String INIT_PREFIX = "360sdk_init_";

    public static final String PLUGIN_WORK = "360sdk_plugin_work";
    public static final String PLUGIN_PAY = "360sdk_plugin_pay";
    public static final String PLUGIN_LOGIN = "360sdk_plugin_login";
    public static final String PLUGIN_NOT_WORK = "360sdk_plugin_not_work";
    public static final String PLUGIN_CHECK_FAILED = "360sdk_plugin_check_failed";
    public static final String PLUGIN_CONF_FROM_NET = "360sdk_plugin_conf_from_net";
    public static final String PLUGIN_CONF_MISSING = "360sdk_plugin_conf_missing";
    public static final String MAIN_PLUGIN_CLOSED = "360sdk_main_plugin_closed";
    public static final String ASSET_MAIN_PLUGIN_MISSING = "360sdk_asset_main_plugin_missing";

    public static final String HAIMAYUN_FILE = "360sdk_haimayun_file";
    public static final String FLOAT_ICON_CLICK = "360sdk_support_floaticon_click";

    private StatKeys() {
    }
}
