/*
 * Connects the Friends activity to Facebook and a game server. The constructor either sends the
 * player's data right away when a session is valid or authorizes first; authorization fetches the
 * user id and friend list, then sends. sendMyDatas posts the id, the friend ids and the dragon
 * stats, and then uses step to either refresh the friend list or continue into loadMessages.
 * postToServer makes a blocking HTTP POST and routes the reply by type: 1 into parsedFriends, 2
 * into cache.messages, and 3 to activity.messageSent. Any failure shows an error-code toast and
 * returns false.
 */
package apps.vbnl.android.monsterwidgetad.misc;

import android.os.Bundle;
import android.widget.Toast;

import apps.vbnl.android.monsterwidgetad.Friends;
import apps.vbnl.android.monsterwidgetad.R;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class facebookConnector {

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private Friends activity;
	/**
	 * Stays "" until the Graph "me" request fills it; it is sent as myId in every server post.
	 */
	private String uid = "";
	/**
	 * 1 means refresh the friend list after sendMyDatas, and 2 means continue with loadMessages;
	 * loadMessages sets 2 before it re-authorizes.
	 */
	private int step = 1;
	/**
	 * Parsed server reply to the type 1 post; friends below is the raw Graph me/friends result,
	 * whose "data" array holds objects with an "id".
	 */
	public JSONObject parsedFriends;
	public JSONObject friends;

	public facebookConnector(Friends aActivity) {
		activity = aActivity;

		if(this.facebook.isSessionValid()) {
			this.sendMyDatas();
		} else { 
			this.authorize();
		}
	}
	
	private void authorize() {
		// Asks for the publish_stream permission; success chains into sendMyDatas, and every other
		// outcome closes the activity.
		this.facebook.authorize(activity, new String[] {"publish_stream"}, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {				
				try {
					// String literals are interned, so this identity test holds only while uid
					// still holds its initial literal; it stops holding once the fetched id
					// replaces it, so "me" is requested once per connector.
					if(uid=="") {
						String response = facebook.request("me");
						JSONObject json = Util.parseJson(response);
						uid = json.getString("id");
						cache.fbuid = uid;
					}
					
					// Loaded once; later authorizations reuse the stored list.
					if(friends==null) {
						friends = Util.parseJson(facebook.request("me/friends"));
					}
									
					sendMyDatas();
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (FacebookError e) {
					e.printStackTrace();					
				}
			}

			@Override
			public void onFacebookError(FacebookError error) {
				activity.finish();
			}

			@Override
			public void onError(DialogError e) {
				activity.finish();
			}

			@Override
			public void onCancel() {
				activity.finish();
			}
		});
	}
	
	private void sendMyDatas() {
		try {
			String postfriends = "";
			
			// Joins the ids with a trailing comma, so friends with ids 5 and 9 give "5,9,".
			for(int x=0;x<this.friends.getJSONArray("data").length();x++) {
				postfriends += this.friends.getJSONArray("data").getJSONObject(x).getString("id")+",";
			}
			
			// Four characters, one per attack in the order tackle, fanfare, spreadfire, firestorm;
			// with only tackle and firestorm active the result is "1001".
			String att = "";
			if(cache.dragon.isAttackTackleActive) {
				att += "1";
			} else {
				att += "0";
			}
			
			if(cache.dragon.isAttackFanfareActive) {
				att += "1";
			} else {
				att += "0";
			}
			
			if(cache.dragon.isAttackSpreadfireActive) {
				att += "1";
			} else {
				att += "0";
			}
			
			if(cache.dragon.isAttackFirestormActive) {
				att += "1";
			} else {
				att += "0";
			}
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("myId", this.uid));
			nameValuePairs.add(new BasicNameValuePair("friends", postfriends));
			// Hand-built JSON with every value quoted as a string and type fixed at "1".
			nameValuePairs.add(new BasicNameValuePair("petData", "{\"type\":\"1\",\"hp\":\""+cache.dragon.fullhp+"\",\"att\":\""+cache.dragon.getAtt()+"\",\"def\":\""+cache.dragon.getDef()+"\",\"dex\":\""+cache.dragon.getDex()+"\",\"atts\":\""+att+"\"}"));
			// Its boolean result is ignored; on success parsedFriends holds the reply before the
			// step dispatch below runs.
			this.postToServer(new UrlEncodedFormEntity(nameValuePairs), 1);
			
			if(this.step==1) {
				this.activity.recalcFriendlist();
			}
			
			if(this.step==2) {
				this.loadMessages();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void loadMessages() {		
		// Without a session, step 2 makes the authorize, sendMyDatas chain return here once login
		// completes.
		if(!this.facebook.isSessionValid()) {
			this.step = 2;
			this.authorize();
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);			
			nameValuePairs.add(new BasicNameValuePair("myId", this.uid));
			nameValuePairs.add(new BasicNameValuePair("getMessages", "1"));
			try {
				this.postToServer(new UrlEncodedFormEntity(nameValuePairs), 2);
			} catch (UnsupportedEncodingException e) {
				Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1001", Toast.LENGTH_LONG).show();
			}
			
			// Runs whether or not the post succeeded.
			this.activity.recalcMessagelist(false);
		}
	}
	
	public void sendMessage(int type, String to) {		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);			
		nameValuePairs.add(new BasicNameValuePair("myId", this.uid));
		nameValuePairs.add(new BasicNameValuePair("to", to));
		try {
			// The type goes as its decimal text, so 4 becomes "4".
			nameValuePairs.add(new BasicNameValuePair("putMessage", ""+type));
		
			// The success toast appears only when the whole request and parse succeed; the parsed
			// reply has already been passed to activity.messageSent.
			if(this.postToServer(new UrlEncodedFormEntity(nameValuePairs), 3)) {
				Toast.makeText(activity, "Message successful sent!", Toast.LENGTH_LONG).show();
			}
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1002", Toast.LENGTH_LONG).show();
		}
	}
	
	public void shareMyStats() {		
		Bundle parameters = new Bundle();
		parameters.putString("link", "http://apps.facebook.com/dragonfighter/");
		parameters.putString("picture", "http://game-server.example/monsterwidget_landing/fire_animate.gif");
		parameters.putString("name", "This is my Dragon");
		parameters.putString("caption", "Stats:");
		parameters.putString("description", this.activity.getString(R.string.facebookintro_lvl)+" "+cache.dragon.getLvl());
		// The post is published with the privacy value EVERYONE.
		parameters.putString("privacy","{\"value\": \"EVERYONE\"}");
		
		try {
			this.facebook.request("me/feed", parameters, "POST");
			// Shown whenever the request throws none of the caught exceptions; the response body
			// is not inspected.
			Toast.makeText(activity, "Message successful sent!", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1003", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1004", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1005", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	private boolean postToServer(UrlEncodedFormEntity ent, int type) {
		// The server URL can be overridden with the monsterwidget.server system property;
		// otherwise the built-in default is used.
		URI uri = URI.create(System.getProperty("monsterwidget.server", "http://game-server.example/monsterwidgetsrv/"));
		HttpPost post = new HttpPost(uri);
		String resp = "";
		
		try {
			post.setEntity(ent);
	
			// A new client per call, executed on the caller's thread, so each public method that
			// posts blocks until the server answers.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(post);
			resp = EntityUtils.toString(response.getEntity());
			if(type==1) {
				this.parsedFriends = Util.parseJson(resp);
			}
			
			if(type==2) {
				// The first load replaces the cache, and later loads add each entry to the
				// existing "messages" array.
				if(cache.messages == null) {
					cache.messages = Util.parseJson(resp);
				} else {
					JSONObject messages = Util.parseJson(resp);
					
					// append the newly received messages to the cached ones
					for(int x=0;x<messages.getJSONArray("messages").length();x++) {
						cache.messages.getJSONArray("messages").put(messages.getJSONArray("messages").getJSONObject(x));
					}
				}
			}
			
			if(type==3) {
				JSONObject parsed = Util.parseJson(resp);
				
				this.activity.messageSent(parsed);
			}
			// Reached only when the request and the parse for its type both succeed.
			return true;
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1006", Toast.LENGTH_LONG).show();
		} catch (ClientProtocolException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1007", Toast.LENGTH_LONG).show();
		} catch (IOException e) {			
			// resp is still "" unless the body was read before the failure.
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1008"+resp, Toast.LENGTH_LONG).show();
		} catch (ParseException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1009", Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1010", Toast.LENGTH_LONG).show();
		} catch (FacebookError e) {
			Toast.makeText(activity, "Serverproblem, please try again later. Errorcode: 1011", Toast.LENGTH_LONG).show();
		}
		return false;
	}
}
