/*
 * Runs the wallpaper engine on the Host surface with native graphics and checks what each draw()
 * puts on the canvas. A draw paints the full-size background at 0,0, then each flake's bitmap,
 * then the two saved names in the font chosen by pos. Flakes age by one per draw, and one that is
 * off screen or too old gets a new bitmap, place and age. Redraws come from visibility and offset
 * changes and from a repeating one-second timer on the main looper. They stop once the surface is
 * destroyed and skip posting when lockCanvas returns null.
 */
package com.Priberix.Communication.LEDNameLiveWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.stream.Collectors;

import com.Priberix.Communication.LEDNameLiveWallpaper.Host.Drawn;
import com.Priberix.Communication.LEDNameLiveWallpaper.LED_NameWallpaperService.WallpaperEngine;

import unnamed.Flake;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.class)
public class WallpaperEngineTest {

	private static final int W = 400, H = 800;
	private LED_NameWallpaperService service;
	private SharedPreferences prefs;
	private Host.Holder holder;
	private WallpaperEngine engine;

	@Before
	public void createSurface() throws Exception {
		service = Robolectric.setupService(LED_NameWallpaperService.class);
		prefs = service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE);
		// The holder must be assigned before onCreateEngine, because the Host shadow returns this
		// static field as the engine's surface holder.
		holder = Host.holder = new Host.Holder(W, H);
		engine = (WallpaperEngine) service.onCreateEngine();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		// Blocks until an empty task submitted after the surface calls has run on the engine's
		// executor; clearing drawn afterwards leaves each case only its own draws.
		engine.executor.submit(() -> { }).get();
		holder.drawn.clear();
	}

	private List<Drawn> texts() {
		return holder.drawn.stream().filter(d -> d.what() instanceof String).collect(Collectors.toList());
	}

	private List<Drawn> dots() {
		// Dots are matched by identity against the engine's bitmap set, so texts and the
		// background never count as dots.
		return holder.drawn.stream().filter(d -> engine.bitmaps.contains(d.what())).collect(Collectors.toList());
	}

	private long backgrounds() {
		return holder.drawn.stream().filter(d -> d.what() == engine.background).count();
	}

	private void assertNames(String first, String last) {
		List<Drawn> texts = texts();
		assertEquals(2, texts.size());
		for (int i = 0; i < 2; i++) {
			Drawn text = texts.get(i);
			assertEquals(i == 0 ? first : last, text.what());
			assertEquals(W / 2, text.x(), 0);
			// For W=400 and H=800 the names are centred at x=200, the first at y=200 and the
			// second at y=280, with text size 50.
			assertEquals(i == 0 ? H / 4 : H / 4 + H / 10, text.y(), 0);
			assertEquals(W / 8, text.paint().getTextSize(), 0);
			assertTrue(text.paint().getShader() instanceof BitmapShader);
		}
	}

	@Test
	public void drawsTheBackgroundThenTheSavedNames() {
		engine.draw();
		Drawn background = holder.drawn.get(0);
		assertSame(engine.background, background.what());
		assertEquals(W, engine.background.getWidth());
		assertEquals(H, engine.background.getHeight());
		assertEquals(0, background.x() + background.y(), 0);
		// With no names saved, the "First Name" and "Last Name" placeholders are drawn.
		assertNames("First Name", "Last Name");

		prefs.edit().putString("fname", "Ada").putString("lname", "Lovelace").commit();
		holder.drawn.clear();
		engine.draw();
		// Names are read from prefs on every draw, so a commit takes effect on the next frame
		// without recreating the engine.
		assertNames("Ada", "Lovelace");
	}

	@Test
	public void drawsEachDotAtItsPlaceThenAgesOrRenewsItAndKeeps99OnASurfaceChange() {
		List<Flake> flakes = engine.flakes;
		assertEquals(99, flakes.size());
		assertEquals(7, engine.bitmaps.size());
		// More than 50 distinct positions among 99 flakes shows that the places are spread out
		// rather than shared.
		assertTrue(flakes.stream().map(f -> f.getX() + "," + f.getY()).distinct().count() > 50);
		Flake old = flakes.get(0);
		// Moving flake 0 to -100,-100 with age 25 makes it a candidate for renewal on the next
		// draw.
		old.setX(-100);
		old.setY(-100);
		old.setAge(25);
		int[][] before = new int[99][];
		for (int i = 0; i < 99; i++) {
			Flake f = flakes.get(i);
			before[i] = new int[] {f.getX(), f.getY(), f.getAge()};
			if (i > 0) {
				assertTrue(f.getX() >= 0 && f.getX() < W && f.getY() >= 0 && f.getY() < H);
			}
		}

		engine.draw();

		List<Drawn> dots = dots();
		assertEquals(99, dots.size());
		for (int i = 1; i < 99; i++) {
			Flake f = flakes.get(i);
			// Flakes are drawn from last to first, so flake i is dot 98-i and flake 0 is the last
			// dot.
			Drawn dot = dots.get(98 - i);
			assertSame(f.getBitmap(), dot.what());
			assertEquals(before[i][0], dot.x(), 0);
			assertEquals(before[i][1], dot.y(), 0);
			// x stays as it was after a draw, and age goes up by exactly one for flakes that are
			// not renewed.
			assertEquals(before[i][0], f.getX());
			assertEquals(before[i][2] + 1, f.getAge());
		}
		// Flake 0 is drawn at its old place first and renewed afterwards: a bitmap from the set,
		// an age of 0 to 14, and x in [0, 2W), so it may start off screen to the right.
		assertEquals(-100, dots.get(98).x(), 0);
		assertTrue(engine.bitmaps.contains(old.getBitmap()));
		assertTrue(old.getAge() >= 0 && old.getAge() < 15);
		assertTrue(old.getX() >= 0 && old.getX() < 2 * W && old.getY() >= 0 && old.getY() < H);

		// Swapping width and height must keep exactly 99 flakes, rather than adding a new batch.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, H, W);
		assertEquals(99, flakes.size());
	}

	@Test
	public void posPicksItsAssetFontAndZeroTheDefault() {
		// The index is pos; pos 0 leaves the default typeface, which is null on the Paint.
		String[] fonts = {null, "AlexBrush-Regular.ttf", "Blacksword.otf", "Handlee-Regular.ttf",
				"My Angle.ttf", "RacingNumbers.ttf", "WithTheWaves.ttf"};
		for (int pos : new int[] {1, 2, 3, 4, 5, 6, 0}) {
			prefs.edit().putInt("pos", pos).commit();
			holder.drawn.clear();
			engine.draw();
			List<Drawn> texts = texts();
			Paint used = texts.get(texts.size() - 1).paint();
			if (pos == 0) {
				assertNull(used.getTypeface());
				continue;
			}
			assertNotNull(used.getTypeface());
			Paint expected = new Paint(used);
			expected.setTypeface(Typeface.createFromAsset(service.getAssets(), fonts[pos]));
			// Typeface objects are not compared by identity, so measuring the same text with the
			// expected font stands in for checking the face.
			assertEquals(fonts[pos], expected.measureText("First Name"), used.measureText("First Name"), 0);
		}
	}

	@Test
	public void redrawsEverySecondAndOnVisibilityOrOffsetChangesButNotWithoutACanvasOrSurface() throws Exception {
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 100, 0);
		engine.onVisibilityChanged(false);
		// Turning visible and changing offsets each draw once; turning invisible does not draw,
		// giving 2.
		assertEquals(2, backgrounds());
		// About 2.5 s of idling the main looper lets the one-second timer draw at least twice
		// more.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(backgrounds() >= 4);

		engine.onSurfaceDestroyed(holder);
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		long drawn = backgrounds();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		// After onSurfaceDestroyed, two more 1.1 s waits add no backgrounds, so the timer no
		// longer draws.
		assertEquals(drawn, backgrounds());

		holder.canvas = null;
		int posts = holder.posts, age = engine.flakes.get(0).getAge();
		engine.onVisibilityChanged(true);
		// With no canvas, a visibility change neither posts a frame nor ages the flakes.
		assertEquals(posts, holder.posts);
		assertEquals(age, engine.flakes.get(0).getAge());
	}
}
