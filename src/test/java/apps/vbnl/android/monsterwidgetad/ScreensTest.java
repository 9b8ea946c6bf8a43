/*
 * Opens each info screen from its menu button through AppCase.open and reads its TextViews:
 * Missions at (20, 113), Help at (300, 157), Achievements at (300, 70) and Stats at (300, 113).
 * These screens read cache.mission and cache.dragon when they are built, so each test changes the
 * game state before opening them.
 */
package apps.vbnl.android.monsterwidgetad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import apps.vbnl.android.monsterwidgetad.lib.mission;
import apps.vbnl.android.monsterwidgetad.misc.cache;

import org.junit.Test;

/** Missions, Help, Achievements and Stats, each opened by its menu button. */
public class ScreensTest extends AppCase {

	String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void missionsShowTodaysMission() {
		Missions missions = open(20, 113, Missions.class);
		assertFalse(cache.mission.name.isEmpty());
		assertEquals(cache.mission.name, text(missions, R.id.mission_name));
		assertEquals(cache.mission.description, text(missions, R.id.mission_descr));
		assertEquals("0/" + cache.mission.descriptionPartsComplete, text(missions, R.id.mission_parts));
		assertEquals(main.getString(R.string.mission_unsolved), text(missions, R.id.mission_solved));
	}

	@Test
	public void aSolvedMissionIsRewardedOnce() {
		mission m = cache.mission;
		// mission N counts the checks of type N + 1; the last one counts any check
		byte type = (byte) (m.todayMission == 7 ? 2 : m.todayMission + 1);
		// This makes descriptionPartsComplete + 1 checks, one more than needed. The extra check
		// must give no second reward: XP stays 200 (0 + 200) and fullhp 105 (100 + 5).
		for (int n = 0; n <= m.descriptionPartsComplete; n++)
			m.checkMission(type);
		assertTrue(m.todayMissionSolved);
		assertEquals(200, cache.dragon.getXp());
		assertEquals(105, cache.dragon.fullhp);
		assertEquals(1, cache.dragon.getMissionsSolved());
		Missions missions = open(20, 113, Missions.class);
		// The count stops at complete/complete even after the extra check.
		assertEquals(m.descriptionPartsComplete + "/" + m.descriptionPartsComplete, text(missions, R.id.mission_parts));
		assertEquals(main.getString(R.string.mission_rewarded), text(missions, R.id.mission_solved));
	}

	@Test
	public void helpClosesOnRelease() {
		Help help = open(300, 157, Help.class);
		android.view.View close = help.findViewById(R.id.closehelp);
		// The close view finishes Help only on release, not on press.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(help.isFinishing());
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(help.isFinishing());
	}

	@Test
	public void achievementsShowWhatIsEarned() {
		for (int n = 0; n < 10; n++)
			cache.dragon.addOppsDefeated();
		tick(1);
		String shown = text(open(300, 70, Achievements.class), R.id.achievements_list);
		assertTrue(shown.contains("Beat 10 monsters: done\n"));
		assertTrue(shown.contains("Beat 20 monsters: open\n"));
		assertTrue(shown.contains("Reach level 10: open\n"));
	}

	@Test
	public void statsShowTheDragon() {
		cache.dragon.subHp(30);
		String shown = text(open(300, 113, Stats.class), R.id.stats_list);
		// With 70 of 100 hp after subHp(30), the rows follow the format's order: level 1, 0 of 200
		// XP, attack 50, defense 50 and dexterity 10.
		assertTrue(shown.contains("Level: 1\nXP: 0 of 200\nHP: 70/100\nEnergy: 100/100\nAttack: 50\nDefense: 50\nDexterity: 10\n"));
	}
}
