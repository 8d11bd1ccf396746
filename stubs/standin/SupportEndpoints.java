// Stand-in for the support content services (system messages, the BBS and service pages,
// customer-service feedback), which cannot be had here. It serves the messages the run gives
// each user (a token the sign-in stand-in issued stands for its account; any other token for
// itself), pages them, and keeps the feedback the client posts.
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
        // a script gives one message (an entry of data.list) for the signed-in user
        server.store("msg.game.example", "/api/sysmsg/list", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                addMessage(LoginEndpoints.signedInToken(), new JSONObject(content));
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
                return addFeedback(request.params());
            }
        });
        server.endpoint("games.example", "/feedback/posts.json", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return posts(request.params());
            }
        });
    }

    /** A message for the user with this token: {"id","title","content","time","read",...}. */
    public static void addMessage(String token, JSONObject message) {
        List<JSONObject> list = MESSAGES.get(owner(token));
        if (list == null) {
            list = new CopyOnWriteArrayList<JSONObject>();
            MESSAGES.put(owner(token), list);
        }
        list.add(message);
    }

    /** Whose messages a token reads: the account of a token the sign-in stand-in issued, else the token's. */
    private static String owner(String token) {
        LoginEndpoints.User user = LoginEndpoints.userForToken(token);
        return user != null ? "qid " + user.qid : String.valueOf(token);
    }

    /** The feedback posts received, in order (their form parameters, with id and tid). */
    public static List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(FEEDBACK);
    }

    /** A question (tid 0 starts a thread) or a reply to the thread tid. */
    private static String addFeedback(Map<String, String> p) throws Exception {
        String question = p.get("question");
        JSONObject content = new JSONObject().put("error_code", 0).put("error", "");
        if (question == null || question.trim().isEmpty()) {
            content.put("error_code", 1).put("error", "内容不能为空").put("is_ok", 0);
        } else {
            int tid = p.get("tid") == null ? 0 : Integer.parseInt(p.get("tid"));
            int id = FEEDBACK.size() + 1;
            if (tid == 0) {
                tid = id;
            }
            p.put("tid", String.valueOf(tid));
            p.put("id", String.valueOf(id));
            FEEDBACK.add(p);
            content.put("is_ok", 1).put("tid", tid);
        }
        return new JSONObject().put("error_code", 0).put("content", content).toString();
    }

    /**
     * The posts of a thread after (newer=1) or before (newer=0) last_id; last_id 0 is all, and so
     * is newer=0 on the thread's first post (MessageFlow reloads so after a send).
     */
    private static String posts(Map<String, String> p) throws Exception {
        String tid = p.get("tid");
        int lastId = p.get("last_id") == null ? 0 : Integer.parseInt(p.get("last_id"));
        boolean newer = "1".equals(p.get("newer"));
        JSONArray list = new JSONArray();
        int last = 0;
        for (Map<String, String> post : FEEDBACK) {
            int id = Integer.parseInt(post.get("id"));
            if (post.get("tid").equals(tid)
                    && (lastId == 0 || (newer ? id > lastId : id < lastId))) {
                list.put(new JSONObject().put("id", id).put("time", post.get("t"))
                        .put("content", post.get("question")).put("type", 0).put("atta_url", ""));
                last = id;
            }
        }
        if (list.length() == 0 && !newer && lastId != 0) {
            // nothing is before the thread's first post: the client's reload after a send gets the thread
            p.put("last_id", "0");
            return posts(p);
        }
        return new JSONObject().put("error_code", 0).put("content", new JSONObject()
                .put("posts", list).put("last_id", last).put("more", 0)).toString();
    }

    private static String messageList(Map<String, String> p) throws Exception {
        List<JSONObject> all = MESSAGES.get(owner(p.get("token")));
        if (all == null && LoginEndpoints.userForToken(p.get("token")) != null) {
            all = new ArrayList<JSONObject>();
        } else if (all == null) {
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
