/*
 * Starts the game by filling the window with a single ImageView and storing the activity and the
 * display size in cache. It then builds the mission, dragon, enemy and the screens into cache's
 * static fields, where other code reaches them. Last, it hands the ImageView to a viewport and
 * switches to view 0, the menu. onDestroy stops the viewport.
 */
package apps.vbnl.android.monsterwidgetad;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import apps.vbnl.android.monsterwidgetad.gfx.menu;
import apps.vbnl.android.monsterwidgetad.gfx.monsterfight;
import apps.vbnl.android.monsterwidgetad.gfx.statusbar;
import apps.vbnl.android.monsterwidgetad.gfx.trainfield;
import apps.vbnl.android.monsterwidgetad.gfx.viewport;
import apps.vbnl.android.monsterwidgetad.lib.dragon;
import apps.vbnl.android.monsterwidgetad.lib.enemie;
import apps.vbnl.android.monsterwidgetad.lib.mission;
import apps.vbnl.android.monsterwidgetad.misc.cache;

/**
 * The start: one ImageView that fills the screen and shows the viewport's 320x240 surface.
 */
public class monsterwidget extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		setContentView(iv);

		cache.main = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These are the window's size in pixels, kept in cache for the code that reads them.
		cache.resWidth = dm.widthPixels;
		cache.resHeight = dm.heightPixels;

		// dragon.load writes into cache.mission, and the viewport draws from all of these.
		cache.mission = new mission();
		cache.dragon = new dragon(this);
		cache.enemy = new enemie(this);
		cache.menu = new menu(this);
		cache.trainField = new trainfield(this);
		cache.monsterFight = new monsterfight(this);
		cache.statusBar = new statusbar(this);
		// The viewport is made last, once every object it draws from is in cache.
		cache.viewport = new viewport(iv);
		// The tests use view 1 for the training field, 2 for a monster fight, 3 for the ball game,
		// 4 and 5 for the win and loss screens and 6 for a friend fight.
		cache.viewport.changeView((byte) 0);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This stops the viewport's loop, so after a restart only the new activity's viewport
		// keeps ticking.
		cache.viewport.stop();
	}
}
