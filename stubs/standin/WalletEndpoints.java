// Stand-in for the billing server's (pay.example) wallet and payment-management endpoints: the
// recharge info (activity, discount rules, ads) the run gives, the coupon rules (an empty text; a
// script's give of /coupon/rule answers in its place), a bound card's
// unbinding and security limit, and the password-free limit. Orders stay with PayEndpoints
// (unpaid unless test code marks them paid).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WalletEndpoints {

    /** Security limits (fen) a user may choose for bound-card payments. */
    private static final long[] CREDIT_LIMIT_OPTIONS = {10000L, 20000L, 50000L};
    private static final Map<String, Long> CREDIT_LIMITS = new ConcurrentHashMap<String, Long>();
    private static volatile JSONObject payInfo = new JSONObject();

    private WalletEndpoints() {
    }

    /** Forgets the limits and the recharge info. */
    public static void reset() {
        CREDIT_LIMITS.clear();
        payInfo = new JSONObject();
    }

    /** The run gives the recharge info (server_time, activity_type, discount_rules, ads, ...). */
    public static void givePayInfo(JSONObject info) {
        payInfo = info;
    }

    /** The security limit (fen) of the user's bound-card payments. */
    public static long creditLimit(String qid) {
        Long limit = CREDIT_LIMITS.get(qid);
        return limit == null ? CREDIT_LIMIT_OPTIONS[1] : limit;
    }

    public static void install(StandInServer server) {
        server.endpoint(PayEndpoints.HOST, "/pay/info", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return answer(0, "", payInfo);
            }
        });
        server.endpoint(PayEndpoints.HOST, "/coupon/rule", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return new JSONObject().put("errno", 0).put("data", "").toString();
            }
        });
        server.endpoint(PayEndpoints.HOST, "/card/unbind", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                if (!PayEndpoints.removeBoundCard(p.get("qid"), p.get("card_id"))) {
                    return answer(1, "该银行卡未绑定", null);
                }
                return answer(0, "", null);
            }
        });
        server.endpoint(PayEndpoints.HOST, "/card/limit/query", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                JSONArray options = new JSONArray();
                for (long option : CREDIT_LIMIT_OPTIONS) {
                    options.put(option);
                }
                return answer(0, "", new JSONObject().put("current_limit", creditLimit(request.params().get("qid")))
                        .put("limit_options", options));
            }
        });
        server.endpoint(PayEndpoints.HOST, "/card/limit/set", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                long limit = Long.parseLong(p.get("limit"));
                for (long option : CREDIT_LIMIT_OPTIONS) {
                    if (option == limit) {
                        CREDIT_LIMITS.put(p.get("qid"), limit);
                        return answer(0, "", null);
                    }
                }
                return answer(1, "不支持的额度", null);
            }
        });
        server.endpoint(PayEndpoints.HOST, "/pwd/limit", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                if (p.get("pay_pwd") == null || p.get("pay_pwd").isEmpty()) {
                    return answer(1004, "请输入支付密码", null);
                }
                return answer(0, "您的小额免密支付设置成功", null);
            }
        });
    }

    private static String answer(int errno, String errmsg, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("errno", errno).put("errmsg", errmsg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }
}
