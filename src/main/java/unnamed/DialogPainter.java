/*
 * Draws text in two ways: a framed dialog box along the bottom of a 240-pixel-wide area that lays
 * out a message character by character over pages, and a typewriter-style block that reveals one
 * stroked character per step, in rows or in right-to-left columns. Both pass every character
 * through parseControlChar, which handles inline markers and can change the shared static space
 * budget and text colour. Whenever a page fills, the code repaints and blocks on a key before
 * clearing and continuing, so both drawing methods must run where waiting is allowed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPainter {
	/**
	 * Wait passed to waitForKey in drawDialog, which sets it to 10000 on entry before any use
	 * there.
	 */
	private static int delay = 2000;
	/**
	 * Colour for drawDialog characters; a '$' marker sets it and it stays set across calls, so a
	 * colour from one message carries into the next unless that text sets its own.
	 */
	private static int textColor = 0;
	/**
	 * Space left on the current row, or in drawText's column mode the width left for further
	 * columns; parseControlChar shrinks it to force a break.
	 */
	private static int remainWidth = 0;
	/**
	 * Height left on the current page, or in column mode the height left in the current column.
	 */
	private static int remainHeight = 0;

	/**
	 * Only graphics, title and text are read; font, actor, flags, align, maxLines and maxWidth do
	 * not affect the result. Control markers are parsed in row mode (align 0).
	 */
	public static void drawDialog(Graphics graphics, String title,
			String text, int font, com.zalvetor.engine.Actor actor, int flags,
			int align, int maxLines, int maxWidth) {
		int lineHeight;
		int charWidth;
		int charCount;
		if ((text == null) || (text.length() == 0)) {
			return;
		}
		// Nothing is drawn if the font is taller than the 53-pixel frame or the first character is
		// wider than the 240-pixel frame.
		if (53 < graphics.getFont().getHeight()) {
			return;
		}
		if (240 < graphics.getFont().charWidth(text.charAt(0))) {
			return;
		}

		com.zalvetor.engine.GameCanvas canvas = com.zalvetor.engine.GameManager
				.getInstance().canvas;

		delay = 10000;
		// The text frame spans y 267 to 319 across the full width, and drawFrame leaves the clip
		// on it.
		drawFrame(graphics, 0, 267, 240, 53);
		if ((title != null) && (title.length() > 0)) {
			// The title tab sits on top of the frame; 43 is half of its 86-pixel width. The clip
			// is then moved back to the text frame because drawFrame left it on the tab.
			drawFrame(graphics, 0, 245, 86, 22);
			graphics.setColor(0);
			com.zalvetor.engine.GameCanvas.drawTextLine(graphics, title, 43,
					259, 3);
			graphics.setClip(0, 267, 240, 53);
		}
		// 228 = 240 - 12 and 41 = 53 - 12, the room inside the frame for text starting at (8,
		// 275).
		remainWidth = 228;
		remainHeight = 41;
		lineHeight = graphics.getFont().getHeight();
		int x = 8;
		int y = 275;

		for (int idx = 0; idx < text.length(); idx++) {
			com.zalvetor.engine.GameCanvas.updateKeyPressed();
			charWidth = graphics.getFont().charWidth(text.charAt(idx));
			// A marker returns how many characters it uses; adding that minus one lets the loop's
			// own increment land on the next character, e.g. 7 for a colour marker.
			if ((charCount = parseControlChar(text, 0, charWidth, lineHeight, idx)) != 0) {
				idx += (charCount - 1);
			} else {
				// Wraps before a character that would not fit; rows are lineHeight plus 2 pixels
				// apart.
				if (remainWidth < charWidth) {
					remainHeight -= (lineHeight + 2);
					remainWidth = 228;
					x = 8;
					y += (lineHeight + 2);
				}
				// With a 12-pixel font the height goes 41, 27, 13 over three rows, then -1 at the
				// next wrap, so each page holds three rows before the wait and redraw.
				if (remainHeight <= lineHeight) {
					canvas.repaintNow();
					com.zalvetor.engine.GameManager.waitForKey(delay, 401408);
					drawFrame(graphics, 0, 267, 240, 53);
					remainHeight = 41;
					remainWidth = 228;
					x = 8;
					y = 275;
				}
				graphics.setColor(textColor);

				graphics.drawChar(text.charAt(idx), x, y, 0);

				// Characters are drawn 2 pixels apart, and the space budget shrinks by the same
				// amount.
				x += charWidth + 2;
				remainWidth -= charWidth + 2;
			}
		}
		// The last page stays on screen until the final key wait returns.
		canvas.repaintNow();
		com.zalvetor.engine.GameManager.waitForKey(delay, 401408);

	}

	/**
	 * Reveals text one cell at a time in a width-by-height box: with align 0 in rows from the
	 * left, otherwise in columns from the right edge moving left. charWidth and charHeight are a
	 * fixed cell size, not font measurements, and the colours are fixed, so textColor does not
	 * apply here.
	 */
	public static void drawText(com.zalvetor.engine.GameScene scene,
			Graphics graphics, String text, int align, int x, int y, int width,
			int height, int charWidth, int charHeight) {
		if (text == null) {
			return;
		}
		// Only the font's height and its first character's width are checked against the box; a
		// failure prints a message and draws nothing.
		if (height < graphics.getFont().getHeight()) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}
		if (width < graphics.getFont().charWidth(text.charAt(0))) {
			System.out.println("Error: not enough WIDTH to draw.");
			return;
		}
		
		com.zalvetor.engine.GameCanvas canvas = com.zalvetor.engine.GameManager
				.getInstance().getCanvas();
		boolean flag = false;
		remainWidth = width;
		remainHeight = height;

		// p1 is the cell's x and p2 its y; column mode starts at the rightmost cell, x + width -
		// charWidth.
		int p1 = x;
		int p2 = y;
		if (align != 0) {
			p1 = x + width - charWidth;
		}

		for (int i = 0; i < text.length(); i++) {
			int ret;
			if ((ret = parseControlChar(text, align, charWidth, charHeight, i)) != 0) {
				i += (ret - 1);
			} else {
				if ((ret != 2) && (ret != 3)) {
					if (align == 0) {
						if (remainWidth < charWidth) {
							remainHeight -= charHeight;
							remainWidth = width;
							p1 = x;
							p2 += charHeight;
						}
						// At a page break the scene is redrawn to clear the old text, and the skip
						// flag is reset so the next page types slowly again.
						if (remainHeight < charHeight) {
							flag = false;
							canvas.repaintNow();
							com.zalvetor.engine.GameManager.waitForAnyKey();
							scene.drawScene(graphics);
							remainHeight = height;
							remainWidth = width;
							p1 = x;
							p2 = y;
						}
					} else {
						// Column mode moves left when a column fills. For example, with width 48,
						// height 32 and a 16x16 cell, columns sit at x+32, x+16 and x with two
						// cells each, and at the seventh character the width is 0, so the page
						// breaks.
						if (remainHeight < charHeight) {
							remainWidth -= charWidth;
							remainHeight = height;
							p2 = y;
							p1 -= charWidth;
						}
						if (remainWidth < charWidth) {
							flag = false;
							canvas.repaintNow();
							com.zalvetor.engine.GameManager.waitForAnyKey();
							scene.drawScene(graphics);
							remainHeight = height;
							remainWidth = width;
							p1 = x + width - charWidth;
							p2 = y;
						}
					}
				}
				// Once a soft key is seen, the rest of the page is drawn without the per-character
				// clip, repaint and 100 ms wait.
				com.zalvetor.engine.GameCanvas.updateKeyPressed();
				if (com.zalvetor.engine.GameCanvas.isSoftKeyPressed()) {
					flag = true;
				}
				
				com.zalvetor.engine.GameCanvas.clearKeyReleased();
				int color = 16765952;
				int type2 = 9712389;

				if (!flag) {
					// The clip is one cell plus a 1-pixel margin, so only that cell is touched
					// before the immediate repaint.
					com.zalvetor.engine.GameCanvas.pushClip(graphics,
							p1 - 1, p2 - 1, charWidth, charHeight + 2);
					GameUtils.drawStrokedText(graphics, p1, p2,
							text.substring(i, i + 1), color, type2, 0);
					com.zalvetor.engine.GameCanvas.popClip(graphics);
					canvas.repaintNow();
					com.zalvetor.engine.GameManager.waitForKeyTimeout(100L);
				} else {
					GameUtils.drawStrokedText(graphics, p1, p2,
							text.substring(i, i + 1), color, type2, 0);
				}
				if (align == 0) {
					p1 += charWidth;
					remainWidth -= charWidth;
				} else {
					p2 += charHeight;
					remainHeight -= charHeight;
				}
			}
		}

		canvas.repaintNow();
		com.zalvetor.engine.GameManager.waitForAnyKey();
	}

	/**
	 * Draws a bevelled frame as 1-pixel lines, then fills the interior last. The fill at (x+7,
	 * y+5), sized width-14 by height-12, stops short of every band, so none is covered. The clip
	 * is left set to the frame.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int width,
			int height) {
		graphics.setClip(x, y, width, height);
		graphics.setColor(1118493);

		// The top edge is five horizontal lines, inset 7 pixels from each side.
		graphics.drawLine(x + 7, y, x + width - 7, y);

		graphics.setColor(15400185);
		graphics.drawLine(x + 7, y + 1, x + width - 7, y + 1);

		graphics.setColor(10076861);
		graphics.drawLine(x + 7, y + 2, x + width - 7, y + 2);

		graphics.setColor(5795954);
		graphics.drawLine(x + 7, y + 3, x + width - 7, y + 3);

		graphics.setColor(1118493);
		graphics.drawLine(x + 7, y + 4, x + width - 7, y + 4);

		graphics.setColor(1118493);
		// The bottom edge is five lines starting 7 pixels above the bottom, inset 36 pixels from
		// each side.
		graphics.drawLine(x + 36, y + height - 7, x + width - 36, y + height
				- 7);

		graphics.setColor(15400185);
		graphics.drawLine(x + 36, y + height - 7 + 1, x + width - 36, y
				+ height - 7 + 1);

		graphics.setColor(10076861);
		graphics.drawLine(x + 36, y + height - 7 + 2, x + width - 36, y
				+ height - 7 + 2);

		graphics.setColor(5795954);
		graphics.drawLine(x + 36, y + height - 7 + 3, x + width - 36, y
				+ height - 7 + 3);

		graphics.setColor(1118493);
		graphics.drawLine(x + 36, y + height - 7 + 4, x + width - 36, y
				+ height - 7 + 4);

		graphics.setColor(1118493);
		// The left edge is six columns from x+1 to x+6, running from 21 pixels below the top down
		// to the bottom band.
		graphics.drawLine(x + 7 - 1, y + 21, x + 7 - 1,
				y + height - 7);

		graphics.setColor(10076861);
		graphics.drawLine(x + 7 - 2, y + 21, x + 7 - 2,
				y + height - 7);

		graphics.setColor(328965);
		graphics.drawLine(x + 7 - 3, y + 21, x + 7 - 3,
				y + height - 7);

		graphics.setColor(5795954);
		graphics.drawLine(x + 7 - 4, y + 21, x + 7 - 4,
				y + height - 7);
		graphics.drawLine(x + 7 - 5, y + 21, x + 7 - 5,
				y + height - 7);

		graphics.setColor(1118493);
		graphics.drawLine(x + 7 - 6, y + 21, x + 7 - 6,
				y + height - 7);

		graphics.setColor(1118493);
		// The right edge mirrors the left, with columns x+width-7 to x+width-2.
		graphics.drawLine(x + width - 7, y + 21, x + width
				- 7, y + height - 7);

		graphics.setColor(10076861);
		graphics.drawLine(x + width - 7 + 1, y + 21, x + width
				- 7 + 1, y + height - 7);

		graphics.setColor(328965);
		graphics.drawLine(x + width - 7 + 2, y + 21, x + width
				- 7 + 2, y + height - 7);

		graphics.setColor(5795954);
		graphics.drawLine(x + width - 7 + 3, y + 21, x + width
				- 7 + 3, y + height - 7);
		graphics.drawLine(x + width - 7 + 4, y + 21, x + width
				- 7 + 4, y + height - 7);

		graphics.setColor(1118493);
		graphics.drawLine(x + width - 7 + 5, y + 21, x + width
				- 7 + 5, y + height - 7);

		graphics.setColor(12112038);
		graphics.fillRect(x + 7, y + 5, width - 7 * 2, height - 5
				- 7);
	}

	// '|' forces a line break, '$' followed by six hex digits sets the text
	// colour; returns the number of characters consumed, or 0 for plain text
	private static int parseControlChar(String text, int align, int charWidth,
			int charHeight, int position) {
		char c = text.charAt(position);
		// In drawText, with a fixed cell, leaving one pixel less than a cell makes the next fit
		// check fail and break the row, or the column when align is not 0.
		if (c == '|') {
			if (align == 0) {
				remainWidth = (charWidth - 1);
			} else {
				remainHeight = (charHeight - "*".length());
			}
			return "|".length();
		}
		// For example "$00FF00ok" sets textColor to 0x00FF00 and returns 7, so drawing resumes at
		// 'o'. Fewer than six characters after '$' make substring throw, and non-hex digits make
		// parseInt throw.
		if (c == '$') {
			textColor = Integer.parseInt(text.substring(position + 1, position
					+ 1 + 6), 16);
			return 1 + 6;
		}
		// '%' uses itself and the next character, and '^' uses itself and the next two; none of
		// them is drawn.
		if (c == '%') {
			return 2;
		}
		if (c == '^') {
			return 3;
		}
		return 0;
	}
}
