package com.qihoo.gamecenter.sdk.support.web;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.url.ServiceUrlHelper;

/**
 * The customer-service page: the address the cloud config names ("service_url"); null when it
 * names none, and the service screen then opens its own default page for the game.
 */
public class PageUrlProvider {

    public static String getPageUrl(Context context) {
        return ServiceUrlHelper.fromConfig("service_url");
    }
}
