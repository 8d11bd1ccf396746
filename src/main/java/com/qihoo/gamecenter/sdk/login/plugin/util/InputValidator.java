package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** The register forms' checks and requests, and the record of a finished registration. */
public final class InputValidator {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NORMAL_NAME = Pattern.compile("^[A-Za-z0-9_]+$");

    private InputValidator() {
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean containsChinese(String text) {
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /** A user name of letters, digits and '_' only. */
    public static boolean hasOnlyNormalChars(String text) {
        return text != null && NORMAL_NAME.matcher(text).matches();
    }

    /** Digits only (a password too easy to guess). */
    public static boolean isNumeric(String text) {
        return text != null && text.length() > 0 && text.matches("\\d+");
    }

    /**
     * The password without the characters it may not hold (anything but visible ASCII); null
     * when it holds none.
     */
    public static Editable filterPassword(Editable text) {
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > ' ' && c <= '~') {
                kept.append(c);
            }
        }
        return kept.length() == text.length() ? null : new SpannableStringBuilder(kept);
    }

    /** Records a new account (the register answer) and how it was registered. */
    public static void record(String registerResult, String registerType, Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reg_type", registerType);
        StatUtils.onEvent(activity, "360sdk_register_success", params);
    }

    /**
     * Registers the account on the account server (on the calling thread), with the captcha and
     * its token when the server asked for one; the answer, errno -1 when there was none.
     */
    public static ApiResult register(Activity activity, String name, String password, String captcha, String captchaToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.register");
        params.put("account", name);
        params.put("password", password);
        params.put("uc", captcha);
        params.put("sc", captchaToken);
        return ApiResult.parse(LoginLogic.request(activity, params));
    }
}
