// Stand-in for the content server's float-window endpoints: the float menu of a game (the icon
// image and the items with their tags, titles, function codes, URLs and red dots) and the
// personal center (the game's grid and list, the signed-in user's profile and news), as the run gives them.
package standin;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SuspendEndpoints {

    /** The menu given for each game (app key). */
    private static final Map<String, JSONObject> MENUS = new ConcurrentHashMap<String, JSONObject>();

    /** The grid and list the personal center of each game (package) gets. */
    private static final Map<String, JSONObject> PAGES = new ConcurrentHashMap<String, JSONObject>();
    /** The profile of each user (qid), with the session it was given for. */
    private static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<String, JSONObject>();

    private SuspendEndpoints() {
    }

    static void install(StandInServer server) {
        MENUS.clear();
        PAGES.clear();
        PROFILES.clear();
        server.endpoint("api.gamebox.example", "/10/float/menu", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws JSONException {
                JSONObject menu = MENUS.get(String.valueOf(request.params().get("appkey")));
                JSONObject answer = new JSONObject();
                if (menu == null) {
                    answer.put("errno", 1);
                    answer.put("errmsg", "no float menu for this game");
                } else {
                    answer.put("errno", 0);
                    answer.put("data", menu);
                }
                return answer.toString();
            }
        });
        server.endpoint("api.gamebox.example", "/10/float/personal", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws JSONException {
                return personal(request);
            }
        });
        // a script gives each the data of its answer, for the game its URL names (menu?appkey=,
        // personal?pname=); a personal center's vip and news are the signed-in user's profile
        server.store("api.gamebox.example", "/10/float/menu", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws JSONException {
                MENUS.put(String.valueOf(url.params().get("appkey")), new JSONObject(content));
            }
        });
        server.store("api.gamebox.example", "/10/float/personal", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws JSONException {
                JSONObject page = new JSONObject(content);
                JSONObject vip = (JSONObject) page.remove("vip");
                Object news = page.remove("news");
                PAGES.put(String.valueOf(url.params().get("pname")), page);
                if (vip != null) {
                    String qid = LoginEndpoints.userForToken(LoginEndpoints.signedInToken()).qid;
                    PROFILES.put(qid, new JSONObject().put("vip", vip.put("user_id", qid)).put("news", news));
                }
            }
        });
    }

    /**
     * The personal center: the game's grid and list, and the profile of the user whose qid and
     * session the client sends (a request with another session is answered as signed out; a
     * profile a script gave goes with the login cookie the sign-in stand-in issued that user).
     */
    private static String personal(StandInServer.Request request) throws JSONException {
        Map<String, String> params = request.params();
        JSONObject page = PAGES.get(String.valueOf(params.get("pname")));
        JSONObject answer = new JSONObject();
        if (page == null) {
            answer.put("errno", 1);
            answer.put("errmsg", "no personal center for this game");
            return answer.toString();
        }
        JSONObject data = new JSONObject(page.toString());
        JSONObject profile = PROFILES.get(String.valueOf(params.get("qid")));
        String session = params.get("session");
        LoginEndpoints.User user = LoginEndpoints.userForCookie(session);
        if (profile != null && session != null && !session.isEmpty()
                && (session.equals(profile.optString("session"))
                        || !profile.has("session") && user != null && user.qid.equals(params.get("qid")))) {
            data.put("vip", profile.getJSONObject("vip"));
            data.put("news", profile.getJSONObject("news"));
        }
        answer.put("errno", 0);
        answer.put("data", data);
        return answer.toString();
    }

    /** One grid or list entry of the personal center. */
    public static JSONObject entry(String type, String title, String url) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("type", type);
        entry.put("title", title);
        entry.put("url", url);
        return entry;
    }

    /** The personal center's grid (six entries) and list for the game's package. */
    public static void givePage(String packageName, JSONObject[] grid, JSONObject... list)
            throws JSONException {
        JSONObject page = new JSONObject();
        page.put("grid", new JSONArray(Arrays.asList(grid)));
        page.put("list", new JSONArray(Arrays.asList(list)));
        PAGES.put(packageName, page);
    }

    /** The skin images of the game's personal center, landscape and portrait. */
    public static void giveSkin(String packageName, String landscapeUrl, String portraitUrl)
            throws JSONException {
        PAGES.get(packageName).put("skin_h", landscapeUrl).put("skin_v", portraitUrl);
    }

    /**
     * A user's profile for the session the client signed in with, and which of the wallet
     * offers, system and service messages and gifts are new for them.
     */
    public static void giveProfile(String qid, String session, String nickName, boolean newPaysale,
            boolean newSystem, boolean newService, boolean newGift) throws JSONException {
        JSONObject vip = new JSONObject();
        vip.put("user_id", qid);
        vip.put("nick_name", nickName);
        JSONObject news = new JSONObject();
        news.put("paysale", newPaysale ? 1 : 0);
        news.put("system", newSystem ? 1 : 0);
        news.put("service", newService ? 1 : 0);
        news.put("gift", newGift ? 1 : 0);
        JSONObject profile = new JSONObject();
        profile.put("session", session);
        profile.put("vip", vip);
        profile.put("news", news);
        PROFILES.put(qid, profile);
    }

    /** One menu item as the run gives it. */
    public static JSONObject item(String tag, String title, int functionCode, String url, boolean redDot)
            throws JSONException {
        JSONObject item = new JSONObject();
        item.put("tag", tag);
        item.put("title", title);
        item.put("function_code", functionCode);
        item.put("url", url);
        item.put("red_dot", redDot ? 1 : 0);
        return item;
    }

    /** The float menu the game with this app key gets. */
    public static void giveMenu(String appKey, String iconUrl, JSONObject... items) throws JSONException {
        JSONObject menu = new JSONObject();
        menu.put("icon_url", iconUrl);
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.put(item);
        }
        menu.put("items", list);
        MENUS.put(appKey, menu);
    }
}
