/*
 * Fills the stats format string from cache.dragon, in this order: level, XP, XP to next level, hp
 * and full hp, energy and full energy, attack, defense, dexterity, fights won and missions solved.
 */
package apps.vbnl.android.monsterwidgetad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import apps.vbnl.android.monsterwidgetad.lib.dragon;
import apps.vbnl.android.monsterwidgetad.misc.cache;

/**
 * The stats of cache.dragon, read when the screen opens.
 */
public class Stats extends Activity {

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.stats);
		
		// The values are read once, so the text does not follow changes made while the screen
		// stays open.
		dragon d = cache.dragon;
		((TextView) findViewById(R.id.stats_list)).setText(getString(R.string.stats, d.getLvl(), d.getXp(), d.getXpToNextLevel(),
				d.hp, d.fullhp, d.energy, d.fullenergy, d.getAtt(), d.getDef(), d.getDex(), d.getWinFights(), d.getMissionsSolved()));
	}
}
