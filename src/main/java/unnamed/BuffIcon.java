/*
 * Timed buff indicator that draws one 8x8 cell from a shared icon strip, which loadIcon loads
 * once. iconIndex selects the cell along the strip's x axis. setData stores the expiry, the icon
 * and a countdown scaled by 10. Each draw call decrements that countdown, and at 30 or below the
 * icon is hidden on three of every six calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class BuffIcon {
	private static Image icon;
	public long expireTime;
	private short iconIndex;
	public int blinkTimer;
	public static final int[] ICON_SIZE;

	public BuffIcon() {
		this.expireTime = 0L;
		this.iconIndex = 0;
	}

	public static void loadIcon() {
		ItemStack store = new ItemStack(1, "/img/bufficon.png", 1);
		icon = ((ImageResource) ResourceLoader.getInstance().loadResource(
				GameManager.getInstance().secondaryLoader, store)).image;
	}

	public final void setData(byte b, long expireTime, short iconIndex,
			int blinkTimer) {
		this.expireTime = expireTime;
		this.iconIndex = iconIndex;
		// For example, a blinkTimer of 5 becomes 50 draw calls.
		this.blinkTimer = blinkTimer * 10;
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		// blinks during the last ticks of the timer
		if ((this.blinkTimer > 30 || this.blinkTimer % 6 < 3)
				&& this.iconIndex != -1) {
			// Remainders 0–2 draw and 3–5 skip. An iconIndex of -1 never draws but still counts
			// down.
			GameCanvas.drawClippedRegion(g, icon, this.iconIndex
					* BuffIcon.ICON_SIZE[0], 0, BuffIcon.ICON_SIZE[0],
					BuffIcon.ICON_SIZE[1], 0, x, y, anchor);
		}
		if (this.blinkTimer > 0) {
			--this.blinkTimer;
		}
	}

	static {
		ICON_SIZE = new int[] { 8, 8 };
	}
}
