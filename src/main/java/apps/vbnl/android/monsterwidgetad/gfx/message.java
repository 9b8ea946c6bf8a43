package apps.vbnl.android.monsterwidgetad.gfx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Date;

/**
 * Icon at x=10 and two text lines from x=65, with baselines 18 and 30, inside the 30 px minimum
 * height.
 */
public class message extends ImageView {

	private String		name;
	private Bitmap 		icon;
	private Paint		paint = new Paint();
	private Date		time = new Date();
	
	public message(Context context) {
		super(context);
		load();
	}

	public message(Context context, AttributeSet attrs) {
		super(context, attrs);
		load();
	}

	public message(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		load();
	}
	
	private void load()
	{
		paint.setColor(0xFFFFFFFF);
		setMinimumHeight(30);
		setMinimumWidth(250);
	}
	
	/**
	 * Set the datas for a message box
	 * @param name name of the user
	 * @param time time, in long-ms
	 * @param icon a bitmap
	 */
	public void setDatas(String name, String time, Bitmap icon)
	{
		this.name = name;
		this.icon = icon;
		// A time that fails to parse keeps the previous value. Before any valid time, that is the
		// moment of construction.
		try {
			this.time.setTime(Long.parseLong(time));
		} catch (NumberFormatException e) {
			// not a number: keep the previous time
		}
		
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(icon, 10, 0, paint);
		
		// Both lines share one Paint, so the size is set again before each drawText.
		paint.setTextSize(14);
		canvas.drawText(name+" - fighted", 65, 18, paint);
		paint.setTextSize(10);
		canvas.drawText(time.toGMTString(), 65, 30, paint);
	}
}
