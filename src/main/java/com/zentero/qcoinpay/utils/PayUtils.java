/*
 * Static helpers for a payment UI: extracting numeric codes from SMS text, validating new
 * passwords, MD5 request signing, building an AES-encrypted string of device and reset fields,
 * screen metrics, orientation, keyboard and delayed scrolling. Native library loading goes through
 * getSoPath, then localFileExists and isSameFileMd5 to decide whether copyAssetToFile must refresh
 * the private copy, then System.load, falling back to loadFromAllAbis. State shared across calls
 * is limited to the two static id counters, plus the caller's map, which buildSecureString empties
 * of selected keys.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.util.EncodeUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.main.BlankAct.ErrorType;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayUtils {

    private static final String logTag = "PPUtils";

    public static class SmsFilter {
        public static final String logTag = "SMSFilter";

        /**
         * Marker pairs are tested in a fixed order and the first match decides. Digits are
         * searched from the first occurrence of the leading marker to the end of the body. The
         * result is null when no marker matches or when an exception occurs, for example a null
         * body.
         */
        public static String extractSmsCode(Context context, String messageBodyContent, int smsCodeLength) {
            String smsCode = null;
            // A non-positive length falls back to six digits, so 0 means the first run of six
            // consecutive digits after the marker.
            if (smsCodeLength <= 0)
                smsCodeLength = 6;
            try {
                if (messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_1)) && messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_2))) {
                    // Cutting at the marker ignores digits that appear earlier in the message,
                    // such as a number in a header.
                    smsCode = extractDigits(messageBodyContent.substring(messageBodyContent.indexOf(ErrorMessages.getMessage(ErrorMessageKey.message_tag_1)),
                            messageBodyContent.length()), smsCodeLength);

                    return smsCode;
                } else if (messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_3)) && messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_5))) {
                    smsCode = extractDigits(messageBodyContent.substring(messageBodyContent.indexOf(ErrorMessages.getMessage(ErrorMessageKey.message_tag_3)),
                            messageBodyContent.length()), smsCodeLength);

                    return smsCode;
                } else if (messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_1)) && messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_4))) {
                    smsCode = extractDigits(messageBodyContent.substring(messageBodyContent.indexOf(ErrorMessages.getMessage(ErrorMessageKey.message_tag_1)),
                            messageBodyContent.length()), smsCodeLength);

                    return smsCode;
                } else if (messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_6))) {
                    smsCode = extractDigits(messageBodyContent.substring(messageBodyContent.indexOf(ErrorMessages.getMessage(ErrorMessageKey.message_tag_6)),
                            messageBodyContent.length()), smsCodeLength);

                    return smsCode;
                } else if (messageBodyContent.contains(ErrorMessages.getMessage(ErrorMessageKey.message_tag_7))) {
                    smsCode = extractDigits(messageBodyContent.substring(messageBodyContent.indexOf(ErrorMessages.getMessage(ErrorMessageKey.message_tag_7)),
                            messageBodyContent.length()), smsCodeLength);

                    return smsCode;
                } else {
                    // No recognised marker, so smsCode remains null.
                    LogUtil.log(logTag, "not our message.");
                }
            } catch (Exception e) {
                LogUtil.log(logTag, "Exception", e);
            }
            return smsCode;
        }
    }

    /**
     * Two independent sequences, each starting at 1. Each call returns the current value and then
     * increments it, so the first two nextIdA() calls return 1 and 2.
     */
    private static int idCounterA = 1;
    private static int idCounterB = 1;

    public static int nextIdA() {
        return idCounterA++;
    }

    public static int nextIdB() {
        return idCounterB++;
    }

    // Scales the value relative to a 360dp-wide reference screen.
    public static int dpToPx(Context context, float dp) {
        // The shorter side is used so the result does not change with orientation. For example,
        // 1440x2560 at density 3.5 is about 411dp wide, giving scale 1.143, so 10dp becomes 40px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int smaller = width > height ? height : width;
        float smallerDp = smaller / metrics.density;
        float scale = smallerDp / 360F;

        float g = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel.
        return (int) (scale * (g * dp) + 0.5f);
    }

    /**
     * Renders the drawable at its intrinsic size, using ARGB_8888 unless it reports itself opaque.
     * Drawables with no intrinsic size report -1, which createBitmap rejects with an exception.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap
                .createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                                : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, otherwise the drawable paints with whatever bounds it
        // already had.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Does nothing when no view has focus or no window token is available. Any exception is only
     * logged.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            if (v == null || inputMethodManager == null)
                return;
            IBinder token = v.getWindowToken();
            if (token != null)
                inputMethodManager.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtil.log(logTag, "Exception", e);
        }
    }

    /**
     * Sorts entries by key with case-sensitive String.compareTo, joins them as key=value&...,
     * drops the final '&', and appends signKey with no separator. For example, {b=2, a=1} with key
     * K hashes "a=1&b=2K", and an empty map hashes signKey alone.
     */
    public static String signMd5(HashMap<String, String> params, String signKey) {
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());

        Collections.sort(infoIds,
                new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> o1,
                                       Map.Entry<String, String> o2) {
                        return (o1.getKey()).toString().compareTo(o2.getKey());
                    }
                });

        StringBuilder sbuff = new StringBuilder();

        for (Map.Entry<String, String> e : infoIds) {
            sbuff.append(e.getKey()).append("=").append(e.getValue())
                    .append("&");
        }
        String buffStr = sbuff.toString();

        // Only an empty map skips this, because every entry appends a trailing '&'.
        if (buffStr.endsWith("&")) {
            buffStr = sbuff.deleteCharAt(sbuff.length() - 1).toString();
        }

        // sorted "key=value" pairs joined by '&', followed by the sign key
        String MD5Sign = MD5.getMD5(buffStr + signKey);
        LogUtil.log(logTag, "MD5Sign="+MD5Sign);
        return MD5Sign;
    }

    /**
     * Returns the first run of digitNum consecutive ASCII digits, which may sit inside a longer
     * run: "1234567" with 6 gives "123456". Returns null for null input, a non-positive count, a
     * too-short string or no match.
     */
    public static String extractDigits(String str, int digitNum) {
        if (str == null || digitNum <= 0 || str.length() < digitNum)
            return null;
        LogUtil.log(logTag, "getFixedNumber, str length : " + str.length());
        String result = null;
        String pattern = "\\d{" + digitNum + "}";

        Pattern pat = java.util.regex.Pattern.compile(pattern);
        Matcher mat = pat.matcher(str);
        if (mat.find()) {
            int start = mat.start();
            // This substring equals mat.group(), because the match starts at start.
            result = str.substring(start, start + mat.group().length());
            return result;
        } else
            return result;
    }

    /**
     * An empty sequence returns true because the loop never runs. Character.isDigit also accepts
     * non-ASCII digits.
     */
    public static boolean isAllDigits(CharSequence s) {
        int size = s.length();
        char ch = ' ';
        for (int i = 0; i < size; i++) {
            ch = s.charAt(i);
            if (!Character.isDigit(ch))
                return false;
        }
        return true;
    }

    /**
     * Also true for an empty sequence. Character.isLetter accepts letters from any script.
     */
    public static boolean isAllLetters(CharSequence s) {
        int size = s.length();
        char ch = ' ';
        for (int i = 0; i < size; i++) {
            ch = s.charAt(i);
            if (!Character.isLetter(ch))
                return false;
        }
        return true;
    }

    /**
     * True only when every char is a symbol or whitespace, and also true for an empty sequence.
     */
    public static boolean isNeitherDigitNorLetter(CharSequence s) {
        int size = s.length();
        char ch = ' ';
        for (int i = 0; i < size; i++) {
            ch = s.charAt(i);
            if (Character.isDigit(ch) || Character.isLetter(ch))
                return false;
        }
        return true;
    }

    /**
     * Returns "" when the password is acceptable, otherwise the message for the first failing
     * rule. The checks run in this order: length, character mix, equal to username, equal to old
     * password, mismatch with repeat. A null passwordTable throws.
     */
    public static String checkPasswordError(String passwordTable,
                                            String passwordRepeat, String username, String oldPwd) {
        String msg = "";
        // Allowed lengths are 6 to 18 inclusive, so 5 or 19 characters fail here.
        if (passwordTable.length() < 6 || passwordTable.length() > 18) {
            msg = ErrorMessages.getMessage(ErrorMessageKey.error_set_pwd_length);
        } else {
            // Rejects single-class passwords. "abcdef" fails, while mixed inputs such as "abc123"
            // or "abc!@#" pass this step.
            if (isAllDigits(passwordTable) || isAllLetters(passwordTable)
                    || isNeitherDigitNorLetter(passwordTable)) {
                msg = ErrorMessages.getMessage(ErrorMessageKey.error_set_pwd_two_format);
            } else if (!TextUtils.isEmpty(username)
                    && passwordTable.equals(username)) {// 账号不能为密码
                msg = ErrorMessages
                        .getMessage(ErrorMessageKey.error_set_pwd_same_username);
            } else if (!TextUtils.isEmpty(oldPwd)
                    && passwordTable.equals(oldPwd)) {// 设置密码不能和旧密码相同
                msg = ErrorMessages.getMessage(ErrorMessageKey.error_set_pwd_samepwd);
            } else if (!passwordTable.equals(passwordRepeat)) {// 两次密码不一致
                msg = ErrorMessages.getMessage(ErrorMessageKey.error_set_pwd_pwddif);
            }
        }
        return msg;
    }

    /**
     * Reads the status_bar_height field of the platform's internal dimen class by reflection to
     * get a resource id. Any failure leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds the resource id, which is converted to text and parsed back into an
            // int.
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Adds only one of the two error codes, chosen by errorType, and adds error_msg only when it
     * is non-empty. The same intent object is modified and returned. A null model throws at the
     * first log call.
     */
    public static Intent combineErrorIntent(Intent errorIntent, ErrorModel model) {

        LogUtil.log(logTag, "combineErrorIntent model " + model.errorMsg);
        LogUtil.log(logTag, "combineErrorIntent model " + model.pcErrorCode);
        LogUtil.log(logTag, "combineErrorIntent model " + model.ucErrorCode);

        if (model.errorType == ErrorType.PC) {
            errorIntent.putExtra("pc_error_code", model.pcErrorCode);
        } else if (model.errorType == ErrorType.UC) {
            errorIntent.putExtra("uc_error_code", model.ucErrorCode);
        }

        if (!TextUtils.isEmpty(model.errorMsg)) {
            errorIntent.putExtra("error_msg", model.errorMsg);
        }
        return errorIntent;
    }

    public static void sendActionBroadcast(Context context, Intent intent,
                                           String action) {
        // The action is the package name followed by the given suffix, so "com.app" with ".done"
        // becomes "com.app.done".
        intent.setAction(context.getPackageName() + action);
        context.sendBroadcast(intent);
    }

    /**
     * Device fields moved out of the upload map into the encrypted string, appended after any
     * reset fields in this array order.
     */
    private static String[] secureKeys = {"imei", "imsi", "client_ip", "mac",
            "version", "isapk", "os_version", "phone_type", "lineNum",
            "location", "citycode"};

    private static String[] resetKeys = {"reset_question", "reset_answer",
            "reset_smscode", "reset_paypass", "reset_paypass_md5"};

    public static String buildSecureString(Context context,
                                           HashMap<String, String> uploadParams, String key) {
        try {
            DeviceInfoCollector collector = new DeviceInfoCollector(
                    context.getApplicationContext());
            collector.collect(uploadParams);
            StringBuilder sb = new StringBuilder();
            // 找回密码的字段
            for (int kk = 0; kk < resetKeys.length; kk++) {
                if (uploadParams.containsKey(resetKeys[kk])) {
                    sb.append(resetKeys[kk] + "=" + uploadParams.get(resetKeys[kk])
                            + "&");
                    uploadParams.remove(resetKeys[kk]);
                }
            }
            for (int i = 0; i < secureKeys.length; i++) {
                if (uploadParams.containsKey(secureKeys[i])) {
                    sb.append(secureKeys[i] + "=" + uploadParams.get(secureKeys[i])
                            + "&");
                    uploadParams.remove(secureKeys[i]);
                }
            }
            // Removes the trailing '&'. If no listed key was present, an empty string is
            // encrypted.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            LogUtil.log(logTag, "getSecureString length : " + sb.length());
            // The first 16 characters of key and the remainder are handed to AesCipher separately.
            // A key shorter than 16 characters throws here, after the fields have already been
            // removed from the map.
            AesCipher cipher = new AesCipher(key.substring(0, 16),
                    key.substring(16, key.length()), "AES/CBC/PKCS5Padding", 128);
            return EncodeUtil.encode(cipher.encrypt(sb.toString()));
        } catch (Exception e) {
            // On failure, fields already moved stay out of the map, and isapk is set to "Y" if
            // absent before the exception is rethrown.
            if (!uploadParams.containsKey("isapk"))
                uploadParams.put("isapk", "Y");
            throw e;
        }
    }

    public static int getRotationOrientation(Context context) {
        int rotDegree = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        // Any unlisted rotation value falls through to the default label and is treated as
        // portrait, like 0 and 180. Rotations 90 and 270 map to landscape.
        switch (rotDegree) {
            default:
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return Configuration.ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Only values other than landscape or portrait, such as undefined or square, are replaced with
     * an orientation derived from the display rotation. The passed object itself is modified and
     * returned.
     */
    public static Configuration fixOrientation(Context context, Configuration c) {
        if (c.orientation == Configuration.ORIENTATION_LANDSCAPE
                || c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // do nothing
        } else {
            c.orientation = getRotationOrientation(context);
        }
        return c;
    }

    public static Configuration getFixedConfiguration(Context context) {
        Configuration c = context.getResources().getConfiguration();
        c = fixOrientation(context, c);
        return c;
    }

    /**
     * Enables the scroll view and scrolls it on the UI thread after a short delay.
     */
    public static void scrollAfterDelay(final Activity activity,
                                        final CustomScrollView scroll, final int x, final int y) {
        // These two settings are applied immediately on the calling thread. Only the scroll waits
        // for the 100 ms delay.
        scroll.setEnabled(true);
        scroll.setVerticalScrollBarEnabled(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the trace is printed and the scroll is still
                    // posted.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scroll.scroll(0, x, y);
                    }
                });
            }
        }).start();
    }

    /**
     * 复制assets里的文件到应用私有目录
     *
     * @param fromAssets assets目录下的文件路径
     * @param destFile   应用私有目录下的文件名
     */
    public static void copyAssetToFile(Context context, String fromAssets,
                                       String destFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            LogUtil.log(logTag, "enter copyAssetstoFile.");
            is = context.getAssets().open(fromAssets);
            // MODE_PRIVATE replaces any existing file of that name, and the data is written in 1
            // KB chunks.
            fos = context.openFileOutput(destFile, Context.MODE_PRIVATE);

            int length;
            byte[] buffer = new byte[1024];
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller cannot tell whether a partial
            // file or no file was written.
            LogUtil.log(logTag, "Exception", e);
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按系统的cpu架构拼出assets里so的路径
     */
    private static String getSoPath(String soFile) {
        // Builds "so/<abi>/lib<name>.so" and uses armeabi when CPU_ABI is empty. For example,
        // "pay" on arm64-v8a gives "so/arm64-v8a/libpay.so".
        String cpuSupport = Build.CPU_ABI;
        String soName = "lib" + soFile + ".so";
        String soPath;
        if (TextUtils.isEmpty(cpuSupport)) {
            cpuSupport = "armeabi";
            soPath = "so/" + cpuSupport + "/" + soName;
        } else {
            soPath = "so/" + Build.CPU_ABI + "/" + soName;
        }
        return soPath;
    }

    /**
     * 本地缓存文件是否存在
     */
    private static boolean localFileExists(Context context, String localFile) {
        // The cached copy is stored under the bare libName in the app's files directory, not as
        // lib<name>.so.
        String ppLib = context.getFilesDir().getPath() + "/" + localFile;
        File f = new File(ppLib);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 和本地缓存文件对比，md5和assets里的是否相同
     */
    private static boolean isSameFileMd5(Context context, String path,
                                         String localFile) {
        InputStream is = null;
        String assetsMd5 = "";
        String localMd5 = "";
        try {
            is = context.getAssets().open(path);
            // If opening or hashing fails, the digest stays "". Two failed reads therefore compare
            // equal, and the method returns true.
            assetsMd5 = StreamMd5.computeMd5(is);
        } catch (Exception e) {
            LogUtil.log(logTag, "Exception", e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            is = context.openFileInput(localFile);
            localMd5 = StreamMd5.computeMd5(is);
        } catch (Exception e) {
            LogUtil.log(logTag, "Exception", e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.log(logTag, "ifSameFile assetsmd5 : " + assetsMd5);
        LogUtil.log(logTag, "ifSameFile localmd5 : " + localMd5);

        if (assetsMd5.equals(localMd5))
            return true;
        else
            return false;
    }

    public static void loadLib(Context context, String libName) {
        String soPath = getSoPath(libName);

        // Copies when no local file exists, and deletes then recopies when its MD5 differs from
        // the asset. Otherwise the existing copy is kept.
        if (!localFileExists(context, libName)) {
            // 拷贝assets内的so到本地
            LogUtil.log(logTag, "loadLib !ifHasSoLib");
            copyAssetToFile(context, soPath, libName);
        } else if (!isSameFileMd5(context, soPath, libName)) {
            LogUtil.log(logTag, "loadLib !ifSameFile");
            String ppLib = context.getFilesDir().getPath() + "/" + libName;
            File f = new File(ppLib);
            f.delete();
            copyAssetToFile(context, soPath, libName);
        } else {
            LogUtil.log(logTag, "loadLib no copy");
        }
        try {
            String ppLib = context.getFilesDir().getPath() + "/" + libName;
            LogUtil.log(logTag, "loadLib try real load.");
            System.load(ppLib);
        } catch (Throwable e) {
            e.printStackTrace();
            // 增加备用方案，遍历所有的abi目录加载so，直到加载成功
            loadFromAllAbis(context, libName, soPath);
        }
    }

    /**
     * Tries each ABI directory in the listed order, skipping the path that already failed. For
     * each one it deletes the local copy, copies the asset and loads it, and returns on the first
     * success.
     */
    private static void loadFromAllAbis(Context context, String libName, String currentSoPath) {
        String soName = "lib" + libName + ".so";
        // 备选的路径查找顺序
        String[] abiPaths = new String[]{
                "so/armeabi/",
                "so/armeabi-v7a/",
                "so/arm64-v8a/",
                "so/mips/",
                "so/mips64/",
                "so/x86/",
                "so/x86_64/"
        };
        String soPath, localPath;

        for (String path : abiPaths) {
            soPath = path + soName;
            if (!TextUtils.equals(currentSoPath, soPath)) {
                try {
                    localPath = context.getFilesDir().getPath() + "/" + libName;
                    File f = new File(localPath);
                    if (f.exists()) {
                        f.delete();
                    }
                    // Copy errors are swallowed inside copyAssetToFile, so a missing asset
                    // surfaces as a load failure here and the loop moves on to the next ABI.
                    copyAssetToFile(context, soPath, libName);
                    System.load(localPath);
                    return;
                } catch (Throwable extraException) {
                    extraException.printStackTrace();
                }
            }

        }
    }
}
