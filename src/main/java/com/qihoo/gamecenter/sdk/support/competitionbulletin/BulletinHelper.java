package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.support.LoanManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;

public class BulletinHelper {
    public static final boolean isSpecialUrl(String url) {
        // Any string with this prefix counts as special, including ones that match neither the
        // lamp nor the loan address.
        return !TextUtils.isEmpty(url) && url.startsWith("http://__");
    }

    public static final boolean isLampOrLoanUrl(String url) {
        return isLampUrl(url) || isLoanUrl(url);
    }

    public static final boolean isLampUrl(String url) {
        return "http://__lamp".equals(url);
    }

    public static final boolean isLoanUrl(String url) {
        return "http://__loan".equals(url);
    }

    public static final boolean openSpecialUrl(Context context, String url) {
        SupportLog.info("BulletinHelper", "openSpecialUrl: ", new Object[]{url});
        // When the network check fails, nothing else runs.
        if (SupportUtils.checkNetworkOrToast(context, "无法连接到网络，请检查您的手机网络设置！")) {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("from", "BulletinHelper");
            maps.put("url", !TextUtils.isEmpty(url) ? url : "");
            // Only the loan address acts here; a lamp URL passes the check and falls through.
            // Exceptions and other throwables from opening the loan screen are logged, not
            // propagated.
            if (isLoanUrl(url)) {
                StatUtils.onEvent(context, "360sdk_wukong_homepage_show", maps);
                try {
                    LoanManager.getInstance().openLoan(context, "" + DeviceInfo.getAppChannel(context), AccountHelper.getQid());
                } catch (Exception e) {
                    SupportLog.error("BulletinHelper", "openLoan  exception. ", e);
                } catch (Throwable th) {
                    SupportLog.error("BulletinHelper", "openLoan  exception. ", th);
                }
            }
        }
        // false is returned on every path, whether or not the loan screen opened.
        return false;
    }
}
