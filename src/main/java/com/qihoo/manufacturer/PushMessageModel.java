/*
 * Carries one push message as public fields. The JSON constructor fills it from an element of the
 * pull answer. Serializable lets it travel in an Intent extra.
 */
package com.qihoo.manufacturer;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * des: 一条推送消息，由推送通道交给 PushMessageManager；通知栏点击时随 key_message 传回
 */
public class PushMessageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String messageId;
    /** 业务内容：游戏推送时为 PushEntity 的 JSON */
    public String content;
    public String title;
    public String description;
    public String icon;
    public String notify_image;
    public String jumpTo;
    public int isClearable;
    public int isVibrate;
    public int isRing;
    public int isLight;

    public PushMessageModel() {
    }

    /**
     * 由推送服务下发的一条消息构造（字段名与成员同名）
     */
    public PushMessageModel(JSONObject json) {
        // The null fallback leaves missing text fields null rather than empty, so readers must
        // check for null.
        messageId = json.optString("messageId", null);
        content = json.optString("content", null);
        title = json.optString("title", null);
        description = json.optString("description", null);
        icon = json.optString("icon", null);
        notify_image = json.optString("notify_image", null);
        jumpTo = json.optString("jumpTo", null);
        // When the flags are missing, the message is clearable and has no vibration, sound or
        // light.
        isClearable = json.optInt("isClearable", 1);
        isVibrate = json.optInt("isVibrate", 0);
        isRing = json.optInt("isRing", 0);
        isLight = json.optInt("isLight", 0);
    }
}
