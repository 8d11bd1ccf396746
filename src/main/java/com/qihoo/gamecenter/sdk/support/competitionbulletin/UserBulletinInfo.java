/*
 * Holds one user's bulletin in either a picture or a text form and converts it to and from a JSON
 * string. Each factory fills the qid and exactly one part. getActivityId and getShowTimesPerDay
 * read the text part first, then the picture part, and return 0 when neither exists. saveToString
 * writes qid, type and info, with info built by the part's toJson. loadFromString reads the same
 * shape back and dispatches on type to the matching fromJson, so the key names on both sides must
 * stay in step. Each conversion step catches Throwable and logs it, returning null or keeping
 * earlier field values instead of throwing.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class UserBulletinInfo
{
  /**
   * The factories set at most one of pictureInfo and textInfo; when both are null, the getters
   * return 0.
   */
  private PictureBulletinInfo pictureInfo = null;
  private String qid = null;
  private TextBulletinInfo textInfo = null;

  public static UserBulletinInfo createPictureInfo(String qid, String picturePath, String detailUrl, boolean showBottomBar, int showTimesPerDay, boolean haveDetailButton, int activityId)
  {
    SupportLog.info("IndividualUserBulletinInfo", new Object[] { "createPictureBulletinInfo qid: ", qid, " bulletinPicturePath: ", picturePath, " detailUrl: ", detailUrl, " showBottomBar: ", Boolean.valueOf(showBottomBar), " haveDetailButton: ", Boolean.valueOf(haveDetailButton), " activityid: ", Integer.valueOf(activityId) });

    UserBulletinInfo info = new UserBulletinInfo();
    info.qid = qid;
    info.pictureInfo = new PictureBulletinInfo();
    info.pictureInfo.picturePath = picturePath;
    info.pictureInfo.detailUrl = detailUrl;
    info.pictureInfo.showBottomBar = showBottomBar;
    info.pictureInfo.showTimesPerDay = showTimesPerDay;
    info.pictureInfo.haveDetailButton = haveDetailButton;
    info.pictureInfo.activityId = activityId;
    return info;
  }

  public static UserBulletinInfo createTextInfo(String qid, String title, String description, String directUrl, int displayPerDay, int activityId)
  {
    SupportLog.info("IndividualUserBulletinInfo", new Object[] { "createTextBulletinInfo qid: ", qid, " title: ", title, " desc: ", description, " url: ", directUrl, " displayPerday: ", Integer.valueOf(displayPerDay), " activityid: ", Integer.valueOf(activityId) });

    UserBulletinInfo info = new UserBulletinInfo();
    info.qid = qid;
    info.textInfo = new TextBulletinInfo();
    info.textInfo.title = title;
    info.textInfo.description = description;
    info.textInfo.directUrl = directUrl;
    info.textInfo.displayPerDay = displayPerDay;
    info.textInfo.activityId = activityId;
    return info;
  }

  public int getActivityId()
  {
    // For example, a text part with activityId 5 gives 5 whatever the picture part holds; with
    // neither part the result is 0.
    return this.textInfo != null ? this.textInfo.activityId : this.pictureInfo != null ? this.pictureInfo.activityId : 0;
  }

  public PictureBulletinInfo getPictureInfo()
  {
    return this.pictureInfo;
  }

  public String getQid()
  {
    return this.qid;
  }

  public long getShowTimesPerDay()
  {
    // The int counts widen to long; text displayPerDay takes priority over picture
    // showTimesPerDay.
    return this.textInfo != null ? this.textInfo.displayPerDay : this.pictureInfo != null ? this.pictureInfo.showTimesPerDay : 0;
  }

  public TextBulletinInfo getTextInfo()
  {
    return this.textInfo;
  }

  public void loadFromString(String content)
  {
    SupportLog.info("IndividualUserBulletinInfo", new Object[] { "loadFromString: ", content });
    try {
      JSONObject json = new JSONObject(content);
      // getString throws when qid, type or info is missing, so parsing stops at that key and the
      // error is only logged.
      this.qid = json.getString("qid");
      String type = json.getString("type");
      JSONObject infoJson = json.getJSONObject("info");
      // A type other than picture or text sets no new part and leaves the existing fields as they
      // were.
      if ("picture".equals(type)) {
        this.pictureInfo = new PictureBulletinInfo();
        this.pictureInfo.fromJson(infoJson);
      } else if ("text".equals(type)) {
        this.textInfo = new TextBulletinInfo();
        this.textInfo.fromJson(infoJson);
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
      SupportLog.error("IndividualUserBulletinInfo", "initFromString error: ", e);
    }
  }

  public String saveToString()
  {
    String result = null;
    SupportLog.info("IndividualUserBulletinInfo", "saveToString entry!");
    try {
      JSONObject json = new JSONObject();
      json.put("qid", this.qid);
      // Text is written in preference to picture. With neither part, only qid is saved, and
      // loading that string back stops at the missing type.
      if (this.textInfo != null) {
        json.put("info", this.textInfo.toJson());
        json.put("type", "text");
      } else if (this.pictureInfo != null) {
        json.put("info", this.pictureInfo.toJson());
        json.put("type", "picture");
      }
      // result stays null if building failed, and the caller receives null.
      result = json.toString();
    } catch (Throwable e) {
      e.printStackTrace();
      SupportLog.error("IndividualUserBulletinInfo", "toString error: ", e);  } 
    SupportLog.info("IndividualUserBulletinInfo", new Object[] { "saveToString ret: ", result });
    return result;
  }

  public static class PictureBulletinInfo
  {
    public int activityId = 0;
    public String detailUrl = "";
    public boolean haveDetailButton = false;
    public String picturePath;
    public boolean showBottomBar = false;
    public int showTimesPerDay;

    /**
     * Packs the picture fields into an Intent that BulletinManager passes to ViewUtil.launch; on
     * any failure it returns null.
     */
    public Intent createShowIntent(boolean isLandScape)
    {
      SupportLog.info("IndividualUserBulletinInfo", new Object[] { "PictureBulletinInfo createShowPictureBulletinIntent: ", Boolean.valueOf(isLandScape), " path: ", this.picturePath, " url: ", this.detailUrl, " showBar: ", Boolean.valueOf(this.showBottomBar) });
      Intent intent;
      try {
        intent = new Intent();
        intent.putExtra("function_code", 2072);
        intent.putExtra("pic_path", this.picturePath);
        intent.putExtra("have_detail_button", this.haveDetailButton);
        intent.putExtra("url", this.detailUrl);
        // The flag is stored inverted: showBottomBar false, the default, sends hide_bottom_bar
        // true.
        intent.putExtra("hide_bottom_bar", !this.showBottomBar);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", isLandScape);
        // The key is the lower-case activityid, the same spelling fromJson and toJson use.
        intent.putExtra("activityid", this.activityId);
      } catch (Throwable e) {
        intent = null;
        e.printStackTrace();
        SupportLog.error("IndividualUserBulletinInfo", "PictureBulletinInfo createShowPictureBulletinIntent error: ", e);
      }
      return intent;
    }

    public void fromJson(JSONObject json)
    {
      try
      {
        // Only the picture path is required. getString throws without it, and the catch leaves the
        // remaining fields at their earlier values.
        this.picturePath = json.getString("bulletinPicturePath");
        this.detailUrl = json.optString("detailUrl", "");
        this.showBottomBar = json.optBoolean("showBottomBar", false);
        this.showTimesPerDay = json.optInt("showTimesPerDay", 0);
        // This key is lower-case activityid, unlike the camelCase of the other keys, and toJson
        // writes the same spelling.
        this.activityId = json.optInt("activityid", 0);
        this.haveDetailButton = json.optBoolean("haveDetailButton", false);
      } catch (Throwable e) {
        e.printStackTrace();
        SupportLog.info("IndividualUserBulletinInfo", "PictureBulletinInfo fromJSON error: ", e);
      }
    }

    public JSONObject toJson()
    {
      JSONObject json = null;
      try {
        json = new JSONObject();
        // These keys mirror fromJson one for one, so a saved picture bulletin loads back with the
        // same values.
        json.put("bulletinPicturePath", this.picturePath);
        json.put("detailUrl", this.detailUrl);
        json.put("showBottomBar", this.showBottomBar);
        json.put("showTimesPerDay", this.showTimesPerDay);
        json.put("haveDetailButton", this.haveDetailButton);
        json.put("activityid", this.activityId);
      } catch (Throwable e) {
        e.printStackTrace();
        SupportLog.info("IndividualUserBulletinInfo", "PictureBulletinInfo toJSON error: ", e);
        json = null;
      }
      return json;
    }
  }

  public static class TextBulletinInfo
  {
    public int activityId = 0;
    public String description = "";
    public int displayPerDay = 0;
    public String directUrl = "";
    public String title = "";

    public void fromJson(JSONObject json)
    {
      try
      {
        // The fields sit two levels down, under hd inside data, the shape toJson writes. A missing
        // data or hd object throws and leaves every field at its earlier value.
        JSONObject hd = json.getJSONObject("data").getJSONObject("hd");
        this.title = hd.optString("title", "");
        this.description = hd.optString("description", "");
        this.directUrl = hd.optString("direct_url", "");
        // Absent keys fall back to empty strings or 0, so a bare hd object yields an empty text
        // bulletin.
        this.displayPerDay = hd.optInt("display_perday", 0);
        this.activityId = hd.optInt("activityid", 0);
      } catch (Throwable e) {
        e.printStackTrace();
        SupportLog.info("IndividualUserBulletinInfo", "TextBulletinInfo formJSON error: ", e);
      }
    }

    public JSONObject toJson()
    {
      JSONObject result = null;
      try {
        // Builds a root holding data, and data holding has_hd true plus the hd object, which is
        // the nesting fromJson reads.
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        root.put("data", data);
        data.put("has_hd", true);
        JSONObject hd = new JSONObject();
        data.put("hd", hd);
        hd.put("title", this.title);
        hd.put("description", this.description);
        hd.put("direct_url", this.directUrl);
        hd.put("display_perday", this.displayPerDay);
        hd.put("activityid", this.activityId);
        SupportLog.info("IndividualUserBulletinInfo", new Object[] { "TextBulletinInfo toJSON: ", root });
        result = root;
      } catch (Throwable e) {
        e.printStackTrace();
        SupportLog.error("IndividualUserBulletinInfo", "TextBulletinInfo toJSON error: ", e);
      }
      // Null when building failed; a root built without error is returned with all five hd fields
      // set.
      return result;
    }
  }
}
