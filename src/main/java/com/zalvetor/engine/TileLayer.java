/*
 * One layer of a TileMap, drawn against the map's scroll position. Type 0 and type 1 layers hold a
 * single image placed at x, y, with flip bits in tileData[0]; drawTile draws such an image with
 * its flip. Type 2 holds a grid of tile indices in tileData and type 3 a grid of bytes in cells.
 * drawTiledLayer draws the grid that matches the type, cell by cell, from the layer's tile-sheet
 * image.
 */
package com.zalvetor.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtils;

public final class TileLayer {
	public int x;
	public int y;
	public int startX;
	public int startY;
	public int frame;
	public boolean forward;
	public int hideTicks;
	public int showTicks;
	public TileMap map;
	public boolean hasExtra;
	public byte type;
	public byte[] extraData;
	public int resourceIndex;
	public Image image;
	public short[] tileData;
	public byte[] cells;

	public TileLayer(final TileMap map) {
		this.hasExtra = false;
		this.forward = true;
		this.map = map;
	}

	public final void drawTile(final Graphics g, final int scrollX,
			final int scrollY) {
		// The clip is reset to the full 240x320 screen, replacing any clip the caller set.
		g.setClip(0, 0, 240, 320);
		final int n = this.x - scrollX;
		final int n2 = this.y - scrollY;
		boolean b;
		// Skips the draw when the image rectangle lies outside the view rectangle at the scroll
		// position.
		if ((b = GameUtils.rectsIntersect(this.x, this.y, this.x + this.image.getWidth(), this.y + this.image.getHeight(), scrollX, scrollY, scrollX + this.map.viewWidth, scrollY + this.map.viewHeight)) == false) {
			return;
		}
		final int flipMode;
		// Bit 0 of tileData[0] is the horizontal flip and bit 1 the vertical flip.
		if ((flipMode = GameCanvas.getFlipMode(
				(this.tileData[0] & 0x1) != 0x0,
				(this.tileData[0] & 0x2) != 0x0)) == 0) {
			g.drawImage(this.image, n, n2, 0);
			return;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		g.drawRegion(this.image,
				0, 0
				, imageWidth, imageHeight
				, flipMode,
				n, n2, 0);
	}

	public final void drawTiledLayer(final Graphics g, final int scrollX,
			final int scrollY) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		// Starts the first row above the view when scrolled partway into a tile: scrollY 37 with
		// 16-pixel tiles starts at row 2, drawn at y = -5.
		int drawY = (scrollY % this.map.tileHeight != 0) ? (-(scrollY % this.map.tileHeight))
				: 0;
		for (int r = scrollY / this.map.tileHeight; r <= (scrollY + this.map.viewHeight)
				/ this.map.tileHeight; ++r) {
			if (r >= this.map.rows) {
				continue;
			}
			int drawX = (scrollX % this.map.tileWidth != 0) ? (-(scrollX % this.map.tileWidth))
					: 0;
			for (int c = scrollX / this.map.tileWidth; c <= (scrollX + this.map.viewWidth)
					/ this.map.tileWidth; ++c) {
				// Columns past the map edge are skipped without advancing drawX; only trailing
				// columns can exceed it, so no visible tile moves.
				if (c >= this.map.columns) {
					continue;
				}
				int n2;
				if (this.type == 2) {
					n2 = this.tileData[r * this.map.columns + c];
				} else if (this.type == 3) {
					n2 = this.cells[r * this.map.columns + c];
				} else {
					n2 = -1;
				}
				// -1 marks an empty cell. Bits 14 and 13 hold the flips and the low 12 bits the
				// tile number, read row-major from a sheet that is image width / tileWidth tiles
				// wide: tile 13 on a 5-tile-wide sheet of 16-pixel tiles sits at (48, 32).
				if (n2 != -1) {
					final int transform = GameCanvas.getFlipMode(
							(n2 & 0x4000) != 0x0, (n2 & 0x2000) != 0x0);
					final int n3 = n2 & 0xFFF;
					final int n4 = this.image.getWidth() / this.map.tileWidth;
					final int n5 = n3 % n4 * this.map.tileWidth;
					final int n6 = n3 / n4 * this.map.tileHeight;
					g.setClip(drawX, drawY, this.map.tileWidth,
							this.map.tileHeight);
					g.clipRect(drawX, drawY, this.map.tileWidth,
							this.map.tileHeight);
					if (transform == 0) {
						// An unflipped tile draws the whole sheet shifted under a one-tile clip
						// instead of calling drawRegion.
						g.drawImage(this.image, drawX - n5, drawY - n6, 20);
					}
					else {
						// Exceptions from drawRegion are caught, so a failing tile does not stop
						// the rest of the layer.
						try {
							g.drawRegion(this.image,
								n5,
								n6,
								this.map.tileWidth,
								this.map.tileHeight,
								transform, drawX, drawY, 0);
						}catch (Exception e) {
							String message = "start : " + drawX + " : " + drawY;
						}
					}
				}
				drawX += this.map.tileWidth;
			}
			drawY += this.map.tileHeight;
		}
		// Restores the caller's clip saved at the start.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.clipRect(clipX, clipY, clipWidth, clipHeight);
	}
}
