/*
 * Holds the player's fire dragon: its stats, level and counters, its position and facing, and the
 * animation frames cut from one sprite sheet. The constructor loads saved values from shared
 * preferences, adds regeneration for the time since the last save, cuts the fixed frame sets and
 * picks a random idle action. Each update() call advances eating, hunger, energy and unlock flags,
 * and getSprite() returns the frame for the current doWhat action. setDoWhat() changes the action
 * and recuts the task frames for it. save() and load() use the same preference keys, and both also
 * move mission and message state held in cache.
 */
package apps.vbnl.android.monsterwidgetad.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.R;
import apps.vbnl.android.monsterwidgetad.misc.cache;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;

public class dragon {
	/**
	 * Current and maximum health and energy; the constructor, update() and giveEat() cap the
	 * current values at the maxima, and update() raises a negative hp back to zero.
	 */
	public int hp = 100;
	public int fullhp = 100;
	public int energy = 100;
	public int fullenergy = 100;
	public ach a = new ach();
	private int att = 50;
	private int def = 50;
	private int dex = 10;
	private int oppsFighted = 0;
	private int oppsSuccessfulDefeated = 0;
	private int missionsSolved = 0;
	private int friendsDefeated = 0;
	/**
	 * Milliseconds since the epoch, as read from the last save; the constructor regenerates from
	 * it, and save() stores the current time rather than this field.
	 */
	private long lastSave = 0;
	/**
	 * Frame index into the current animation array; setDoWhat() resets it to 0 and getSprite()
	 * advances it.
	 */
	private byte step;
	/**
	 * Rises by one every 501 update() calls and is cleared by giveEat().
	 */
	private byte hungry;
	/**
	 * Random gains from the latest lvlUp(), kept until the next level-up.
	 */
	public int addAtt = 0;
	public int addDef = 0;
	public int addDex = 0;
	private int xp = 0;
	private int lvl = 1;
	/**
	 * Position on a 320 by 240 area; the move methods keep both coordinates at least 32 from each
	 * edge.
	 */
	private int x = 100;
	private int y = 100;
	/**
	 * Walk direction and row of walk: 0 up, 1 right, 2 down, 3 left, as the move methods set it.
	 */
	private byte facing = 0;
	/**
	 * Counts update() calls; eating advances on every seventh call, and the slow tick fires once
	 * the count passes 500, which restarts it at 0.
	 */
	private int updateStep = 0;
	private int eatStep = 0;
	public static final int spritesize = 128;
	public static final int walksize = 64;
	public static final int walkSpeed = 4;
	/**
	 * Frames cut from the sheet: hit and attack are fixed rows, walk holds one row per facing,
	 * task is recut for each action by loadSpriteSet, and meal holds three 52 by 26 food pieces.
	 */
	private Bitmap[] hit = new Bitmap[9];
	private Bitmap[] attack = new Bitmap[9];
	private Bitmap[][] walk = new Bitmap[4][9];
	private Bitmap[] task = new Bitmap[9];
	private Bitmap[] meal = new Bitmap[3];
	/**
	 * Current action code; getSprite maps 2 to attack, 3 to hit, 4 to walk, 0, 1 and 5 to 10 to
	 * task frames, and any other value to attack[0].
	 */
	private byte doWhat = 1;
	private boolean isSleeping = false;
	private boolean isEating = false;
	/**
	 * Available attacks; update() turns on the last three at levels 5, 15 and 25, and save()
	 * stores all four.
	 */
	public boolean isAttackTackleActive = true;
	public boolean isAttackFanfareActive = false;
	public boolean isAttackSpreadfireActive = false;
	public boolean isAttackFirestormActive = false;
	public SharedPreferences savedDatas;
	/**
	 * One editor is reused by every save() and committed at its end.
	 */
	private SharedPreferences.Editor editor;

	public dragon(Context c) {
		this.savedDatas = c.getSharedPreferences("MONSTERWIDGET_FIRE_DATAS",
				Context.MODE_PRIVATE);
		editor = savedDatas.edit();
		// load() must run first so that lastSave and the stats are known before regeneration.
		load();
		// regenerate hp and energy for the time passed since the last save
		if (lastSave < System.currentTimeMillis()) {
			// One point of hp and energy per 10 seconds elapsed; 5 minutes gives 300000 / 10000 =
			// 30 points, then both are capped. With no saved lastSave the field stays 0, the gap
			// is huge, and both end full.
			this.hp += (System.currentTimeMillis() - lastSave) / 10000;
			this.energy += (System.currentTimeMillis() - lastSave) / 10000;
			if (hp > fullhp)
				hp = fullhp;
			if (energy > fullenergy)
				energy = fullenergy;
		}
		Bitmap baseSprite = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.firedragon_exp);
		// Walk frames are 64 pixels square, nine per row, in four rows whose first begins at y = 8
		// * 64 - 1 = 511; the row index matches facing.
		for (int ySheet = 0; ySheet < 4; ySheet++) {
			for (int xSheet = 0; xSheet < 9; xSheet++) {
				this.walk[ySheet][xSheet] = Bitmap.createBitmap(baseSprite,
						xSheet * walksize, ySheet * walksize + (walksize * 8)
								- 1, walksize, walksize);

			}
		}

		// Hit frames come from the top 128-pixel row and attack frames from the second.
		for (int xSheet = 0; xSheet < 9; xSheet++) {
			this.hit[xSheet] = Bitmap.createBitmap(baseSprite, xSheet
					* spritesize, 0, spritesize, spritesize);
			this.attack[xSheet] = Bitmap.createBitmap(baseSprite, xSheet
					* spritesize, spritesize, spritesize, spritesize);
		}

		// The three meal pieces sit side by side at y = 11 * 128 = 1408, at x = 0, 52 and 104.
		meal[0] = Bitmap.createBitmap(baseSprite, 0, spritesize * 11, 52,
				26);
		meal[1] = Bitmap.createBitmap(baseSprite, 52, spritesize * 11, 52,
				26);
		meal[2] = Bitmap.createBitmap(baseSprite, 104, spritesize * 11, 52,
				26);

		// The decoded sheet is released once all fixed frames are cut.
		baseSprite.recycle();

		// Choosing the first action also cuts the task frames it needs.
		this.changeRandomNothingToDo();
	}

	/**
	 * Cuts nine 128-pixel task frames from the sheet row chosen by doWhat, which setDoWhat assigns
	 * just before the call; codes with no row here, such as 2, 3 and 4, leave posy at 0, the hit
	 * row. The sheet is decoded again on every call through cache.main.
	 */
	private void loadSpriteSet(int type) {
		Bitmap baseSprite = BitmapFactory.decodeResource(cache.main
				.getResources(), R.drawable.firedragon_exp);
		int posy = 0;
		if (doWhat == 0)
			posy = spritesize * 2;
		if (doWhat == 1)
			posy = spritesize * 3;
		if (doWhat == 5)
			posy = spritesize * 9;
		if (doWhat == 6)
			posy = spritesize * 10;
		if (doWhat == 7)
			posy = spritesize * 8;
		if (doWhat == 8)
			posy = spritesize * 7;
		if (doWhat == 9)
			posy = spritesize * 6;
		// Action 10 uses the strip just below the meal pieces, 1408 + 26 = 1434.
		if (doWhat == 10)
			posy = spritesize * 11 + 26;

		for (int xSheet = 0; xSheet < 9; xSheet++) {
			this.task[xSheet] = Bitmap.createBitmap(baseSprite, xSheet
					* spritesize, posy, spritesize, spritesize);
		}
		baseSprite.recycle();
	}

	/**
	 * Nothing is clamped here; update() raises a negative hp to 0, and isDead() reports any hp at
	 * or below 0.
	 */
	public void subHp(int hp) {
		this.hp -= hp;
	}

	public boolean isDead() {
		if (hp <= 0)
			return true;
		else
			return false;
	}

	public int getDex() {
		return dex;
	}

	public int getAtt() {
		return att;
	}

	public int getDef() {
		return def;
	}

	/**
	 * Below level 5 the gain is doubled, and nothing is added once xp is over 5000, though a total
	 * at or under 5000 can still pass it. Level 3 with 40 new xp adds 80.
	 */
	public void addXp(int xpNew) {

		if (this.getLvl() < 5)
			xpNew *= 2;
		if (xp <= 5000)
			xp += xpNew;
	}

	/**
	 * True while xp / 100, in integer division, exceeds the level; at level 1, xp 250 gives 2 > 1,
	 * so a level is due. getXpToNextLevel() returns the same boundary, (lvl + 1) * 100.
	 */
	public boolean isLvlUp() {
		return lvl < xp / 100;
	}

	public int getLvl() {
		return lvl;
	}

	public void addCompleteHP(int val) {
		this.hp += val;
		this.fullhp += val;
	}

	/**
	 * Raises at most one level per call, so several pending levels need repeated calls. Attack,
	 * defense and dexterity each grow by a random 0 to 9, max and current hp grow by 50, and
	 * mission check 4 runs before lvl moves.
	 */
	public void lvlUp() {
		if (this.isLvlUp()) {
			addAtt = (int) (Math.random() * 10);
			addDef = (int) (Math.random() * 10);
			addDex = (int) (Math.random() * 10);
			att += addAtt;
			def += addDef;
			dex += addDex;
			fullhp += 50;
			hp += 50;
			cache.mission.checkMission((byte) 4);
			lvl++;
		}
	}

	/**
	 * Half the attack times the modifier; attack 50 with mod 1.5 gives 37.5.
	 */
	public float getDam(float mod) {
		return 0.5f * att * mod;
	}

	/**
	 * Starts the three-piece meal animation that update() ends, clears hunger, restarts the tick
	 * counter and heals 20 hp up to the maximum.
	 */
	public void giveEat() {
		isEating = true;
		hungry = 0;
		updateStep = 0;
		setDoWhat((byte) 9);
		hp += 20;
		if (hp >= fullhp)
			hp = fullhp;
	}

	/**
	 * Sleep lasts until update() finds energy and hp both full while doWhat is still 0; each slow
	 * tick meanwhile restores one of each.
	 */
	public void giveSleep() {
		isSleeping = true;
		updateStep = 0;
		setDoWhat((byte) 0);
	}

	public int getMissionsSolved() {
		return missionsSolved;
	}

	public int getWinFights() {
		return oppsSuccessfulDefeated;
	}

	public Bitmap getExtraSprite() {
		if (isEating)
			return meal[eatStep];
		else
			return null;
	}

	public void addMissionSolved() {
		missionsSolved++;
	}

	public void addOppsDefeated() {
		oppsSuccessfulDefeated++;
	}

	public void addFriendsDefeated() {
		friendsDefeated++;
	}

	public int getXp() {
		return xp;
	}

	public int getXpToNextLevel() {
		return (lvl + 1) * 100;
	}

	public void update() {
		if (hp < 0)
			hp = 0;
		// Unlock thresholds: 10, 20, 100 and 1000 wins, 1 and 10 missions, 1, 5 and 10 friends
		// defeated, and levels 10, 20 and 30.
		if (oppsSuccessfulDefeated >= 10)
			a.a1 = true;
		if (oppsSuccessfulDefeated >= 20)
			a.a2 = true;
		if (oppsSuccessfulDefeated >= 100)
			a.a3 = true;
		if (oppsSuccessfulDefeated >= 1000)
			a.a4 = true;
		if (missionsSolved >= 1)
			a.a5 = true;
		if (missionsSolved >= 10)
			a.a6 = true;
		if (friendsDefeated >= 1)
			a.a7 = true;
		if (friendsDefeated >= 5)
			a.a8 = true;
		if (friendsDefeated >= 10)
			a.a9 = true;
		if (lvl >= 10)
			a.a10 = true;
		if (lvl >= 20)
			a.a11 = true;
		if (lvl >= 30)
			a.a12 = true;
		if (lvl >= 5)
			isAttackFanfareActive = true;
		if (lvl >= 15)
			isAttackSpreadfireActive = true;
		if (lvl >= 25)
			isAttackFirestormActive = true;
		updateStep++;
		// Every seventh call shows the next meal piece; after pieces 0, 1 and 2 (21 calls) eating
		// ends and a new idle action is chosen.
		if (isEating && updateStep % 7 == 0) {
			eatStep++;
			if (eatStep >= 3) {
				eatStep = 0;
				isEating = false;
				this.changeRandomNothingToDo();
			}
		}

		// Slow tick on the 501st call: hunger grows, a sleeping dragon gains one energy and one
		// hp, an awake one loses one energy, then both are clamped.
		if (updateStep > 500) {
			updateStep = 0;
			hungry++;
			if (isSleeping) {
				energy++;
				hp++;
			} else {
				energy--;
			}
			if (hp > fullhp)
				hp = fullhp;

			if (energy < 0)
				energy = 0;
			if (energy > fullenergy)
				energy = fullenergy;
			// Wakes only when fully rested and still in the sleep action.
			if (energy >= fullenergy && hp >= fullhp && doWhat == 0) {
				isSleeping = false;
				this.changeRandomNothingToDo();
			}
		}
	}

	/**
	 * Sleep and eating keep their own actions; otherwise one of actions 1, 5, 6, 7 and 8 is picked
	 * with equal chance.
	 */
	public void changeRandomNothingToDo() {
		if (isSleeping) {
			setDoWhat((byte) 0);
		} else if (isEating) {
			setDoWhat((byte) 9);
		} else {
			int rand = (int) (Math.random() * 5);
			if (rand == 0)
				setDoWhat((byte) 1);
			if (rand == 1)
				setDoWhat((byte) 5);
			if (rand == 2)
				setDoWhat((byte) 6);
			if (rand == 3)
				setDoWhat((byte) 7);
			if (rand == 4)
				setDoWhat((byte) 8);
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Each move shifts by walkSpeed and sets facing; moving up from y = 34 gives 30, which is
	 * raised to 32.
	 */
	public void moveUp() {
		y -= walkSpeed;
		if (y - 32 < 0)
			y = 32;
		facing = 0;
	}

	public void moveDown() {
		y += walkSpeed;
		// Any y past 208 is set back to 208, the lowest point that stays 32 above 240.
		if (y + 32 > 240)
			y = 208;
		facing = 2;
	}

	public void moveLeft() {
		x -= walkSpeed;
		if (x - 32 < 0)
			x = 32;
		facing = 3;
	}

	/**
	 * Counts a fight taken on and runs mission check 6.
	 */
	public void addOppFight() {
		oppsFighted++;
		cache.mission.checkMission((byte) 6);
	}

	public void moveRight() {
		x += walkSpeed;
		if (x + 32 > 320)
			x = 288;
		facing = 1;
	}

	/**
	 * Every action change restarts at frame 0 and recuts the task frames, even when the code is
	 * the same as before.
	 */
	public void setDoWhat(byte what) {
		this.step = 0;
		this.doWhat = what;
		loadSpriteSet(what);
	}

	/**
	 * When update is true, the frame advances before it is read. Walk loops its 9 frames. Attack
	 * plays once, then switches to 99 and calls cache.viewport.attackOver(). Hit stops after 6 frames.
	 * Eating holds frame 6 for steps 6 to 8. Any other doWhat shows attack[0].
	 */
	public Bitmap getSprite(boolean update) {
		if (update)
			step++;

		if (doWhat == 4) {
			if (step >= walk[facing].length)
				step = 0;
		} else {
			if (step >= task.length) {
				if (doWhat == 2) {
					doWhat = 99;
					cache.viewport.attackOver();
				}
				step = 0;
			}
			if (step >= 6 && doWhat == 3) {
				step = 0;
				doWhat = 99;
			}
		}

		// Actions 0, 1, 5 to 8 and 10 read the task frames that loadSpriteSet cut for them, so
		// task only matches when these codes are set through setDoWhat.
		return (doWhat == 0) ? task[step] : (doWhat == 1) ? task[step]
				: (doWhat == 2) ? attack[step]
						: (doWhat == 3) ? hit[step]
								: (doWhat == 4) ? walk[facing][step]
										: (doWhat == 5) ? task[step]
												: (doWhat == 6) ? task[step]
														: (doWhat == 7) ? task[step]
																: (doWhat == 8) ? task[step]
																		: (doWhat == 9) ? (step >= 6) ? task[6]
																				: task[step]
																				: (doWhat == 10) ? task[step]
																						: attack[0];
	}

	/**
	 * Each key falls back to the field's current value, so a missing key keeps the initial value.
	 * Any failure is caught at the end, leaving fields read before it loaded and the rest
	 * unchanged.
	 */
	public void load() {
		try {
			hp = savedDatas.getInt("hp", hp);
			fullhp = savedDatas.getInt("fullhp", fullhp);
			energy = savedDatas.getInt("energy", energy);
			fullenergy = savedDatas.getInt("fullenergy", fullenergy);
			att = savedDatas.getInt("att", att);
			def = savedDatas.getInt("def", def);
			dex = savedDatas.getInt("dex", dex);
			xp = savedDatas.getInt("xp", xp);
			lvl = savedDatas.getInt("lvl", lvl);
			oppsFighted = savedDatas.getInt("oppsFighted", oppsFighted);
			oppsSuccessfulDefeated = savedDatas.getInt(
					"oppsSuccessfulDefeated", oppsSuccessfulDefeated);
			missionsSolved = savedDatas.getInt("missionsSolved",
					missionsSolved);
			friendsDefeated = savedDatas.getInt("friendsDefeated",
					friendsDefeated);
			hungry = (byte) savedDatas.getInt("hungry", hungry);
			isAttackTackleActive = savedDatas.getBoolean("isAttackTackleActive",
					isAttackTackleActive);
			isAttackFanfareActive = savedDatas.getBoolean("isAttackFanfareActive",
					isAttackFanfareActive);
			isAttackSpreadfireActive = savedDatas.getBoolean("isAttackSpreadfireActive",
					isAttackSpreadfireActive);
			isAttackFirestormActive = savedDatas.getBoolean("isAttackFirestormActive",
					isAttackFirestormActive);
			a.a1 = savedDatas.getBoolean(
					"achievement1", a.a1);
			a.a2 = savedDatas.getBoolean(
					"achievement2", a.a2);
			a.a3 = savedDatas.getBoolean(
					"achievement3", a.a3);
			a.a4 = savedDatas.getBoolean(
					"achievement4", a.a4);
			a.a5 = savedDatas.getBoolean(
					"achievement5", a.a5);
			a.a6 = savedDatas.getBoolean(
					"achievement6", a.a6);
			a.a7 = savedDatas.getBoolean(
					"achievement7", a.a7);
			a.a8 = savedDatas.getBoolean(
					"achievement8", a.a8);
			a.a9 = savedDatas.getBoolean(
					"achievement9", a.a9);
			a.a10 = savedDatas.getBoolean(
					"achievement10", a.a10);
			a.a11 = savedDatas.getBoolean(
					"achievement11", a.a11);
			a.a12 = savedDatas.getBoolean(
					"achievement12", a.a12);
			lastSave = savedDatas.getLong("lastSave", lastSave);
			cache.mission.mission1 = savedDatas.getBoolean("mission1",
					cache.mission.mission1);
			cache.mission.mission8 = savedDatas.getBoolean("mission8",
					cache.mission.mission8);
			// The saved mission is kept on the day it was drawn; on another day the mission just
			// drawn for today stays.
			if (savedDatas.getInt("todayMissionDate", -1) == cache.mission.todayMissionDate) {
				cache.mission.todayMissionSolved = savedDatas.getBoolean(
						"todayMissionSolved", cache.mission.todayMissionSolved);
				cache.mission.todayMission = savedDatas.getInt("todayMission",
						cache.mission.todayMission);
				cache.mission.loadMissionDetails();
				cache.mission.descriptionParts = savedDatas.getInt(
						"descriptionParts", cache.mission.descriptionParts);
			}
			try {
				// Messages are stored as a JSON string; with none stored, an object holding an
				// empty messages array is parsed. Parse errors are only printed, so cache.messages
				// keeps its value.
				cache.messages = Util.parseJson(savedDatas.getString(
						"savedMessages", "{\"messages\":[]}"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.println("COULDNT LOAD PREFS");
		}

	}

	/**
	 * Writes every field that load() reads, plus todayMissionDate for load's same-day check, and
	 * stamps lastSave with the current time for the regeneration in the constructor; commit()
	 * writes synchronously.
	 */
	public void save() {
		this.editor.putInt("hp", hp);
		this.editor.putInt("fullhp", fullhp);
		this.editor.putInt("energy", energy);
		this.editor.putInt("fullenergy", fullenergy);
		this.editor.putInt("att", att);
		this.editor.putInt("def", def);
		this.editor.putInt("dex", dex);
		this.editor.putInt("xp", xp);
		this.editor.putInt("lvl", lvl);
		this.editor.putInt("hungry", hungry);
		this.editor.putInt("oppsSuccessfulDefeated", oppsSuccessfulDefeated);
		this.editor.putInt("missionsSolved", missionsSolved);
		this.editor.putInt("friendsDefeated", friendsDefeated);
		this.editor.putBoolean("isAttackTackleActive", isAttackTackleActive);
		this.editor.putBoolean("isAttackFanfareActive", isAttackFanfareActive);
		this.editor.putBoolean("isAttackSpreadfireActive", isAttackSpreadfireActive);
		this.editor.putBoolean("isAttackFirestormActive", isAttackFirestormActive);
		this.editor.putBoolean("mission1", cache.mission.mission1);
		this.editor.putBoolean("mission8", cache.mission.mission8);
		this.editor.putBoolean("todayMissionSolved",
				cache.mission.todayMissionSolved);
		this.editor.putBoolean("achievement1", a.a1);
		this.editor.putBoolean("achievement2", a.a2);
		this.editor.putBoolean("achievement3", a.a3);
		this.editor.putBoolean("achievement4", a.a4);
		this.editor.putBoolean("achievement5", a.a5);
		this.editor.putBoolean("achievement6", a.a6);
		this.editor.putBoolean("achievement7", a.a7);
		this.editor.putBoolean("achievement8", a.a8);
		this.editor.putBoolean("achievement9", a.a9);
		this.editor.putBoolean("achievement10", a.a10);
		this.editor.putBoolean("achievement11", a.a11);
		this.editor.putBoolean("achievement12", a.a12);
		this.editor.putInt("todayMission", cache.mission.todayMission);
		this.editor.putInt("todayMissionDate", cache.mission.todayMissionDate);
		this.editor.putInt("descriptionParts",
				cache.mission.descriptionParts);
		this.editor.putInt("oppsFighted", oppsFighted);
		this.editor.putLong("lastSave", System.currentTimeMillis());
		// With no messages, the string stored before is left as it was.
		if (cache.messages != null)
			this.editor.putString("savedMessages", cache.messages.toString());
		this.editor.commit();
	}

	/**
	 * Twelve unlock flags, set in update() and stored as achievement1 to achievement12.
	 */
	public class ach {
		public boolean a1 = false;
		public boolean a2 = false;
		public boolean a3 = false;
		public boolean a4 = false;
		public boolean a5 = false;
		public boolean a6 = false;
		public boolean a7 = false;
		public boolean a8 = false;
		public boolean a9 = false;
		public boolean a10 = false;
		public boolean a11 = false;
		public boolean a12 = false;
	}
}
