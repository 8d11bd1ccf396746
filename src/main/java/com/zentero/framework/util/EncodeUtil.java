package com.zentero.framework.util;

import java.net.URLEncoder;

/**
 * URL-encodes a value (UTF-8) so that it can travel as one request parameter.
 */
public final class EncodeUtil {

    private EncodeUtil() {
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
