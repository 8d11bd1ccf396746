/*
 * Holds one account's scrolling text notice ("lamp") and converts it to and from a JSON string for
 * storage. createLampInfo fills a TextHorseLampInfo. saveToString writes the qid, type "lamp" and
 * an info object nested as data.horselamp, and loadFromString reads that same layout back.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class IndividualUserHorseLampInfo {
	private String qid = null;

	private TextHorseLampInfo info = null;

	public static IndividualUserHorseLampInfo createLampInfo(String qid, String title,
			String desc, String url, int displayPerday, String noticeUrl, int lampid) {
		SupportLog.info("IndividualUserHorseLampInfo", "createTextBulletinInfo qid: ", qid, " title: ", title, " desc: ", desc, " url: ", url, " displayPerday: ", displayPerday);

		IndividualUserHorseLampInfo ublMgr = new IndividualUserHorseLampInfo();

		ublMgr.qid = qid;
		ublMgr.info = new TextHorseLampInfo();
		ublMgr.info.title = title;
		ublMgr.info.description = desc;
		ublMgr.info.directUrl = url;
		ublMgr.info.displayPerDay = displayPerday;
		ublMgr.info.noticeUrl = noticeUrl;
		ublMgr.info.lampId = lampid;

		return ublMgr;
	}

	public String getQid() {
		return qid;
	}

	public TextHorseLampInfo getInfo() {
		return info;
	}
	
	/**
	 * Returns 0 when no info is held, for example after loading a string whose type is not "lamp".
	 */
	public int getLampId(){
		return (null == info) ? 0 : info.lampId;
	}
	
	public long getDisplayPerDay(){
		return (null == info) ? 0 : info.displayPerDay;
	}

	/**
	 * Its JSON puts the fields under data.horselamp next to has_horselamp true, which is the
	 * layout fromJSON reads.
	 */
	public static class TextHorseLampInfo {
		public String title = "";
		public String description = "";
		public String directUrl = "";
		public int displayPerDay = 0;// 该公告条每天需要显示的次数
		public String noticeUrl = "";// 网页公告条url
		public int lampId = 0;// 此lamp的id

		public TextHorseLampInfo() {
		}

		public JSONObject toJSON() {
			JSONObject ret = null;

			try {
				ret = new JSONObject();
				JSONObject data = new JSONObject();

				ret.put("data", data);

				data.put("has_horselamp", true);

				JSONObject horseLamp = new JSONObject();

				data.put("horselamp", horseLamp);

				horseLamp.put("title", title);
				horseLamp.put("description", description);
				horseLamp.put("direct_url", directUrl);
				horseLamp.put("display_perday", displayPerDay);
				horseLamp.put("noticeUrl", noticeUrl);
				horseLamp.put("lampid", lampId);

				SupportLog.info("IndividualUserHorseLampInfo", "TextHorseLampInfo toJSON: ", ret);
			} catch (Throwable e) {
				e.printStackTrace();
				SupportLog.error("IndividualUserHorseLampInfo", "TextHorseLampInfo toJSON error: ", e);
				ret = null;
			}

			return ret;
		}

		/**
		 * Missing fields fall back to empty strings or 0. If data or horselamp is absent, the
		 * exception is logged and the fields keep their current values.
		 */
		public void fromJSON(JSONObject jo) {
			try {
				JSONObject horseLamp = jo.getJSONObject("data").getJSONObject("horselamp");
				
				title = horseLamp.optString("title","");
				description = horseLamp.optString("description","");
				directUrl = horseLamp.optString("direct_url","");
				noticeUrl = horseLamp.optString("noticeUrl", "");
				displayPerDay = horseLamp.optInt("display_perday",0);
				lampId = horseLamp.optInt("lampid",0);
			} catch (Throwable e) {
				e.printStackTrace();
				SupportLog.info("IndividualUserHorseLampInfo", "TextBulletinInfo formJSON error: ", e);
			}
		}
	}

	public void loadFromString(String str) {
		SupportLog.info("IndividualUserHorseLampInfo", "loadFromString: ", str);

		try {
			JSONObject jo = new JSONObject(str);

			// The qid is set before type and info are read, so it stays set even if the rest
			// throws; info then stays null.
			qid = jo.getString("qid");

			String type = jo.getString("type");
			JSONObject jo2 = jo.getJSONObject("info");

			if ("lamp".equals(type)) {
				info = new TextHorseLampInfo();
				info.fromJSON(jo2);
			} 

		} catch (Throwable e) {
			e.printStackTrace();
			SupportLog.error("IndividualUserHorseLampInfo", "initFromString error: ", e);
		}
	}

	public String saveToString() {
		SupportLog.info("IndividualUserHorseLampInfo", "saveToString entry!");

		String ret = null;

		try {
			JSONObject jo = new JSONObject();

			jo.put("qid", qid);
			
			// Without info, neither "info" nor "type" is written. Loading such a string keeps the
			// qid but fails on the missing type, leaving info null.
			if(null != info) {
				jo.put("info", info.toJSON());
				jo.put("type", "lamp");
			} 

			ret = jo.toString();

		} catch (Throwable e) {
			e.printStackTrace();
			SupportLog.error("IndividualUserHorseLampInfo", "toString error: ", e);
		}

		SupportLog.info("IndividualUserHorseLampInfo", "saveToString ret: ", ret);

		return ret;
	}
}
