package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's UMessage (com.umeng.message.entity), which no public
 * registry serves: a push message kept as the JSON it came in.
 */
public class UMessage {

	private final JSONObject raw;

	public UMessage(JSONObject raw) {
		this.raw = raw;
	}

	public JSONObject getRaw() {
		return raw;
	}
}
