/*
 * Drives monster fights on the main surface. Each test switches the viewport to view 2, waits out
 * the fight timer and taps the action column at x = 40: attack at y = 150, defend at 185 and
 * surrender at 220. It then checks hp, XP, level and the view that follows. A win leads to view 4
 * and a loss to view 5, and a tap on either returns to the menu, view 0.
 */
package apps.vbnl.android.monsterwidgetad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.misc.cache;

import org.junit.Before;
import org.junit.Test;

/** The monster fight, as a walk in the training field starts it. */
public class FightTest extends AppCase {

	@Before
	public void startFight() {
		cache.viewport.changeView((byte) 2);
	}

	/** Waits until the fight timer has run out and the action buttons show. */
	void ready() {
		// 76 ticks are 7.6 s.
		tick(76);
	}

	void attack(float y) {
		ready();
		// The attack button opens a choice, and the second tap picks an attack: y = 60 is the
		// basic one and y = 95 the Fanfare unlocked at level 5.
		tap(40, 150);
		tap(100, y);
	}

	@Test
	public void anAttackHurtsTheEnemyButAMissDoesNot() {
		// This pixel of the extras_exp drawable is compared with the surface at (136, 61) to tell
		// whether the attack missed.
		int missShown = BitmapFactory.decodeResource(main.getResources(), R.drawable.extras_exp).getPixel(58, 27);
		boolean missed = false;
		// A hit takes 25 from the enemy's 100 hp and a miss takes none. Misses come by chance, so
		// fresh fights repeat, up to 300, until one is seen.
		for (int round = 0; round < 300 && !missed; round++) {
			// The assertion below relies on each restarted fight giving the enemy 100 hp again.
			cache.viewport.changeView((byte) 2);
			cache.dragon.hp = 100;
			attack(60);
			tick(1);
			missed = pixel(136, 61) == missShown;
			assertEquals(missed ? 100 : 75, cache.enemy.hp);
		}
		assertTrue(missed);
	}

	@Test
	public void defendTurnsTheEnemysNextStrikeIntoNothing() {
		cache.dragon.hp = 1000;
		ready();
		tap(40, 185);
		tick(20);
		// The hp is taken after the defend has settled. The next 76 ticks bring the enemy's
		// blocked strike and leave it unchanged, and only a later strike lowers it.
		int hp = cache.dragon.hp;
		tick(76);
		assertEquals(hp, cache.dragon.hp);
		tick(100);
		assertTrue(cache.dragon.hp < hp);
	}

	@Test
	public void surrenderLeavesForTheTrainingField() {
		ready();
		tap(40, 220);
		// Surrender switches to view 1, the training field, at once and without a tick.
		assertEquals(1, cache.viewport.type);
	}

	@Test
	public void aWinGivesXpAndATouchThereAppliesTheLevelUp() {
		// The 90 XP plus the 110 the win adds make 200, the amount level 1 needs ("XP: 0 of 200"
		// in Stats). With 1 hp, the enemy falls to the first hit that lands.
		cache.dragon.addXp(90);
		cache.enemy.hp = 1;
		for (int round = 0; round < 20 && cache.viewport.type == 2; round++) {
			attack(60);
			tick(12);
		}
		assertEquals(4, cache.viewport.type);
		assertEquals(200, cache.dragon.getXp());
		// The win screen only offers the level-up, so the level stays 1 until the tap there
		// applies it.
		assertEquals(1, cache.dragon.getLvl());
		tap(160, 120);
		assertEquals(0, cache.viewport.type);
		assertEquals(2, cache.dragon.getLvl());
		// Level 2 raises full hp from 100 to 150. A solved daily mission adds 5 more, as
		// ScreensTest shows, and that is taken off here.
		assertEquals(150, cache.dragon.fullhp - (cache.mission.todayMissionSolved ? 5 : 0));
	}

	@Test
	public void aLossShowsTheLossScreenAndATouchReturnsToTheMenu() {
		// With 1 hp, the enemy's first strike ends the fight in a loss within the 100 ticks.
		cache.dragon.hp = 1;
		tick(100);
		assertEquals(5, cache.viewport.type);
		tap(160, 120);
		assertEquals(0, cache.viewport.type);
	}

	/** Gains the XP and every level it pays for, as touches on win screens would. */
	void levelUp(int xp) {
		cache.dragon.addXp(xp);
		// lvlUp is called again while isLvlUp holds, so one large gain climbs several levels. The
		// tick then lets the viewport run once.
		while (cache.dragon.isLvlUp())
			cache.dragon.lvlUp();
		tick(1);
	}

	@Test
	public void attacksUnlockAtLevelsFiveFifteenAndTwentyFive() {
		// a day whose mission does not reward a level-up with XP
		cache.mission.todayMission = 0;
		cache.dragon.hp = 10000;
		levelUp(250);
		assertEquals(5, cache.dragon.getLvl());
		assertTrue(cache.dragon.isAttackFanfareActive);
		assertFalse(cache.dragon.isAttackSpreadfireActive);
		attack(95);
		// The Fanfare either misses or takes getDam(1.5f), cut to int, from the enemy's 100 hp.
		assertTrue(cache.enemy.hp == 100 - (int) cache.dragon.getDam(1.5f) || cache.enemy.hp == 100);
		levelUp(1000);
		assertEquals(15, cache.dragon.getLvl());
		// Each check pairs the level just reached with the attack it unlocks and the next attack
		// still locked.
		assertTrue(cache.dragon.isAttackSpreadfireActive);
		assertFalse(cache.dragon.isAttackFirestormActive);
		levelUp(1000);
		assertEquals(25, cache.dragon.getLvl());
		assertTrue(cache.dragon.isAttackFirestormActive);
	}
}
