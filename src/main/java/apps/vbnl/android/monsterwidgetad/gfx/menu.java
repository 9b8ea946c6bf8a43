package apps.vbnl.android.monsterwidgetad.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.R;

/**
 * Decodes the menu bitmap once per instance, and getSprite returns that same bitmap on every call.
 */
public class menu {

	private Bitmap		bg;
	
	/**
	 * Create the menu image
	 * @param context app context
	 */
	public menu(Context context)
	{
		bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_exp);
	}

	/**
	 * Return the bitmap of the menu
	 * @return Bitmap of the menu
	 */
	public Bitmap getSprite()
	{
		return bg;
	}
}
