/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * Only the members the game calls; it draws for real through the lcdui Graphics it wraps.
 * A filled polygon keeps its colour's alpha (drawn as an ARGB image); after setARGBColor the
 * plain lcdui calls draw the colour's RGB part, since lcdui Graphics has no alpha of its own.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void setARGBColor(int argbColor) {
				g.setColor(argbColor & 0xFFFFFF);
			}

			public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argbColor) {
				int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
				for (int i = 0; i < n; i++) {
					minX = Math.min(minX, xs[xOffset + i]);
					maxX = Math.max(maxX, xs[xOffset + i]);
					minY = Math.min(minY, ys[yOffset + i]);
					maxY = Math.max(maxY, ys[yOffset + i]);
				}
				int w = maxX - minX + 1, h = maxY - minY + 1;
				if (n < 3 || w <= 0 || h <= 0) {
					return;
				}
				int[] rgb = new int[w * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						if (inside(xs, xOffset, ys, yOffset, n, minX + x, minY + y)) {
							rgb[y * w + x] = argbColor;
						}
					}
				}
				g.drawImage(Image.createRGBImage(rgb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
			}
		};
	}

	/** Whether the pixel (px, py) lies in the polygon or on its edge (even-odd rule). */
	private static boolean inside(int[] xs, int xOffset, int[] ys, int yOffset, int n, int px, int py) {
		boolean in = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			int xi = xs[xOffset + i], yi = ys[yOffset + i], xj = xs[xOffset + j], yj = ys[yOffset + j];
			if (Math.min(xi, xj) <= px && px <= Math.max(xi, xj) && Math.min(yi, yj) <= py && py <= Math.max(yi, yj)
					&& (long) (xj - xi) * (py - yi) == (long) (yj - yi) * (px - xi)) {
				return true;
			}
			if ((yi > py) != (yj > py) && px < (long) (xj - xi) * (py - yi) / (yj - yi) + xi) {
				in = !in;
			}
		}
		return in;
	}
}
