package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.MimaManAct;

/**
 * The module's entries for the rest of the SDK: each opens its page in a QcoinActivity
 * ("pagetype") for the signed-in user it is given. The pages report back by a broadcast on
 * (package name + caller).
 */
public final class QcoinUtil {

    static final String BIND_MOBILE_SMS_PAGE = BindMobileSmsAct.class.getName();
    static final String MIMA_CONFIRM_PAGE = MimaConfirmAct.class.getName();
    static final String MIMA_MAN_PAGE = MimaManAct.class.getName();

    private QcoinUtil() {
    }

    /** Where the pages' images come from. */
    public static void setResFullPath(String path) {
        PayConfig.resDir = path;
    }

    /** true: the Q-coin test server; false: the live one. */
    public static void setDebugUrl(boolean debug) {
        ApiUrls.setHost(debug ? ApiUrls.DEBUG_HOST : ApiUrls.HOST);
    }

    /**
     * Binds a mobile number to the account by SMS code (through the user centre), then reports
     * bind_state (1700 bound, 1500 cancelled) on the caller's action. phoneNum, when given, is
     * offered as the number.
     */
    public static void bindPhoneNunmber(Activity activity, String qid, String qCookie,
            String tCookie, String caller, String label, String smsLabel, String phoneNum) {
        PayConfig.qid = qid;
        PayConfig.qCookie = qCookie;
        PayConfig.tCookie = tCookie;
        Intent intent = new Intent(activity, QcoinActivity.class);
        intent.putExtra("pagetype", BIND_MOBILE_SMS_PAGE);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("if_uc_code", "Y");
        intent.putExtra("if_set_password", false);
        intent.putExtra("bind_mobile_label", label);
        intent.putExtra("bind_mobile_sms_label", smsLabel);
        intent.putExtra("set_mp_process_model", new SetMPProcessModel("N", caller,
                RootActivity.nextStartTag(), "N"));
        activity.startActivity(intent);
    }

    /**
     * Sets (isReset false) or resets the mobile pay password: the SMS code to the bound number
     * (phoneNum when given), then the new password; set_state goes to the caller's action.
     */
    public static void setMobilePwd(Activity activity, String userId, String appId,
            String sessionToken, boolean isReset, String caller, String phoneNum) {
        setUser(userId, appId, sessionToken);
        Intent intent = new Intent(activity, QcoinActivity.class);
        intent.putExtra("pagetype", BIND_MOBILE_SMS_PAGE);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("if_uc_code", "N");
        intent.putExtra("if_set_password", true);
        intent.putExtra("set_mp_process_model", new SetMPProcessModel(isReset ? "Y" : "N",
                caller, RootActivity.nextStartTag(), "N"));
        activity.startActivity(intent);
    }

    /** Changes the mobile pay password: the old one first, then the new one. */
    public static void gotoMobilePwdConfirm(Activity activity, String userId, String appId,
            String sessionToken, String caller) {
        setUser(userId, appId, sessionToken);
        Intent intent = new Intent(activity, QcoinActivity.class);
        intent.putExtra("pagetype", MIMA_CONFIRM_PAGE);
        intent.putExtra("qid", PayConfig.qid);
        intent.putExtra("qcookie", PayConfig.qCookie);
        intent.putExtra("tcookie", PayConfig.tCookie);
        activity.startActivity(intent);
    }

    /**
     * The mobile pay password's management for the signed-in user: modify or forget it when set
     * (hasPwd), else set it; man_state goes to the caller's action when the page closes.
     */
    public static void gotoMobilePwdMan(Activity activity, String qid, String qCookie,
            String tCookie, boolean hasPwd, String caller) {
        PayConfig.qid = qid;
        PayConfig.qCookie = qCookie;
        PayConfig.tCookie = tCookie;
        PayConfig.hasMp = hasPwd ? "Y" : "N";
        Intent intent = new Intent(activity, QcoinActivity.class);
        intent.putExtra("pagetype", MIMA_MAN_PAGE);
        intent.putExtra("man_caller", caller);
        activity.startActivity(intent);
    }

    private static void setUser(String userId, String appId, String sessionToken) {
        if (!TextUtils.isEmpty(userId)) {
            PayConfig.userId = userId;
        }
        if (!TextUtils.isEmpty(appId)) {
            PayConfig.appId = appId;
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            PayConfig.sessionToken = sessionToken;
        }
    }
}
