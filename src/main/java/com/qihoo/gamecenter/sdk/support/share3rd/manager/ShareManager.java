/*
 * Carries one share request from the intent to the way it names. init fills an empty share_type
 * with share_default. share then reads the way, the page-or-picture choice and the content extras,
 * and does one of three things: copies text to the clipboard, drives a WeixinSharer or WeiboSharer
 * through send, or builds a Tencent QQ share. Each outcome reaches the caller's ShareListener as 1
 * on success, 2 on a QQ cancel, or 3 with "-1" and a message. The sharer and Tencent handles stay
 * in fields until release, and onActivityResult must be forwarded so the QQ answer reaches
 * qqListener.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

/**
 * Runs one share of the share screen: reads what to share from the intent (share_type is the
 * way, share_method whether a page or a picture), hands it to the way's sharer and keeps the
 * result. An intent without share_type shows the panel (share_default).
 */
public class ShareManager {

    public boolean initialized = false;

    private Activity activity;
    private Intent intent;
    private BaseSharer sharer;
    private Tencent tencent;
    /**
     * Set by shareToQQ and kept so onActivityResult can route the QQ app's answer to it; null
     * until a QQ share starts.
     */
    private IUiListener qqListener;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before share, which reads the intent fields without a null check.
     */
    public void init(Intent intent) {
        this.intent = intent;
        // The intent is changed in place, so anything else reading the same intent also sees
        // share_default.
        if (TextUtils.isEmpty(intent.getStringExtra("share_type"))) {
            intent.putExtra("share_type", "share_default");
        }
    }

    /** The way the share goes (share_type); "" before init. */
    public String getShareWay() {
        String way = intent == null ? null : intent.getStringExtra("share_type");
        return way == null ? "" : way;
    }

    /** Shares with the way's app id or key; the result goes to the listener. */
    public void share(String key, BaseSharer.ShareListener listener) {
        String way = getShareWay();
        // Only the exact value share_type_img selects a picture; a missing or different
        // share_method shares a web page.
        boolean image = "share_type_img".equals(intent.getStringExtra("share_method"));
        String url = intent.getStringExtra("share_url");
        String title = intent.getStringExtra("share_title");
        String desc = intent.getStringExtra("share_desc");
        String icon = intent.getStringExtra("share_icon");
        String pic = intent.getStringExtra("share_pic");

        if ("share2_clip_board".equals(way)) {
            // join skips empty parts, so title "A", no description and url "u" copy the text "A
            // u".
            String text = join(title, desc, url);
            if (ClipboardSharer.copyToClipboard(activity, text)) {
                // Codes used throughout: 1 success, 2 cancel, 3 failure with "-1" and a message.
                listener.onResult(1, "", "");
            } else {
                listener.onResult(3, "-1", StringResources.getString(StringResources.StringKey.share_copy_failed));
            }
        } else if ("share2_wx_friends".equals(way) || "share2_wx_timeline".equals(way)) {
            sharer = WeixinSharer.getInstance(activity, key, listener);
            // A failed registerApp has answered already and the screen is closing: nothing is sent.
            if (activity.isFinishing()) {
                release();
                return;
            }
            // The toSession flag is true for the friends way and false for the timeline way.
            send(image, url, title, desc, icon, pic, "share2_wx_friends".equals(way));
        } else if ("share2_weibo".equals(way)) {
            sharer = WeiboSharer.getInstance(activity, key, listener);
            // Weibo has no session or timeline choice, so the flag is always false.
            send(image, url, title, desc, icon, pic, false);
        } else if ("share2_qq_friends".equals(way) || "share2_qq_qzone".equals(way)) {
            shareToQQ(key, "share2_qq_friends".equals(way), image, url, title, desc, icon, pic,
                    listener);
        } else {
            // Reached for any way not matched above, including share_default.
            listener.onResult(3, "-1", StringResources.getString(StringResources.StringKey.share_way_unsupported));
        }
    }

    private void send(boolean image, String url, String title, String desc, String icon,
            String pic, boolean toSession) {
        if (image) {
            sharer.shareImage(pic, toSession);
        } else {
            sharer.shareWebpage(url, title, desc, icon, toSession);
        }
    }

    private void shareToQQ(String appId, boolean friends, boolean image, String url,
            String title, String desc, String icon, String pic,
            final BaseSharer.ShareListener listener) {
        // A fresh Tencent instance is made for each QQ share and kept so release can free it.
        tencent = Tencent.createInstance(appId, activity);
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                listener.onResult(1, "", "");
            }

            @Override
            public void onError(UiError error) {
                // The SDK's error message is passed through as the failure message.
                listener.onResult(3, "-1", error.errorMessage);
            }

            @Override
            public void onCancel() {
                listener.onResult(2, "", "");
            }
        };
        Bundle params = new Bundle();
        if (image) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pic);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, icon);
        }
        if (friends) {
            tencent.shareToQQ(activity, params, qqListener);
        } else {
            tencent.shareToQzone(activity, params, qqListener);
        }
    }

    /** The QQ app's answer comes back as an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until a QQ share has started, because qqListener is still null.
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Later shares and stats events then use the screen that is current now.
     */
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    /** Reports the share's result to the stats host. */
    public void setResult(String code, String msg) {
        // Only the way and the code (as errno) are posted with the event.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("share_way", getShareWay());
        params.put("errno", code);
        StatUtils.onEvent(activity, "360sdk_share_result", params);
    }

    /**
     * Each handle is nulled after it is released, so a second call does nothing.
     */
    public void release() {
        if (sharer != null) {
            sharer.release();
            sharer = null;
        }
        if (tencent != null) {
            tencent.releaseResource();
            tencent = null;
        }
    }

    /**
     * Joins the non-empty parts with single spaces; all empty or null parts give "".
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
