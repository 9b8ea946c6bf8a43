package apps.vbnl.android.monsterwidgetad.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.R;
import apps.vbnl.android.monsterwidgetad.misc.cache;

public class attack {

	/**
	 * Sized for the longest set (44 frames, type 1). Shorter sets leave trailing nulls that mark
	 * their end.
	 */
	private Bitmap[]				spriteSet = new Bitmap[44];
	private int type = 0 , step = 0;
	
	/**
	 * Recycles and clears every slot, so no frame of the previous set survives into the next.
	 */
	private void reset()
	{
		for(int x = 0 ; x < spriteSet.length ; x++)
		{
			if(spriteSet[x] != null)
				spriteSet[x].recycle();
			spriteSet[x] = null;
		}
	}
	
	private void resetAtt()
	{
		reset();
		// attackOver is called only once the animation has stepped past its second frame.
		if(step > 2)
			cache.viewport.attackOver();
		step = 0;
	}
	
	/**
	 * Load a sprite to the memory. So you'll get the attack you clicked
	 * @param T type of attack
	 * @param context where is the view
	 */
	public void loadSprite(int T, Context context)
	{
		type = T;
		Bitmap s = null;
		reset();
		int y;
		if(type == 0)
		{
			s = BitmapFactory.decodeResource(context.getResources(), R.drawable.attacks_exp);
			// Row 0 holds 15 frames of 64x64, so the sheet must be at least 960 px wide. Type 1
			// needs 2112 px and type 2 needs 1280 px.
			for(y = 0 ; y < 15 ; y++)
				spriteSet[y] = Bitmap.createBitmap(s, y*64, 0, 64, 64);
		}
		if(type == 1)
		{
			s = BitmapFactory.decodeResource(context.getResources(), R.drawable.attacks_exp);
			for(y = 0 ; y < 44 ; y++)
				spriteSet[y] = Bitmap.createBitmap(s, y*48, 64, 48, 64);
		}
		if(type == 2)
		{
			s = BitmapFactory.decodeResource(context.getResources(), R.drawable.attacks_exp);
			for(y = 0 ; y < 20 ; y++)
				spriteSet[y] = Bitmap.createBitmap(s, y*64, 128, 64, 64);
		}
		
		s.recycle();
		step = 0;
	}
	
	/**
	 * Shortcut for getting the sprite
	 * @return the next frame, or null when the animation is over
	 */
	public Bitmap getSprite()
	{
		if(step >= spriteSet.length || spriteSet[step] == null) { resetAtt(); return null; }
		return spriteSet[step++];
	}
}
