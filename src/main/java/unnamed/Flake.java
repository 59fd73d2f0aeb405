/*
 * Holds one wallpaper dot's bitmap, integer position, per-draw speed and age; the class itself
 * adds no rules, so the engine that owns the flakes decides movement, ageing and renewal.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One LED dot of the wallpaper: its image, place, speed and age in draws.
 */
public class Flake {

	private Bitmap bitmap;
	/**
	 * All five ints start at 0 and are not checked here, so a negative place such as -100 is
	 * stored as given.
	 */
	private int x, y, speedX, speedY, age;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getSpeedX() {
		return speedX;
	}

	public void setSpeedX(int speedX) {
		this.speedX = speedX;
	}

	public int getSpeedY() {
		return speedY;
	}

	public void setSpeedY(int speedY) {
		this.speedY = speedY;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
