/*
 * Shows the current mission from cache.mission: its name, description, reward and a parts count
 * written as descriptionParts, a slash, then descriptionPartsComplete.
 */
package apps.vbnl.android.monsterwidgetad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.vbnl.android.monsterwidgetad.misc.cache;

public class Missions extends Activity {

	RelativeLayout layout_missions;
	RelativeLayout layout_fights;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.missions);
		
		changeTab(1);
	}
	
	/**
	 * The id is never read, so every call fills the same fields.
	 */
	private void changeTab(int id)
	{		
		((TextView) findViewById(R.id.mission_name)).setText(cache.mission.name);
		((TextView) findViewById(R.id.mission_descr)).setText(cache.mission.description);
		((TextView) findViewById(R.id.mission_reward)).setText(cache.mission.reward);
		((TextView) findViewById(R.id.mission_parts)).setText(cache.mission.descriptionParts + "/" + cache.mission.descriptionPartsComplete);
		
		// When descriptionParts reaches or passes descriptionPartsComplete, for example 3 and 3,
		// the solved label shows the rewarded text; otherwise it keeps the layout's text.
		if(cache.mission.descriptionParts >= cache.mission.descriptionPartsComplete)
			((TextView) findViewById(R.id.mission_solved)).setText(getString(R.string.mission_rewarded) );
	}
}
