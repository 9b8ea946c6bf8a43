/*
 * Draws a 320x240 game screen onto one shared bitmap and drives it with a self-rescheduling
 * handler tick of about 100 ms. The byte `type` picks the screen: 0 main menu, 1 training field, 2
 * monster fight, 3 dodging gameballs, 4 win, 5 loss, 6 replay of a fight clip held as JSON.
 * changeView sets the touch listener and music for a screen. The listeners change shared fields
 * such as attackMode, Time, isWalking and isInDefMode, which update and createAll read on the next
 * tick. The constructor's call to update starts the loop, which runs until stop removes the
 * pending message.
 */
package apps.vbnl.android.monsterwidgetad.gfx;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import apps.vbnl.android.monsterwidgetad.R;
import apps.vbnl.android.monsterwidgetad.lib.gameball;
import apps.vbnl.android.monsterwidgetad.lib.gem;
import apps.vbnl.android.monsterwidgetad.misc.cache;
import apps.vbnl.android.monsterwidgetad.misc.sound;

import org.json.JSONArray;
import org.json.JSONException;

public class viewport {
	/**
	 * Static, so every viewport draws into this one bitmap. Its 320x240 size is the logical space
	 * that the touch rectangles and checkBlackSpace map onto.
	 */
	static Bitmap target = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
	static Paint paint = new Paint();
	static Canvas canvas = new Canvas(target);

	/**
	 * Number of ticks a hit, miss or damage readout stays up, about one second at the 100 ms tick.
	 */
	private static final int showTimer = 10;
	private static final int gameballs = 5;
	/**
	 * option is drawn from 0..19, so the miss value 1 comes up once in 20 attacks on average.
	 */
	private static final int chanceToFail = 20;

	String opponentName = "";
	private boolean isWalking = false;
	/**
	 * Current screen code, changed only through changeView; createAll, update and the listeners
	 * branch on it.
	 */
	public byte type = 0;
	private mainUpdateHandler updateHandler = new mainUpdateHandler();
	/**
	 * True while the four attack buttons replace attack/defend/surrender. Tapping attack sets it,
	 * and the next release on the fight screen clears it.
	 */
	private boolean attackMode = false;

	private ImageView imageView;
	private Bitmap btn_leave, btn_attack, btn_defend, btn_surrender, gbSprite, btn_tackle, btn_fanfare, btn_spreadfire, btn_firestorm;
	private Bitmap[] movie = new Bitmap[11];
	/**
	 * srcBar is a 1x10 slice of a bar sprite stretched into tBar. tBar starts at x=133 and is at
	 * most 180 px wide.
	 */
	private Rect srcBar = new Rect(0,0,1,10),tBar = new Rect(133,213,313,223);

	private float barValue, barFull;
	/**
	 * Player turn countdown. update takes 2 off per tick, so 150 reaches 0 after 75 ticks, about
	 * 7.5 s; the fight buttons show and respond only below 1.
	 */
	private float fullTime = 150, Time = fullTime;
	/**
	 * Opponent countdown. When it drops below zero on the fight screen with no player damage
	 * pending, the opponent strikes and it refills.
	 */
	private float fullOppTime = 150, oppTime = fullOppTime;
	/**
	 * attStep counts the ticks left for the player's result display. option -1 shows damage
	 * digits, 1 shows miss, above 1 shows hit, and 0 shows nothing.
	 */
	private int attStep = 0, damage = 0, option = 0;
	private gameball[] gameballList = new gameball[gameballs];
	/**
	 * Set by the defend button; the next opponent strike then does 0 damage and clears it.
	 */
	private boolean isInDefMode = false;
	/**
	 * oppAttStep counts the ticks the opponent's damage stays on screen; the damage hits the
	 * dragon when it reaches 0. movieStep indexes movie, cFightStep indexes fightClip, and
	 * ccFightStep counts full movie loops, so each clip entry lasts two loops of 11 frames.
	 */
	private int oppAttStep = 0, oppAtt = 0,
		movieStep = 0,
		cFightStep = 0, ccFightStep = 0;
	private Bitmap attackSprite;
	private String attId = "";
	/**
	 * Array of objects read by key: attacker, damage and newhp.
	 */
	private JSONArray fightClip;
	private gem gem;
	private Bitmap hit, miss, digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9, lvlup, you_win, you_loose, extra;
	public String attHp = "", attName = "", attType = "";
	public String defHp = "", defName = "", defType = "";
	public String defId = "";
	
	/**
	 * The handler field is created during construction, so it binds to the Looper of the
	 * constructing thread, and every tick runs there.
	 */
	public viewport(ImageView iv) {
		imageView = iv;
		movie[0] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_1_exp);
		movie[1] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_2_exp);
		movie[2] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_3_exp);
		movie[3] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_4_exp);
		movie[4] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_5_exp);
		movie[5] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_6_exp);
		movie[6] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_7_exp);
		movie[7] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_8_exp);
		movie[8] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_9_exp);
		movie[9] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_10_exp);
		movie[10] = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.other_animated_11_exp);
		btn_leave = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_leave);
		btn_attack = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_attack);
		btn_defend = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_defend);
		btn_surrender = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_surrend);
		gbSprite = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.gameball);
		btn_tackle = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_tackle);
		btn_fanfare = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_fanfare);
		btn_spreadfire = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_spreadfire);
		btn_firestorm = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.btn_firestorm);
		// gem exists only on mission 2 or 4; each later use sits behind the same mission check.
		if (cache.mission.todayMission == 2)
			gem = new gem(iv.getContext(), (byte) 0);
		if (cache.mission.todayMission == 4)
			gem  = new gem(iv.getContext(), (byte) 1);
		Bitmap sheet = BitmapFactory.decodeResource(iv.getContext().getResources(), R.drawable.extras_exp);
		// Fixed rectangles cut from one sheet. The digits differ in width from 16 to 20 px, yet
		// they are always drawn on an 18 px step.
		hit = Bitmap.createBitmap(sheet, 0, 24, 55, 23);
		miss = Bitmap.createBitmap(sheet, 55, 24, 68, 23);
		digit0 = Bitmap.createBitmap(sheet, 0, 0, 18, 24);
		digit1 = Bitmap.createBitmap(sheet, 18, 0, 16, 24);
		digit2 = Bitmap.createBitmap(sheet, 34, 0, 20, 24);
		digit3 = Bitmap.createBitmap(sheet, 54, 0, 20, 24);
		digit4 = Bitmap.createBitmap(sheet, 74, 0, 19, 24);
		digit5 = Bitmap.createBitmap(sheet, 93, 0, 20, 24);
		digit6 = Bitmap.createBitmap(sheet, 113, 0, 18, 24);
		digit7 = Bitmap.createBitmap(sheet, 131, 0, 18, 24);
		digit8 = Bitmap.createBitmap(sheet, 149, 0, 19, 24);
		digit9 = Bitmap.createBitmap(sheet, 168, 0, 17, 24);
		lvlup = Bitmap.createBitmap(sheet, 138, 47, 92, 23);
		you_win = Bitmap.createBitmap(sheet, 123, 24, 112, 23);
		you_loose = Bitmap.createBitmap(sheet, 0, 47, 138, 23);
		for (int x = 0; x < gameballList.length; x++)
			gameballList[x] = new gameball();
		// The sheet is recycled only after every piece has been cut from it.
		sheet.recycle();
		// Draws the first frame and schedules the first tick.
		update();	
	}
	
	/**
	 * Each attack resets the player's timer, shows for 10 ticks and draws option from 0..19.
	 * Option 1 draws the miss image and deals no damage, and option 0 draws neither hit nor miss.
	 */
	private void performAtk(byte type, boolean oppIsTarget) {
		Time = fullTime;
		// Type 3 uses multiplier 1 and sets a dragon action rather than loading an attack sprite.
		// Types 2, 1 and 0 use 3, 1.5 and 2 and load the matching attack sprite.
		if (type == 3) {
			attStep = showTimer;
			damage = (int) cache.dragon.getDam(1);
			option = (int)(Math.random() * chanceToFail);
			cache.dragon.setDoWhat((byte) 2);
		}
		if (type == 2) {
			attStep = showTimer;
			damage = (int) cache.dragon.getDam(3);
			option = (int)(Math.random() * chanceToFail);
			cache.attack.loadSprite(2,imageView.getContext());
		}
		if (type == 1) {
			attStep = showTimer;
			damage = (int) cache.dragon.getDam(1.5f);
			option = (int)(Math.random() * chanceToFail);
			cache.attack.loadSprite(1,imageView.getContext());
		}
		if (type == 0) {
			attStep = showTimer;
			damage = (int) cache.dragon.getDam(2);
			option = (int)(Math.random() * chanceToFail);
			cache.attack.loadSprite(0,imageView.getContext());
		}
		// A miss zeroes damage here, before it is subtracted, so a missed attack leaves the
		// enemy's hp unchanged.
		if (option == 1)
			damage = 0;
		// Damage comes off the enemy at once. The hit or miss graphic only follows over the next
		// showTimer ticks.
		cache.enemy.subHp(damage);
	}
	
	/**
	 * Turns the readout into damage digits (option -1) for another showTimer ticks. On defeat it
	 * awards fullhp / 10 experience (250 gives 25), checks mission 2 and switches to the win
	 * screen.
	 */
	public void attackOver() {
		attStep = showTimer;
		option = -1;
		if (cache.enemy.isDefeated()) {
			cache.dragon.addXp(cache.enemy.fullhp / 10);
			cache.mission.checkMission((byte) 2);
			changeView((byte) 4);
			cache.dragon.addOppsDefeated();
		}
	}
	
	/**
	 * Stores the replay data, rewinds the movie frame and clip index, and switches to screen 6,
	 * where createAll plays the clip entry by entry.
	 */
	public void initOppFight(String attHp, String attName, String attType, String attId, String defHp, String defName, String defType, String defId, JSONArray fightClip) {
		this.fightClip = fightClip;
		this.attHp = attHp;
		this.defHp = defHp;
		this.attName = attName;
		this.defName = defName;
		this.attType = attType;
		this.defType = defType;
		this.attId = attId;
		this.defId = defId;
		movieStep = 0;
		cFightStep = 0;
		changeView((byte) 6);
	}
	
	/**
	 * Each branch sets the touch listener, stops music channel 2 and starts that screen's looping
	 * track. Screen 0 stops the music without starting another track.
	 */
	public void changeView(byte type) {
		this.type = type;
		if (this.type == 0) {
			imageView.setOnTouchListener(new menuMouse());
			cache.dragon.changeRandomNothingToDo();
			sound.stop(2);
			System.out.println("music resetted!");
		}
		if (this.type == 1) {
			imageView.setOnTouchListener(new trainMouse());
			cache.dragon.setDoWhat((byte)4);
			sound.stop(2);
			sound.play(R.raw.train, 2,true);
		}
		// Entering a fight reloads the enemy and refills both countdowns, so the player waits a
		// full turn before the buttons appear.
		if (this.type == 2) {
			imageView.setOnTouchListener(new monsterfightMouse());
			cache.enemy.reload(imageView.getContext());
			Time = fullTime;
			oppTime = fullOppTime;
			cache.dragon.setDoWhat((byte) 99);
			sound.stop(2);
			sound.play(R.raw.fight, 2,true);
		}
		// Gameball screen: its countdown is shortened by the dragon's dex and the opponent
		// countdown starts at a random 0..149. It reuses menuMouse, which branches on type 3.
		if (this.type == 3) {
			imageView.setOnTouchListener(new menuMouse());
			cache.dragon.setDoWhat((byte)10);
			Time = fullTime - cache.dragon.getDex();
			oppTime = (int)(Math.random() * fullOppTime);
			for (int x = 0; x < gameballList.length; x++)
				gameballList[x].resetPosition();
			sound.stop(2);
			sound.play(R.raw.train, 2,true);
		}
		// Win and loss screens both return to the menu on any touch through resetMouse.
		if (this.type == 4) {
			cache.dragon.setDoWhat((byte) 7);
			sound.stop(2);
			sound.play(R.raw.win_loose, 2,true);
			imageView.setOnTouchListener(new resetMouse());
		}
		if (this.type == 5) {
			cache.dragon.setDoWhat((byte) 7);
			sound.stop(2);
			sound.play(R.raw.win_loose, 2,true);
			imageView.setOnTouchListener(new resetMouse());
		}
		// The replay also uses resetMouse, so any touch during playback leaves it for the menu.
		if (this.type == 6) {
			sound.stop(2);
			sound.play(R.raw.fight, 2,true);
			imageView.setOnTouchListener(new resetMouse());
		}
	}
	
	/**
	 * Rebuilds the whole frame from scratch on each tick. The context argument is never read.
	 */
	public void createAll(Context context) {
		target.eraseColor(Color.TRANSPARENT);
		canvas.setBitmap(target);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12);		
		if (type == 0 || type == 3) {
			canvas.drawBitmap(cache.menu.getSprite(), 0, 0, paint);
			// The dragon sits at y=100 on the menu and higher, at y=62, on the gameball screen.
			canvas.drawBitmap(cache.dragon.getSprite(true), 100,(type == 0 ? 100 : 62), paint);
			extra = cache.dragon.getExtraSprite();
			if (extra != null) {
				canvas.drawBitmap(extra, 180, 184, paint);
			}
			if (type == 3) {
				for (int x = 0; x < gameballList.length; x++) {
					if (gameballList[x].isActive())
						canvas.drawBitmap(gbSprite, gameballList[x].getX(), gameballList[x].getY(), paint);
				}
				canvas.drawBitmap(btn_leave, 2, 206, paint);
			}
		}
		if (type == 1) {
			canvas.drawBitmap(cache.trainField.getSprite(), 0, 0, paint);
			canvas.drawBitmap(cache.dragon.getSprite(isWalking), cache.dragon.getX() - 64, cache.dragon.getY() - 64, paint);
			if (cache.mission.todayMission == 2 || cache.mission.todayMission == 4)
				canvas.drawBitmap(gem.getSprite(), gem.getX(), gem.getY(), paint);
			canvas.drawBitmap(btn_leave, 2, 206, paint);
		}
		if (type == 2) {
			canvas.drawBitmap(cache.monsterFight.getSprite(), 0, 0, paint);
			canvas.drawBitmap(cache.dragon.getSprite(true), 28, 37, paint);
			canvas.drawBitmap(cache.enemy.getSprite(), 198, 51, paint);
			attackSprite = cache.attack.getSprite();
			if (attackSprite != null)
				canvas.drawBitmap(attackSprite, 198, 51, paint);
			// While the attack submenu is open, only the attacks the dragon has unlocked are
			// drawn; the listener checks the same flags.
			if (attackMode) {
				if (cache.dragon.isAttackTackleActive)
					canvas.drawBitmap(btn_tackle, 60, 48, paint);
				if (cache.dragon.isAttackFanfareActive)
					canvas.drawBitmap(btn_fanfare, 60, 82, paint);
				if (cache.dragon.isAttackSpreadfireActive)
					canvas.drawBitmap(btn_spreadfire, 60, 117, paint);
				if (cache.dragon.isAttackFirestormActive)
					canvas.drawBitmap(btn_firestorm, 60, 152, paint);
			} else {
				if (Time < 1) {
					canvas.drawBitmap(btn_attack, 2, 138, paint);
					canvas.drawBitmap(btn_defend, 2, 172, paint);
					canvas.drawBitmap(btn_surrender, 2, 206, paint);
				}
			}
			// After the display window, damage is cleared for a miss or a digit readout. update
			// lets the opponent strike only while damage is 0, so this clearing resumes the
			// opponent's turns.
			if (attStep > 0) {
				if (option == 1)
					canvas.drawBitmap(miss, 133, 58, paint);
				if (option > 1)
					canvas.drawBitmap(hit, 141, 58, paint);
				if (option == -1) {
					// Damage goes out as decimal text at x=200+18*i, up to four digits. For 137,
					// '1' sits at 200, '3' at 218 and '7' at 236; any fifth digit is not drawn.
					String digits = damage + "";
					for (int x = 0; x < 4; x++) {
						if (x < digits.length()) {
							if (digits.charAt(x) == '9')
								canvas.drawBitmap(digit9, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '8')
								canvas.drawBitmap(digit8, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '7')
								canvas.drawBitmap(digit7, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '6')
								canvas.drawBitmap(digit6, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '5')
								canvas.drawBitmap(digit5, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '4')
								canvas.drawBitmap(digit4, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '3')
								canvas.drawBitmap(digit3, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '2')
								canvas.drawBitmap(digit2, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '1')
								canvas.drawBitmap(digit1, x * 18 + 200, 44, paint);
							else if (digits.charAt(x) == '0')
								canvas.drawBitmap(digit0, x * 18 + 200, 44, paint);
						}
					}
				}
				attStep--;
			} else {
				if (option == -1)
					damage = 0;
				if (option == 1)
					damage = 0;
				option = 0;
			}
			// Opponent damage shows at x=28 for 20 ticks and is applied only when the count
			// reaches 0. Death then switches to the loss screen.
			if (oppAttStep > 0) {
				oppAttStep--;
				String digits = oppAtt + "";
				for (int x = 0; x < 4; x++) {
					if (x < digits.length()) {
						if (digits.charAt(x) == '9')
							canvas.drawBitmap(digit9, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '8')
							canvas.drawBitmap(digit8, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '7')
							canvas.drawBitmap(digit7, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '6')
							canvas.drawBitmap(digit6, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '5')
							canvas.drawBitmap(digit5, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '4')
							canvas.drawBitmap(digit4, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '3')
							canvas.drawBitmap(digit3, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '2')
							canvas.drawBitmap(digit2, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '1')
							canvas.drawBitmap(digit1, x * 18 + 28, 44, paint);
						else if (digits.charAt(x) == '0')
							canvas.drawBitmap(digit0, x * 18 + 28, 44, paint);
					}
				}
				if (oppAttStep <= 0) {
					cache.dragon.subHp(oppAtt);
					if (cache.dragon.isDead())
						changeView((byte) 5);
				}
			}
		}
		// Screens 4 to 6 advance one movie frame per tick and wrap after all 11.
		if (type == 4 || type == 5 || type == 6) {
			movieStep++;
			if (movieStep >= movie.length) {
				// On the replay, every second wrap moves to the next clip entry and sets the
				// dragon action from whether attId struck.
				if (type == 6) {
					ccFightStep++;
					if (ccFightStep > 1) {
						ccFightStep = 0;
						cFightStep++;
						// isNull is also true past the end of the array, so the final advance
						// skips this and the end check below takes over.
						if (!fightClip.isNull(cFightStep)) {
							try {
								String attacker = fightClip.getJSONObject(cFightStep).getString("attacker");
								if (attacker.equals(attId))
									cache.dragon.setDoWhat((byte) 8);
								else
									cache.dragon.setDoWhat((byte) 7);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				movieStep = 0;
			}
			if (type == 4) {
				canvas.drawBitmap(you_win, 28, 37, paint);
				if (cache.dragon.isLvlUp())
					canvas.drawBitmap(lvlup, 40, 67, paint);
				canvas.drawBitmap(cache.dragon.getSprite(true), 198, 51, paint);
			}
			if (type == 5) {
				canvas.drawBitmap(you_loose, 28, 37, paint);
				canvas.drawBitmap(cache.dragon.getSprite(true), 198, 51, paint);
			}
			if (type == 6) {
				// The movie frame is drawn first, so the labels and digits go on top of it.
				canvas.drawBitmap(movie[movieStep], 0,0, paint);
				try {
					if (fightClip.isNull(cFightStep)) {
						// The last entry's attacker decides the result. If attId is the local
						// uid, a final strike by attId is a win; otherwise it is a loss.
						if (attId.equals(cache.fbuid)) {
							// An empty clip would read index -1 here, which getJSONObject reports
							// as the JSONException caught below.
							if (fightClip.getJSONObject(cFightStep - 1).getString("attacker").equals(attId)) {
								changeView((byte) 4);
								cache.dragon.addFriendsDefeated();
							} else
								changeView((byte) 5);
						} else {
							if (fightClip.getJSONObject(cFightStep - 1).getString("attacker").equals(attId))
								changeView((byte) 5);
							else {
								changeView((byte) 4);
								cache.dragon.addFriendsDefeated();
							}
						}
						// changeView has already set the result screen. Returning skips the status
						// bar and the hand-off to the view for this tick, and the next tick draws
						// the result.
						return;
					} else {
						// An attack by attId is drawn on the left (x=28) and names the defender;
						// otherwise it is drawn on the right (x=198) and names the attacker.
						int xpos = 198;
						paint.setTextSize(20);
						paint.setColor(Color.BLACK);
						if (fightClip.getJSONObject(cFightStep).getString("attacker").equals(attId)) {
							opponentName = defName;
							xpos = 28;
						} else {
							opponentName = attName;
						}
						// When the local uid struck, the opponent's name is drawn; otherwise the
						// localized "you" string.
						if (fightClip.getJSONObject(cFightStep).getString("attacker").equals(cache.fbuid)) {
							canvas.drawText(opponentName, 59, 225, paint);
						} else {
							canvas.drawText(cache.main.getString(R.string.att_you), 59, 225, paint);
						}
						canvas.drawBitmap(cache.dragon.getSprite(true), xpos, 57, paint);
						// The entry's damage and newhp strings go through the same four-digit
						// routine, at y=44 and y=180 in the attacker's column.
						String digits = fightClip.getJSONObject(cFightStep).getString("damage");
						for (int x = 0; x < 4; x++) {
							if (x < digits.length()) {
								if (digits.charAt(x) == '9')
									canvas.drawBitmap(digit9, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '8')
									canvas.drawBitmap(digit8, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '7')
									canvas.drawBitmap(digit7, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '6')
									canvas.drawBitmap(digit6, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '5')
									canvas.drawBitmap(digit5, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '4')
									canvas.drawBitmap(digit4, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '3')
									canvas.drawBitmap(digit3, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '2')
									canvas.drawBitmap(digit2, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '1')
									canvas.drawBitmap(digit1, x * 18 + xpos, 44, paint);
								else if (digits.charAt(x) == '0')
									canvas.drawBitmap(digit0, x * 18 + xpos, 44, paint);
							}
						}
						digits = fightClip.getJSONObject(cFightStep).getString("newhp");
						for (int x = 0; x < 4; x++) {
							if (x < digits.length()) {
								if (digits.charAt(x) == '9')
									canvas.drawBitmap(digit9, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '8')
									canvas.drawBitmap(digit8, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '7')
									canvas.drawBitmap(digit7, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '6')
									canvas.drawBitmap(digit6, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '5')
									canvas.drawBitmap(digit5, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '4')
									canvas.drawBitmap(digit4, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '3')
									canvas.drawBitmap(digit3, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '2')
									canvas.drawBitmap(digit2, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '1')
									canvas.drawBitmap(digit1, x * 18 + xpos, 180, paint);
								else if (digits.charAt(x) == '0')
									canvas.drawBitmap(digit0, x * 18 + xpos, 180, paint);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Status bars appear only on screens 0 to 3.
		if (type != 4 && type != 5 && type != 6) {
			canvas.drawBitmap(cache.statusBar.getBg(), 128, 212, paint);
			canvas.drawBitmap(cache.statusBar.getBg(), 128, 225, paint);
			tBar.top = 213;
			tBar.bottom = 223;
			barValue = cache.dragon.hp;
			barFull = cache.dragon.fullhp;
			// Width is hp/fullhp*180, with the divisor at least 1. For example, hp 30 of 120 gives
			// 45 px, so right = 178.
			tBar.right = (int)(barValue / (barFull > 1 ? barFull : 1) * 180) + 133;
			canvas.drawBitmap(cache.statusBar.getBar((byte) 0), srcBar, tBar, paint);
			tBar.top = 226;
			tBar.bottom = 236;
			if (type == 2) {
				// In a fight the second bar shows the turn countdown: a full 150 gives 180 px, and
				// it shrinks 2.4 px per tick.
				tBar.right = (int)(Time / fullTime * 180) + 133;
				canvas.drawBitmap(cache.statusBar.getBar((byte) 1), srcBar, tBar, paint);
			} else {
				barValue = cache.dragon.energy;
				barFull = cache.dragon.fullenergy;
				tBar.right = (int)((barValue / (barFull > 1 ? barFull : 1)) * 180) + 133;
				canvas.drawBitmap(cache.statusBar.getBar((byte) 2), srcBar, tBar, paint);
			}
		}
		canvas.save();
		// The same bitmap is handed to the view on each tick so it shows the new frame.
		imageView.setImageBitmap(target);
	}
	
	/**
	 * Time is clamped at 0, but oppTime may go negative until the opponent can strike.
	 */
	private void update() {
		Time -= 2;
		oppTime -= 2;
		if (Time < 0)
			Time = 0;
		// The opponent strikes only on the fight screen and only while no player damage is
		// pending.
		if (oppTime < 0 && damage == 0 && type == 2) {
			oppTime = fullOppTime;
			if (isInDefMode)
				oppAtt = 0;
			else
				oppAtt = (int)(Math.random() * cache.dragon.getLvl() * 10 + 10);
			isInDefMode = false;
			// The damage is applied by createAll after 20 ticks, not here.
			oppAttStep = 20;
			cache.enemy.atk();
		}
		// The frame is drawn before the dragon updates, so it shows the state left from the
		// previous tick.
		createAll(imageView.getContext());
		cache.dragon.update();
		// Inactive balls respawn each tick. A ball in the target costs 10 hp, and death here
		// returns to the menu, not to the loss screen.
		if (type == 3) {
			for (int x = 0; x < gameballList.length; x++) {
				if (!gameballList[x].isActive())
					gameballList[x].resetPosition();
				gameballList[x].update();
				if (gameballList[x].isInTarget()) {
					cache.dragon.subHp(10);
					if (cache.dragon.isDead())
						changeView((byte) 0);
				}
			}
		}
		// Schedules the next tick, which keeps the loop going.
		updateHandler.sleep(100);
	}
	
	/**
	 * Ends the tick loop. The screen that made this viewport calls it when it is destroyed, so a
	 * later start runs a single loop.
	 */
	public void stop() {
		updateHandler.removeMessages(0);
	}
	
	/**
	 * Maps the touch into the 320x240 space and tests strictly inside the box, so points on the
	 * edges miss. The scale factors are computed on first use.
	 */
	public boolean isClicked(MotionEvent e, int oLeft, int oTop, int oRight, int oBottom) {
		if (cache.blackSpace == 0)
			checkBlackSpace();
		return (e.getX() - cache.blackSpace) / cache.factor > oLeft && (e.getX() - cache.blackSpace) / cache.factor < oRight && e.getY() / cache.factorY > oTop && e.getY() / cache.factorY < oBottom;
	}
	
	public double transformX(MotionEvent e) {
		if (cache.blackSpace == 0)
			checkBlackSpace();
		return (e.getX() - cache.blackSpace) / cache.factor;
	}
	
	public double transformY(MotionEvent e) {
		if (cache.blackSpace == 0)
			checkBlackSpace();
		return e.getY() / cache.factorY;
	}

	// derives the horizontal border and scale factors that map screen coordinates onto the 320x240 surface
	private void checkBlackSpace() {
		double check = cache.resWidth;
		double checkY = cache.resHeight;
		// On an 800x480 screen: factorY = 2, blackSpace = 400 * (0.75 - 0.6) = 60, and factor =
		// (800 - 120) / 320 = 2.125. A 4:3 screen gets blackSpace 0, so the factors are recomputed
		// on every call.
		cache.factorY = checkY / 240;
		cache.blackSpace = (int)((check / 2) * (0.75 - (checkY / check)));
		cache.factor = (check - (cache.blackSpace * 2)) / 320;
	}
	
	/**
	 * Reacts to any touch action, including the first press.
	 */
	public class resetMouse implements OnTouchListener {
		public boolean onTouch(View v, final MotionEvent e) {
			// A pending level-up is applied before leaving the result screen.
			if (cache.dragon.isLvlUp())
				cache.dragon.lvlUp();
			changeView((byte) 0);
			return true;
		}
	}
	
	public class monsterfightMouse implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {
			// Only a finger release counts, so one tap fires each button once.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (attackMode) {
					// Any release closes the submenu. The hit areas match where the buttons are
					// drawn: x 60 to 260, with 32 px rows.
					attackMode = false;
					if (cache.dragon.isAttackTackleActive	&&
						isClicked(e, 60, 48, 260, 80)) {
						performAtk((byte) 3, true);
					}
					if (cache.dragon.isAttackFanfareActive &&
						isClicked(e, 60, 82, 260, 114)) {
						performAtk((byte) 1, true);
					}
					if (cache.dragon.isAttackSpreadfireActive &&
						isClicked(e, 60, 117, 260, 149)) {
						performAtk((byte) 0, true);
					}
					if (cache.dragon.isAttackFirestormActive &&
						isClicked(e, 60, 152, 260, 184)) {
						performAtk((byte) 2, true);
					}
				} else {
					// Same gate as the drawing, so the hidden buttons cannot be pressed early.
					if (Time < 1) {
						if (isClicked(e, 2, 138, 90, 170)) {
							attackMode = true;
						}
						if (isClicked(e, 2, 172, 90, 204)) {
							// Defending refills the player countdown and blocks the next opponent
							// strike.
							isInDefMode = true;
							Time = fullTime;
						}
						// Surrender goes to the training field, not the menu.
						if (isClicked(e, 2, 206, 90, 238)) {
							Time = fullTime;
							changeView((byte) 1);
						}
					}
				}
				// Dragon state is saved after each release on this screen.
				cache.dragon.save();
			}
			return true;
		}
	}
	
	public class trainMouse implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				// Releasing stops the walk; only a release can hit the leave button.
				isWalking = false;
				if (isClicked(e, 2, 206, 90, 238))
					changeView((byte) 0);
				cache.dragon.save();
			} else {
				isWalking = true;
				if (cache.mission.todayMission == 2 || cache.mission.todayMission == 4)
					gem.isCollected(cache.dragon.getX(), cache.dragon.getY());
				// Angle from the dragon to the touch, in the 320x240 space.
				double Winkel = Math.atan2(transformY(e) - cache.dragon.getY(), transformX(e) - cache.dragon.getX());
				// Adding 90 makes 0 point up the screen. A touch straight right gives 90, which
				// moves right; straight up gives -90+90=0, which moves up. At exact boundaries
				// such as 45 two moves run.
				int atan = (int)((Winkel * 180 / Math.PI)) + 90;
				if (atan < 0)
					atan = atan + 360;
				if (atan >= 45 && atan <= 135)
					cache.dragon.moveRight();
				if (atan >= 135 && atan <= 225)
					cache.dragon.moveDown();
				if (atan >= 225 && atan <= 315)
					cache.dragon.moveLeft();
				if (atan >= 315 || atan <= 45)
					cache.dragon.moveUp();
				// While mission 2 or 4 is incomplete, no random fights start; otherwise each press
				// or move has a 1-in-40 chance to begin a fight.
				if ((cache.mission.todayMission == 2 || cache.mission.todayMission == 4) && cache.mission.descriptionParts < cache.mission.descriptionPartsComplete) {
					
				} else {
					if ((int)(Math.random() * 40) == 0)
						changeView((byte) 2);
				}
			}
			return true;
		}
	}
	
	public class menuMouse implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (type == 3) {
					// Each active ball under the release point gives 1 experience and a mission 7
					// check, so overlapping balls count separately.
					for (int x = 0; x < gameballList.length; x++) {
						if (gameballList[x].isActive() && gameballList[x].isClicked((int)transformX(e), (int)transformY(e))) {
							cache.dragon.addXp(1);
							cache.mission.checkMission((byte) 7);
						}
					}
					if (isClicked(e, 2, 206, 90, 238))
						changeView((byte) 0);
				} else {
					// The left column (x 0 to 42) and the right column (x 277 to 320) hold 40 px
					// buttons stacked about every 44 px.
					if (isClicked(e, 0, 4, 42, 44)) {
						cache.dragon.giveEat();
					}
					if (isClicked(e, 0, 48, 42, 92)) {
						// Other screens open through custom intent actions sent as a PendingIntent
						// from the application context, in a new task.
						Intent openMenu = new Intent("OPEN_FRIEND_MENU");
						openMenu.addCategory("android.intent.category.LAUNCHER");
						openMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(cache.main.getApplicationContext(), 0, openMenu, 0);
						try {
							pendingIntent.send();
						} catch (CanceledException e1) {
							e1.printStackTrace();
						}
					}
					if (isClicked(e, 0, 93, 42, 133)) {
						Intent openMenu = new Intent("OPEN_MISSION_MENU");
						openMenu.addCategory("android.intent.category.LAUNCHER");
						openMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(cache.main.getApplicationContext(), 0, openMenu, 0);
						try {
							pendingIntent.send();
						} catch (CanceledException e1) {
							e1.printStackTrace();
						}
					}
					if (isClicked(e, 0, 137, 42, 177)) {
						changeView((byte) 3);
					}
					if (isClicked(e, 0, 181, 42, 221)) {
						changeView((byte) 1);
					}
					if (isClicked(e, 277, 4, 320, 44)) {
						cache.dragon.giveSleep();
					}
					if (isClicked(e, 277, 48, 320, 92)) {
						Intent openMenu = new Intent("OPEN_ARCHIEVEMENTS_MENU");
						openMenu.addCategory("android.intent.category.LAUNCHER");
						openMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(cache.main.getApplicationContext(), 0, openMenu, 0);
						try {
							pendingIntent.send();
						} catch (CanceledException e1) {
							e1.printStackTrace();
						}
					}
					if (isClicked(e, 277, 93, 320, 133)) {
						Intent openMenu = new Intent("OPEN_STATS_MENU");
						openMenu.addCategory("android.intent.category.LAUNCHER");
						openMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(cache.main.getApplicationContext(), 0, openMenu, 0);
						try {
							pendingIntent.send();
						} catch (CanceledException e1) {
							e1.printStackTrace();
						}
					}
					if (isClicked(e, 277, 137, 320, 177)) {
						Intent openMenu = new Intent("OPEN_HELP_MENU");
						openMenu.addCategory("android.intent.category.LAUNCHER");
						openMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent.getActivity(cache.main.getApplicationContext(), 0, openMenu, 0);
						try {
							pendingIntent.send();
						} catch (CanceledException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			// Runs for every touch action here, not only on release.
			cache.dragon.save();
			return true;
		}
	}
	
	/**
	 * Each message runs update, which posts the next one, so the loop lasts until stop removes the
	 * message.
	 */
	class mainUpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			update();
		}
  
		public void sleep(int delayMillis) {
			// Clearing pending messages first keeps a single tick queued, however often sleep is
			// called.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
