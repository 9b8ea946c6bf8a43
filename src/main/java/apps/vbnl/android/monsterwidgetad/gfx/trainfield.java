/*
 * Decodes the fightfield_exp drawable once, in the constructor, and getSprite returns that same
 * Bitmap on every call.
 */
package apps.vbnl.android.monsterwidgetad.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.R;

public class trainfield {

	private Bitmap		bg;
	
	public trainfield(Context context)
	{
		bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.fightfield_exp);
	}

	public Bitmap getSprite()
	{
		return bg;
	}
}
