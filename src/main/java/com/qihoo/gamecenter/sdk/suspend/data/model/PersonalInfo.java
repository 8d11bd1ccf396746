/*
 * Parses the content server's personal-center answer once, in the constructor. It keeps errno,
 * keeps the "data" object for later lookups, wraps the optional "vip" object in a VipInfo and
 * turns the "grid" and "list" arrays into GridItemInfo entries. The friend package and skin
 * getters read the kept data object on each call. The static helpers give a fallback title and
 * icon for an entry type, matched ignoring case, when the server leaves them out.
 */
package com.qihoo.gamecenter.sdk.suspend.data.model;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content server's answer for the personal center: errno, the user's profile (VipInfo), the
 * six grid entries, the list entries, the friend app's package and the skin images.
 */
public class PersonalInfo {

    private final int errno;
    private final VipInfo vipInfo;
    private final ArrayList<GridItemInfo> gridItems = new ArrayList<GridItemInfo>();
    private final List<GridItemInfo> listItems = new ArrayList<GridItemInfo>();
    private final JSONObject data;

    public PersonalInfo(JSONObject answer) {
        // A missing or non-numeric errno reads as -1 instead of 0.
        errno = answer.optInt("errno", -1);
        // A missing or non-object "data" becomes an empty object. The lookups below then find
        // nothing, and the getters return null, empty lists or "".
        data = answer.optJSONObject("data") == null ? new JSONObject() : answer.optJSONObject("data");
        JSONObject vip = data.optJSONObject("vip");
        // Null when the answer has no "vip" object, so callers of getVipInfo must check.
        vipInfo = vip == null ? null : new VipInfo(vip);
        // A missing "grid" or "list" array leaves that list empty, because fill accepts null.
        fill(gridItems, data.optJSONArray("grid"));
        fill(listItems, data.optJSONArray("list"));
    }

    /**
     * Appends the array's object elements in order and skips the others. For example,
     * [{"type":"gift"}, 5, {"type":"bbs"}] yields two entries, with bbs at index 1, not 2.
     */
    private static void fill(List<GridItemInfo> into, JSONArray items) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                into.add(new GridItemInfo(item));
            }
        }
    }

    public int getErrno() {
        return errno;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    /**
     * Hands out the field itself, so a caller's changes show up in later calls.
     */
    public ArrayList<GridItemInfo> getGridItems() {
        return gridItems;
    }

    public List getListItems() {
        return listItems;
    }

    /**
     * optString gives "" when the key is absent, as do the two skin getters.
     */
    public String getFriendPackageName() {
        return data.optString("friend_package");
    }

    public String getLandscapeSkinUrl() {
        return data.optString("skin_h");
    }

    public String getPortraitSkinUrl() {
        return data.optString("skin_v");
    }

    /** What a grid entry of the type is called when the server gives no title. */
    public static String getDefaultTitle(String type) {
        // equalsIgnoreCase also matches "Wallet" or "WALLET". A null or unknown type matches no
        // branch and falls through to "".
        if ("wallet".equalsIgnoreCase(type)) {
            return StringResources.getString(StringKey.float_personal_wallet);
        } else if ("bbs".equalsIgnoreCase(type)) {
            return StringResources.getString(StringKey.float_personal_bbs);
        } else if ("gift".equalsIgnoreCase(type)) {
            return StringResources.getString(StringKey.float_personal_gift);
        } else if ("friend".equalsIgnoreCase(type)) {
            return StringResources.getString(StringKey.float_personal_friend);
        } else if ("float_shop".equalsIgnoreCase(type)) {
            return StringResources.getString(StringKey.float_personal_shop);
        } else if ("service".equalsIgnoreCase(type)) {
            return StringResources.getString(StringKey.float_personal_service);
        }
        return "";
    }

    /** The art a grid entry of the type shows until its own icon has loaded (0 for none). */
    public static int getDefaultIcon(String type) {
        // Each known type maps to a fixed drawable id. Unknown or null types give 0.
        if ("wallet".equalsIgnoreCase(type)) {
            return 67108979;
        } else if ("bbs".equalsIgnoreCase(type)) {
            return 67108955;
        } else if ("gift".equalsIgnoreCase(type)) {
            return 67108989;
        } else if ("friend".equalsIgnoreCase(type)) {
            return 67108935;
        } else if ("float_shop".equalsIgnoreCase(type)) {
            return 67108958;
        } else if ("service".equalsIgnoreCase(type)) {
            return 67108937;
        }
        return 0;
    }
}
