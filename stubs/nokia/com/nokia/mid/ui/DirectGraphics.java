/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * Only the members the game calls; it draws for real through the lcdui Graphics it wraps.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	void setARGBColor(int argbColor);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
