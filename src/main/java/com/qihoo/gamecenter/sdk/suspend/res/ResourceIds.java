/*
 * Fixed integer ids for views that are built in code, so the code that calls setId and the code
 * that later calls findViewById share one constant. Within one view tree an id must not repeat, or
 * findViewById returns whichever match its search reaches first. All 70 values here are distinct
 * and fill one consecutive range, with CONTENT holding the highest.
 */
package com.qihoo.gamecenter.sdk.suspend.res;

/**
 * The ids of the float window's views, which are built in code: the float icon and its menus,
 * the personal center and its list rows.
 */
public final class ResourceIds {

    // The float icon window (GameunionFloatingIconLayout) and the menu windows.
    public static final int ICON_CONTAINER = 0x00530001;
    public static final int ROTATE_ICON = 0x00530002;
    public static final int ICON_ALPHA = 0x00530003;
    public static final int RED_POINT = 0x00530004;
    public static final int ICON_IMAGE = 0x00530005;
    public static final int MENU_LIST = 0x00530006;

    // The menu strips' slots (GameunionFloatingIconMenu).
    public static final int firstItemSlot = 0x00530007;
    public static final int secondItemSlot = 0x00530008;
    public static final int thirdItemSlot = 0x00530009;
    public static final int fourthItemSlot = 0x0053000a;
    public static final int fifthItemSlot = 0x0053000b;
    public static final int moreItemSlot = 0x0053000c;
    public static final int toggleArea = 0x0053000d;

    // A personal-center list row (PersonalListItemLayout).
    public static final int ITEM_ICON = 0x0053000e;
    public static final int ITEM_CONTENT = 0x0053000f;
    public static final int ITEM_BUTTON = 0x00530010;
    public static final int ITEM_TITLE = 0x00530011;
    public static final int ITEM_TAG_ICON = 0x00530012;
    public static final int ITEM_SUMMARY = 0x00530013;

    // The personal-center screen (ActivityPersonalLayout, PersonalHeadLayout).
    public static final int CONTENT = 0x00530046;
    public static final int CONTENT_LAYOUT = 0x00530014;
    public static final int SKIN_LAYOUT = 0x00530015;
    public static final int BACKGROUND_IMAGE = 0x00530016;
    public static final int CLOSE_BUTTON = 0x00530017;
    public static final int LIST_VIEW = 0x00530018;
    public static final int LOADING_VIEW = 0x00530019;
    public static final int LOADING_BAR = 0x0053001a;
    public static final int ERROR_VIEW = 0x0053001b;
    public static final int REFRESH_BUTTON = 0x0053001c;
    public static final int HEAD_CONTAINER = 0x0053001d;
    public static final int EMPTY_VIEW = 0x0053001e;

    // The personal-center header (PersonalHeadLayout).
    public static final int AVATAR = 0x0053001f;
    public static final int MEMBER_FRAME = 0x00530020;
    public static final int NAME_TEXT = 0x00530021;
    public static final int VIP_BADGE = 0x00530022;
    public static final int SUB_TEXT = 0x00530023;
    public static final int MEMBER_ICON = 0x00530024;
    public static final int PAID_MEMBER_ICON = 0x00530025;
    public static final int SWITCH_ACCOUNT_ICON = 0x00530026;
    public static final int LOGIN_ENTRY = 0x00530027;
    public static final int LOGIN_PROMPT = 0x00530028;
    public static final int LOGIN_BUTTON = 0x00530029;
    public static final int GRID_ITEM_1 = 0x0053002a;
    public static final int GRID_ITEM_2 = 0x0053002b;
    public static final int GRID_ITEM_3 = 0x0053002c;
    /**
     * GRID_ICON_n and GRID_TEXT_n count from 0 to 5 in grid order. The cells themselves use
     * PAYSALE_ENTRY, GRID_ITEM_1 to GRID_ITEM_3, SHOP_ENTRY and SERVICE_ICON.
     */
    public static final int GRID_ICON_0 = 0x0053002d;
    public static final int GRID_ICON_1 = 0x0053002e;
    public static final int GRID_ICON_2 = 0x0053002f;
    public static final int GRID_ICON_3 = 0x00530030;
    public static final int GRID_ICON_4 = 0x00530031;
    public static final int GRID_ICON_5 = 0x00530032;
    public static final int GRID_TEXT_0 = 0x00530033;
    public static final int GRID_TEXT_1 = 0x00530034;
    public static final int GRID_TEXT_2 = 0x00530035;
    public static final int GRID_TEXT_3 = 0x00530036;
    public static final int GRID_TEXT_4 = 0x00530037;
    public static final int GRID_TEXT_5 = 0x00530038;
    public static final int GIFT_TEXT = 0x00530039;
    /**
     * Each red-dot ImageView gets one of these ids. SYSTEM_MSG_DOT sits on the message tab and the
     * other three sit on grid cells.
     */
    public static final int GIFT_DOT = 0x0053003a;
    public static final int SERVICE_DOT = 0x0053003b;
    public static final int PAYSALE_DOT = 0x0053003c;
    public static final int SYSTEM_MSG_DOT = 0x0053003d;
    public static final int SHOP_ENTRY = 0x0053003e;
    public static final int SERVICE_ICON = 0x0053003f;
    public static final int FLOAT_MSG_ENTRY = 0x00530040;
    public static final int FLOAT_SHOP_ENTRY = 0x00530041;
    public static final int MSG_PANEL = 0x00530042;
    public static final int SERVICE_ENTRY = 0x00530043;
    public static final int MEMBER_CENTER_TEXT = 0x00530044;
    public static final int PAYSALE_ENTRY = 0x00530045;

    /**
     * No instances; the class only carries constants.
     */
    private ResourceIds() {
    }
}
