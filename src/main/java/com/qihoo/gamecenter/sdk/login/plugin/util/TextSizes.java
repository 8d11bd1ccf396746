package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * The text sizes, in dp, of the views that the SDK builds in code. Each screen names its sizes
 * in its own words; the same role has the same size on every screen.
 */
public final class TextSizes {

    private TextSizes() {
    }

    // titles
    public static final float LARGE = 18F;
    public static final float TITLE_SIZE = LARGE;
    public static final float textSizeLarge = LARGE;
    public static final float dialogTitleTextSize = LARGE;
    public static final float titleBarTextSize = LARGE;

    // buttons
    public static final float BUTTON = 16F;
    public static final float button = BUTTON;
    public static final float buttonTextSize = BUTTON;

    // input fields and body text
    public static final float NORMAL = 15F;
    public static final float INPUT_TEXT = NORMAL;
    public static final float input = NORMAL;
    public static final float inputSize = NORMAL;
    public static final float normalSize = NORMAL;
    public static final float standardSize = NORMAL;
    public static final float textSizeMedium = NORMAL;
    public static final float message = NORMAL;
    public static final float errorText = NORMAL;
    public static final float errorTextSize = NORMAL;

    // labels, links and hints
    public static final float SMALL = 13F;
    public static final float small = SMALL;
    public static final float smallSize = SMALL;
    public static final float textSizeSmall = SMALL;
    public static final float labelSize = SMALL;
    public static final float HINT_SIZE = SMALL;
    public static final float LINK_SIZE = SMALL;
    public static final float linkTextSize = SMALL;
    public static final float refreshText = SMALL;

    // tips under the fields
    public static final float TIP = 12F;
    public static final float TIP_TEXT = TIP;
    public static final float tipSize = TIP;
    public static final float tipTextSize = TIP;
}
