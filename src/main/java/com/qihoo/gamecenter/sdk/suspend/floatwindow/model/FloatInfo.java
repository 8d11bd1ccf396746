package com.qihoo.gamecenter.sdk.suspend.floatwindow.model;

/**
 * What the content server says about the float icon itself: the image to show in place of the
 * default one (empty for the default).
 */
public class FloatInfo {

    public String iconUrl = null;
}
