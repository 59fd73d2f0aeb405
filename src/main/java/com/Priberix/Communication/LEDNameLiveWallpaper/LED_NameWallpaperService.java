/*
 * Live wallpaper that paints a scaled background, 99 small LED dots that jump to new random spots,
 * and the user's first and last name in a chosen font filled with an LED texture. The names and
 * the font index come from the SharedPreferences file named after the package, which the settings
 * screen writes. onSurfaceCreated must run first: it makes the executor and the one-second ticker
 * thread that posts redraws. onSurfaceChanged then builds the bitmaps and the dots. Every frame
 * goes through draw(), which ages and respawns dots under the list lock, and onSurfaceDestroyed
 * stops the ticker and the executor.
 */
package com.Priberix.Communication.LEDNameLiveWallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.Flake;

public class LED_NameWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	public class WallpaperEngine extends Engine {

		/**
		 * Created with the engine, so it posts to the thread that builds it; only draw() uses it,
		 * for the 100 ms redraw retry.
		 */
		public Handler handler = new Handler();
		public int width;
		public int height;
		public SharedPreferences prefs;
		/**
		 * Seven LED dot images, each scaled to 10×10 px; both the dots and the text shader pick
		 * from these, so they must be loaded before any draw.
		 */
		public List<Bitmap> bitmaps;
		public Handler threadHandler;
		public Typeface typeface;
		public boolean visible = true;
		public Flake flake;
		public Bitmap background;
		 
		/**
		 * The list is synchronized, but draw() still locks it explicitly while iterating, as the
		 * Collections contract requires.
		 */
		public List<Flake>flakes=Collections.synchronizedList(new ArrayList<Flake>());
		public ExecutorService executor;
		/**
		 * Volatile so the ticker loop sees the null written by onSurfaceDestroyed and exits.
		 */
		public volatile Thread ticker;
		public Random random=new Random();
		  /**
		   * Retry target that draw() posts when posting the canvas fails; it is removed after each
		   * normal frame and on hide or destroy.
		   */
		  public Runnable redrawRunnable = new Runnable() {
		        @Override
		        public void run() {
		            draw();
		        }
		    };



		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Redraws on each home-screen scroll; the offsets themselves play no part in the
			// drawing.
			draw();
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				final int width, final int height) {
			 super.onSurfaceChanged(holder, format, width, height);
			 this.width=width;
			 this.height=height;
			 // Rebuilt on every size change; the 10 px size sets how big each dot and each shader
			 // tile is.
			 bitmaps=new ArrayList<Bitmap>();
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g1),10,10,true));
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g2),10,10,true));
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g3),10,10,true));
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g4),10,10,true));
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g5),10,10,true));
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g6),10,10,true));
			 bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_g7),10,10,true));
			 
			// Old dots are dropped, so a resize never leaves more than 99 dots or positions from
			// the previous size.
			flakes.clear();
			for (int i = 0; i <99; i++) {
				flake=new Flake();
			
				flake.setBitmap(bitmaps.get(random.nextInt(bitmaps.size())));
				flake.setX(random.nextInt(width));
				flake.setY(random.nextInt(height));
				flake.setSpeedX(0);
				flake.setSpeedY(0);
				// Start ages of 0..14 stagger the respawns: draw() moves a dot once its age
				// reaches 25, so a dot starting at 10 is drawn 16 times at its first spot.
				flake.setAge(random.nextInt(15));
				flakes.add(flake);
				// Each call draws a frame, so frames are drawn while the list is still filling.
				onVisibilityChanged(true);
			}
			// Stretched to exactly the surface size and drawn at 0,0 in every frame.
			background=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.led_bg2),width,height,true);
			Bitmap.createScaledBitmap(background,width*2,height,true);
			  // Uses the executor from onSurfaceCreated, so that call must already have happened;
			  // this runs one more draw on the executor thread.
			  executor.execute(new Runnable() {
			        @Override
			        public void run() {
			        	onVisibilityChanged(true);
			        }
			    }); 
			
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// Single-thread executor used by onSurfaceChanged and shut down in onSurfaceDestroyed.
			executor = Executors.newSingleThreadExecutor();
			// Same preference file the settings activity writes, keyed by package name, so the
			// saved names and style reach draw().
			prefs=getSharedPreferences(getPackageName(), MODE_PRIVATE);
			// Bound to the calling thread's looper, so the ticker's posts run onVisibilityChanged
			// on that thread, not on the ticker thread.
			threadHandler=new Handler();
			(ticker = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Posts a redraw once a second until the surface is destroyed. Each tick ages
					// every dot by one. Exceptions from sleep are swallowed and the loop keeps
					// going.
					while (ticker == Thread.currentThread()) {
						try {
							 threadHandler.post(new Runnable() {
								
								@Override
								public void run() {
									onVisibilityChanged(true);
								}
							});
							
							TimeUnit.SECONDS.sleep(1);
						} catch (Exception e) {
						}
					}
				}
			})).start();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			 visible = false;
			 // Clearing the field makes the ticker's loop condition false once its current sleep
			 // ends.
			 ticker = null;
			 // shutdown() lets queued work finish but accepts no new tasks; a later
			 // onSurfaceCreated makes a fresh executor.
			 executor.shutdown();
		        handler.removeCallbacks(redrawRunnable);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			 // Stores the flag that draw() checks before it schedules a retry.
			 this.visible = visible;
		        if (visible) {
		            draw();
		        } else {
		            // Cancels any pending 100 ms retry while hidden.
		            handler.removeCallbacks(redrawRunnable);
		            visible = true;
		        }
			super.onVisibilityChanged(visible);
		}

	    public final void draw() {
	        SurfaceHolder holder = getSurfaceHolder();
	        Canvas canvas = null;
	        try {
	            // lockCanvas returns null when the surface is not ready; then nothing is drawn and
	            // nothing is unlocked.
	            canvas = holder.lockCanvas(null);
	            if (canvas != null) {
	            	canvas.save();
	            	
	                canvas.drawColor(Color.TRANSPARENT);
	            	canvas.drawColor(Color.BLACK);
	            	canvas.drawBitmap(background, 0, 0, null);
	            	// Held for the whole loop so no other thread can clear or refill the list in
	            	// the middle of the iteration.
	            	synchronized (flakes) {
	                	for (int i = flakes.size() - 1; i >= 0; --i) {
	                		
	                		canvas.drawBitmap(flakes.get(i).getBitmap(), flakes.get(i).getX(), flakes.get(i).getY(), null);
	                		
	                		// Respawn with a new random image, an age of 0..14 and a new position;
	                		// x ranges over twice the canvas width, so on a 1080 px canvas x is
	                		// 0..2159 and about half of the respawned dots land off screen.
	                		if (flakes.get(i).getAge()>=25) {
	                			flakes.get(i).setBitmap(bitmaps.get(random.nextInt(bitmaps.size())));
		                    	flakes.get(i).setAge(random.nextInt(15));
		                    	flakes.get(i).setX(random.nextInt(canvas.getWidth()*2));
		                    	flakes.get(i).setY(random.nextInt(canvas.getHeight()));
	                			
	                		}
	                		else
	                		{
	                			// onSurfaceChanged sets both speeds to 0, so only the age changes
	                			// here.
	                			flakes.get(i).setAge(flakes.get(i).getAge()+1);
		                    	flakes.get(i).setX(flakes.get(i).getX() + flakes.get(i).getSpeedX());
		                    	flakes.get(i).setY(flakes.get(i).getY() + flakes.get(i).getSpeedY());
	                		}
	                        
	                    }
	                }
	            	 // Stays null for pos 0, so the Paint falls back to the default font.
	            	 Typeface	typeface=null;
	                	if (prefs.getInt("pos", 0)!=0) {
	                		
	                	if (prefs.getInt("pos", 0)==1) {
	                		 // Fonts are loaded from the assets on every frame; each pos from 1 to
	                		 // 6 maps to one asset file.
	                		 typeface = Typeface.createFromAsset(getAssets(),"AlexBrush-Regular.ttf");
						}
	                	else if (prefs.getInt("pos", 0)==2) {
	                		 typeface = Typeface.createFromAsset(getAssets(),"Blacksword.otf");
	                	}
	                	else if (prefs.getInt("pos", 0)==3) {
	                		 typeface = Typeface.createFromAsset(getAssets(),"Handlee-Regular.ttf");
	                	}
	                	else if (prefs.getInt("pos", 0)==4) {
	                		 typeface = Typeface.createFromAsset(getAssets(),"My Angle.ttf");
	                	}
	                	else if (prefs.getInt("pos", 0)==5) {
	                		 typeface = Typeface.createFromAsset(getAssets(),"RacingNumbers.ttf");
	                	}
	                	else {
	                		// Reached for any pos above 5; only 6 sets a typeface, and the names
	                		// are drawn in this branch as well as after the block.
	                		if (prefs.getInt("pos", 0)==6) {
	                			 typeface = Typeface.createFromAsset(getAssets(),"WithTheWaves.ttf");
	                		}
	                	
	                	Paint paint = new Paint();
	                
             			// The fill tiles one randomly picked 10 px LED image across the glyphs, so
             			// the pattern can change in every frame.
             			paint.setShader(new BitmapShader(bitmaps.get(random.nextInt(bitmaps.size())), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	               
	                	// Text size is one eighth of the canvas width, e.g. 135 px on a 1080 px
	                	// canvas.
	                	paint.setTextSize(canvas.getWidth()/8);
	                	paint.setTypeface(typeface);
	                	paint.setTextAlign(Align.CENTER);
	                	
	                	canvas.drawText(prefs.getString("fname", "First Name"), (width)/2, (height/4),paint);
	                	canvas.drawText(prefs.getString("lname", "Last Name"), (width)/2, (height/4)+(height/10) , paint);
	                	
	                	canvas.restore();
	                	}

	                	}
	            	// Keeps the font chosen in this frame on the engine; the Paint below reads it
	            	// from there.
	            	this.typeface = typeface;
	         	
	            	Paint paint = new Paint();
	            
         			paint.setShader(new BitmapShader(bitmaps.get(random.nextInt(bitmaps.size())), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            
	            	paint.setTextSize(canvas.getWidth()/8);
	            	paint.setTypeface(this.typeface);
	            	paint.setTextAlign(Align.CENTER);
	            	
	            	// Both names are centred horizontally: the first at a quarter of the height,
	            	// the last one tenth of the height lower, e.g. y = 480 and 672 on a 1920 px
	            	// surface.
	            	canvas.drawText(prefs.getString("fname", "First Name"), (width)/2, (height/4),paint);
	            	canvas.drawText(prefs.getString("lname", "Last Name"), (width)/2, (height/4)+(height/10) , paint);
	            	
	            	canvas.restore();
	            }
	        } catch (Throwable t) {
	            // drawing errors are ignored
	        } finally {
	            try {
	                if (canvas != null) {
	                    // Each successful lock is paired with this post, so the frame is shown and
	                    // the surface is released for the next lock.
	                    holder.unlockCanvasAndPost(canvas);
	                }
	            } catch (IllegalArgumentException e) {
	                if (visible) {
	                    // Schedules one more draw() in 100 ms while still visible; the early
	                    // return keeps the removeCallbacks below from cancelling it.
	                    handler.postDelayed(redrawRunnable, 100);
	                }
	                // keep the retry posted above
	                return;
	            }
	        }

	        // After a normal frame, any retry still queued is no longer needed.
	        handler.removeCallbacks(redrawRunnable);
	    }

	}
	
}
