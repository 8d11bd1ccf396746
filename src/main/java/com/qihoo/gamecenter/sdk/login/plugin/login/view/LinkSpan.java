package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * A link inside a text: ViewUtil.applyLink sets it over part of the text. Its two numbers are
 * the style of the link's text (1 bold) and its underline (-1 none, 1 underlined).
 */
public abstract class LinkSpan extends ClickableSpan {

    protected final int textStyle;
    protected final int underline;

    public LinkSpan(int textStyle, int underline) {
        this.textStyle = textStyle;
        this.underline = underline;
    }
}
