/*
 * Turns the JSON text of a push message into an object with its display fields, keeping the raw
 * text as well. It also carries the state added while the push is shown: the paths of the
 * downloaded image and sound, whether each download finished, and an error message. parse is the
 * only way the parsed fields are filled, and a null result means the text was empty or not a JSON
 * object. isValid then decides whether the push can be shown; after parsing, only the title and
 * content can be changed.
 */
package com.qihoo.gamecenter.gamepush.notification.entity;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 一条游戏推送：推送消息的业务内容（JSON），加上显示时下载到的资源
 */
public class PushEntity {
    /**
     * These fields are filled only by parse. A key missing from the JSON leaves a String field
     * null and an int field 0, except where a fallback is given below.
     */
    private String pushId;
    private String sdkPushId;
    private int pushType;
    private int noticeType;
    private String title;
    private String content;
    private int action;
    private String packageName;
    private String activity;
    private String webViewUrl;
    private String downloadUrl;
    private String iconUrl;
    private String pureImage;
    private String soundUrl;
    private boolean headUp;
    private boolean fromHost;
    private String messageContent;

    /**
     * Starts as an empty string rather than null, so getErrorMessage returns a non-null value
     * until a caller sets null.
     */
    private String errorMessage = "";
    /**
     * parse never sets these four; they stay null or false until the code that downloads the
     * resources sets them.
     */
    private String downloadImagePath;
    private String downloadSoundPath;
    private boolean iconDownloaded;
    private boolean soundDownloaded;

    /**
     * 由推送消息的内容构造；不是 JSON 时返回 null
     */
    public static PushEntity parse(String messageContent) {
        if (TextUtils.isEmpty(messageContent)) {
            return null;
        }
        JSONObject json;
        try {
            // Any parse failure, such as text that is a JSON array or plain words, makes parse
            // return null instead of throwing.
            json = new JSONObject(messageContent);
        } catch (Exception e) {
            return null;
        }
        PushEntity entity = new PushEntity();
        entity.messageContent = messageContent;
        entity.pushId = json.optString("pushid", null);
        entity.sdkPushId = json.optString("sdk_pushid", null);
        // optInt with no fallback gives 0 when the key is missing or its value is not a number.
        entity.pushType = json.optInt("push_type");
        // A missing notice_type counts as 1, not 0.
        entity.noticeType = json.optInt("notice_type", 1);
        entity.title = json.optString("title", null);
        entity.content = json.optString("content", null);
        entity.action = json.optInt("action");
        entity.packageName = json.optString("packagename", null);
        entity.activity = json.optString("activity", null);
        entity.webViewUrl = json.optString("webview_url", null);
        entity.downloadUrl = json.optString("download_url", null);
        entity.iconUrl = json.optString("icon_url", null);
        entity.pureImage = json.optString("pure_image", null);
        entity.soundUrl = json.optString("sound_url", null);
        // True only when headup reads as the number 1; a missing key, 0 or 2 all give false.
        entity.headUp = json.optInt("headup") == 1;
        // A missing from_host counts as true.
        entity.fromHost = json.optBoolean("from_host", true);
        return entity;
    }

    /**
     * 能显示：有推送 id、标题和内容
     */
    public boolean isValid(Context context) {
        // The context is only checked for null. An empty string counts as missing, so
        // {"pushid":"7","title":"","content":"x"} is not valid.
        return context != null && !TextUtils.isEmpty(pushId)
                && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content);
    }

    public boolean hasSound() {
        // Says only that a sound link was given; whether the sound was fetched is what
        // soundDownloaded records.
        return !TextUtils.isEmpty(soundUrl);
    }

    public String getPushId() {
        return pushId;
    }

    public String getSdkPushId() {
        return sdkPushId;
    }

    public int getPushType() {
        return pushType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the parsed title, while messageContent still holds the original JSON text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivity() {
        return activity;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPureImage() {
        return pureImage;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public boolean isHeadUp() {
        return headUp;
    }

    public boolean isFromHost() {
        return fromHost;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDownloadImagePath() {
        return downloadImagePath;
    }

    public void setDownloadImagePath(String downloadImagePath) {
        this.downloadImagePath = downloadImagePath;
    }

    public String getDownloadSoundPath() {
        return downloadSoundPath;
    }

    public void setDownloadSoundPath(String downloadSoundPath) {
        this.downloadSoundPath = downloadSoundPath;
    }

    public boolean isIconDownloaded() {
        return iconDownloaded;
    }

    public void setIconDownloaded(boolean iconDownloaded) {
        this.iconDownloaded = iconDownloaded;
    }

    public boolean isSoundDownloaded() {
        return soundDownloaded;
    }

    public void setSoundDownloaded(boolean soundDownloaded) {
        this.soundDownloaded = soundDownloaded;
    }
}
