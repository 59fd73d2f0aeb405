/*
 * Gives Robolectric the surface that a wallpaper host would provide. The shadow makes every
 * WallpaperService.Engine return one static Holder, so callers must assign Host.holder before
 * creating the engine. The Holder's canvas draws into a real ARGB_8888 bitmap and also records
 * each bitmap and text call in order, with its place and Paint. That record lets assertions check
 * what was drawn without reading pixels.
 */
package com.Priberix.Communication.LEDNameLiveWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The wallpaper host's part, which Robolectric lacks: a surface holder whose canvas paints a
 * Bitmap and keeps what was drawn, handed to every wallpaper engine by this shadow.
 */
@Implements(WallpaperService.Engine.class)
public class Host {

	/**
	 * Shared by every engine at once and never reset here, so each setup replaces it with a fresh
	 * Holder.
	 */
	public static Holder holder;

	@Implementation
	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/** One bitmap or text drawn on the canvas, with its place and paint. */
	public record Drawn(Object what, float x, float y, Paint paint) {
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		public final Bitmap bitmap;
		public final List<Drawn> drawn = new ArrayList<>();
		public Canvas canvas;
		public int posts;
		private final ReentrantLock surface = new ReentrantLock();

		public Holder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap) {
				@Override
				public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
					// Recording happens before the real draw, so the list order in drawn always
					// matches the call order.
					drawn.add(new Drawn(bitmap, left, top, paint));
					super.drawBitmap(bitmap, left, top, paint);
				}

				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					drawn.add(new Drawn(text, x, y, paint));
					super.drawText(text, x, y, paint);
				}
			};
		}

		/** Like a real surface, it is locked by one drawing thread at a time. */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			// A null canvas skips the lock, so a caller that gets null must not call
			// unlockCanvasAndPost, which always unlocks.
			if (canvas != null) {
				surface.lock();
			}
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Counts completed frames, letting callers check whether a draw reached the surface.
			posts++;
			surface.unlock();
		}
	}
}
