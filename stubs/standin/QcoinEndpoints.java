// Stand-in for the servers of the Q-coin pages, the aggregated pay hub and the role report: the
// Q-coin billing and mobile-password service, the pay hub's order and query service and the
// report's netcfg and rolerecord. Orders answer unpaid; only test code marks one paid.
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QcoinEndpoints {

    /** The report's host. */
    public static final String REPORT_HOST = "stats.example";

    /** The hosts the netcfg answer lists, as the run gives them (name -> IPs). */
    private static final Map<String, List<String>> sReportHosts =
            Collections.synchronizedMap(new TreeMap<String, List<String>>());

    private QcoinEndpoints() {
    }

    static void install(StandInServer server) {
        sReportHosts.clear();
        installReport(server);
    }

    // ---------------------------------------------------------------- role report

    /** Lists these IPs under the host name in the netcfg answers. */
    public static void reportHosts(String name, List<String> ips) {
        sReportHosts.put(name, new ArrayList<String>(ips));
    }

    private static void installReport(StandInServer server) {
        server.endpoint(REPORT_HOST, "/7/message/netcfg", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                String key = reportKey(request);
                if (!signOk(request.params(), key)) {
                    return "{\"errno\":1,\"errmsg\":\"sign\"}";
                }
                JSONObject hosts = new JSONObject();
                synchronized (sReportHosts) {
                    for (Map.Entry<String, List<String>> entry : sReportHosts.entrySet()) {
                        hosts.put(entry.getKey(), new JSONArray(entry.getValue()));
                    }
                }
                JSONObject answer = new JSONObject().put("errno", 0)
                        .put("data", new JSONObject().put("hosts", hosts));
                return encrypt(answer.toString(), key);
            }
        });
        server.endpoint(REPORT_HOST, "/7/role/rolerecord", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                String key = reportKey(request);
                if (!signOk(request.params(), key) || roleJson(request) == null) {
                    return encrypt("{\"errno\":1,\"errmsg\":\"sign\"}", key);
                }
                return encrypt("{\"errno\":0}", key);
            }
        });
    }

    /** The role data that a rolerecord request carries (Base64 of zlib JSON), or null. */
    public static String roleJson(StandInServer.Request request) {
        String role = request.params().get("role");
        if (role == null) {
            return null;
        }
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getMimeDecoder().decode(role));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The request's key: MD5 of "path|jdata". */
    private static String reportKey(StandInServer.Request request) {
        return md5(request.path + "|" + request.params().get("jdata"));
    }

    /** The sign is MD5 of the other parameters sorted, "name=value" joined by '&', then the key. */
    private static boolean signOk(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign != null && sign.equals(md5(text + key));
    }

    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(key.substring(16, 32).getBytes("UTF-8")));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
