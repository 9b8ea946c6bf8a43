package apps.vbnl.android.monsterwidgetad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches monsterwidget under Robolectric with the game server's
 * stand-in, lets its tick loop run for 3 s and writes the surface it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class start {

	@Test
	public void run() throws Exception
	{
		GameServer server = GameServer.start(0);
		System.setProperty("monsterwidget.server", server.url());
		monsterwidget main = Robolectric.buildActivity(monsterwidget.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ImageView screen = (ImageView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			((BitmapDrawable) screen.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png; game server at " + server.url());
		server.stop();
	}
}
