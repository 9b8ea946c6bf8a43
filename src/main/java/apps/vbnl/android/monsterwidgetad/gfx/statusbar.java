package apps.vbnl.android.monsterwidgetad.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.R;

public class statusbar {

	private Bitmap		barBG;
	private Bitmap		bar1;
	private Bitmap		bar2;
	private Bitmap		bar3;
	
	/**
	 * All four bitmaps are decoded up front, so getBar and getBg only return them.
	 */
	public statusbar(Context context)
	{
		barBG = BitmapFactory.decodeResource(context.getResources(), R.drawable.barbg);
		bar1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar1);
		bar2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar2);
		bar3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar3);
	}

	public Bitmap getBg()
	{
		return barBG;
	}
	
	/**
	 * Call for getting a bar
	 * @param type bar type: 1 and 2 select the second and third bar, anything else the first
	 * @return a bitmap of the bar required
	 */
	public Bitmap getBar(byte type)
	{
		// Negative and other byte values fall through to bar1.
		if(type == 1)
			return bar2;
		if(type == 2)
			return bar3;
		return bar1;
	}
}
