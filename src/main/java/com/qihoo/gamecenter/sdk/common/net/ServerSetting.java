package com.qihoo.gamecenter.sdk.common.net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The one setting that points every server the SDK names at another host: the system property
 * {@code sdk.server} ("host:port", such as "127.0.0.1:8080"). Unset, every URL stays as the code
 * gives it.
 */
public final class ServerSetting {

    public static final String PROPERTY = "sdk.server";

    private ServerSetting() {
    }

    /** The address that the property gives, or null when it is unset. */
    private static String getServer() {
        String server = System.getProperty(PROPERTY);
        return TextUtils.isEmpty(server) ? null : server;
    }

    /**
     * Gives the URL with its scheme and host replaced by the setting's, the original host kept as
     * the first path segment so that the server can tell the services apart.
     */
    public static String resolve(String url) {
        String server = getServer();
        if (server == null || url == null || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || server.startsWith(host + ":")) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().scheme("http").encodedAuthority(server)
                .encodedPath("/" + host + (uri.getEncodedPath() == null ? "" : uri.getEncodedPath()));
        return builder.build().toString();
    }

    /** The property with the stand-in's RSA public key (Base64 X.509), set with sdk.server. */
    public static final String KEY_PROPERTY = "sdk.server.key";

    /**
     * The public key a client encrypts for: the stand-in's while the setting points at it, else
     * the key the code gives.
     */
    public static byte[] resolveKey(byte[] key) {
        String standIn = System.getProperty(KEY_PROPERTY);
        if (getServer() == null || TextUtils.isEmpty(standIn)) {
            return key;
        }
        return android.util.Base64.decode(standIn, android.util.Base64.DEFAULT);
    }
}
