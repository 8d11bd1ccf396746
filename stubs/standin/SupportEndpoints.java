// Stand-in for the support content services (system messages, the BBS and service pages,
// customer-service feedback), which cannot be had here. It serves the messages the run gives
// each user's token, pages them, and keeps the feedback the client posts.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SupportEndpoints {

    /** Messages a page of the system-message list holds. */
    static final int PAGE_SIZE = 10;
    /** The errno the message server gives for a token it does not know. */
    static final int ERRNO_LOGIN_REQUIRED = 4010201;

    private static final Map<String, List<JSONObject>> MESSAGES =
            new ConcurrentHashMap<String, List<JSONObject>>();
    private static final List<Map<String, String>> FEEDBACK =
            new CopyOnWriteArrayList<Map<String, String>>();

    private SupportEndpoints() {
    }

    static void install(StandInServer server) {
        MESSAGES.clear();
        FEEDBACK.clear();
        server.endpoint("msg.game.example", "/api/sysmsg/list", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return messageList(request.params());
            }
        });
        StandInServer.Endpoint page = new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                return "<html><body><p id=\"token\">" + p.get("t") + "</p><p id=\"appkey\">"
                        + p.get("appkey") + "</p></body></html>";
            }
        };
        server.endpoint("bbs.game.example", "/home", page);
        server.endpoint("service.m.game.acme.example", "/index.html", page);
        server.endpoint("games.example", "/feedback/add.json", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                String question = p.get("question");
                if (question == null || question.trim().isEmpty()) {
                    return new JSONObject().put("errno", 1).put("errmsg", "内容不能为空")
                            .toString();
                }
                FEEDBACK.add(p);
                return new JSONObject().put("errno", 0).put("errmsg", "")
                        .put("data", new JSONObject().put("id", FEEDBACK.size())).toString();
            }
        });
    }

    /** A message for the user with this token: {"id","title","content","time","read",...}. */
    public static void addMessage(String token, JSONObject message) {
        List<JSONObject> list = MESSAGES.get(token);
        if (list == null) {
            list = new CopyOnWriteArrayList<JSONObject>();
            MESSAGES.put(token, list);
        }
        list.add(message);
    }

    /** The feedback posts received, in order (their form parameters). */
    public static List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(FEEDBACK);
    }

    private static String messageList(Map<String, String> p) throws Exception {
        List<JSONObject> all = MESSAGES.get(String.valueOf(p.get("token")));
        if (all == null) {
            return new JSONObject().put("errno", ERRNO_LOGIN_REQUIRED).put("errmsg", "需要登录")
                    .toString();
        }
        int from = p.get("cursor") == null ? 0 : Integer.parseInt(p.get("cursor"));
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JSONArray page = new JSONArray();
        JSONArray unreadIds = new JSONArray();
        int unread = 0;
        for (int i = from; i < to; i++) {
            JSONObject msg = all.get(i);
            page.put(msg);
            if (!msg.optBoolean("read")) {
                unread++;
                unreadIds.put(msg.optString("id"));
            }
        }
        return new JSONObject().put("errno", 0).put("data", new JSONObject()
                .put("list", page).put("cursor", String.valueOf(to))
                .put("has_more", to < all.size()).put("unread_count", unread)
                .put("unread_ids", unreadIds)).toString();
    }
}
