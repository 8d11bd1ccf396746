// Stand-in for the content server's bulletin, marquee and profile calls (the popup and profile
// endpoints) and the small pages they link to. It checks each request's sign (keyed by the
// request's own key, m2) and answers DES-encrypted under that key. It serves what the run gives:
// the H5 popup, the activity bulletin, the marquee entries and the users' profiles. Where the run
// lists qids, the answer's "qids" says whether the signed-in user (known by the login cookie, a
// session the run gives or one the sign-in stand-in issued) is one.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

    private static volatile String h5Url = null;
    private static volatile JSONObject popwin = null;
    private static volatile JSONObject activity = null;
    private static final JSONArray lamps = new JSONArray();
    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private static final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();

    private BulletinEndpoints() {
    }

    static void install(StandInServer server) {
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
                    return null;
                }
                if (popwin == null) {
                    return seal(new JSONObject().put("errno", 1), params);
                }
                JSONObject data = new JSONObject().put("h5_url", h5Url == null ? "" : h5Url)
                        .put("popwin", forUser(popwin, request));
                return seal(new JSONObject().put("errno", 0).put("data", data), params);
            }
        });
        server.endpoint(CONTENT_HOST, "/10/popup/activity", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> params = open(request);
                if (params == null) {
                    return null;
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
                        .put("data", data), params);
            }
        });
        server.endpoint(CONTENT_HOST, "/10/user/profile", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> params = open(request);
                if (params == null) {
                    return null;
                }
                JSONObject user = profiles.get(String.valueOf(params.get("access_token")));
                if (user == null) {
                    return seal(new JSONObject().put("errno", 4010), params);
                }
                return seal(new JSONObject().put("errno", 0).put("data", new JSONObject().put("user", user)), params);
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
        // a script gives each call the data of its answer: {h5_url, popwin}, {activity, lamp[]}
        // and {user} (the profile of the signed-in user)
        server.store(SERVICE_HOST, "/10/popup/popwin", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                JSONObject data = new JSONObject(content);
                popwin(data.optString("h5_url"), data.getJSONObject("popwin"));
            }
        });
        server.store(CONTENT_HOST, "/10/popup/activity", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                JSONObject data = new JSONObject(content);
                if (data.has("activity")) {
                    activity(data.getJSONObject("activity"));
                }
                JSONArray lampList = data.optJSONArray("lamp");
                for (int i = 0; lampList != null && i < lampList.length(); i++) {
                    lamp(lampList.getJSONObject(i));
                }
            }
        });
        server.store(CONTENT_HOST, "/10/user/profile", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                profile(LoginEndpoints.signedInToken(), new JSONObject(content).getJSONObject("user"));
            }
        });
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
        LoginEndpoints.User user = LoginEndpoints.userForCookie(request.cookie);
        return user == null ? null : user.qid;
    }

    /**
     * The request's parameters and its key (m2), or null when its sign does not match: the MD5 of
     * every other parameter as "name=value" in name order joined by '&', then the key.
     */
    private static Map<String, String> open(StandInServer.Request request) throws Exception {
        Map<String, String> params = new TreeMap<String, String>(request.params());
        String sign = params.remove("sign");
        String key = params.remove("m2");
        if (sign == null || key == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(pair.getKey()).append('=').append(pair.getValue());
        }
        if (!LoginEndpoints.md5(text.append(key).toString()).equals(sign)) {
            return null;
        }
        params.put("m2", key);
        return new HashMap<String, String>(params);
    }

    /** The answer, DES-encrypted (ECB, PKCS5) under the request's key, in Base64. */
    private static String seal(JSONObject answer, Map<String, String> params) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(params.get("m2").getBytes(StandardCharsets.UTF_8), "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
