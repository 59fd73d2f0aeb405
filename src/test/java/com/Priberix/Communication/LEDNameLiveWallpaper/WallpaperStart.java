/*
 * Runs the whole app once under Robolectric and saves two screenshots. It fills the settings
 * screen from the first, last and style system properties, captures its window as a PNG and taps
 * Done, so the choices are stored in prefs. Then it hosts the wallpaper service on a 720x1280 Host
 * surface and idles the main looper for three seconds so the timer redraws. Finally it saves the
 * surface bitmap; both writes need an existing target directory relative to the working directory.
 */
package com.Priberix.Communication.LEDNameLiveWallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start, not a test: does the phone's part. Types -Dfirst and -Dlast on the settings screen,
 * picks style -Dstyle and taps Done, then hosts the wallpaper on a 720x1280 surface for three
 * seconds. Writes target/settings.png and target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.class)
public class WallpaperStart {

	private static void write(Bitmap bitmap, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}

	@Test
	public void start() throws Exception {
		LED_Settings_Activity settings = Robolectric.setupActivity(LED_Settings_Activity.class);
		// Missing properties give empty names, which Done stores as the "First Name" and "Last
		// Name" placeholders.
		settings.firstNameEdit.setText(System.getProperty("first", ""));
		settings.lastNameEdit.setText(System.getProperty("last", ""));
		settings.styleView.performClick();
		// Without -Dstyle, row 0, the default style, is clicked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.getInteger("style", 0));
		View screen = settings.getWindow().getDecorView();
		// The decor view has been laid out by setupActivity, so its size is the size of the screen
		// capture.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		write(shot, "target/settings.png");
		// Done writes the names and style to prefs, and the engine created next reads them on each
		// draw.
		shadowOf(settings).clickMenuItem(R.id.done);

		LED_NameWallpaperService service = Robolectric.setupService(LED_NameWallpaperService.class);
		// The holder must be assigned before onCreateEngine, which picks it up through the Host
		// shadow.
		Host.Holder holder = Host.holder = new Host.Holder(720, 1280);
		Engine engine = service.onCreateEngine();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
		engine.onVisibilityChanged(true);
		// Thirty 100 ms sleeps, each followed by idling the main looper, give about three
		// timer-driven redraws before the surface is saved.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		write(holder.bitmap, "target/wallpaper.png");
	}
}
