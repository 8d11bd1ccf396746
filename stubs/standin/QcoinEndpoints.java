// Stand-in for the servers of the Q-coin pages, the aggregated pay hub and the role report: the
// Q-coin billing and mobile-password service, the pay hub's order and query service and the
// report's netcfg and rolerecord. Orders answer unpaid; only test code marks one paid.
package standin;

import static standin.LoginEndpoints.md5;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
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

import org.json.JSONObject;

public final class QcoinEndpoints {

    /** The report's host. */
    public static final String REPORT_HOST = "stats.example";

    private QcoinEndpoints() {
    }

    static void install(StandInServer server) {
        installReport(server);
        installHub(server);
        installQcoin(server);
        installQcoinPay(server);
    }

    // ---------------------------------------------------------------- Q-coin pay screen

    /** The Q-coin orders by token: key, record and state. */
    private static final Map<String, JSONObject> sQcoinOrders = Collections.synchronizedMap(new TreeMap<String, JSONObject>());
    /** The users' Q-coin pay passwords (MD5). */
    private static final Map<String, String> sPayPasswords = Collections.synchronizedMap(new TreeMap<String, String>());

    /**
     * An order the game placed for the user, unpaid: gives {token, seckey}, what the pay screen
     * is started with. payPassword is the user's Q-coin pay password, or null when none is set.
     */
    public static String[] qcoinOrder(String qid, String product, String amount, String payTypes,
            String bindPhone, String payPassword) throws Exception {
        String id = "Q" + (sQcoinOrders.size() + 1) + System.nanoTime();
        String token = md5("token|" + id);
        String seckey = md5("key|" + id);
        if (payPassword != null) {
            sPayPasswords.put(qid, md5(payPassword));
        }
        JSONObject record = new JSONObject().put("order_id", id).put("mer_trade_code", "M" + id)
                .put("product_name", product).put("amount", amount).put("pay_types", payTypes)
                .put("user_bindphone", bindPhone).put("qid", qid)
                .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)).put("mer_id", "M" + id);
        sQcoinOrders.put(token, new JSONObject().put("seckey", seckey).put("record", record).put("paid", false));
        return new String[]{token, seckey};
    }

    /** MD5 of the sorted "name=value" pairs joined by '&' (sign left out), then the key. */
    private static String orderSign(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text + key);
    }

    /** The order the request is for when its sign is right, else null. */
    private static JSONObject signedOrder(Map<String, String> params) throws Exception {
        JSONObject order = params.get("token") == null ? null : sQcoinOrders.get(params.get("token"));
        if (order == null || !orderSign(params, order.getString("seckey")).equals(params.get("sign"))) {
            return null;
        }
        return order;
    }

    private static String payAnswer(String code, String msg) throws Exception {
        return new JSONObject().put("result_code", code).put("result_msg", msg).toString();
    }

    private static void installQcoinPay(StandInServer server) {
        sQcoinOrders.clear();
        sPayPasswords.clear();
        for (String host : QCOIN_HOSTS) {
            server.endpoint(host, "/mobile/order", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    JSONObject order = signedOrder(request.params());
                    if (order == null) {
                        return payAnswer("1001", "签名错误");
                    }
                    JSONObject record = new JSONObject(order.getJSONObject("record").toString());
                    record.put("has_pay_pwd", sPayPasswords.containsKey(record.getString("qid")) ? "Y" : "N");
                    record.put("ts", request.params().get("ts"));
                    Map<String, String> fields = new TreeMap<String, String>();
                    for (java.util.Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        fields.put(key, record.getString(key));
                    }
                    record.put("sign", orderSign(fields, order.getString("seckey")));
                    return new JSONObject(payAnswer("0000", "")).put("record", record).toString();
                }
            });
            server.endpoint(host, "/mobile/setpaypwd", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    Map<String, String> params = request.params();
                    JSONObject order = signedOrder(params);
                    if (order == null) {
                        return payAnswer("1001", "签名错误");
                    }
                    String pwd = params.get("paypass_md5");
                    if (pwd == null || !pwd.equals(params.get("re_paypass_md5"))) {
                        return payAnswer("600116", "两次输入的密码不一致");
                    }
                    sPayPasswords.put(order.getJSONObject("record").getString("qid"), pwd);
                    return payAnswer("0000", "");
                }
            });
            server.endpoint(host, "/mobile/pay", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    Map<String, String> params = request.params();
                    JSONObject order = signedOrder(params);
                    if (order == null) {
                        return payAnswer("1001", "签名错误");
                    }
                    JSONObject record = order.getJSONObject("record");
                    String pwd = sPayPasswords.get(record.getString("qid"));
                    if (pwd == null || !pwd.equals(params.get("pay_token"))) {
                        return payAnswer("8802", "支付密码错误");
                    }
                    if (!order.getBoolean("paid")) {
                        return payAnswer("8801", "订单未支付");
                    }
                    return new JSONObject(payAnswer("0000", ""))
                            .put("record", new JSONObject().put("mer_trade_code", record.getString("mer_trade_code")))
                            .toString();
                }
            });
        }
    }

    // ---------------------------------------------------------------- Q-coin and user centre

    /** The Q-coin server's hosts (live and test) and the user centre's. */
    public static final String[] QCOIN_HOSTS = {"mpay.qcoin.example", "test.mpay.qcoin.example"};
    public static final String UC_HOST = "uc.qcoin.example";

    private static final Map<String, String> sSmsCodes = Collections.synchronizedMap(new TreeMap<String, String>());
    private static final Map<String, String> sTokens = Collections.synchronizedMap(new TreeMap<String, String>());
    /** The mobile pay password is one per account: the billing stand-in's pay password (/pwd/set). */
    private static final Map<String, String> sMobilePasswords = PayEndpoints.PAY_PWDS;
    private static final Map<String, String> sBoundPhones = Collections.synchronizedMap(new TreeMap<String, String>());
    private static final java.util.Random sRandom = new java.util.Random();

    /** The last SMS code sent to this number (what the phone got), or null. */
    public static String smsCode(String mobile) {
        return sSmsCodes.get(mobile);
    }

    /** The mobile pay password set for this user, or null. */
    public static String mobilePassword(String qid) {
        return sMobilePasswords.get(qid);
    }

    /** The run gives the user a mobile pay password. */
    public static void giveMobilePassword(String qid, String pwd) {
        sMobilePasswords.put(qid, pwd);
    }

    /** The number bound to this user, or null. */
    public static String boundPhone(String qid) {
        return sBoundPhones.get(qid);
    }

    private static String error(String errno, String msg) throws Exception {
        return new JSONObject().put("errno", errno).put("alert", "").put("errmsg", msg).toString();
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("errno", 0).put("data", data).toString();
    }

    private static String sendCode(String mobile) {
        String code = String.format("%06d", sRandom.nextInt(1000000));
        sSmsCodes.put(mobile, code);
        StandInServer.sms(mobile, code);
        return code;
    }

    /**
     * A Q-coin request's sign: MD5 of its non-empty parameters sorted by name, "name=value"
     * joined by '&' (none after the last name), sign itself left out. null when it is right,
     * else the error answer (1008 for a request without user).
     */
    private static String checkQcoin(Map<String, String> params) throws Exception {
        if (params.get("qid") == null || params.get("qid").isEmpty()) {
            return error("1008", "用户无效");
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        String sign = sorted.remove("sign");
        List<String> keys = new ArrayList<String>(sorted.keySet());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String value = sorted.get(keys.get(i));
            if (keys.get(i).isEmpty() || value == null || value.isEmpty()) {
                continue;
            }
            text.append(keys.get(i)).append('=').append(value);
            if (i != keys.size() - 1) {
                text.append('&');
            }
        }
        return md5(text.toString()).equals(sign) ? null : error("1001", "签名错误");
    }

    private static void installQcoin(StandInServer server) {
        sSmsCodes.clear();
        sTokens.clear();
        sMobilePasswords.clear();
        sBoundPhones.clear();
        for (String host : QCOIN_HOSTS) {
            server.endpoint(host, "/mobile/sendsms", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    Map<String, String> params = request.params();
                    String bad = checkQcoin(params);
                    if (bad != null) {
                        return bad;
                    }
                    String mobile = params.get("mobile");
                    if (mobile == null || !mobile.matches("1\\d{10}")) {
                        return error("2002", "手机号格式错误");
                    }
                    return ok(new JSONObject().put("captcha_len", sendCode(mobile).length()));
                }
            });
            server.endpoint(host, "/mobile/verifysms", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    Map<String, String> params = request.params();
                    String bad = checkQcoin(params);
                    if (bad != null) {
                        return bad;
                    }
                    String code = params.get("captcha_code");
                    if (code == null || !code.equals(sSmsCodes.get(params.get("mobile")))) {
                        return error("2001", "短信验证码错误");
                    }
                    sSmsCodes.remove(params.get("mobile"));
                    String token = md5(params.get("qid") + "|" + params.get("mobile") + "|" + System.nanoTime());
                    sTokens.put(token, params.get("qid"));
                    return ok(new JSONObject().put("token", token));
                }
            });
            server.endpoint(host, "/mobile/gettoken", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    Map<String, String> params = request.params();
                    String bad = checkQcoin(params);
                    if (bad != null) {
                        return bad;
                    }
                    String qid = params.get("qid");
                    String pwd = sMobilePasswords.get(qid);
                    if (pwd == null || !pwd.equals(params.get("phonepwd"))) {
                        return error("2544", "手机支付密码错误");
                    }
                    String token = md5(qid + "|" + params.get("action") + "|" + System.nanoTime());
                    sTokens.put(token, qid);
                    if ("mixpay".equals(params.get("action"))) {
                        // a coin payment's token carries the user's 360bi balance (billing's)
                        token = new JSONObject().put("balancePay", PayEndpoints.balance(qid)).toString();
                    }
                    return ok(new JSONObject().put("token", token));
                }
            });
            server.endpoint(host, "/mobile/setpwd", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    Map<String, String> params = request.params();
                    String bad = checkQcoin(params);
                    if (bad != null) {
                        return bad;
                    }
                    String qid = params.get("qid");
                    String token = params.get("token");
                    boolean verified = token != null ? qid.equals(sTokens.remove(token))
                            : sBoundPhones.containsKey(qid);
                    if (!verified) {
                        return error("2545", "验证已失效，请重新验证");
                    }
                    String pwd = params.get("phonepwd");
                    if (pwd == null || !pwd.matches("\\d{6}") || !pwd.equals(params.get("re_phonepwd"))) {
                        return error("2544", "两次输入的密码不一致");
                    }
                    sMobilePasswords.put(qid, pwd);
                    return ok(new JSONObject().put("qid", qid));
                }
            });
        }
        server.endpoint(UC_HOST, "/user/sendsms", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                String mobile = request.params().get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return error("2002", "手机号格式错误");
                }
                sendCode(mobile);
                return ok(new JSONObject());
            }
        });
        server.endpoint(UC_HOST, "/user/bindphone", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                Map<String, String> params = request.params();
                String mobile = params.get("mobile");
                String qid = params.get("qid");
                if (qid == null || qid.isEmpty()) {
                    return error("1008", "用户无效");
                }
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return error("2002", "手机号格式错误");
                }
                String code = params.get("sms_code");
                if (code == null || !code.equals(sSmsCodes.get(mobile))) {
                    return error("2001", "短信验证码错误");
                }
                sSmsCodes.remove(mobile);
                sBoundPhones.put(qid, mobile);
                // one account system: the account server knows the phone bound here
                LoginEndpoints.User user = LoginEndpoints.byQid(qid);
                if (user != null) {
                    LoginEndpoints.bindPhone(user, mobile);
                }
                return ok(new JSONObject().put("qid", qid));
            }
        });
    }

    // ---------------------------------------------------------------- pay hub

    /** The hub's hosts (the main one and the two fallbacks). */
    public static final String[] HUB_HOSTS = {"ipay.pay.example", "payment.pay.example", "backup.pay.example"};

    /** The hub's orders by id: the order request as received and whether a test marked it paid. */
    private static final Map<String, JSONObject> sHubOrders =
            Collections.synchronizedMap(new TreeMap<String, JSONObject>());
    private static KeyPair sHubKeys;

    /** The hub's orders, as the client placed them. */
    public static List<JSONObject> hubOrders() {
        synchronized (sHubOrders) {
            return new ArrayList<JSONObject>(sHubOrders.values());
        }
    }

    private static void installHub(StandInServer server) {
        sHubOrders.clear();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sHubKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("sdk.server.key",
                Base64.getEncoder().encodeToString(sHubKeys.getPublic().getEncoded()));
        for (final String host : HUB_HOSTS) {
            server.endpoint(host, "/v4/dpay", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    JSONObject order = new JSONObject(hubDecrypt(request.body));
                    String id = "H" + (sHubOrders.size() + 1) + "-" + System.nanoTime();
                    String tt = md5(id + "|" + order.optString("AgentId"));
                    order.put("ID", id).put("TT", tt).put("paid", false);
                    sHubOrders.put(id, order);
                    JSONObject answer = new JSONObject().put("Code", 0).put("Msg", "")
                            .put("Header", new JSONObject().put("RetCode", 0).put("ErrMsg", ""))
                            .put("ID", id).put("OT", id).put("TT", tt)
                            .put("TransSchema", new JSONObject().put("ID", id).put("TT", tt))
                            .put("Invoke", "WEB").put("Channel", "web")
                            .put("PayParam", "http://" + host + "/h5/pay?order=" + urlEncode(id));
                    return hubEncrypt(answer.toString());
                }
            });
            server.endpoint(host, "/v4/qr", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    JSONObject query = new JSONObject(hubDecrypt(request.body));
                    JSONObject order = sHubOrders.get(query.optString("OT"));
                    JSONObject answer = new JSONObject().put("Code", 0).put("Msg", "");
                    if (order == null || !order.optString("TT").equals(query.optString("TT"))) {
                        answer.put("PayResult", "PAY_FAIL").put("ErrMsg", "订单不存在");
                    } else if (order.getBoolean("paid")) {
                        answer.put("PayResult", "PAY_SUCCESS")
                                .put("AppRespSign", md5(order.getString("ID") + "|" + order.optString("ExtParam")));
                    } else {
                        answer.put("PayResult", "PAY_UNPAID").put("ErrMsg", "订单未支付");
                    }
                    return hubEncrypt(answer.toString());
                }
            });
        }
    }

    private static String hubDecrypt(String base64) throws Exception {
        byte[] input = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, sHubKeys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += 128) {
            out.write(cipher.doFinal(input, offset, Math.min(128, input.length - offset)));
        }
        return out.toString("UTF-8");
    }

    private static String hubEncrypt(String text) throws Exception {
        byte[] input = text.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sHubKeys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += 117) {
            out.write(cipher.doFinal(input, offset, Math.min(117, input.length - offset)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---------------------------------------------------------------- role report

    private static void installReport(StandInServer server) {
        server.endpoint(REPORT_HOST, "/7/message/netcfg", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                String key = reportKey(request);
                if (!signOk(request.params(), key)) {
                    return "{\"errno\":1,\"errmsg\":\"sign\"}";
                }
                // the report host's addresses, under the name ReportUploader looks up
                JSONObject answer = new JSONObject().put("errno", 0).put("data", new JSONObject().put("hosts",
                        new JSONObject().put("next.gamebox.360.cn", new org.json.JSONArray().put(REPORT_HOST))));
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
        String sign = params.get("sign");
        return sign != null && sign.equals(orderSign(params, key));
    }

    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(key.substring(16, 32).getBytes("UTF-8")));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
