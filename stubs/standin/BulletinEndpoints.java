// Stand-in for the content server's bulletin, marquee and profile calls (the popup and profile
// endpoints) and the small pages they link to. It checks each request's sign, decrypts its
// encrypted parameters and answers DES-encrypted under the secret it shares with the game (the
// game's private key, empty when the game gives none). It serves what the run gives: the H5
// popup, the activity bulletin, the marquee entries and the users' profiles. Where the run lists
// qids, the answer's "qids" says whether the signed-in user (known by the login cookie) is one.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BulletinEndpoints {

    public static final String SERVICE_HOST = "api.service.example";
    public static final String CONTENT_HOST = "api.gamebox.example";

    private static volatile String secret = "";
    private static volatile String h5Url = null;
    private static volatile JSONObject popwin = null;
    private static volatile JSONObject activity = null;
    private static final JSONArray lamps = new JSONArray();
    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private static final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();

    private BulletinEndpoints() {
    }

    static void install(StandInServer server) {
        secret = "";
        h5Url = null;
        popwin = null;
        activity = null;
        synchronized (lamps) {
            while (lamps.length() > 0) {
                lamps.remove(0);
            }
        }
        sessions.clear();
        profiles.clear();
        server.endpoint(SERVICE_HOST, "/10/popup/popwin", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> params = open(request);
                if (params == null) {
                    return seal(new JSONObject().put("errno", 4010));
                }
                if (popwin == null) {
                    return seal(new JSONObject().put("errno", 1));
                }
                JSONObject data = new JSONObject().put("h5_url", h5Url == null ? "" : h5Url)
                        .put("popwin", forUser(popwin, request));
                return seal(new JSONObject().put("errno", 0).put("data", data));
            }
        });
        server.endpoint(CONTENT_HOST, "/10/popup/activity", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                if (open(request) == null) {
                    return seal(new JSONObject().put("errno", 4010));
                }
                JSONObject data = new JSONObject();
                if (activity != null) {
                    data.put("activity", forUser(activity, request));
                }
                JSONArray lampList = new JSONArray();
                synchronized (lamps) {
                    for (int i = 0; i < lamps.length(); i++) {
                        lampList.put(forUser(lamps.getJSONObject(i), request));
                    }
                }
                data.put("lamp", lampList);
                return seal(new JSONObject().put("errno", activity == null && lampList.length() == 0 ? 1 : 0)
                        .put("data", data));
            }
        });
        server.endpoint(CONTENT_HOST, "/10/user/profile", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> params = open(request);
                JSONObject user = params == null ? null : profiles.get(String.valueOf(params.get("access_token")));
                if (user == null) {
                    return seal(new JSONObject().put("errno", 4010));
                }
                return seal(new JSONObject().put("errno", 0).put("data", new JSONObject().put("user", user)));
            }
        });
        StandInServer.Endpoint page = new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) {
                String title = request.params().get("title");
                return "<html><head><title>" + (title == null ? "" : title) + "</title></head><body>"
                        + request.path + "</body></html>";
            }
        };
        server.endpoint(SERVICE_HOST, "/10/popup/page", page);
        server.endpoint(SERVICE_HOST, "/10/loan/home", page);
    }

    /** The secret the game and this server share (the game's private key). */
    public static void secret(String key) {
        secret = key == null ? "" : key;
    }

    /** The H5 popup of /10/popup/popwin: the page and the popwin object. */
    public static void popwin(String url, JSONObject value) {
        h5Url = url;
        popwin = value;
    }

    /** The bulletin of /10/popup/activity (data.activity). */
    public static void activity(JSONObject value) {
        activity = value;
    }

    /** One more marquee entry of /10/popup/activity (data.lamp). */
    public static void lamp(JSONObject value) {
        synchronized (lamps) {
            lamps.put(value);
        }
    }

    /** A signed-in user: the login cookie ("Q=...") that the sign-in gave and its qid. */
    public static void session(String qCookie, String qid) {
        sessions.put(qCookie, qid);
    }

    /** The profile (data.user) of the user with the access token. */
    public static void profile(String accessToken, JSONObject user) {
        profiles.put(accessToken, user);
    }

    /** A copy of the content in which a listed "qids" becomes whether the caller is listed. */
    private static JSONObject forUser(JSONObject content, StandInServer.Request request) throws Exception {
        JSONObject copy = new JSONObject(content.toString());
        JSONArray qids = copy.optJSONArray("qids");
        if (qids != null) {
            String qid = userOf(request);
            boolean listed = false;
            for (int i = 0; i < qids.length(); i++) {
                listed |= qids.getString(i).equals(qid);
            }
            copy.put("qids", listed);
        }
        return copy;
    }

    private static String userOf(StandInServer.Request request) {
        if (request.cookie == null) {
            return null;
        }
        for (String part : request.cookie.split(";")) {
            String qid = sessions.get(part.trim());
            if (qid != null) {
                return qid;
            }
        }
        return null;
    }

    /**
     * The request's parameters, the encrypted ones (m) decrypted, or null when its sign does not
     * match: the MD5 of every parameter but m and sign in name order, then the secret.
     */
    private static Map<String, String> open(StandInServer.Request request) throws Exception {
        Map<String, String> params = new TreeMap<String, String>(request.params());
        String sign = params.remove("sign");
        String sealed = params.remove("m");
        if (sign == null || sealed == null) {
            return null;
        }
        String query = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(sealed)),
                StandardCharsets.UTF_8);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(pair.getKey()).append('=').append(pair.getValue());
        }
        return hex(md5(text.append(secret).toString())).equals(sign) ? new HashMap<String, String>(params) : null;
    }

    private static String seal(JSONObject answer) throws Exception {
        return Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE).doFinal(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(md5(secret), 8), "DES"));
        return cipher;
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
