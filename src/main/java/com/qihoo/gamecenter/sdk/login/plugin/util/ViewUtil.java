package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Opens the SDK screen that the intent's function_code names in ContainerActivity. The
     * callback cannot travel in the Intent, so it waits in CallbackRegistry under the id put in
     * as callback_id, and the screen's result reaches it from there.
     */
    public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static int dpToPx(Context context, float dp) {
        return DimenUtil.dip2px(context, dp);
    }

    /** A parameter of a signed request. */
    public static class NameValuePair {
        public final String name;
        public final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value == null ? "" : value;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    /** A fresh random number for one request, so that no two requests sign alike. */
    public static String createNonce() {
        return String.valueOf(Math.abs(RANDOM.nextLong()));
    }

    public static String getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /** A fresh 8-character DES key for one request: the server encrypts its answer with it. */
    public static String getDesKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * The URL of a signed request: the base followed by the query parameters and the request
     * parameters (URL-encoded), the key ({@code m2}) and {@code sign}, the MD5 of the signed
     * parameters and the query parameters as "name=value" joined by '&' in name order, followed
     * by the key.
     */
    public static String buildSignedUrl(String base, List<NameValuePair> query, List<NameValuePair> params,
            List<NameValuePair> signed, String key) {
        StringBuilder url = new StringBuilder(base);
        Map<String, String> signedValues = new TreeMap<String, String>();
        for (NameValuePair pair : query) {
            appendParam(url, pair);
            signedValues.put(pair.name, pair.value);
        }
        for (NameValuePair pair : params) {
            appendParam(url, pair);
        }
        for (NameValuePair pair : signed) {
            signedValues.put(pair.name, pair.value);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signedValues.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        appendParam(url, new NameValuePair("m2", key));
        appendParam(url, new NameValuePair("sign", FileNameUtils.toFileName(text + key)));
        return url.toString();
    }

    private static void appendParam(StringBuilder url, NameValuePair pair) {
        char last = url.charAt(url.length() - 1);
        if (last != '?' && last != '&') {
            url.append('&');
        }
        try {
            url.append(URLEncoder.encode(pair.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.value == null ? "" : pair.value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's answer, Base64 of the DES (ECB, PKCS5) encrypted text, decrypted; null if it is not. */
    public static String decrypt(String encoded, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
            return new String(cipher.doFinal(Base64.decode(encoded.trim(), Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The soft-license page. */
    public static final String SOFT_LICENSE_URL = "http://i.service.example/license/soft.html";
    /** The user experience programme page. */
    public static final String USER_EXPERIENCE_URL = "http://i.service.example/license/experience.html";

    /** Whether the network is up; if not, says so (the message) and gives false. */
    public static boolean checkNetwork(Activity activity, String message, String title) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            return true;
        }
        ToastUtil.show(activity, message);
        return false;
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** One-key login (associate the phone's number) needs a ready SIM. */
    public static boolean isAssociateEnabled(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Before Android 3.0 the drop-down arrow's image sits lower and gets a margin. */
    public static boolean needsArrowOffset(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /** The user declined the agreement: the consent is withdrawn. */
    public static void declineContract(Context context) {
        AgreementPrefs.setAccepted(context, false);
    }

    public static void openSoftLicense(Activity activity, boolean landscape) {
        openPage(activity, StringResources.getString(StringResources.StringKey.page_title_contract),
                SOFT_LICENSE_URL, landscape);
    }

    public static void openUserExperience(Activity activity, boolean landscape) {
        openPage(activity, StringResources.getString(StringResources.StringKey.reg_user_experience_join),
                USER_EXPERIENCE_URL, landscape);
    }

    /** Opens the page in the web layer (function 263). */
    private static void openPage(Activity activity, String title, String url, boolean landscape) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 263);
        intent.putExtra("screen_orientation", landscape);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", title);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        launch(activity, intent, null);
    }

    /** The host's address, null when it cannot be resolved. */
    public static String resolveHostIp(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** What the login screens do as the user closes them. */
    public interface ExitHelper {
        void onExit(Activity activity);
    }

    /** Closing: the prompt of the controller goes and the keyboard is put away. */
    public static ExitHelper getExitHelper(final LoginCallback callback) {
        return new ExitHelper() {
            @Override
            public void onExit(Activity activity) {
                callback.dismissConfirm();
                com.qihoo.gamecenter.sdk.common.util.DimenUtil.hideSoftInput(activity);
            }
        };
    }

    /** One character repeated (a password too easy to guess). */
    public static boolean isContinuousSame(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i) != text.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** The server's encrypted answer to a signed request, decrypted with its key and read. */
    public static ApiResult parseResult(String tag, Activity activity, String body, String key, String url) {
        String text = body == null ? null : decrypt(body, key);
        Logger.debug(tag, url, " -> ", text);
        return ApiResult.parse(text);
    }

    /** Digits only: the text is taken for a phone number. */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.length() > 0 && text.matches("\\d+");
    }

    /** A mainland mobile number: 11 digits, 1 then 3 to 9. */
    public static boolean isValidPhoneFormat(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /**
     * Sets the link over [start, end) of the text and the link's style over [styleStart,
     * styleEnd), and makes the view's links clickable.
     */
    public static void applyLink(android.widget.TextView view, android.text.SpannableString text,
            com.qihoo.gamecenter.sdk.login.plugin.login.view.LinkSpan link, int start, int end, int styleStart, int styleEnd) {
        int length = text.length();
        text.setSpan(link, Math.min(start, length), Math.min(end, length), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), Math.min(styleStart, length),
                Math.min(styleEnd, length), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /** Opens the page in the web layer (function 263); its result reaches the callback. */
    public static void openWebView(Activity activity, String url, IDispatcherCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 263);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        launch(activity, intent, callback);
    }
}
