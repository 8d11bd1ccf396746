package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.net.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginState;
import com.qihoo.gamecenter.sdk.login.plugin.login.account.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.login.account.StoredAccount;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The login itself: the account store, the saved names, auto login and the login request to the
 * account server. Login methods: 1 the saved token of an account, 2 name and password, 3 a token
 * handed in (one-key, register), 4 the QT of the account service.
 */
public class LoginLogic {

    private static final String TAG = "LoginLogic";
    private static boolean trustAllCert;

    /** A token login handed in: the account, its token and the new password it may carry. */
    public static class LoginAccountInfo {
        public final String account;
        public final String token;
        public final String newPassword;

        public LoginAccountInfo(String account, String token, String newPassword) {
            this.account = account;
            this.token = token;
            this.newPassword = newPassword;
        }
    }

    private final Activity activity;
    private final Intent launchIntent;
    private final AccountStore accountStore;
    private LinkedList<String> cachedUserNames = new LinkedList<String>();
    private int loginMethodType;
    private String loginName;
    private String password;
    private String qt;
    private LoginAccountInfo tokenInfo;
    private boolean localPhoneAccount;
    private String randomAccount;
    private boolean manualLogin;
    private LoginState currentLogin;

    public LoginLogic(Activity activity, Intent launchIntent) {
        this.activity = activity;
        this.launchIntent = launchIntent;
        this.accountStore = new AccountStore(activity);
    }

    /** Whether the login requests trust every certificate (the start-up sets it). */
    public static void setEnabled(boolean trustAll) {
        trustAllCert = trustAll;
    }

    public static boolean isTrustAllCert() {
        return trustAllCert;
    }

    /**
     * Calls the account server (signed URL, see UrlBuilder) on the calling thread; the answer's
     * body, or null when the server could not be reached.
     */
    public static String request(Context context, Map<String, String> params) {
        Map<String, String> all = new HashMap<String, String>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            all.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        String appId = DimenUtil.getAppKey(context);
        all.put("appid", appId == null ? "" : appId);
        String key = DimenUtil.getRequestKey(context);
        return HttpClient.get(context, UrlBuilder.build(all, key == null ? "" : key));
    }

    public AccountStore getAccountStore() {
        return accountStore;
    }

    public void loadUserNames(UserNamesCallback callback) {
        callback.onUserNamesLoaded(accountStore.getUserNames());
    }

    /** The names that can be shown: not empty, each once, in the order given. */
    public LinkedList<String> filterUserNames(String[] names) {
        LinkedList<String> valid = new LinkedList<String>();
        if (names != null) {
            for (String name : names) {
                if (!TextUtils.isEmpty(name) && !valid.contains(name)) {
                    valid.add(name);
                }
            }
        }
        return valid;
    }

    public void cacheUserNames(LinkedList<String> names) {
        cachedUserNames = names;
    }

    /** The names are kept on this device only: the removal is a local one. */
    public void removeUser(LoginEventDispatcher dispatcher, String name) {
        cachedUserNames.remove(name);
        dispatcher.onUserRemoved(false, name);
    }

    /** Whether the account service handed over a QT to log in with; apply makes it the method. */
    public boolean checkAutoLoginByAccountService(boolean apply) {
        boolean available = qt != null;
        if (available && apply) {
            loginMethodType = 4;
        }
        return available;
    }

    /** Whether the last account kept a token to log in with; apply makes it the method. */
    public boolean checkAutoLoginBySdkSelf(boolean apply) {
        StoredAccount last = accountStore.getLastAccount();
        boolean available = last != null && last.getToken() != null;
        if (available && apply) {
            loginMethodType = 1;
            loginName = last.getName();
        }
        return available;
    }

    /** Switching account (function 258) never logs in by itself. */
    public boolean shouldSkipAutoLogin() {
        return launchIntent.getIntExtra("function_code", -1) == 258;
    }

    public int getLoginMethodType() {
        return loginMethodType;
    }

    public void setLoginMethodType(int type) {
        loginMethodType = type;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String name) {
        loginName = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean hasStoredToken(String name) {
        StoredAccount account = accountStore.getAccount(name);
        return account != null && account.getToken() != null;
    }

    /**
     * Drops the password state of a login attempt: the password, the QT, the token handed in and
     * the login itself (a late answer to it is then ignored). The method stays as chosen.
     */
    public void resetPwdState() {
        password = null;
        qt = null;
        tokenInfo = null;
        currentLogin = null;
    }

    public void setQt(String qt, String account) {
        this.qt = qt;
        this.loginName = account;
    }

    public void setTokenInfo(LoginAccountInfo info) {
        tokenInfo = info;
    }

    public void setLocalPhoneAccount(boolean local) {
        localPhoneAccount = local;
    }

    public void setRandomAccount(String name) {
        randomAccount = name;
    }

    public void setManualLogin(boolean manual) {
        manualLogin = manual;
    }

    public boolean isManualLogin() {
        return manualLogin;
    }

    public boolean isNetworkUnavailable() {
        return !NetworkUtil.isNetworkAvailable(activity);
    }

    public LoginState createLogin(boolean manual, boolean memoryPwd, String captchaToken, String captchaCode) {
        return new LoginState(loginName, password, loginMethodType, manual, memoryPwd, captchaToken, captchaCode);
    }

    /** The login in flight, null once it has been dropped. */
    public LoginState getCurrentLogin() {
        return currentLogin;
    }

    /**
     * Sends the login off the main thread; the answer ({"errno":-1} when the server could not be
     * reached) reaches the listener on the main thread. A token handed in, the account service's
     * QT (unless the SDK's own login is forced) or the account's saved token (auto login, or a
     * password that is the saved one or the digest of the empty field behind the token's
     * placeholder) logs in; else the name and password.
     */
    public void login(final LoginResultListener listener, final LoginState state, final boolean forceSdkLogin) {
        currentLogin = state;
        final Map<String, String> params = new HashMap<String, String>();
        final StoredAccount stored = state.name == null ? null : accountStore.getAccount(state.name);
        final LoginAccountInfo info = tokenInfo;
        if (state.methodType == 3 && info != null) {
            params.put("method", "CommonAccount.loginByToken");
            params.put("account", info.account);
            params.put("token", info.token);
        } else if (!forceSdkLogin && state.methodType == 4 && qt != null) {
            params.put("method", "CommonAccount.loginByQt");
            params.put("account", state.name);
            params.put("qt", qt);
        } else if (stored != null && stored.getToken() != null && (state.methodType == 1
                || TextUtils.isEmpty(state.password) || state.password.equals(stored.getPassword())
                || state.password.equals(FileNameUtils.toFileName("")))) {
            params.put("method", "CommonAccount.loginByToken");
            params.put("account", state.name);
            params.put("token", stored.getToken());
        } else {
            params.put("method", "CommonAccount.login");
            params.put("account", state.name);
            params.put("password", state.password);
            if (!TextUtils.isEmpty(state.captchaToken)) {
                params.put("sc", state.captchaToken);
                params.put("uc", state.captchaCode);
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String body = request(activity, params);
                if (body != null) {
                    try {
                        answer = new JSONObject(body);
                    } catch (JSONException e) {
                        Logger.error(TAG, "login answer is not JSON ", body);
                    }
                }
                if (answer == null) {
                    answer = new JSONObject();
                    try {
                        answer.put("errno", -1);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                final JSONObject result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps a successful login: the account on this device (the MD5 of a typed password, else the
     * password saved before or "none", and the token that logs it in again) and the signed-in
     * account in AccountHelper (qid, name, access token, Q/T cookie).
     */
    public void saveLoginResult(JSONObject result, String name, String inputPassword, boolean passwordEdited) {
        JSONObject data = result.optJSONObject("data");
        if (data == null) {
            return;
        }
        String savedName = TextUtils.isEmpty(name) ? data.optString("username") : name;
        String savedPassword;
        if (passwordEdited && !TextUtils.isEmpty(inputPassword)) {
            savedPassword = FileNameUtils.toFileName(inputPassword);
        } else {
            String before = accountStore.getPassword(savedName);
            savedPassword = TextUtils.isEmpty(before) ? "none" : before;
        }
        String token = data.optString("access_token", null);
        accountStore.putAccount(new StoredAccount(savedName, savedPassword, token));
        AccountHelper.saveQid(activity, data.optString("qid"));
        AccountHelper.saveToken(token);
        AccountHelper.setUserName(data.optString("username", savedName));
        AccountHelper.saveCookie("Q=" + data.optString("q") + "; T=" + data.optString("t"));
        Logger.debug(TAG, "saved ", savedName, " local phone ", localPhoneAccount, " random ",
                savedName.equals(randomAccount));
    }
}
