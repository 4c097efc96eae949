/*
 * Tile map that holds its layers, is loaded from a stream and is drawn against scrollX and
 * scrollY. load reads a header and one record per layer, attaches each layer's image from the
 * resource loader and records the type-3 grid as the collision layer. Images that arrive later
 * come in through onResourceLoaded, and loaded becomes true once every non-collision layer has an
 * image. paintTiles draws layers directly, while paintView, for buffered maps after createBuffer,
 * keeps a wrap-around image of the tiled layers and redraws only the tiles that scroll in.
 * updateAnimations moves animated layers and advances the frame counter that also times blinking
 * layers.
 */
package com.zalvetor.engine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageResource;
import unnamed.ResourceList;
import unnamed.ObjectRegistry;
import unnamed.ItemStack;
import unnamed.ResourceLoader;

public final class TileMap extends ResourceList {
	public int tileHeight;
	public int tileWidth;
	public int fillColor;
	public boolean buffered;
	public int layerCount;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Counts updateAnimations calls; paintTiles uses it to time blinking layers.
	 */
	public int frameCount;
	public int rows;
	public int columns;
	public int scrollX;
	public int scrollY;
	public TileLayer[] layers;
	public TileLayer collisionLayer;
	/**
	 * When set, the next paintView fills the whole visible tile range instead of only the newly
	 * exposed edges.
	 */
	public boolean needsRedraw;
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	private int bufferWidth;
	private int bufferHeight;
	/**
	 * The inclusive tile range the buffer held after the last paintView, used to find which rows
	 * and columns scrolled in.
	 */
	private int cachedColStart;
	private int cachedRowStart;
	private int cachedColEnd;
	private int cachedRowEnd;

	public TileMap() {
		this.frameCount = 0;
		this.needsRedraw = true;
		this.buffered = false;
	}

	public final void createBuffer() {
		if (!this.buffered) {
			return;
		}
		// A full refill is forced because the shared buffer may still hold another map's tiles.
		this.needsRedraw = true;
		// The buffer size is the view rounded up to whole tiles plus one more tile: a 240-pixel
		// view with 16-pixel tiles gives (240 + 31) / 16 * 16 = 256.
		this.bufferWidth = (this.viewWidth + (this.tileWidth << 1) - 1)
				/ this.tileWidth * this.tileWidth;
		this.bufferHeight = (this.viewHeight + (this.tileHeight << 1) - 1)
				/ this.tileHeight * this.tileHeight;
		// The buffer image is static and shared by every map, and it is created again only when
		// it is smaller than this map needs.
		if (bufferImage == null || bufferImage.getWidth() < this.bufferWidth
				|| bufferImage.getHeight() < this.bufferHeight) {
			bufferImage = Image.createImage(this.bufferWidth, this.bufferHeight);
			bufferGraphics = bufferImage.getGraphics();
			// A newly created buffer is cleared to black over the 240x320 area.
			bufferGraphics.setClip(0, 0, 240, 320);
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, 240, 320);
		}
	}

	public final void updateAnimations() {
		TileLayer animLayer;
		for (int i = 0; i < this.layerCount; ++i) {
			animLayer = this.layers[i];
			// Only type-0 layers with tileData[1] == 1 move. tileData[2] and tileData[3] are the x
			// and y step per frame, and tileData[4] is the frame count.
			if (animLayer.type == 0 && animLayer.tileData[1] == 1) {
				final TileLayer tileLayer2 = animLayer;
				if (++tileLayer2.frame == animLayer.tileData[4]) {
					// At the last frame, tileData[5] decides: 0 stays on frame count - 1 by
					// stepping back, 1 restarts at 0 and reverses direction, and 2 restarts at 0.
					if (animLayer.tileData[5] == 0) {
						final TileLayer tileLayer3 = animLayer;
						--tileLayer3.frame;
					} else if (animLayer.tileData[5] == 1) {
						animLayer.frame = 0;
						animLayer.forward = !animLayer.forward;
					} else if (animLayer.tileData[5] == 2) {
						animLayer.frame = 0;
					}
				}
				// Reversed layers measure back from the end: step 3, 10 frames and frame 4 going
				// backwards put the layer 18 pixels from startX.
				animLayer.x = animLayer.startX
						+ (animLayer.forward ? (animLayer.frame * animLayer.tileData[2])
								: ((animLayer.tileData[4] - animLayer.frame) * animLayer.tileData[2]));
				animLayer.y = animLayer.startY
						+ (animLayer.forward ? (animLayer.frame * animLayer.tileData[3])
								: ((animLayer.tileData[4] - animLayer.frame) * animLayer.tileData[3]));
			}
		}
		++this.frameCount;
	}

	public final void paintTiles(Graphics g, int r, int y) {
		// The layer range is inclusive and may be given in either order. The end is clamped to the
		// last layer, and a start past it draws nothing.
		if (y < r) {
			final int n = r;
			r = y;
			y = n;
		}
		if (r >= this.layerCount) {
			return;
		}
		if (y >= this.layerCount) {
			y = this.layerCount - 1;
		}
		for (int i = r; i <= y; ++i) {
			final TileLayer layer = this.layers[i];
			final int scrollX = this.scrollX;
			final int scrollY = this.scrollY;
			final int n2 = scrollX;
			final Graphics g2 = g;
			final TileLayer tileLayer = layer;
			if (layer.image == null) {
				continue;
			}
			// With both tick counts set, the layer shows for showTicks frames and then hides for
			// hideTicks: show 3 and hide 2 draw on frameCount 0 to 2 of every 5.
			if (tileLayer.hideTicks > 0 && tileLayer.showTicks > 0
					&& tileLayer.map.frameCount
							% (tileLayer.hideTicks + tileLayer.showTicks) >= tileLayer.showTicks) {
				continue;
			}
			if (tileLayer.type == 0) {
				tileLayer.drawTile(g2, n2, scrollY);
			} else if (tileLayer.type == 1) {
				// Type 1 is a parallax image: bits 0 and 1 of tileData[0] repeat it horizontally
				// and vertically, and tileData[1] is its scroll speed in percent.
				final int n3 = scrollY;
				final int n4 = n2;
				final Graphics g3 = g2;
				final TileLayer tileLayer2 = tileLayer;
				g3.setClip(0, 0, 240, 320);
				final boolean b = (tileLayer2.tileData[0] & 0x1) != 0x0;
				final boolean b2 = (tileLayer2.tileData[0] & 0x2) != 0x0;
				final int n5 = tileLayer2.tileData[1];
				final int width = tileLayer2.image.getWidth();
				final int height = tileLayer2.image.getHeight();
				if (!b && !b2) {
					tileLayer2.drawTile(g3, n4, n3);
				} else if (b) {
					// The scroll offset is scaled by the percentage, then moved right by whole
					// image widths until the first copy reaches the view: scroll 300, x 0, speed
					// 50 and width 100 give -150, then -50.
					int n6 = -((n4 - tileLayer2.x) * n5 / 100);
					while (n6 + width <= 0) {
						n6 += width;
					}
					while (n6 < tileLayer2.map.viewWidth) {
						int n7 = -((n3 - tileLayer2.y) * n5 / 100);
						if (b2) {
							while (n7 + height <= 0) {
								n7 += height;
							}
							while (n7 < tileLayer2.map.viewHeight) {
								g3.drawImage(tileLayer2.image, n6, n7, 0);
								n7 += height;
							}
						} else {
							g3.drawImage(tileLayer2.image,
									n6, n7, 0);
						}
						n6 += width;
					}
				} else {
					// Vertical repetition alone draws one column of copies at the scaled
					// horizontal offset.
					int n8 = -((n4 - tileLayer2.x) * n5 / 100);
					int n9 = -((n3 - tileLayer2.y) * n5 / 100);
					while (n9 + height <= 0) {
						n9 += height;
					}
					while (n9 < tileLayer2.map.viewHeight) {
						g3.drawImage(tileLayer2.image, n8,
								n9, 0);
						n9 += height;
					}
				}
			} else if (tileLayer.type == 2) {
				// Type 3 layers match no branch and are not drawn here.
				tileLayer.drawTiledLayer(g2, n2, scrollY);
			}
		}
	}

	// Refreshes the tiles that scrolled into the wrap-around buffer, then
	// blits the buffer to the screen, split where it wraps.
	public final void paintView(Graphics g, int n, int y) {
		if (y < n) {
			// The XOR swap puts the smaller layer index in n.
			n ^= y;
			y ^= n;
			n ^= y;
		}
		if (n >= this.layerCount) {
			return;
		}
		// Unbuffered maps return here without drawing anything.
		if (!this.buffered) {
			return;
		}
		if (y >= this.layerCount) {
			y = this.layerCount - 1;
		}
		final int scrollX = this.scrollX;
		final int scrollY = this.scrollY;
		// The visible tile range is inclusive: scrollX 37, view 240 and 16-pixel tiles give
		// columns 2 to 17.
		int n2 = scrollX / this.tileWidth;
		int n3 = scrollY / this.tileHeight;
		int n4 = (scrollX + this.viewWidth) / this.tileWidth;
		int n5 = (scrollY + this.viewHeight) / this.tileHeight;
		if (this.needsRedraw) {
			this.needsRedraw = false;
			this.fillBuffer(n, y, n2, n3, n4, n5);
			this.cachedColStart = n2;
			this.cachedRowStart = n3;
			this.cachedColEnd = n4;
			this.cachedRowEnd = n5;
		} else {
			if (this.cachedColStart != n2 || this.cachedColEnd != n4) {
				int n6;
				int n7;
				// Scrolling right or down refills only the columns past the cached end, and
				// scrolling left or up only those before the cached start; cached 2 to 17 becoming
				// 3 to 18 refills column 18 alone.
				if (this.cachedColStart < n2 || this.cachedColEnd < n4) {
					n6 = this.cachedColEnd + 1;
					n7 = n4;
				} else {
					n6 = n2;
					n7 = this.cachedColStart - 1;
				}
				this.fillBuffer(n, y, n6, n3, n7, n5);
				this.cachedColStart = n2;
				this.cachedColEnd = n4;
			}
			// Rows are refilled over the new column range, so corner tiles exposed by a diagonal
			// scroll are covered too.
			if (this.cachedRowStart != n3 || this.cachedRowEnd != n5) {
				int n6;
				int n7;
				if (this.cachedRowStart < n3 || this.cachedRowEnd < n5) {
					n6 = this.cachedRowEnd + 1;
					n7 = n5;
				} else {
					n6 = n3;
					n7 = this.cachedRowStart - 1;
				}
				this.fillBuffer(n, y, n2, n6, n4, n7);
				this.cachedRowStart = n3;
				this.cachedRowEnd = n5;
			}
		}
		// Finds the view's position inside the buffer; an end smaller than its start means the
		// view wraps past the buffer edge.
		n2 = scrollX % this.bufferWidth;
		n3 = scrollY % this.bufferHeight;
		n4 = (scrollX + this.viewWidth) % this.bufferWidth;
		n5 = (scrollY + this.viewHeight) % this.bufferHeight;
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
		g.clipRect(0, 0, this.viewWidth, this.viewHeight);
		// One blit covers the view when nothing wraps, two when one axis wraps and four when both
		// do. With a 256-pixel buffer, scrollX 200 and a 240-pixel view, n2 is 200 and n4 is 184,
		// so 56 columns come from x 200 and 184 from x 0, drawn at screen x 56.
		if (n4 > n2) {
			if (n5 > n3) {
				blitRegion(g, n2, n3, this.viewWidth, this.viewHeight, 0, 0);
			} else {
				blitRegion(g, n2, n3, this.viewWidth, this.viewHeight - n5,
						0, 0);
				blitRegion(g, n2, 0, this.viewWidth, n5, 0, this.viewHeight
						- n5);
			}
		} else if (n5 > n3) {
			blitRegion(g, n2, n3, this.viewWidth - n4, this.viewHeight, 0, 0);
			blitRegion(g, 0, n3, n4, this.viewHeight, this.viewWidth - n4, 0);
		} else {
			blitRegion(g, n2, n3, this.viewWidth - n4, this.viewHeight - n5, 0,
					0);
			blitRegion(g, n2, 0, this.viewWidth - n4, n5, 0, this.viewHeight
					- n5);
			blitRegion(g, 0, n3, n4, this.viewHeight - n5, this.viewWidth - n4,
					0);
			blitRegion(g, 0, 0, n4, n5, this.viewWidth - n4, this.viewHeight
					- n5);
		}
	}

	private static void blitRegion(final Graphics g, final int x_src,
			final int y_src, final int width, final int height,
			final int x_dest, final int y_dest) {
		bufferGraphics.setClip(x_dest, y_dest, width, height);
		bufferGraphics.clipRect(x_dest, y_dest, width, height);
		// Draws the whole buffer shifted so that buffer point (x_src, y_src) lands on (x_dest,
		// y_dest).
		g.drawImage(
				bufferImage
						,
				x_dest - x_src,
				y_dest - y_src, 0);
	}

	// Draws the given tile range of the tiled layers into the wrap-around buffer.
	private void fillBuffer(final int startLayer, final int endLayer,
			final int colStart, final int rowStart, final int colEnd,
			final int rowEnd) {
		// The first tile's buffer column, wrapped: column 17 with 16-pixel tiles in a 256-pixel
		// buffer lands at x = 16.
		int bufferX0 = colStart * this.tileWidth % this.bufferWidth;
		
		for (int l = startLayer; l <= endLayer; ++l) {
			// Only type-2 layers are drawn, in index order, so later layers cover earlier ones.
			if (this.layers[l].type == 2) {
				for (int r = rowStart; r <= rowEnd; ++r) {
					if (r >= this.rows) {
						continue;
					}
					int bufferX = bufferX0;
					int bufferY;
					if ((bufferY = r * this.tileHeight % this.bufferHeight) >= this.bufferHeight) {
						bufferY -= this.bufferHeight;
					}
					for (int c = colStart; c <= colEnd; ++c) {
						if (c >= this.columns) {
							continue;
						}
						short value;
						// -1 marks an empty cell, filled with the background colour on the first layer
						if ((value = this.layers[l].tileData[r
						                             	* this.columns + c]) == -1) {
							if (l == 0) {
								bufferGraphics.setClip(bufferX,
										bufferY, this.tileWidth,
										this.tileHeight);
								bufferGraphics.clipRect(bufferX,
										bufferY, this.tileWidth,
										this.tileHeight);
								bufferGraphics.setColor(this.fillColor);
								bufferGraphics.fillRect(bufferX, bufferY,
										this.tileWidth, this.tileHeight);
							}
						} else {
							// Uses the same cell encoding as TileLayer.drawTiledLayer: flip bits
							// 14 and 13, tile number in the low 12 bits.
							final int transform = GameCanvas.getFlipMode(
									(value & 0x4000) != 0,
									(value & 0x2000) != 0);
							value &= 0xFFF;
							final int n14 = this.layers[l].image.getWidth()
									/ this.tileWidth;
							final int n15 = value % n14 * this.tileWidth;
							final int n16 = value / n14 * this.tileHeight;
							bufferGraphics.setClip(bufferX,
									bufferY, this.tileWidth,
									this.tileHeight);
							bufferGraphics.clipRect(bufferX,
									bufferY, this.tileWidth,
									this.tileHeight);
							if (transform == 0) {
								bufferGraphics.drawImage(
										this.layers[l].image,
										bufferX - n15,
										bufferY - n16, 20);
							}
							else if (n15+this.tileWidth <= this.layers[l].image.getWidth()
									&& n16+this.tileHeight <=  this.layers[l].image.getHeight())
								bufferGraphics.drawRegion(
										this.layers[l].image,
										n15,
										n16,
										this.tileWidth,
										this.tileHeight,
										transform,
										bufferX,
										bufferY, 0);
						}
						// Moves one tile right and wraps to the buffer's left edge.
						if ((bufferX += this.tileWidth) >= this.bufferWidth) {
							bufferX -= this.bufferWidth;
						}
					}
				}
			}
		}
	}

	public final byte[] getCollisionData() {
		// Returns the grid of the first type-3 layer, or null when there is none.
		for (int i = 0; i < this.layerCount; ++i) {
			if (this.layers[i].type == 3) {
				return this.layers[i].cells;
			}
		}
		return null;
	}

	public final void load(final ObjectRegistry x, final DataInputStream dis)
			throws IOException {
		// Stream layout: the resource list, the fill colour as an int, then tile width, tile
		// height, columns and rows as unsigned bytes (at most 255 each), and a signed layer-count
		// byte.
		loadResources(x, dis);
		this.fillColor = dis.readInt();
		this.tileWidth = dis.readUnsignedByte();
		this.tileHeight = dis.readUnsignedByte();
		this.columns = dis.readUnsignedByte();
		this.rows = dis.readUnsignedByte();
		this.layerCount = dis.readByte();
		this.layers = new TileLayer[this.layerCount];
		for (int i = 0; i < this.layerCount; ++i) {
			this.layers[i] = new TileLayer(this);
			final TileLayer layer = this.layers[i];
			final DataInputStream dataInputStream = dis;
			final TileLayer tileLayer = layer;
			tileLayer.resourceIndex = dataInputStream.readByte();
			// The optional extra block is a short that is skipped, then a length short and that
			// many bytes.
			tileLayer.hasExtra = (dataInputStream.readByte() == 1);
			if (tileLayer.hasExtra) {
				dataInputStream.readShort();
				tileLayer.extraData = new byte[dataInputStream.readShort()];
				dataInputStream.read(tileLayer.extraData);
			}
			tileLayer.type = dataInputStream.readByte();
			// Types 0 and 1 read their position, blink ticks and 6 or 2 shorts of tileData. Types
			// 2 and 3 read columns * rows shorts or bytes. Any other type reads nothing more for
			// the layer.
			switch (tileLayer.type) {
			case 0:
			case 1: {
				tileLayer.x = dataInputStream.readShort();
				tileLayer.y = dataInputStream.readShort();
				tileLayer.startX = tileLayer.x;
				tileLayer.startY = tileLayer.y;
				tileLayer.hideTicks = dataInputStream.readShort();
				tileLayer.showTicks = dataInputStream.readShort();
				final int n;
				tileLayer.tileData = new short[n = ((tileLayer.type == 0) ? 6 : 2)];
				for (int j = 0; j < n; ++j) {
					tileLayer.tileData[j] = dataInputStream.readShort();
				}
				break;
			}
			case 2: {
				tileLayer.tileData = new short[tileLayer.map.columns
						* tileLayer.map.rows];
				for (int k = 0; k < tileLayer.tileData.length; ++k) {
					tileLayer.tileData[k] = dataInputStream.readShort();
				}
				break;
			}
			case 3: {
				tileLayer.cells = new byte[tileLayer.map.columns
						* tileLayer.map.rows];
				for (int l = 0; l < tileLayer.cells.length; ++l) {
					tileLayer.cells[l] = dataInputStream.readByte();
				}
				break;
			}
			}
			final TileLayer tileLayer2 = this.layers[i];
			final ObjectRegistry resourceContext = x;
			final TileLayer tileLayer3 = tileLayer2;
			final ImageResource imageResource;
			// An image that is not loaded yet leaves image null, and onResourceLoaded can fill it
			// in later.
			if ((imageResource = (ImageResource) ResourceLoader.getInstance().loadResource(resourceContext,
					tileLayer3.map.resources[tileLayer3.resourceIndex])) != null) {
				tileLayer3.image = imageResource.image;
			}
			if (this.layers[i].type == 3) {
				// With several type-3 layers, the last one becomes collisionLayer while
				// getCollisionData returns the first.
				this.collisionLayer = this.layers[i];
			}
		}
		this.updateReadyState();
	}

	private void updateReadyState() {
		for (int i = 0; i < this.layerCount; ++i) {
			// Collision layers need no image; any other layer without one keeps the map marked not
			// loaded.
			if (this.layers[i].image == null && this.layers[i].type != 3) {
				this.loaded = false;
				return;
			}
		}
		this.loaded = true;
	}

	public synchronized final void onResourceLoaded(final ItemStack r, final ResourceList resource) {
		if (this.loaded) {
			return;
		}
		// Only type-1 resources are handled, and they are used as images; others are ignored.
		if (r.type != 1) {
			return;
		}
		if (this.resources != null && this.resources.length != 0) {
			for (int i = 0; i < this.resources.length; ++i) {
				// Every layer that indexes the matching resource takes its image, and readiness is
				// checked again after each match.
				if (this.resources[i].equals(r)) {
					for (int j = 0; j < this.layerCount; ++j) {
						if (this.layers[j].resourceIndex == i) {
							this.layers[j].image = ((ImageResource) resource).image;
						}
					}
					this.updateReadyState();
				}
			}
			return;
		}
	}

	public final boolean hasResource(final ItemStack r) {
		// True only for a type-1 resource equal to an entry in this map's list.
		if (r.type != 1) {
			return false;
		}
		if (this.resources != null && this.resources.length != 0) {
			for (int i = 0; i < this.resources.length; ++i) {
				if (this.resources[i].equals(r)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public final void release() {
		// After release, layers is null, so load must run again before any draw or animation
		// update.
		clearResources();
		for (int i = 0; i < this.layerCount; ++i) {
			if (this.layers[i] != null) {
				final TileLayer tileLayer = this.layers[i];
				tileLayer.tileData = null;
				tileLayer.cells = null;
				tileLayer.image = null;
				this.layers[i] = null;
			}
		}
		this.layers = null;
		this.collisionLayer = null;
	}
}
