package com.qihoo.pushsdk.utils;

import java.io.Closeable;

/**
 * des: 文件工具类
 */
public class FileUtils {

    /**
     * Closes the stream, if any, ignoring what closing throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
