package com.qihoo.gamecenter.sdk.support.h5;

/**
 * The address of the H5 activity page that the content server gave last (its h5_url).
 */
public final class H5UrlStore {

    private static String url = null;

    private H5UrlStore() {
    }

    public static synchronized void setUrl(String value) {
        url = value;
    }
}
