/*
 * Draws one row: a bitmap at the left and a name in white 18-size text to its right. setDatas
 * stores both values and requests a redraw.
 */
package apps.vbnl.android.monsterwidgetad.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class contact extends ImageView {

	private String		name;
	private Bitmap 		icon;
	private Paint		paint = new Paint();
	
	public contact(Context context) {
		super(context);
		load(context);
	}

	public contact(Context context, AttributeSet attrs) {
		super(context, attrs);
		load(context);
	}

	public contact(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		load(context);
	}
	
	private void load(Context c)
	{
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(18);
		setMinimumHeight(30);
		setMinimumWidth(250);
	}
	
	public void setDatas(String name, Bitmap icon)
	{
		this.name = name;
		this.icon = icon;
		
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(icon, 10, 0, paint);
		// The text starts at x=65, so a bitmap drawn at x=10 that is up to 55 pixels wide stays
		// clear of it. The baseline at y=20 sits inside the 30-pixel minimum height.
		canvas.drawText(name, 65, 20, paint);
	}
}
