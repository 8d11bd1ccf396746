// Stand-in for the sign-in services (account server, random names, real-name check, anti-addiction
// query), which cannot be had here. It registers accounts and logs them in, issues tokens and
// remembers them, so the game-server stand-in can answer for a token it issued (userForToken).
package standin;

import android.net.Uri;

import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class LoginEndpoints {

    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    /** Wrong passwords in a row after which the account server asks for a captcha. */
    static final int CAPTCHA_AFTER_FAILURES = 3;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A registered account. */
    public static final class User {
        public final String qid;
        public final String name;
        volatile String passwordMd5;
        volatile String mobile;
        volatile int failures;

        User(String qid, String name, String passwordMd5) {
            this.qid = qid;
            this.name = name;
            this.passwordMd5 = passwordMd5;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
    private static final Map<String, User> TOKENS = new ConcurrentHashMap<String, User>();
    private static final Map<String, User> QT = new ConcurrentHashMap<String, User>();
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<String, String>();
    /** The SMS code last sent to each phone. */
    private static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
    /** The ID number the real-name check accepted for each qid. */
    private static final Map<String, String> REAL_NAMES = new ConcurrentHashMap<String, String>();
    private static int nextQid = 100000;
    private static volatile String lastCaptcha;
    /** The access token of the last login: the signed-in user's. */
    private static volatile String lastToken;

    private LoginEndpoints() {
    }

    static void install(StandInServer server) {
        USERS.clear();
        TOKENS.clear();
        QT.clear();
        CAPTCHAS.clear();
        SMS.clear();
        REAL_NAMES.clear();
        lastToken = null;
        server.endpoint("api.service.example", "/10/user/genname", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return encrypt(new JSONObject().put("errno", 0).put("errmsg", "")
                        .put("data", new JSONObject().put("name", freshName())).toString(), request.params().get("m2"));
            }
        });
        server.endpoint("openapi.service.example", "/api", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return account(request.params());
            }
        });
        Uri auth = Uri.parse(RealNameRegisterMainLayout.AUTH_URL);
        server.endpoint(auth.getHost(), auth.getPath(), new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return realName(request.params());
            }
        });
        server.endpoint("games.example", "/anti_addiction/query.json", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return antiAddiction(request.params().get("access_token"));
            }
        });
    }

    /**
     * The anti-addiction query for the user the token names: 0 without an accepted real name,
     * else 1 under 18 and 2 from 18 on, by the birth date in the accepted ID number.
     */
    private static String antiAddiction(String token) throws Exception {
        User user = userForToken(token);
        if (user == null) {
            return new JSONObject().put("error_code", 4010201).put("error_msg", "access token 无效").toString();
        }
        String id = REAL_NAMES.get(user.qid);
        int status = id == null ? 0 : Period.between(LocalDate.parse(id.substring(6, 14),
                DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears() < 18 ? 1 : 2;
        return new JSONObject().put("error_code", 0).put("content", new JSONObject()
                .put("ret", new JSONArray().put(new JSONObject().put("status", status)))).toString();
    }

    /**
     * The real-name check: qid 1000 asks whether the form is wanted (always, switch on); any other
     * qid submits a name and an ID number, 999 for a name with a well-formed 18-character ID (kept
     * for that qid).
     */
    private static String realName(Map<String, String> params) throws Exception {
        JSONObject ret = new JSONObject().put("switch", "1").put("prompt", "1");
        if ("1000".equals(params.get("qid"))) {
            ret.put("code", "").put("msg", "");
        } else {
            String name = params.get("name");
            String id = params.get("id");
            boolean ok = name != null && !name.trim().isEmpty() && id != null && ID_NUMBER.matcher(id).matches();
            ret.put("code", ok ? "999" : "4001").put("msg", ok ? "认证成功" : "身份证号格式不正确");
            if (ok) {
                REAL_NAMES.put(params.get("qid"), id);
            }
        }
        return new JSONObject().put("ret", ret).toString();
    }

    /** The account a token issued here (access token or one-time token) belongs to, else null. */
    public static User userForToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** The access token of the user signed in last (whom a script's give is for). */
    public static String signedInToken() {
        if (lastToken == null) {
            throw new IllegalStateException("no user has signed in");
        }
        return lastToken;
    }

    /** The account whose login cookie (Q=..., as a login here gave it) the cookie header carries, else null. */
    public static User userForCookie(String cookie) {
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            User user = part.trim().startsWith("Q=") ? QT.get(part.trim().substring(2)) : null;
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /** An account the run gives (the password as typed). */
    public static User addAccount(String name, String password) {
        return register(name, md5(password));
    }

    /** The code of the captcha this server sent last (what the user reads off the image). */
    public static String lastCaptchaCode() {
        return lastCaptcha;
    }

    private static synchronized User register(String name, String passwordMd5) {
        User user = new User(String.valueOf(nextQid++), name, passwordMd5);
        USERS.put(name, user);
        return user;
    }

    private static String account(Map<String, String> p) throws Exception {
        String method = p.get("method");
        String name = p.get("account");
        User user = name == null ? null : USERS.get(name);
        if ("CommonAccount.login".equals(method)) {
            if (user == null) {
                return error(5007, "帐号不存在");
            }
            if (user.failures >= CAPTCHA_AFTER_FAILURES) {
                String sc = p.get("sc");
                if (sc == null || sc.isEmpty()) {
                    return error(5010, "需要输入验证码");
                }
                String code = CAPTCHAS.remove(sc);
                if (code == null || !code.equalsIgnoreCase(p.get("uc"))) {
                    return error(5011, "验证码错误");
                }
            }
            if (!user.passwordMd5.equals(p.get("password"))) {
                user.failures++;
                return error(5009, "密码错误");
            }
            return loggedIn(user);
        } else if ("CommonAccount.loginByToken".equals(method)) {
            User owner = TOKENS.get(String.valueOf(p.get("token")));
            if (owner == null || (user != null && owner != user && !name.equals(owner.mobile))) {
                return error(4010207, "自动登录已过期");
            }
            return loggedIn(owner);
        } else if ("CommonAccount.loginByQt".equals(method)) {
            String qt = String.valueOf(p.get("qt"));
            for (Map.Entry<String, User> entry : QT.entrySet()) {
                if (qt.contains(entry.getKey())) {
                    return loggedIn(entry.getValue());
                }
            }
            return error(4010207, "自动登录已过期");
        } else if ("CommonAccount.getCaptcha".equals(method)) {
            String sc = token();
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            CAPTCHAS.put(sc, code);
            lastCaptcha = code;
            return new JSONObject().put("errno", 0).put("sc", sc).put("bitmap", captchaImage(code)).toString();
        } else if ("CommonAccount.checkAccountExist".equals(method)) {
            return user == null ? error(0, "") : error(1037, "帐号已被注册");
        } else if ("CommonAccount.register".equals(method)) {
            if (user != null) {
                return error(1037, "帐号已被注册");
            }
            User created = register(name, md5(String.valueOf(p.get("password"))));
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", new JSONObject()
                    .put("username", created.name).put("qid", created.qid)
                    .put("loginemail", name.contains("@") ? name : "").put("password", p.get("password"))).toString();
        } else if ("CommonAccount.findPwd".equals(method)) {
            User owner = user != null ? user : byMobile(name);
            if (owner == null) {
                return error(1036, "帐号不存在");
            }
            JSONObject data = new JSONObject().put("secmobile",
                    new JSONObject().put("number", owner.mobile == null ? "" : owner.mobile));
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data).toString();
        } else if ("CommonAccount.checkMobile".equals(method)) {
            String mobile = p.get("mobile");
            User owner = byMobile(mobile);
            if (!"5".equals(p.get("type"))) {
                if ("exist".equals(p.get("status")) && owner == null) {
                    return error(1036, "该手机号未绑定帐号");
                }
                if ("notexist".equals(p.get("status")) && owner != null) {
                    return error(1037, "该手机号已绑定其他帐号");
                }
                return error(0, "");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            SMS.put(mobile, code);
            StandInServer.sms(mobile, code);
            return new JSONObject().put("errno", 0).put("errmsg", "").put("smscode", code).toString();
        } else if ("CommonAccount.resetPwdBySms".equals(method)) {
            User owner = byMobile(p.get("mobile"));
            if (owner == null || !String.valueOf(p.get("smscode")).equals(SMS.get(p.get("mobile")))) {
                return error(1351, "短信验证码错误");
            }
            SMS.remove(p.get("mobile"));
            owner.passwordMd5 = md5(String.valueOf(p.get("password")));
            owner.failures = 0;
            return error(0, "");
        } else if ("CommonAccount.bindMobile".equals(method)) {
            User owner = TOKENS.get(String.valueOf(p.get("access_token")));
            if (owner == null) {
                return error(5016, "登录已过期");
            }
            if (p.get("mobile") == null || p.get("mobile").isEmpty()) {
                return error(1030, "手机号为空");
            }
            if (!String.valueOf(p.get("smscode")).equals(SMS.get(p.get("mobile")))) {
                return error(1351, "短信验证码错误");
            }
            User other = byMobile(p.get("mobile"));
            if (other != null && other != owner) {
                return error(1037, "该手机号已绑定其他帐号");
            }
            SMS.remove(p.get("mobile"));
            owner.mobile = p.get("mobile");
            return new JSONObject().put("errno", 0).put("errmsg", "").put("mobile", owner.mobile).toString();
        } else if ("CommonAccount.verifyPassword".equals(method)) {
            User owner = byQid(p.get("qid"));
            if (owner == null || !owner.passwordMd5.equals(p.get("password"))) {
                return error(5009, "密码错误");
            }
            return new JSONObject().put("errno", 0).put("user", new JSONObject().put("username", owner.name)
                    .put("loginemail", owner.name.contains("@") ? owner.name : "")).toString();
        } else if ("CommonAccount.setUserName".equals(method)) {
            User owner = TOKENS.get(String.valueOf(p.get("access_token")));
            if (owner == null) {
                return error(5016, "登录已过期");
            }
            String newName = p.get("username");
            if (newName.equals(owner.name)) {
                return error(519, "");
            }
            if (USERS.containsKey(newName)) {
                return error(5018, "用户名已被使用");
            }
            User renamed = new User(owner.qid, newName, owner.passwordMd5);
            renamed.mobile = owner.mobile;
            USERS.remove(owner.name);
            USERS.put(newName, renamed);
            for (Map.Entry<String, User> entry : TOKENS.entrySet()) {
                if (entry.getValue() == owner) {
                    entry.setValue(renamed);
                }
            }
            return new JSONObject().put("errno", 0).put("data", new JSONObject().put("qid", renamed.qid)
                    .put("username", renamed.name)).toString();
        } else if ("CommonAccount.delAccountBind".equals(method)) {
            User owner = TOKENS.get(String.valueOf(p.get("access_token")));
            if (owner == null || !owner.qid.equals(p.get("qid"))) {
                return error(5016, "登录已过期");
            }
            owner.mobile = null;
            return error(0, "");
        } else if ("CommonAccount.getUserInfo".equals(method)) {
            User owner = TOKENS.get(String.valueOf(p.get("access_token")));
            if (owner == null || !owner.qid.equals(p.get("qid"))) {
                return error(5016, "登录已过期");
            }
            JSONObject data = new JSONObject().put("qid", owner.qid).put("username", owner.name);
            if (owner.mobile != null) {
                data.put("mobile", owner.mobile);
            }
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data).toString();
        } else if ("CommonAccount.oneKeyReg".equals(method)) {
            String mobile = p.get("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return error(1030, "手机号为空");
            }
            User phoneUser = USERS.get(mobile);
            int errno = phoneUser == null ? 0 : 1037;
            if (phoneUser == null) {
                phoneUser = register(mobile, md5(token()));
                phoneUser.mobile = mobile;
            }
            String tmp = token();
            TOKENS.put(tmp, phoneUser);
            return new JSONObject().put("errno", errno).put("errmsg", "").put("tmptoken", tmp).put("mobile", mobile).toString();
        }
        return null;
    }

    private static String loggedIn(User user) throws Exception {
        user.failures = 0;
        String accessToken = token();
        String q = "q" + token();
        TOKENS.put(accessToken, user);
        QT.put(q, user);
        lastToken = accessToken;
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", new JSONObject()
                .put("qid", user.qid).put("username", user.name).put("access_token", accessToken)
                .put("q", q).put("t", "t" + token())).toString();
    }

    private static String error(int errno, String message) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", message).toString();
    }

    private static String token() {
        return new BigInteger(96, RANDOM).toString(16);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code drawn on a small PNG, Base64. */
    private static String captchaImage(String code) throws Exception {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(code, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A name no account has yet. */
    private static String freshName() {
        String name;
        do {
            name = "u" + (10000000 + RANDOM.nextInt(90000000));
        } while (USERS.containsKey(name));
        return name;
    }

    /**
     * An answer to a signed request (ViewUtil.buildSignedUrl): Base64 of the text DES-encrypted
     * with the key the request carried.
     */
    private static String encrypt(String text, String key) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes("UTF-8"), "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static User byMobile(String mobile) {
        for (User user : USERS.values()) {
            if (mobile != null && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    static User byQid(String qid) {
        for (User user : USERS.values()) {
            if (user.qid.equals(qid)) {
                return user;
            }
        }
        return null;
    }

    /** A phone the run binds to an account. */
    public static void bindPhone(User user, String mobile) {
        user.mobile = mobile;
    }

    /** The phone bound to the account now, null when none. */
    public static String boundPhone(User user) {
        return USERS.get(user.name) == null ? null : USERS.get(user.name).mobile;
    }

    /** A token for the account, as a login here would issue it (an account the run signs in). */
    public static String signIn(User user) {
        String accessToken = token();
        TOKENS.put(accessToken, user);
        return accessToken;
    }
}
