/*
 * Builds one text of achievement rows, pairing each name in the achievements string array with the
 * achieved or not-achieved string picked by the matching flag of cache.dragon.a, and shows it once
 * when the screen opens.
 */
package apps.vbnl.android.monsterwidgetad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import apps.vbnl.android.monsterwidgetad.lib.dragon;
import apps.vbnl.android.monsterwidgetad.misc.cache;

/**
 * The twelve achievements of cache.dragon, each with what earns it and whether it is done.
 */
public class Achievements extends Activity {

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.achievements);
		
		dragon.ach a = cache.dragon.a;
		// The flags are indexed in step with the names array, so that array may hold at most
		// twelve names or the loop reads past the end of done.
		boolean[] done = {a.a1, a.a2, a.a3, a.a4, a.a5, a.a6, a.a7, a.a8, a.a9, a.a10, a.a11, a.a12};
		String[] names = getResources().getStringArray(R.array.achievements);
		String list = "";
		// Each row ends with a newline, the last one too, so a row reads "name: state\n".
		for(int x = 0; x < names.length; x++)
			list += names[x] + ": " + getString(done[x] ? R.string.achieved : R.string.not_achieved) + "\n";
		((TextView) findViewById(R.id.achievements_list)).setText(list);
	}
}
