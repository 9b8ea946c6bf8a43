/*
 * Tests the Friends screen against a local GameServer and the Facebook class. Before each test a
 * server starts, its URL goes into the monsterwidget.server property, and Anna (200) registers
 * with 100 as her friend. The Friends screen is then opened from the menu button at (20, 70). A
 * contact row plus the first menu item fetches a fight, whose strikes are replayed on the main
 * surface as view 6 and end on the win screen. Messages, server errors and sharing are checked the
 * same way.
 */
package apps.vbnl.android.monsterwidgetad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.vbnl.android.monsterwidgetad.gfx.contact;
import apps.vbnl.android.monsterwidgetad.misc.cache;

import com.facebook.android.Facebook;

import gameserver.GameServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Two players: the app's user (100) and Anna (200), whose own phone registered with the server. */
public class FriendsTest extends AppCase {
	GameServer server;
	Friends friends;

	@Before
	public void openFriends() throws IOException {
		server = GameServer.start(0);
		System.setProperty("monsterwidget.server", server.url());
		// Anna registers before the screen opens, so the user's own registration finds her pet and
		// lists her as a contact.
		registerAnna(100);
		friends = open(20, 70, Friends.class);
		// Sign-in completes through a message posted to the main looper, and this tick runs it so
		// the contacts load.
		tick(1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What Anna's phone sends: her water dragon with the given hp. */
	void registerAnna(int hp) throws IOException {
		// The server reads myId, a comma-separated friends list (the trailing comma leaves an
		// empty id, which is skipped) and petData as URL-encoded JSON. Type 2 is water, as the
		// contact test checks.
		post("myId=200&friends=100,&petData=" + URLEncoder.encode("{\"type\":\"2\",\"hp\":\"" + hp
				+ "\",\"att\":\"40\",\"def\":\"50\",\"dex\":\"20\",\"atts\":\"1000\"}", "UTF-8"));
	}

	void post(String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the whole answer makes sure the server has handled the post before the test goes
		// on.
		c.getInputStream().readAllBytes();
	}

	LinearLayout list(int id) {
		return (LinearLayout) friends.findViewById(id);
	}

	@Test
	public void contactsListTheFriendsWhoPlayWithTheirElement() {
		assertEquals("100", cache.fbuid);
		assertEquals(1, list(R.id.contactsholder).getChildCount());
		Bitmap row = Bitmap.createBitmap(250, 30, Bitmap.Config.ARGB_8888);
		((contact) list(R.id.contactsholder).getChildAt(0)).onDraw(new Canvas(row));
		// The row draws the chat_water icon 10 px in, so its centre pixel (15, 15) appears at (25,
		// 15).
		assertEquals(BitmapFactory.decodeResource(friends.getResources(), R.drawable.chat_water).getPixel(15, 15), row.getPixel(25, 15));
	}

	@Test
	public void attackingAFriendPlaysTheFightOnTheMainScreen() {
		list(R.id.contactsholder).getChildAt(0).performClick();
		shadowOf(friends).clickMenuItem(Menu.FIRST);
		assertTrue(friends.isFinishing());
		// No tick is needed: the fight is fetched at once and the main viewport is already on view
		// 6.
		assertEquals(6, cache.viewport.type);
		// Anna strikes first for 15, the dragon needs four strikes of 25: eight clip entries
		tick(170);
		assertEquals(6, cache.viewport.type);
		// After 200 ticks the replay of the eight strikes is over and the win screen shows. One
		// more tick sets achievement a7.
		tick(30);
		assertEquals(4, cache.viewport.type);
		tick(1);
		assertTrue(cache.dragon.a.a7);
	}

	@Test
	public void serverErrorsShowTheirCodeAndNeitherFightNorCrash() throws IOException {
		GameServer restarted = GameServer.start(0);
		// Only the property changes. The contacts already shown came from the first server, and
		// stopping the second leaves the URL pointing at a closed port.
		System.setProperty("monsterwidget.server", restarted.url());
		list(R.id.contactsholder).getChildAt(0).performClick();
		shadowOf(friends).clickMenuItem(Menu.FIRST);
		restarted.stop();
		// The failed attack shows code 1011, keeps the screen open and leaves the main view on the
		// menu.
		assertTrue(ShadowToast.showedToast("Serverproblem, please try again later. Errorcode: 1011"));
		assertFalse(friends.isFinishing());
		assertEquals(0, cache.viewport.type);
		// with the server gone the screen opens with the error and lists no one
		Friends offline = Robolectric.buildActivity(Friends.class).setup().get();
		tick(1);
		// A new screen fails its registration with code 1008 and so lists no contacts.
		assertTrue(ShadowToast.showedToast("Serverproblem, please try again later. Errorcode: 1008"));
		assertEquals(0, ((LinearLayout) offline.findViewById(R.id.contactsholder)).getChildCount());
	}

	@Test
	public void messagesShowTwentyReceivedFightsNewestFirstAndOneCanBeWatched() throws IOException {
		// Twenty-one fights go into user 100's messages. The last one is sent after Anna
		// re-registers with 10 hp, and only 20 rows show.
		for (int n = 0; n < 20; n++)
			post("myId=200&to=100&putMessage=1");
		registerAnna(10);
		post("myId=200&to=100&putMessage=1");
		friends.findViewById(R.id.tabClick2).performClick();
		assertEquals(20, list(R.id.messageholder).getChildCount());
		// a contact row selects no message, so no fight is watched from it
		list(R.id.contactsholder).getChildAt(0).performClick();
		shadowOf(friends).clickMenuItem(Menu.FIRST + 2);
		assertFalse(friends.isFinishing());
		list(R.id.messageholder).getChildAt(0).performClick();
		shadowOf(friends).clickMenuItem(Menu.FIRST + 2);
		assertTrue(friends.isFinishing());
		assertEquals(6, cache.viewport.type);
		// the newest fight is the short one: Anna with 10 hp falls to the second strike
		tick(60);
		assertEquals(4, cache.viewport.type);
	}

	@Test
	public void messagesAskedForBeforeTheSignInEndsAreLoadedAfterIt() throws IOException {
		post("myId=200&to=100&putMessage=1");
		// create() alone leaves the activity before start and resume. The messages tab is clicked
		// before the posted sign-in has run, and the tick runs it and then loads the one message.
		Friends early = Robolectric.buildActivity(Friends.class).create().get();
		early.findViewById(R.id.tabClick2).performClick();
		tick(1);
		assertEquals(1, ((LinearLayout) early.findViewById(R.id.messageholder)).getChildCount());
	}

	@Test
	public void shareShowsTheLevelAndPostsItToTheFeed() throws IOException {
		friends.findViewById(R.id.tabClick3).performClick();
		assertEquals("Your dragon's level: 1", ((TextView) friends.findViewById(R.id.datastoshare)).getText().toString());
		friends.findViewById(R.id.share_stats).performClick();
		assertEquals("Message successful sent!", ShadowToast.getTextOfLatestToast());
		// Facebook keeps posts in a static list, so a fresh instance still sees the post the share
		// made.
		assertTrue(new Facebook("").request("me/feed").contains("My fire dragon has reached level 1"));
	}
}
