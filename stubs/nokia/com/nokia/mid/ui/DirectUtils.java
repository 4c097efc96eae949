/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * Only the members the game calls; it draws for real through the lcdui Graphics it wraps.
 * lcdui Graphics has no alpha, so the colour's RGB part is drawn and the alpha part is dropped.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void setARGBColor(int argbColor) {
				g.setColor(argbColor & 0xFFFFFF);
			}

			public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argbColor) {
				int old = g.getColor();
				g.setColor(argbColor & 0xFFFFFF);
				for (int i = 1; i + 1 < n; i++) {
					g.fillTriangle(xs[xOffset], ys[yOffset], xs[xOffset + i], ys[yOffset + i], xs[xOffset + i + 1], ys[yOffset + i + 1]);
				}
				g.setColor(old);
			}
		};
	}
}
