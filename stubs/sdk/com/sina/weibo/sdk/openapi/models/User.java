/*
 * Stand-in for the Weibo SDK's User model: a Weibo user read from the JSON of UsersAPI.show.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;
	public String avatar_hd;

	/** The user in the JSON text, or null when the text is no JSON object. */
	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.screen_name = object.optString("screen_name", "");
			user.avatar_hd = object.optString("avatar_hd", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
