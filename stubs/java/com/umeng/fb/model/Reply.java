package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng feedback SDK's Reply (com.umeng.fb.model), which no public registry
 * serves: one message of a feedback conversation, the user's or the developer's.
 */
public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";
	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENT = "sent";

	public String reply_id;
	public String content;
	public String type;
	public String status;
	public long created_at;

	public Reply(String reply_id, String content, String type, String status, long created_at) {
		this.reply_id = reply_id;
		this.content = content;
		this.type = type;
		this.status = status;
		this.created_at = created_at;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("reply_id", reply_id);
		json.put("content", content);
		json.put("type", type);
		json.put("status", status);
		json.put("created_at", created_at);
		return json;
	}

	public static Reply fromJson(JSONObject json) {
		return new Reply(json.optString("reply_id"), json.optString("content"),
				json.optString("type", TYPE_USER_REPLY), json.optString("status", STATUS_SENT),
				json.optLong("created_at"));
	}
}
