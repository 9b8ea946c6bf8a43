/*
 * Shows a three-tab screen: friends who also appear in the connector's parsed friend data, up to
 * 20 messages from cache.messages, and a pane that shares the player's level. Tab taps call
 * changeTab, which hides every pane and then shows and refreshes the chosen one. Tapping a row
 * stores its sender or friend id in intentId, and for message rows also its array index in
 * selectedMessage, before opening the options menu. The menu is built only once intentId is set.
 * Its choices either send an attack through the connector or start a fight replay on
 * cache.viewport and close the activity, which messageSent also does for a given fight result.
 */
package apps.vbnl.android.monsterwidgetad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.vbnl.android.monsterwidgetad.gfx.contact;
import apps.vbnl.android.monsterwidgetad.gfx.message;
import apps.vbnl.android.monsterwidgetad.misc.cache;
import apps.vbnl.android.monsterwidgetad.misc.facebookConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends Activity {

	/**
	 * The panes for the three tabs; changeTab makes exactly one of them visible for ids 1 to 3.
	 */
	ScrollView contactsSV;
	ScrollView messagesSV;
	LinearLayout send_stats;
	
	/**
	 * Row icons picked by a friend's type string: "1" fire, "2" water, "3" gaya, and any other
	 * value, including an empty one when no uid matched, falls back to fire. They are decoded once
	 * in onCreate.
	 */
	private Bitmap fire;
	private Bitmap water;
	private Bitmap gaya;
	
	/**
	 * Supplies friends, whose "data" entries carry id and name, and parsedFriends, whose "data"
	 * entries carry uid and type; the list code matches friend id against parsed uid.
	 */
	private facebookConnector connector;

	/**
	 * Menu item ids: ATTACK is Menu.FIRST itself and the other two follow it by one and two, so
	 * all three stay distinct.
	 */
	private static final int ATTACK = Menu.FIRST;
	private static final int FIGHT_BACK = Menu.FIRST + 1;
	private static final int WATCH_FIGHT = Menu.FIRST + 2;
	/**
	 * Id taken from the last tapped row; it stays null until a row is tapped, and while it is null
	 * onCreateOptionsMenu builds no menu.
	 */
	private String intentId;
	/**
	 * Message rows set their index here. Contact rows set -1, which selects no message.
	 */
	private int selectedMessage = -1;
	
	View.OnClickListener ContactsTabClick = new View.OnClickListener() {
		   public void onClick(View v) {
			   changeTab(1);
		   }
	};  
		   
	View.OnClickListener MessagesTabClick = new View.OnClickListener() {
		   public void onClick(View v) {
			   changeTab(2);
		   }
	};  
	
	View.OnClickListener SendStatsTabClick = new View.OnClickListener() {
		   public void onClick(View v) {
			   changeTab(3);
		   }
	};  

	View.OnClickListener SendStatsOnClick = new View.OnClickListener() {
		   public void onClick(View v) {
			   connector.shareMyStats();
		   }
	};  
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState); 
		
		// The layout must be set before the findViewById calls below can find these views.
		setContentView(R.layout.frienddia);
		
		((TextView) findViewById(R.id.tabClick1)).setOnClickListener(ContactsTabClick);
		((TextView) findViewById(R.id.tabClick2)).setOnClickListener(MessagesTabClick);
		((TextView) findViewById(R.id.tabClick3)).setOnClickListener(SendStatsTabClick);
		((Button) findViewById(R.id.share_stats)).setOnClickListener(SendStatsOnClick);
		
		contactsSV = (ScrollView) findViewById(R.id.contactsSV);
		messagesSV = (ScrollView) findViewById(R.id.messagesSV);
		send_stats = (LinearLayout) findViewById(R.id.send_stats);
		
		fire = BitmapFactory.decodeResource(getResources(), R.drawable.chat_fire);
		water = BitmapFactory.decodeResource(getResources(), R.drawable.chat_water);
		gaya = BitmapFactory.decodeResource(getResources(), R.drawable.chat_gaya);
		
		// Created before changeTab(1), because the friend-list rebuild it triggers reads the
		// connector's fields.
		connector = new facebookConnector(this);
		
		changeTab(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt){
		// The menu key is answered with false without reaching super.onKeyDown; every other key
		// takes the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, evt);
	}
	
	/**
	 * Resets all three tab headers to the inactive look and hides all panes before marking the
	 * chosen one, so at most one pane shows; an id other than 1, 2 or 3 leaves every pane hidden.
	 */
	private void changeTab(int id)
	{
		((TextView) findViewById(R.id.tabClick1)).setBackgroundResource(R.drawable.tab_inactive);
		((TextView) findViewById(R.id.tabClick2)).setBackgroundResource(R.drawable.tab_inactive);
		((TextView) findViewById(R.id.tabClick3)).setBackgroundResource(R.drawable.tab_inactive);
		
		((TextView) findViewById(R.id.tabClick1)).setTextColor(Color.BLACK);
		((TextView) findViewById(R.id.tabClick2)).setTextColor(Color.BLACK);
		((TextView) findViewById(R.id.tabClick3)).setTextColor(Color.BLACK);
		
		contactsSV.setVisibility(ScrollView.INVISIBLE);
		messagesSV.setVisibility(ScrollView.INVISIBLE);
		send_stats.setVisibility(LinearLayout.INVISIBLE);
		
		if(id==1)
		{
			((TextView) findViewById(R.id.tabClick1)).setBackgroundResource(R.drawable.tab_active);
			((TextView) findViewById(R.id.tabClick1)).setTextColor(Color.WHITE);
			
			contactsSV.setVisibility(ScrollView.VISIBLE);
			// The contact rows are rebuilt from the connector's current data each time this tab is
			// opened.
			recalcFriendlist();
		}
		if(id==2)
		{			
			((TextView) findViewById(R.id.tabClick2)).setBackgroundResource(R.drawable.tab_active);
			((TextView) findViewById(R.id.tabClick2)).setTextColor(Color.WHITE);
			
			messagesSV.setVisibility(ScrollView.VISIBLE);
			// Passing true only asks the connector to load; no rows are added here, and the list
			// is built when recalcMessagelist(false) is called.
			recalcMessagelist(true);
		}
		if(id==3)
		{
			((TextView) findViewById(R.id.tabClick3)).setBackgroundResource(R.drawable.tab_active);
			((TextView) findViewById(R.id.tabClick3)).setTextColor(Color.WHITE);
			
			// The stats pane shows the localized label, a space, then the dragon's level, for
			// example the label followed by " 5" at level 5.
			send_stats.setVisibility(ScrollView.VISIBLE);
			
			((TextView) findViewById(R.id.datastoshare)).setText(getString(R.string.share_on_facebook_lvl) + " " + cache.dragon.getLvl());
		}
	}

	/**
	 * Clears and rebuilds the contact rows. A null connector.friends, or a null parsedFriends when
	 * the server was not reached, leaves the list empty. A JSONException ends the loop, and rows
	 * added before it stay.
	 */
	public void recalcFriendlist() 
	{
		((LinearLayout) findViewById(R.id.contactsholder)).removeAllViews();
		
		// Example: friends data [{id "7", name "Ann"}] with parsedFriends data [{uid "7", type
		// "2"}] gives one row "Ann" with the water icon; a friend whose id matches no uid gets no
		// row.
		if(connector.friends!=null && connector.parsedFriends!=null){
			try {
				if(connector.friends.getJSONArray("data")!=null) 
				{
					for(int x = 0; x < connector.friends.getJSONArray("data").length(); x++) 
					{
						boolean friendActive = false; String t = "";
						// A friend counts as active when its "id" equals a parsedFriends "uid".
						// The first match supplies the type.
						for(int y = 0; y < connector.parsedFriends.getJSONArray("data").length(); y++)
							if(connector.friends.getJSONArray("data").getJSONObject(x).getString("id").equals(connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("uid"))) {
								friendActive = true; t = connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("type"); break;
							}
						
						if(friendActive) {
							// Called once for every matched friend on each rebuild, so reopening
							// the tab calls it again.
							cache.mission.checkMission((byte)1);
							
							contact tv = new contact(this);
							if(t.equals("1"))
								tv.setDatas(connector.friends.getJSONArray("data").getJSONObject(x).getString("name"), fire); 
							else if(t.equals("2"))
								tv.setDatas(connector.friends.getJSONArray("data").getJSONObject(x).getString("name"), water);
							else if(t.equals("3"))
								tv.setDatas(connector.friends.getJSONArray("data").getJSONObject(x).getString("name"), gaya);
							else
								tv.setDatas(connector.friends.getJSONArray("data").getJSONObject(x).getString("name"), fire);
							// -1 marks a contact row, which selects no message.
							tv.setOnClickListener(new clickListener(connector.friends.getJSONArray("data").getJSONObject(x).getString("id"), -1));
							((LinearLayout) findViewById(R.id.contactsholder)).addView(tv);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * true only asks the connector to load. false rebuilds the rows from cache.messages, and does
	 * nothing while that or connector.parsedFriends is null.
	 */
	public void recalcMessagelist(boolean load) 
	{
		if(load) {
			connector.loadMessages();
		}
		else
		if(cache.messages!=null && connector.parsedFriends!=null) {
			((LinearLayout) findViewById(R.id.messageholder)).removeAllViews();
			
			try {
				int c = 0;
				// Walks from the last index down, so the last array entry is drawn first; with 25
				// non-null messages the rows are indices 24 down to 5. Null entries are skipped
				// and do not count toward the 20, so older entries take their place.
				for(int x = cache.messages.getJSONArray("messages").length()-1; x >= 0; x--)
				{
					String t = "";
					if(!cache.messages.getJSONArray("messages").isNull(x))
					{
						// Falls back to the raw sender id when no friend's id equals it.
						String name = cache.messages.getJSONArray("messages").getJSONObject(x).getString("from");
					
						// The type lookup stops at the first matching uid; with no match t stays
						// empty and the fire icon is used.
						for(int y = 0; y < connector.parsedFriends.getJSONArray("data").length(); y++)
							if(connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("uid").equals(cache.messages.getJSONArray("messages").getJSONObject(x).getString("from"))) {
								t = connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("type"); break;
							}
						
						for(int y = 0; y < connector.friends.getJSONArray("data").length(); y++) {
							if(connector.friends.getJSONArray("data").getJSONObject(y).getString("id").equals(cache.messages.getJSONArray("messages").getJSONObject(x).getString("from"))) {
								name = connector.friends.getJSONArray("data").getJSONObject(y).getString("name"); break;
							}
						}
						
						
						message tv = new message(this);
						String time = cache.messages.getJSONArray("messages").getJSONObject(x).getString("time");
						if(t.equals("1"))
							tv.setDatas(name, time, fire); 
						else if(t.equals("2"))
							tv.setDatas(name, time, water);
						else if(t.equals("3"))
							tv.setDatas(name, time, gaya);
						else
							tv.setDatas(name, time, fire);
						// The array index x becomes selectedMessage, so WATCH_FIGHT later reads this
						// same message.
						tv.setOnClickListener(new clickListener(cache.messages.getJSONArray("messages").getJSONObject(x).getString("from"), x));
						((LinearLayout) findViewById(R.id.messageholder)).addView(tv);
						
						if(++c >= 20){ //Only 20 messages will be printed
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a fight replay from a JSON object holding a "datas" array, whose entries 0 and 1 each
	 * carry id and hp, and a "fight" array, then closes this screen. A missing key raises
	 * JSONException, which is printed and leaves the screen open.
	 */
	public void messageSent(JSONObject J) 
	{
		try {
			// namea and uina both start as the first fighter's id; namea may be replaced by a
			// display name below while uina keeps the id. Entry 1 fills nameb and uinb the same
			// way.
			String ta = ""; String namea = J.getJSONArray("datas").getJSONObject(0).getString("id"); String uina = J.getJSONArray("datas").getJSONObject(0).getString("id");
			String tb = ""; String nameb = J.getJSONArray("datas").getJSONObject(1).getString("id"); String uinb = J.getJSONArray("datas").getJSONObject(1).getString("id");
			
			// These loops do not break, so when several entries match, the last one's type or name
			// wins; an id with no match keeps an empty type and its raw id as the name.
			for(int y = 0; y < connector.parsedFriends.getJSONArray("data").length(); y++) {
				if(connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("uid").equals(namea)) 
					ta = connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("type");
				if(connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("uid").equals(nameb)) 
					tb = connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("type");
			}
			
			for(int y = 0; y < connector.friends.getJSONArray("data").length(); y++) {
				if(connector.friends.getJSONArray("data").getJSONObject(y).getString("id").equals(namea)) 
					namea = connector.friends.getJSONArray("data").getJSONObject(y).getString("name");
				if(connector.friends.getJSONArray("data").getJSONObject(y).getString("id").equals(nameb)) 
					nameb = connector.friends.getJSONArray("data").getJSONObject(y).getString("name");
			}
			
			// Arguments follow fighter order: hp, display name, type and id for entry 0, the same
			// four for entry 1, then the fight array as read.
			cache.viewport.initOppFight(J.getJSONArray("datas").getJSONObject(0).getString("hp"), namea, ta, uina, 
				J.getJSONArray("datas").getJSONObject(1).getString("hp"), nameb, tb, uinb, J.getJSONArray("fight"));
			
			this.finish();
			
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ATTACK: 
            	// Sends with code 1 to the id stored by the last row tap, then records the fight
            	// on the dragon.
            	connector.sendMessage(1, this.intentId);
            	cache.dragon.addOppFight();
            	break;
            case FIGHT_BACK: 
            	connector.sendMessage(1, this.intentId);
            	cache.dragon.addOppFight();
            	break;
            case WATCH_FIGHT: 
            	try {
            		// Same lookup as messageSent(), but reads the message at index selectedMessage,
            		// which is stored by the last message-row tap. A contact row selects none.
            		if(selectedMessage < 0 || cache.messages == null) break;
            		// The selected message must hold the same "datas" and "fight" shape that
            		// messageSent reads; a missing key goes to the catch and the screen stays
            		// open.
            		String ta = ""; String namea = cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("datas").getJSONObject(0).getString("id"); String uina = cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("datas").getJSONObject(0).getString("id");
        			String tb = ""; String nameb = cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("datas").getJSONObject(1).getString("id"); String uinb = cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("datas").getJSONObject(1).getString("id");
        			for(int y = 0; y < connector.parsedFriends.getJSONArray("data").length(); y++) {
        				if(connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("uid").equals(namea)) 
        					ta = connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("type");
        				if(connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("uid").equals(nameb)) 
        					tb = connector.parsedFriends.getJSONArray("data").getJSONObject(y).getString("type");
        			}
        			
        			for(int y = 0; y < connector.friends.getJSONArray("data").length(); y++) {
        				if(connector.friends.getJSONArray("data").getJSONObject(y).getString("id").equals(namea)) 
        					namea = connector.friends.getJSONArray("data").getJSONObject(y).getString("name");
        				if(connector.friends.getJSONArray("data").getJSONObject(y).getString("id").equals(nameb)) 
        					nameb = connector.friends.getJSONArray("data").getJSONObject(y).getString("name");
        			}
        			
        			cache.viewport.initOppFight(cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("datas").getJSONObject(0).getString("hp"), namea, ta, uina, 
        					cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("datas").getJSONObject(1).getString("hp"), nameb, tb, uinb,
        					cache.messages.getJSONArray("messages").getJSONObject(selectedMessage).getJSONArray("fight"));
        			// Because finish comes after initOppFight, the screen stays open when any
        			// lookup above throws.
        			this.finish();
        		}
        		catch (JSONException e) {e.printStackTrace();}
            	break;
          }
        // Every branch still hands the item to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu m){
        // Until a row tap sets intentId, no items are added and false is returned, so no menu
        // appears.
        if(intentId == null){
            closeOptionsMenu();
            return false;
        }
        else{
            // Only ATTACK and WATCH_FIGHT are added; WATCH_FIGHT does nothing when the last tap
            // was on a contact row.
            m.add(Menu.NONE, ATTACK, Menu.NONE, getString(R.string.option_attack));
            m.add(Menu.NONE, WATCH_FIGHT, Menu.NONE, getString(R.string.option_watch_fight));
        }
        return super.onCreateOptionsMenu(m);
    }
	
	/**
	 * A messageIndex of -1 means a contact row. Either value is copied into selectedMessage.
	 */
	public class clickListener implements View.OnClickListener {
		private String id;
		private int messageIndex;
		public clickListener(String t, int i) { id = t; messageIndex = i; }

		public void onClick(View v) {

			if(id == "share_stats"){
				connector.shareMyStats();
			}else{
				// Both values are stored before openOptionsMenu, so the menu handlers read this
				// row's id and index.
				intentId = id;
				selectedMessage = messageIndex;
				openOptionsMenu();
			}
		}
	}
}
