/*
 * Sends one POST to the hub and reads the whole answer body. The address passes through
 * ServerSetting.resolve before the connection opens. The body goes out as text/plain or JSON, any
 * status but 200 becomes an IOException, and the finally block disconnects on every path.
 */
package com.fentenix.alpha.network;

import com.qihoo.gamecenter.sdk.common.net.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a request body to the pay hub and gives back the answer's bytes.
 */
public final class IpayHttpUtil {

    private IpayHttpUtil() {
    }

    /** encrypted marks the body as the hub's cipher text (text/plain), else JSON. */
    public static byte[] sendPostRequestCallbackByte(String url, byte[] body, boolean encrypted)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.resolve(url)).openConnection();
        try {
            // Connecting may take up to 15 seconds and each read up to 30, so a dead server ends
            // in an IOException instead of a hang.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", encrypted ? "text/plain" : "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read blocks until it has at least one byte or reaches the end, where it gives -1, so
            // the loop ends only at the end of the body.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
