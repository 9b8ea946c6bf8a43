package apps.vbnl.android.monsterwidgetad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts monsterwidget as the launcher does, on a 640x480 screen (twice the 320x240 surface), and
 * touches its ImageView where a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	ActivityController<monsterwidget> controller;
	monsterwidget main;
	ImageView screen;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(monsterwidget.class).setup();
		main = controller.get();
		screen = (ImageView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at (x, y) of the 320x240 surface. */
	void touch(int action, float x, float y) {
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * 2, y * 2, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Runs n ticks of the viewport's 100 ms loop. */
	void tick(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * n));
	}

	int pixel(int x, int y) {
		return ((BitmapDrawable) screen.getDrawable()).getBitmap().getPixel(x, y);
	}

	/** Taps a menu button and opens the screen that the intent it sends resolves to. */
	<T extends Activity> T open(float x, float y, Class<T> screenClass) {
		tap(x, y);
		tick(1);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertEquals(screenClass.getName(),
				main.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
		return Robolectric.buildActivity(screenClass, sent).setup().get();
	}
}
