package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the SDK's screens and tasks ask about their surroundings: sizes on this screen, the keys
 * the game gives in its manifest meta-data, the SDK's version, installed apps and the network.
 */
public final class DimenUtil {

    private static final String META_APP_KEY = "QHOPENSDK_APPKEY";
    private static final String META_PRIVATE_KEY = "QHOPENSDK_PRIVATEKEY";
    private static final String META_GAME_KEY = "QHOPENSDK_GAMEKEY";
    private static final String META_QQ_APP_ID = "QHOPENSDK_QQ_APPID";
    private static final String META_WEIBO_APP_KEY = "QHOPENSDK_WEIBO_APPKEY";
    private static final String META_SDK_NAME = "QHOPENSDK_SDKNAME";
    private static final String META_DUDAI = "QHOPENSDK_DUDAI";

    /** The width, in dp, of the screen that the SDK's text sizes are drawn for. */
    private static final float REFERENCE_WIDTH_DP = 360F;

    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    private DimenUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The text size (in dp) for a size given for a 360dp-wide screen, scaled by the smaller side
     * of this screen.
     */
    public static float scaleTextSize(Context context, float size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int smaller = Math.min(metrics.widthPixels, metrics.heightPixels);
        return size * (smaller / metrics.density) / REFERENCE_WIDTH_DP;
    }

    /** Takes the activity's screen size, once its orientation is set. */
    public static void initDimens(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The game's app key (meta-data QHOPENSDK_APPKEY). */
    public static String getAppKey(Context context) {
        return getMetaString(context, META_APP_KEY);
    }

    /** The key that signs the account server's requests (meta-data QHOPENSDK_PRIVATEKEY). */
    public static String getRequestKey(Context context) {
        return getMetaString(context, META_PRIVATE_KEY);
    }

    public static String getGameKey(Context context) {
        return getMetaString(context, META_GAME_KEY);
    }

    public static String getQQAppId(Context context) {
        return getMetaString(context, META_QQ_APP_ID);
    }

    public static String getWeiboAppKey(Context context) {
        return getMetaString(context, META_WEIBO_APP_KEY);
    }

    public static String getSdkName(Context context) {
        return getMetaString(context, META_SDK_NAME);
    }

    /** Whether the game is published by an exclusive agent (meta-data QHOPENSDK_DUDAI). */
    public static boolean isDudai(Context context) {
        return Boolean.parseBoolean(getMetaString(context, META_DUDAI));
    }

    public static int getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_CODE;
    }

    /** 1 for the test servers, used while the SDK runs in debug mode; 0 for production. */
    public static int getEnvironment() {
        return DebugLog.enabled ? 1 : 0;
    }

    /** The web view's own user agent with the SDK's version appended. */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context) + " GameSDK/" + SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /** Whether the mobile network goes through a WAP access point (cmwap, uniwap, ctwap, ...). */
    public static boolean isWapApn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String apn = info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap");
    }

    /**
     * Screens that open without a signed-in user: the login, account and web-page screens of
     * the login flow (257, 258, 259, 260, 263), the quit screen (2050), the startup bulletins
     * (2072, 2073) and WeChat's answer (2070).
     */
    public static boolean isNoLoginRequired(int functionCode) {
        switch (functionCode) {
            case 257:
            case 258:
            case 259:
            case 260:
            case 263:
            case 2050:
            case 2070:
            case 2072:
            case 2073:
                return true;
            default:
                return false;
        }
    }

    /** Whether the user has the mobile pay password on, so its events are reported. */
    public static boolean shouldReportStat(Context context) {
        return PrefsUtil.getInt(context, "pay_pwd_switch") == 1;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the package is signed with the certificate whose MD5 is given (hex, any case). */
    public static boolean checkSignature(Context context, String packageName, String md5) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                if (md5.equalsIgnoreCase(toHex(MessageDigest.getInstance("MD5").digest(signature.toByteArray())))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return false;
    }

    public static boolean checkFileMd5(Context context, String path, String md5) {
        String fileMd5 = FileNameUtils.getFileMd5(new File(path));
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    /** The amount in the text (in fen); 0 when there is none. */
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The argument at the index when it is of the type; null otherwise. */
    public static Object getArg(int index, Object[] args, Class<?> type) {
        if (args == null || index < 0 || index >= args.length || !type.isInstance(args[index])) {
            return null;
        }
        return args[index];
    }

    public static String getStringArg(int index, Object[] args) {
        return (String) getArg(index, args, String.class);
    }

    private static String getMetaString(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name)).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /** Whether a security app's account service is installed (see SafeSsoValidator). */
    public static boolean isSafeEnv(Context context) {
        return com.qihoo.gamecenter.sdk.login.plugin.logic.SafeSsoValidator.checkValidService(context);
    }
}
