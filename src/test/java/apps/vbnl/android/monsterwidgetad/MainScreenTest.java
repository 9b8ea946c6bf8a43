/*
 * Exercises the menu surface through touches and ticks. The buttons tested are feed at (20, 20),
 * sleep at (300, 20), the ball game at (20, 157) and the training field at (20, 200), with (40,
 * 220) leading back to the menu. The tests cover the bars drawn on the surface, hp and energy over
 * time, saving and restoring the dragon and the day's mission, music, walking in the field and the
 * ball game.
 */
package apps.vbnl.android.monsterwidgetad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import apps.vbnl.android.monsterwidgetad.misc.cache;
import apps.vbnl.android.monsterwidgetad.misc.sound;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MainScreenTest extends AppCase {

	@Test
	public void startShowsTheMenuWithTheDragonAndTheBars() {
		tick(1);
		assertEquals(0, cache.viewport.type);
		// At (300, 200) the surface shows the menu sprite itself, while at (164, 164) the dragon
		// is drawn over it.
		assertEquals(cache.menu.getSprite().getPixel(300, 200), pixel(300, 200));
		assertNotEquals(cache.menu.getSprite().getPixel(164, 164), pixel(164, 164));
		// A bar's pixel row 5 lands at y = 218 for bar 0 and y = 231 for bar 2, so they are drawn
		// from x = 140 at y = 213 and y = 226.
		assertEquals(cache.statusBar.getBar((byte) 0).getPixel(0, 5), pixel(140, 218));
		assertEquals(cache.statusBar.getBar((byte) 2).getPixel(0, 5), pixel(140, 231));
	}

	@Test
	public void feedGivesTwentyHpUpToFull() {
		cache.dragon.hp = 50;
		tap(20, 20);
		// Feeding adds its 20 hp without a tick and stops at full: 90 + 20 would be 110 but gives
		// 100.
		assertEquals(70, cache.dragon.hp);
		tick(1);
		// After one tick the dragon carries an extra sprite.
		assertTrue(cache.dragon.getExtraSprite() != null);
		cache.dragon.hp = 90;
		tap(20, 20);
		assertEquals(100, cache.dragon.hp);
	}

	@Test
	public void sleepBringsBackHpAndEnergy() {
		cache.dragon.hp = 50;
		cache.dragon.energy = 50;
		tap(300, 20);
		tick(502);
		// While asleep, 50.2 s give one point each of hp and energy. Awake, the same 502 ticks
		// cost one energy instead, as the next test shows.
		assertEquals(51, cache.dragon.hp);
		assertEquals(51, cache.dragon.energy);
	}

	@Test
	public void awakeTheDragonLosesEnergy() {
		// closed and opened again, the game keeps one clock
		controller.pause().stop().destroy();
		// destroy runs onDestroy, which stops the old viewport, so only the new one's loop runs
		// during the 502 ticks.
		startApp();
		cache.dragon.energy = 50;
		tick(502);
		assertEquals(49, cache.dragon.energy);
	}

	@Test
	public void theSavedDragonIsRestoredOnTheNextStart() {
		cache.dragon.subHp(30);
		cache.dragon.addXp(40);
		cache.mission.descriptionParts = 1;
		String mission = cache.mission.name;
		tap(160, 120);
		// Each setup runs onCreate again, which replaces every object in cache, so the values
		// checked come from what was saved.
		Robolectric.buildActivity(monsterwidget.class).setup();
		assertEquals(70, cache.dragon.hp);
		assertEquals(80, cache.dragon.getXp());
		// the day's mission and its progress are kept the same day
		assertEquals(mission, cache.mission.name);
		assertEquals(1, cache.mission.descriptionParts);
		int today = cache.mission.todayMissionDate;
		// A different weekday, (today + 1) % 7, marks the saved mission as another day's. The
		// start then sets the date back to today and resets progress to 0.
		cache.dragon.savedDatas.edit().putInt("todayMissionDate", (today + 1) % 7).commit();
		Robolectric.buildActivity(monsterwidget.class).setup();
		assertEquals(today, cache.mission.todayMissionDate);
		assertEquals(0, cache.mission.descriptionParts);
		// away for 100 s: one HP per 10 s
		cache.dragon.savedDatas.edit().putLong("lastSave", System.currentTimeMillis() - 100000).commit();
		Robolectric.buildActivity(monsterwidget.class).setup();
		// 100000 ms at one HP per 10 s gives 10 hp: 70 + 10 = 80.
		assertEquals(80, cache.dragon.hp);
	}

	@Test
	public void musicPlaysInTheTrainingFieldAndStopsInTheMenu() {
		// The track is given a 500 ms length, since Robolectric's media player rejects a data
		// source it has no info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.train),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		tap(20, 200);
		// Entering the field plays the train track in slot 2, and the release at (40, 220) leaves
		// the field and stops it.
		assertTrue(sound.isPlaying(2));
		touch(MotionEvent.ACTION_UP, 40, 220);
		assertFalse(sound.isPlaying(2));
		// a track that has ended is released; a phone then refuses calls on that player
		ShadowMediaPlayer[] track = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> track[0] = shadow);
		sound.play(R.raw.train, 1, false);
		track[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The 600 ms of ticks outlast the 500 ms track. isPlaying(1) is asked twice so that the
		// second call, on the released player, must also return false without failing.
		tick(6);
		assertFalse(sound.isPlaying(1));
		assertFalse(sound.isPlaying(1));
	}

	void walk(int dx, int dy, int steps) {
		for (int n = 0; n < steps && !ShadowToast.showedToast("Gem collected!"); n++)
			touch(MotionEvent.ACTION_MOVE, cache.dragon.getX() + 100 * dx, cache.dragon.getY() + 100 * dy);
	}

	@Test
	public void onAGemDayTheWalkCollectsGemsInsteadOfMeetingMonsters() {
		// Restarts until the day's mission is 2, the gem mission, and gives up after 200 tries.
		for (int n = 0; n < 200 && cache.mission.todayMission != 2; n++)
			startApp();
		assertEquals(2, cache.mission.todayMission);
		tap(20, 200);
		// a sweep of the field: along y = 32 from the left edge to the right, then along y = 96 back
		walk(0, -1, 20);
		walk(-1, 0, 20);
		walk(1, 0, 70);
		walk(0, 1, 16);
		walk(-1, 0, 70);
		assertTrue(ShadowToast.showedToast("Gem collected!"));
		// Collecting a gem keeps the training field open, and 17 ticks later the mission counts
		// one part.
		assertEquals(1, cache.viewport.type);
		tick(17);
		assertEquals(1, cache.mission.descriptionParts);
	}

	@Test
	public void theTrainingFieldWalksTowardTheTouchUntilAMonsterComes() {
		tap(20, 200);
		assertEquals(1, cache.viewport.type);
		touch(MotionEvent.ACTION_UP, 40, 220);
		assertEquals(0, cache.viewport.type);
		tap(20, 200);
		int x = cache.dragon.getX(), y = cache.dragon.getY();
		// a day whose mission is not about gems, so that walks meet monsters
		cache.mission.todayMission = 0;
		// Moves are aimed at x = 310 on the dragon's own row until a monster starts a fight, so
		// the dragon ends further right on the same y.
		for (int n = 0; n < 2000 && cache.viewport.type == 1; n++)
			touch(MotionEvent.ACTION_MOVE, 310, y);
		assertEquals(2, cache.viewport.type);
		assertTrue(cache.dragon.getX() > x);
		assertEquals(y, cache.dragon.getY());
	}

	@Test
	public void aTappedBallGivesXpAndAnArrivingBallCostsHp() {
		tap(20, 157);
		assertEquals(3, cache.viewport.type);
		// This pixel of the ball drawable is the colour searched for across the surface after each
		// tick.
		int ball = BitmapFactory.decodeResource(main.getResources(), R.drawable.gameball).getPixel(12, 4);
		int hp = cache.dragon.hp;
		boolean tapped = false;
		for (int n = 0; n < 100 && !tapped; n++) {
			tick(1);
			// The scan stops at the first match, follows that row right to the end of the run of
			// that colour and releases at the run's middle.
			for (int x = 1; x < 300 && !tapped; x++)
				for (int y = 1; y < 200 && !tapped; y++)
					if (pixel(x, y) == ball) {
						int end = x;
						while (end < 319 && pixel(end + 1, y) == ball)
							end++;
						touch(MotionEvent.ACTION_UP, (x + end) / 2f, y);
						tapped = true;
					}
		}
		assertTrue(cache.dragon.getXp() >= 2);
		// For 150 ticks nothing is tapped, so arriving balls cost hp.
		tick(150);
		assertTrue(cache.dragon.hp < hp);
		touch(MotionEvent.ACTION_UP, 40, 220);
		assertEquals(0, cache.viewport.type);
	}
}
