/*
 * Holds the fields of a custom push message, which newInstance fills from the message's JSON text.
 */
package com.drararia.push.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotify {
	public String icon = "";
	public String ticke = "";
	public String text = "";
	public boolean isClick = false;
	public String[] appId;
	public String title = "";
	public String webUrl = "";
	public int pushId = 0;
	public String bigIcon;

	/**
	 * Reads the bean from a push message's body.custom object, given as JSON text.
	 */
	public static CustomNotify newInstance(String custom) throws JSONException {
		JSONObject jback = new JSONObject(custom);
		CustomNotify result = new CustomNotify();
		// appId stays null when the key is missing, is not an array or is empty. Otherwise each
		// element is read as a string.
		JSONArray jarr = jback.optJSONArray("appId");
		if (jarr != null && jarr.length() > 0) {
			result.appId = new String[jarr.length()];
			for (int i = 0; i < jarr.length(); i++) {
				result.appId[i] = jarr.getString(i);
			}
		}
		// optString returns "" for a missing key, so bigIcon also ends up non-null here even
		// though its default is null. pushId falls back to 0, and isClick is not read from the
		// JSON.
		result.ticke = jback.optString("ticke");
		result.title = jback.optString("title");
		result.text = jback.optString("text");
		result.icon = jback.optString("icon");
		result.bigIcon = jback.optString("bigIcon");
		result.webUrl = jback.optString("webUrl");
		result.pushId = jback.optInt("pushId");
		return result;
	}
}
