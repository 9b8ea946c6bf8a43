/*
 * Static holders shared across the app for the main context, the game objects, screen scaling
 * values, the cached message JSON and the Facebook user id. Apart from attack, the object fields
 * stay null until other code assigns them, and nothing here synchronizes access.
 */
package apps.vbnl.android.monsterwidgetad.misc;

import apps.vbnl.android.monsterwidgetad.gfx.menu;
import apps.vbnl.android.monsterwidgetad.gfx.monsterfight;
import apps.vbnl.android.monsterwidgetad.gfx.statusbar;
import apps.vbnl.android.monsterwidgetad.gfx.trainfield;
import apps.vbnl.android.monsterwidgetad.gfx.viewport;
import apps.vbnl.android.monsterwidgetad.lib.attack;
import apps.vbnl.android.monsterwidgetad.lib.dragon;
import apps.vbnl.android.monsterwidgetad.lib.enemie;
import apps.vbnl.android.monsterwidgetad.lib.mission;
import apps.vbnl.android.monsterwidgetad.monsterwidget;

import org.json.JSONObject;

public class cache {

	public static monsterwidget main;
	public static monsterfight monsterFight;
	public static statusbar statusBar;
	public static dragon dragon;
	public static enemie enemy;
	public static trainfield trainField;
	public static menu menu;
	public static viewport viewport;
	/**
	 * The only instance created eagerly, so it exists before any other setup runs.
	 */
	public static attack attack = new attack();
	public static mission mission;
	
	/**
	 * Screen values start at 0 until they are assigned elsewhere.
	 */
	public static int resHeight = 0, resWidth = 0; 
	public static double blackSpace = 0, factor = 0, factorY = 0;
	/**
	 * facebookConnector.postToServer fills this on the first message load and appends later loads
	 * to its "messages" array.
	 */
	public static JSONObject messages;
	/**
	 * Set from the Graph "me" id after authorization completes.
	 */
	public static String fbuid;
}
