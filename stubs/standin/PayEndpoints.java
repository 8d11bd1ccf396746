// Stand-in for the billing server (pay.example): orders for every channel (bank card, phone card,
// game card, 360bi, Alipay, WeChat), the order query, the user's orders, the user's bound cards and
// card binding, the SMS code of a card payment, the pay password, coupons and the 360bi balance.
// Every order stays unpaid; only test code may mark one paid.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayEndpoints {

    public static final String HOST = "pay.example";

    /** One order as the client placed it. */
    public static final class Order {
        public final String id;
        public final String channel;
        public final Map<String, String> params;
        public final String smsCode;
        volatile boolean paid;

        Order(String id, String channel, Map<String, String> params, String smsCode) {
            this.id = id;
            this.channel = channel;
            this.params = params;
            this.smsCode = smsCode;
        }
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static final List<Order> ORDERS = new ArrayList<Order>();
    private static final Map<String, JSONArray> CARDS = new ConcurrentHashMap<String, JSONArray>();
    static final Map<String, String> PAY_PWDS = new ConcurrentHashMap<String, String>();
    private static final Map<String, Long> BALANCES = new ConcurrentHashMap<String, Long>();
    private static final Map<String, JSONArray> COUPONS = new ConcurrentHashMap<String, JSONArray>();

    private PayEndpoints() {
    }

    /** Forgets every order, card, password, balance and coupon. */
    public static void reset() {
        synchronized (ORDERS) {
            ORDERS.clear();
        }
        CARDS.clear();
        PAY_PWDS.clear();
        BALANCES.clear();
        COUPONS.clear();
    }

    /** The orders placed, in order. */
    public static List<Order> orders() {
        synchronized (ORDERS) {
            return new ArrayList<Order>(ORDERS);
        }
    }

    /** The run gives the user (qid) a bound card (bind_id, bank_name, card_tail, mobile, ...). */
    public static void addBoundCard(String qid, JSONObject card) {
        JSONArray cards = CARDS.get(qid);
        if (cards == null) {
            cards = new JSONArray();
            CARDS.put(qid, cards);
        }
        cards.put(card);
    }

    /** Unbinds the user's card (card_id); false when the user has no such card. */
    static boolean removeBoundCard(String qid, String cardId) {
        JSONArray cards = CARDS.get(qid);
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (String.valueOf(cardId).equals(cards.optJSONObject(i).optString("card_id"))) {
                cards.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The run gives the user (qid) a 360bi balance in fen. */
    public static void setBalance(String qid, long fen) {
        BALANCES.put(qid, fen);
    }

    /** The run gives the user (qid) a coupon. */
    public static void addCoupon(String qid, String id, long amount, long limit) throws JSONException {
        JSONArray list = COUPONS.get(qid);
        if (list == null) {
            list = new JSONArray();
            COUPONS.put(qid, list);
        }
        list.put(new JSONObject().put("id", id).put("amount", amount).put("limit", limit));
    }

    public static void install(StandInServer server) {
        for (final String channel : new String[]{"bank", "card", "alipay", "weixin", "alipay_deduct", "coin", "qr", "new"}) {
            server.endpoint(HOST, "/order/" + channel, new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    return placeOrder(channel, request.params());
                }
            });
        }
        server.endpoint(HOST, "/order/confirm", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                Order order = order(p.get("order_id"));
                if (order == null) {
                    return answer(1, "订单不存在", null);
                }
                if (order.smsCode != null && !order.smsCode.equals(p.get("sms_code"))) {
                    return answer(1, "验证码错误", new JSONObject().put("verify_code_wrong", true));
                }
                return answer(0, "", new JSONObject().put("order_id", order.id));
            }
        });
        server.endpoint(HOST, "/order/sms", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Order order = order(request.params().get("order_id"));
                if (order == null || order.smsCode == null) {
                    return answer(1, "订单不存在", null);
                }
                StandInServer.sms(order.params.get("mobile"), order.smsCode);
                return answer(0, "", null);
            }
        });
        server.endpoint(HOST, "/daikou/sign_query", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return answer(0, "", new JSONObject().put("sign_url", "https://" + HOST + "/daikou/sign?qid="
                        + request.params().get("qid")));
            }
        });
        server.endpoint(HOST, "/order/query", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Order order = order(request.params().get("order_id"));
                if (order == null) {
                    return answer(1, "订单不存在", null);
                }
                return answer(0, "", new JSONObject().put("status", order.paid ? 0 : 2));
            }
        });
        server.endpoint(HOST, "/order/list", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                JSONArray list = new JSONArray();
                for (Order order : orders()) {
                    if (String.valueOf(request.params().get("qid")).equals(order.params.get("qihoo_user_id"))) {
                        list.put(new JSONObject().put("order_id", order.id).put("product_name", order.params.get("product_name"))
                                .put("amount", parse(order.params.get("amount"))).put("status", order.paid ? 0 : 2));
                    }
                }
                return new JSONObject().put("errno", 0).put("data", list).toString();
            }
        });
        server.endpoint(HOST, "/card/list", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                JSONArray cards = CARDS.get(String.valueOf(request.params().get("qid")));
                return new JSONObject().put("errno", 0).put("data", cards == null ? new JSONArray() : cards).toString();
            }
        });
        server.endpoint(HOST, "/card/bind", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return bindCard(request.params());
            }
        });
        server.endpoint(HOST, "/pwd/query", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                boolean set = PAY_PWDS.containsKey(String.valueOf(request.params().get("qid")));
                return answer(0, "", new JSONObject().put("pay_pwd_switch", set ? 1 : 0).put("qcoin_pwd_switch", 0));
            }
        });
        server.endpoint(HOST, "/pwd/set", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                String pwd = p.get("pay_pwd");
                if (pwd == null || !pwd.matches("\\d{6}")) {
                    return answer(1, "密码须为6位数字", null);
                }
                PAY_PWDS.put(String.valueOf(p.get("qid")), pwd);
                return answer(0, "", null);
            }
        });
        server.endpoint(HOST, "/pwd/verify", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> p = request.params();
                String pwd = PAY_PWDS.get(String.valueOf(p.get("qid")));
                if (pwd == null) {
                    return answer(1004, "尚未设置支付密码", null);
                }
                if (!pwd.equals(p.get("pay_pwd"))) {
                    return answer(2544, "支付密码错误", null);
                }
                return answer(0, "", new JSONObject().put("pay_token", "pt" + NEXT_ID.incrementAndGet()));
            }
        });
        server.endpoint(HOST, "/coupon/list", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                JSONArray list = COUPONS.get(String.valueOf(request.params().get("qid")));
                return new JSONObject().put("errno", 0).put("data", list == null ? new JSONArray() : list).toString();
            }
        });
        server.endpoint(HOST, "/coin/balance", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return answer(0, "", new JSONObject().put("balance", balance(request.params().get("qid"))));
            }
        });
        // a script gives the signed-in user one bound card, one coupon (entries of data) or the
        // balance (data)
        server.store(HOST, "/card/list", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                addBoundCard(signedInQid(), new JSONObject(content));
            }
        });
        server.store(HOST, "/coupon/list", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                JSONObject coupon = new JSONObject(content);
                addCoupon(signedInQid(), coupon.getString("id"), coupon.getLong("amount"), coupon.getLong("limit"));
            }
        });
        server.store(HOST, "/coin/balance", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) throws Exception {
                setBalance(signedInQid(), new JSONObject(content).getLong("balance"));
            }
        });
    }

    private static String signedInQid() {
        return LoginEndpoints.userForToken(LoginEndpoints.signedInToken()).qid;
    }

    private static String placeOrder(String channel, Map<String, String> p) throws JSONException {
        if (p.get("access_token") == null || p.get("access_token").isEmpty()) {
            return answer(4010201, "access_token无效", null);
        }
        if ("card".equals(channel) && (isEmpty(p.get("card_no")) || isEmpty(p.get("card_pwd")))) {
            return answer(400, "请输入卡号和密码", null);
        }
        if ("coin".equals(channel)) {
            long need = parse(p.get("qihoo_amount")) > 0 ? parse(p.get("qihoo_amount")) : parse(p.get("amount"));
            if (balance(p.get("qihoo_user_id")) < need) {
                return answer(1, "360币余额不足", null);
            }
        }
        String smsCode = "bank".equals(channel) ? String.valueOf(100000 + NEXT_ID.get() % 900000) : null;
        Order order = new Order("O" + NEXT_ID.incrementAndGet(), channel, p, smsCode);
        if (smsCode != null) {
            StandInServer.sms(p.get("mobile"), smsCode);
        }
        synchronized (ORDERS) {
            ORDERS.add(order);
        }
        JSONObject data = new JSONObject().put("order_id", order.id);
        if ("bank".equals(channel)) {
            data.put("confirm_need", true).put("sms_need", true).put("has_send_sms", true)
                    .put("smscodelen", 6).put("interval", 60).put("channel_type", "BANK_QUICKPAY");
        } else if ("alipay".equals(channel)) {
            data.put("order_info", "out_trade_no=" + order.id + "&total_fee=" + p.get("amount"));
        } else if ("qr".equals(channel)) {
            data.put("pay_url", "https://" + HOST + "/qr/" + order.id);
        } else if ("weixin".equals(channel)) {
            data.put("prepay", new JSONObject().put("prepayid", "wx" + order.id).put("package", "Sign=WXPay"));
        }
        return answer(0, "", data);
    }

    /**
     * Checks the number (Luhn); a card the user has answers as it is, a new one is bound to the
     * user with the fields the bank needs (it has no bind_id until they are filled in).
     */
    private static String bindCard(Map<String, String> p) throws JSONException {
        String cardNo = p.get("card_no") == null ? "" : p.get("card_no").replace(" ", "");
        if (!luhn(cardNo)) {
            return answer(1, "银行卡号有误，请重新输入", null);
        }
        String qid = String.valueOf(p.get("qid"));
        JSONArray cards = CARDS.get(qid);
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (cardNo.equals(cards.getJSONObject(i).optString("card_no"))) {
                return answer(0, "", new JSONObject().put("is_bound", true).put("card", cards.getJSONObject(i)));
            }
        }
        boolean credit = cardNo.startsWith("4") || cardNo.startsWith("5");
        JSONObject card = new JSONObject().put("card_no", cardNo).put("card_id", "K" + NEXT_ID.incrementAndGet())
                .put("card_tail", cardNo.substring(cardNo.length() - 4))
                .put("bank_name", "测试银行").put("bank_code", "TESTBANK")
                .put("card_type", credit ? "CREDIT" : "DEBIT")
                .put("card_type_name", credit ? "信用卡" : "储蓄卡")
                .put("required_fields", credit
                        ? new JSONArray().put("accname").put("idno").put("idno").put("card_phone").put("card_phone").put("card_expire").put("card_expire").put("cvv2")
                        : new JSONArray().put("accname").put("idno").put("idno").put("card_phone"));
        addBoundCard(qid, card);
        return answer(0, "", new JSONObject().put("is_bound", true).put("card", card));
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static Order order(String id) {
        synchronized (ORDERS) {
            for (Order order : ORDERS) {
                if (order.id.equals(id)) {
                    return order;
                }
            }
        }
        return null;
    }

    static long balance(String qid) {
        Long balance = qid == null ? null : BALANCES.get(qid);
        return balance == null ? 0 : balance;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String answer(int errno, String errmsg, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("errno", errno).put("errmsg", errmsg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }
}
