package com.qihoo.gamecenter.sdk.common.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.RealNameStore;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.login.plugin.config.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account: qid, access token, user name, the Q and T cookies and the bound phone.
 * Login writes it, pay, support, the bulletins and the float window read it. The qid is also kept
 * in SharedPreferences, so the last account's qid is known again after a restart.
 */
public class AccountHelper {

    private static final String PREFS_NAME = "sdk_account";
    private static final String KEY_QID = "qid";

    private static Context appContext;
    private static String qid;
    private static String accessToken;
    private static String userName;
    private static String qCookie;
    private static String tCookie;
    private static String boundPhone;
    private static boolean bindChanged;
    private static boolean destroyPlugin;
    private static boolean loginApiCalled;
    private static String lastRunQid;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        qid = prefs(appContext).getString(KEY_QID, null);
        lastRunQid = qid;
    }

    public static synchronized void saveQid(Context context, String value) {
        appContext = context.getApplicationContext();
        qid = value;
        prefs(appContext).edit().putString(KEY_QID, value).apply();
    }

    public static synchronized String getQid() {
        return qid;
    }

    public static synchronized void saveToken(String token) {
        accessToken = token;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized String getUserName() {
        return userName;
    }

    /**
     * Keeps the "Q=..." and "T=..." entries of the given cookies; a cookie missing from the array
     * is forgotten.
     */
    public static synchronized void saveCookies(String[] cookies) {
        qCookie = null;
        tCookie = null;
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies) {
            if (cookie == null) {
                continue;
            }
            String entry = cookie.trim();
            if (entry.startsWith("Q=")) {
                qCookie = entry;
            } else if (entry.startsWith("T=")) {
                tCookie = entry;
            }
        }
    }

    /** Takes the cookies as one header string, "Q=...; T=...". */
    public static void saveCookie(String cookie) {
        saveCookies(parseRemoteCookies(cookie));
    }

    /** The Q and T cookies as one header string, or null when neither is known. */
    public static synchronized String getCookie() {
        StringBuilder header = new StringBuilder();
        if (!TextUtils.isEmpty(qCookie)) {
            header.append(qCookie);
        }
        if (!TextUtils.isEmpty(tCookie)) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(tCookie);
        }
        return header.length() > 0 ? header.toString() : null;
    }

    /** Always two entries: the Q cookie ("Q=...") and the T cookie ("T=..."), null when unknown. */
    public static synchronized String[] getCookies() {
        return new String[] { qCookie, tCookie };
    }

    /** Splits a cookie header string ("Q=...; T=...") into its "name=value" entries. */
    public static String[] parseRemoteCookies(String cookie) {
        ArrayList<String> entries = new ArrayList<String>();
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String entry = part.trim();
                if (entry.length() > 0) {
                    entries.add(entry);
                }
            }
        }
        return entries.toArray(new String[entries.size()]);
    }

    /** Signed in when the qid, the access token and the cookies are all known. */
    /** The wallet (1030) serves a signed-in account only. */
    public static boolean isWalletEnabled() {
        return isLoggedIn();
    }

    public static synchronized boolean isLoggedIn() {
        return !TextUtils.isEmpty(qid) && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(getCookie());
    }

    public static synchronized void setBoundPhone(String phone) {
        boundPhone = phone;
    }

    public static synchronized String getPhoneNumber() {
        return boundPhone;
    }

    public static synchronized boolean isPhoneBound() {
        return !TextUtils.isEmpty(boundPhone);
    }

    public static synchronized void setBindChanged(boolean changed) {
        bindChanged = changed;
    }

    /** Forgets a change of the phone binding; the bound phone that load read stays. */
    public static synchronized void reset() {
        bindChanged = false;
    }

    public static synchronized void setDestroyPlugin(boolean destroy) {
        destroyPlugin = destroy;
    }

    /** Whether the account is one of a partner (qiku) build: the cloud config turns its login on. */
    public static boolean isQikuAccount() {
        return LoginConfig.getInstance().isEnabled();
    }

    /** Whether the phone-binding entries are hidden: a partner (qiku) account's phone is the partner's. */
    public static boolean isPhoneBindingHidden() {
        return isQikuAccount();
    }

    /** Forgets the account, in memory and the saved qid. */
    public static synchronized void clearData() {
        qid = null;
        accessToken = null;
        userName = null;
        qCookie = null;
        tCookie = null;
        boundPhone = null;
        bindChanged = false;
        if (appContext != null) {
            prefs(appContext).edit().remove(KEY_QID).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The game's login call (function 257) has reached the SDK. */
    public static synchronized void setLoginApiCalled(boolean called) {
        loginApiCalled = called;
    }

    public static synchronized boolean isLoginApiCalled() {
        return loginApiCalled;
    }

    /** Whether the signed-in account still has to register its real name before paying. */
    public static synchronized boolean needRealNameForPay() {
        return !TextUtils.isEmpty(qid) && appContext != null && !RealNameStore.isRegistered(appContext, qid);
    }

    /** Whether the signed-in account is the one that was signed in when the game last ran. */
    public static synchronized boolean isRenewUser() {
        return !TextUtils.isEmpty(qid) && qid.equals(lastRunQid);
    }

    /** Gets the end of a load of the account's info. */
    public interface LoadCallback {

        void onSuccess(String result);

        void onFailure();
    }

    /**
     * Loads the info of the account with this qid (signed in with the kept access token) from the
     * account server, off the main thread. On errno 0 the bound phone it names is kept and the
     * callback gets the answer; otherwise (no answer, or an error) onFailure. Both on the main
     * thread.
     */
    public static void load(final Activity activity, final String qid, final LoadCallback callback) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.getUserInfo");
        params.put("qid", qid);
        params.put("access_token", getAccessToken());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = LoginLogic.request(activity, params);
                JSONObject answer = JsonUtil.parse(body);
                final boolean ok = answer != null && answer.optInt("errno", -1) == 0;
                if (ok) {
                    JSONObject data = answer.optJSONObject("data");
                    setBoundPhone(data == null ? null : data.optString("mobile", null));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
