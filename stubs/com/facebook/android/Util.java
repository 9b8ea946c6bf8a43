// Stand-in for the Facebook Android SDK's Util (parseJson only), used because the real service can't be had here.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if(json.has("error")) {
			Object error = json.get("error");
			String message = error instanceof JSONObject ? ((JSONObject) error).optString("message", error.toString()) : error.toString();
			throw new FacebookError(message);
		}
		return json;
	}
}
