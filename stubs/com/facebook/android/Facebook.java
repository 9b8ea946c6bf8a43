// Stand-in for the Facebook Android SDK's Facebook class, used because the real service can't be had here.
// The user and friends come from the JSON file named by the system property "facebook.data".
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	private static final List<JSONObject> posts = new ArrayList<JSONObject>();
	private boolean sessionValid = false;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/**
	 * The app id is ignored here, while the SDK's constructor throws on a null id.
	 */
	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/**
	 * This stub shows no login dialog. It marks the session valid and calls onComplete with an
	 * empty Bundle on the main looper's next turn.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			sessionValid = true;
			listener.onComplete(new Bundle());
		});
	}

	public String request(String path) throws MalformedURLException, IOException {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("facebook.data", "stubs/facebook.json"))), "UTF-8"));
			if("me".equals(path)) {
				return data.getJSONObject("user").toString();
			}
			if("me/friends".equals(path)) {
				return new JSONObject().put("data", data.getJSONArray("friends")).toString();
			}
			if("me/feed".equals(path)) {
				return new JSONObject().put("data", new JSONArray(posts)).toString();
			}
			return "{\"error\":{\"message\":\"unknown path\"}}";
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public String request(String path, Bundle parameters, String method) throws MalformedURLException, IOException {
		if(!"me/feed".equals(path) || !"POST".equals(method)) {
			return request(path);
		}
		try {
			JSONObject post = new JSONObject();
			for(String key : parameters.keySet()) {
				post.put(key, parameters.getString(key));
			}
			String id = "post" + (posts.size() + 1);
			post.put("id", id);
			posts.add(post);
			return new JSONObject().put("id", id).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
