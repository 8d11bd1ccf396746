// Stand-in for the content server's float-window endpoints: the float menu of a game (the icon
// image and the items with their tags, titles, function codes, URLs and red dots) and the
// personal-center profile of a user, both as the run gives them.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SuspendEndpoints {

    /** The menu given for each game (app key). */
    private static final Map<String, JSONObject> MENUS = new ConcurrentHashMap<String, JSONObject>();

    private SuspendEndpoints() {
    }

    static void install(StandInServer server) {
        MENUS.clear();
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
