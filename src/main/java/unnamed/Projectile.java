/*
 * Models one particle that moves sideways and down on each update until it passes its own ground
 * line. The constructor draws a random x, kind, horizontal speed and ground line. reset() draws a
 * vertical speed and a life counter and flips the direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Projectile {

	public byte kind = 0;
	private byte tick = 0;
	private int x = 0;
	private int y = 0;
	private byte direction = 0;
	private short speedX = 0;
	private short speedY = 0;
	private byte life = 0;
	private int groundY = 0;
	private int age = 0;
	private int travelled = 0;

	public Projectile() {
		x = GameUtils.randomInt(0, 240);
		kind = (byte) (GameUtils.randomInt(0, 100) > 49 ? 1 : 0);
		speedX = (short) GameUtils.randomInt(100, 200);
		groundY = GameUtils.randomInt(160, 320);
		reset();
	}

	public final void draw(Graphics g, Image background) {
		g.drawImage(background, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void reset() {
		speedY = (short) GameUtils.randomInt(100, 100);
		life = (byte) GameUtils.randomInt(10, 50);
		direction = (direction == 0 ? (byte) 1 : (byte) 0);
	}

	public final boolean update() {
		// Speeds are in hundredths, so speedX 150 moves 1 pixel per update and 200 moves 2.
		byte xAdjust = (byte) (speedX / 100);
		byte yAdjust = (byte) (speedY / 100);
		// Once life drops below zero, the particle only falls one pixel per update, and every
		// fourth such update calls reset().
		if (life < 0) {
			switch (direction) {
			case 0:
				y++;
				break;

			case 1:
				y++;
				break;
			}
			if (tick++ == 3) {
				tick = 0;
				reset();
			}
		} else {
			age++;
			travelled++;
			switch (direction) {
			case 0:
				x -= xAdjust;
				y += yAdjust;
				break;

			case 1:
				x += xAdjust;
				y += yAdjust;
				break;
			}
			if (y > groundY)
				return true;
		}
		life--;
		return false;
	}
}
