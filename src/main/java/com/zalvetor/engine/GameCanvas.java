/*
 * Double-buffered full-screen canvas with static keyboard state. Subclasses draw into a 240x320
 * off-screen image from getBufferGraphics, and paint copies that image to the screen at the shake
 * offset, then advances the shake and message timers by one tick. Platform key events set and
 * clear bits of a static held mask. Each call to updateKeyPressed derives the pressed-this-tick
 * mask from it, and clearKeyReleased applies releases that keyReleased deferred. Static helpers
 * save and restore one clip rectangle, pick draw transforms, and draw text and image regions.
 */
package com.zalvetor.engine;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {
	public static int fontHeight;
	/**
	 * Plain system font at size 8, which is SIZE_SMALL; the constructor sets it on the back
	 * buffer.
	 */
	public static final Font font = Font.getFont(0, 0, 8);
	static {
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
	}
	/**
	 * Width in pixels of one CJK glyph in that font.
	 */
	public static int charWidth = font.stringWidth("一");
	private Image backBuffer;
	private Graphics bufferGraphics;
	private int shakeTime;
	private int shakeX;
	private int shakeY;
	private int messageTicks;
	private int[] messageLines;
	private static int savedClipX;
	private static int savedClipY;
	private static int savedClipWidth;
	private static int savedClipHeight;
	private static int keyState;
	private static int keyPressedState;
	private static int prevKeyState;
	private static int keyReleasedState;
	private static int[] scratch = new int[5];
	private static int counter;
	private static int spare;
	private static byte[] keyBuffer = new byte[23];
	private static boolean ready;
	private static boolean active;
	private static boolean enabled = true;

	public GameCanvas() {
		this.shakeTime = 0;
		this.shakeX = 0;
		this.shakeY = 0;
		this.messageTicks = 0;
		this.setFullScreenMode(true);
		fontHeight = GameCanvas.font.getHeight();
		// The back buffer is always 240x320, whatever the canvas size.
		this.backBuffer = Image.createImage(240, 320);
		this.bufferGraphics = this.backBuffer.getGraphics();
		this.bufferGraphics.setFont(GameCanvas.font);
		DirectUtils.getDirectGraphics(this.bufferGraphics);
	}

	public final Graphics getBufferGraphics() {
		return this.bufferGraphics;
	}

	public void paint(final Graphics g) {
		// Each paint uses up one tick of the message and shake timers, so both durations are
		// counted in paints.
		g.drawImage(this.backBuffer, 0 + this.shakeX, 0 + this.shakeY, 0);
		if (this.messageTicks > 0) {
			--this.messageTicks;
		} else {
			this.messageTicks = 0;
			this.messageLines = null;
		}
		if (this.shakeTime > 0) {
			--this.shakeTime;
			// The offsets change sign whenever the remaining time becomes odd, so the image jumps
			// vertically in pairs of frames; shake(4) draws at 4, -4, -4, 4, 4 and then 0.
			if (this.shakeTime % 2 == 1) {
				this.shakeX = -this.shakeX;
				this.shakeY = -this.shakeY;
			}
		} else {
			this.shakeX = (this.shakeY = 0);
		}
	}

	public final void shake(final int n, final int n2, final int n3) {
		this.shakeTime = n;
		this.shakeX = 0;
		this.shakeY = 4;
	}

	public static void pushClip(final Graphics g, final int x, final int y,
			final int width, final int height) {
		// Only one clip is saved, so a second pushClip before popClip overwrites it; calls must
		// not nest.
		GameCanvas.savedClipX = g.getClipX();
		GameCanvas.savedClipY = g.getClipY();
		GameCanvas.savedClipWidth = g.getClipWidth();
		GameCanvas.savedClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
		g.clipRect(x, y, width, height);
	}

	public static void popClip(final Graphics g) {
		g.setClip(GameCanvas.savedClipX, GameCanvas.savedClipY,
				GameCanvas.savedClipWidth, GameCanvas.savedClipHeight);
		g.clipRect(GameCanvas.savedClipX, GameCanvas.savedClipY,
				GameCanvas.savedClipWidth, GameCanvas.savedClipHeight);
	}

	/**
	 * Returns a Sprite transform constant: 2 mirrors horizontally when b is set, 1 flips
	 * vertically when b2 is set, 3 (180 degree rotation) does both, and 0 draws unchanged.
	 */
	public static int getFlipMode(final boolean b, final boolean b2) {
		if (b) {
			if (b2) {
				return 3;
			}
			return 2;
		} else {
			if (b2) {
				return 1;
			}
			return 0;
		}
	}

	public static int getMirroredTransform(final int n) {
		// Swaps the transform pairs 1/2, 4/5 and 6/7, keeps 3, and maps 0 or any other value to 0.
		switch (n) {
		case 1: {
			return 2;
		}
		case 2: {
			return 1;
		}
		case 3: {
			return 3;
		}
		case 4: {
			return 5;
		}
		case 5: {
			return 4;
		}
		case 6: {
			return 7;
		}
		case 7: {
			return 6;
		}
		default: {
			return 0;
		}
		}
	}

	public static void drawClippedRegion(final Graphics g, final Image image,
			final int n, final int n2, int n3, int n4, final int n5,
			final int n6, final int n7, final int n8) {
		// A negative source origin draws nothing. The size is trimmed at the image's right and
		// bottom edges: with image width 100, n = 80 and n3 = 40, n3 becomes 20.
		if (n < 0 || n2 < 0) {
			return;
		}
		if (n + n3 > image.getWidth()) {
			n3 = image.getWidth() - n;
		}
		if (n2 + n4 > image.getHeight()) {
			n4 = image.getHeight() - n2;
		}
		g.drawRegion(image, n, n2, n3, n4, n5, n6, n7, n8);
	}

	public static void drawTextLine(final Graphics g, final String s,
			final int n, final int n2, final int n3) {
		// Anchor 17 is HCENTER|TOP, and raising y by half the font height also centres the line
		// vertically on n2.
		g.drawString(s, n, n2 - fontHeight / 2, 18 - 1);
	}

	protected void hideNotify() {
	}

	protected void showNotify() {
		// Release events for keys let go while the canvas is hidden never arrive, so every mask is
		// reset to keep no key stuck as held.
		GameCanvas.keyState = GameCanvas.keyPressedState = GameCanvas.keyReleasedState = GameCanvas.prevKeyState = 0;
	}

	/**
	 * Maps each key code to one bit of a 19-bit mask. ASCII '1' to '9' take bits 4 to 12, '0'
	 * takes bit 15, '*' bit 16 and '#' bit 14. The negative device codes take bits 0 to 3, 13, 17
	 * and 18, and unknown codes give 0.
	 */
	private static final int keyCodeToMask(final int n) {
		switch (n) {
		case -1: {
			return 1;
		}
		case -2: {
			return 4;
		}
		case -3: {
			return 8;
		}
		case -4: {
			return 2;
		}
		case -5: {
			return 8192;
		}
		case -6: {
			return 131072;
		}
		case -7: {
			return 262144;
		}
		case 49: {
			return 16;
		}
		case 50: {
			return 32;
		}
		case 51: {
			return 64;
		}
		case 52: {
			return 128;
		}
		case 53: {
			return 256;
		}
		case 54: {
			return 512;
		}
		case 55: {
			return 1024;
		}
		case 56: {
			return 2048;
		}
		case 57: {
			return 4096;
		}
		case 48: {
			return 32768;
		}
		case 42: {
			return 65536;
		}
		case 35: {
			return 16384;
		}
		default: {
			return 0;
		}
		}
	}

	public static final void updateKeyPressed() {
		// Edge detection keeps the bits held now but not at the previous call: held 0b101 with
		// previous 0b001 gives pressed 0b100.
		GameCanvas.keyPressedState = (GameCanvas.keyState & ~GameCanvas.prevKeyState);
		GameCanvas.prevKeyState = GameCanvas.keyState;
	}

	public static final void clearKeyReleased() {
		// Removes the releases deferred by keyReleased. If it is called after updateKeyPressed in
		// the same tick, a tap shorter than one tick still counts as one press.
		GameCanvas.keyState &= ~GameCanvas.keyReleasedState;
		GameCanvas.keyReleasedState = 0;
	}

	public final void keyPressed(final int n) {
		final int keyCodeToMask = keyCodeToMask(n);
		// An unknown key maps to 0 and leaves the mask unchanged.
		GameCanvas.keyState |= keyCodeToMask;
	}

	// A key released before its press was seen stays held until clearKeyReleased.
	public final void keyReleased(final int n) {
		final int keyCodeToMask = keyCodeToMask(n);
		if ((GameCanvas.prevKeyState & keyCodeToMask) != 0x0) {
			GameCanvas.keyState &= ~keyCodeToMask;
		} else {
			GameCanvas.keyReleasedState |= keyCodeToMask;
		}
	}

	public static final boolean isKeyHeld(final int n) {
		if ((GameCanvas.keyState & n) != 0x0) {
			return true;
		}
		return false;
	}

	public static final boolean isKeyPressed(final int n) {
		if ((GameCanvas.keyPressedState & n) != 0x0) {
			return true;
		}
		return false;
	}

	public static final boolean isAnyKeyHeld() {
		// 524287 covers all 19 key bits and is tested against the pressed-this-tick mask.
		return isKeyPressed(524287);
	}

	public static final boolean isSoftKeyPressed() {
		// 139264 holds the bits for key codes -5 and -6.
		return isKeyPressed(139264);
	}

	public final void repaintNow() {
		this.repaint();
		// serviceRepaints blocks until the queued paint has run, so the buffer is on screen when
		// this returns.
		this.serviceRepaints();
	}



}
