/*
 * Wraps the "vip" object of the personal-center answer and reads each field on demand with
 * optString, so an absent field reads as "" and not null.
 */
package com.qihoo.gamecenter.sdk.suspend.data.model;

import org.json.JSONObject;

/**
 * The signed-in user's profile in the personal center; without a user id nobody is signed in.
 */
public class VipInfo {

    private final JSONObject json;

    VipInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * Empty when the object has no user_id, which the class takes to mean nobody is signed in.
     */
    public String getUserId() {
        return json.optString("user_id");
    }

    public String getNickName() {
        return json.optString("nick_name");
    }

    public String getAvatarUrl() {
        return json.optString("avatar_url");
    }

    public String getVipUrl() {
        return json.optString("vip_url");
    }

    public String getMemberIconUrl() {
        return json.optString("member_icon_url");
    }

    public String getMemberUrl() {
        return json.optString("member_url");
    }

    public String getPaidMemberIconUrl() {
        return json.optString("paid_member_icon_url");
    }

    public String getPaidMemberUrl() {
        return json.optString("paid_member_url");
    }
}
