package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.util.Log;

import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Downloads server files (images) to disk and posts forms, sending the account cookie once one is
 * set. Blocking: run it off the main thread. Each URL goes through
 * {@link ServerSetting#resolve(String)}.
 */
public final class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    private static final int TIMEOUT = 15000;
    private static ImageDownloader sInstance;

    private String mCookie;

    private ImageDownloader() {
    }

    public static synchronized ImageDownloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    /** The Cookie header of the requests that follow. */
    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    /**
     * Saves what the URL serves to the path.
     *
     * @return null when the file was saved, else what went wrong (no file is left then)
     */
    public String download(String url, String savePath) {
        HttpURLConnection connection = null;
        File file = new File(savePath);
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.resolve(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (mCookie != null) {
                connection.setRequestProperty("Cookie", mCookie);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "HTTP " + code;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return null;
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed", e);
            file.delete();
            return String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts the entity (an empty body when null).
     *
     * @return the server's answer, or null when it could not be reached or did not answer 200
     */
    public String post(String url, HttpEntity entity) {
        Map<String, String> headers = new HashMap<String, String>();
        if (mCookie != null) {
            headers.put("Cookie", mCookie);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (entity != null) {
            if (entity.getContentType() != null) {
                headers.put("Content-Type", entity.getContentType().getValue());
            }
            try {
                entity.writeTo(body);
            } catch (IOException e) {
                Log.w(TAG, "post " + url, e);
                return null;
            }
        }
        HttpResponse response = HttpUtils.request("POST", url, headers, body.toByteArray());
        return response == null ? null : response.body;
    }
}
