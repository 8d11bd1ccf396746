/*
 * Reads a whole asset file into a UTF-8 string, returning null when opening or reading fails.
 */
package com.qihoo.gameunionforsdk;

import android.content.Context;

import java.io.InputStream;

public class FileReader {
	/**
	* 详情：读取assets配置文件
	* @param context  上下文
	* @param configFileName  assets下的配置文件名称
	* @return 文件内容，读取失败时为 null
	*/
    public static String read(Context context, String configFileName)
    {
        String urlConnectionHosts = null;
        try {

        	InputStream is = context.getAssets().open(configFileName);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            urlConnectionHosts = new String(buffer, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlConnectionHosts;
    }
}
