/*
 * Static helpers for a MIDP game: bounded random numbers, clamping and small geometry checks, PNG
 * loading that can rebuild a missing signature and IEND chunk, text wrapping and splitting,
 * outlined and shadowed text, numbers drawn from a glyph strip, a particle pool for falling dots
 * and slanted lines, sine and cosine from a degree table, and saving or loading one record in the
 * record store. Most methods stand alone. The two particle updaters share the lazily created
 * particles array through addParticle, and each call advances every live particle one step. The
 * digit and clipped-image helpers restore the caller's clip, while the particle updaters leave it
 * set to 240x320.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 工具
 */
public final class GameUtils {

	public static final void logException(Exception ex) {
		ex.toString();
		ex.getMessage();
	}

	/**
	 * Unseeded generator used only by randomInt; the seeded helpers below draw from seededRandom
	 * instead.
	 */
	private static Random random = new Random();

	/**
	 * 生成指定范围内的随机数 最小值+random.nextInt()%最大值
	 */
	public static final int randomInt(int min, int max) {
		// The unsigned shift clears the sign bit, so the modulo is never negative; randomInt(3, 5)
		// takes a value mod 3 and adds 3, giving 3..5. Unlike seededRandomInt, the bounds are not
		// swapped, so callers pass min <= max.
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}

	/**
	 * Returns null when the name is null or no resource stream is found; otherwise all decoding is
	 * done by readImageStream.
	 */
	public static Image loadImage(String resourceName) {
		if (resourceName == null) {
			return null;
		}

		InputStream is;
		is = resourceName.getClass().getResourceAsStream(resourceName);

		return readImageStream(is);
	}

	/**
	 * Accepts either a complete PNG or chunk data without the signature and IEND, and closes the
	 * stream in every case.
	 */
	public static Image readImageStream(InputStream is) {
		if (is == null) {
			return null;
		}
		byte[] buffer = null;
		int offset = 0;
		int length = 0;

		try {
			// The stream is read to its end, as available() may report less than the whole. The 20
			// spare bytes are 8 for the signature in front and 12 for IEND behind.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = is.read(chunk)) != -1) {
				data.write(chunk, 0, n);
			}
			final int dataLength = data.size();
			buffer = new byte[dataLength + 20];
			System.arraycopy(data.toByteArray(), 0, buffer, 8, dataLength);

			// Only the first data byte is checked. A full PNG is passed as the slice starting at
			// offset 8, so the spare bytes on both sides are ignored.
			if (buffer[8] == ((byte) 0x89)) {
				offset = 8;
				length = dataLength;
			} else {
				// 数据缺少PNG文件头和结尾，补上签名与IEND块
				offset = 0;
				// For 100 bytes of chunk data, the buffer is 120 bytes: the signature goes in
				// 0..7, the data in 8..107 and the IEND chunk in 108..119, and all 120 bytes are
				// decoded.
				length = dataLength + 20;
				/*
				 * PNG签名
				 */
				buffer[0] = (byte) 0x89;
				buffer[1] = (byte) 0x50;
				buffer[2] = (byte) 0x4E;
				buffer[3] = (byte) 0x47;
				buffer[4] = (byte) 0x0D;
				buffer[5] = (byte) 0x0A;
				buffer[6] = (byte) 0x1A;
				buffer[7] = (byte) 0x0A;

				/*
				 * IEND块的CRC
				 */
				buffer[length - 1] = (byte) 0x82;
				buffer[length - 2] = (byte) 0x60;
				buffer[length - 3] = (byte) 0x42;
				buffer[length - 4] = (byte) 0xAE;

				/*
				 * IEND块的类型
				 */
				buffer[length - 5] = (byte) 0x44;
				buffer[length - 6] = (byte) 0x4E;
				buffer[length - 7] = (byte) 0x45;
				buffer[length - 8] = (byte) 0x49;

				/*
				 * IEND块的长度，为0
				 */
				buffer[length - 9] = (byte) 0;
				buffer[length - 10] = (byte) 0;
				buffer[length - 11] = (byte) 0;
				buffer[length - 12] = (byte) 0;
			}
		} catch (final IOException ioe) {
			// A read failure happens before the buffer is allocated, so the method then returns
			// null instead of an image.
			ioe.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException ioe2) {
			}
		}
		if (buffer != null) {
			// Image.createImage throws IllegalArgumentException if the bytes cannot be decoded.
			return Image.createImage(buffer, offset, length);
		} else {
			return null;
		}
	}

	/**
	 * The width and height arguments are compared as far edges (ax < bw, aw > bx), and the
	 * comparisons are strict, so rectangles that only touch do not count.
	 */
	public static boolean rectsIntersect(int ax, int ay, int aw, int ah,

	int bx, int by, int bw, int bh) {
		if ((ax < bw) && (aw > bx) && (ay < bh) && (ah > by)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 限定变量值在min与max之间
	 * 
	 * @return 限定后的值
	 */
	public static int clamp(final int value, int min, int max) {
		// Reversed bounds are swapped first: clamp(7, 5, 2) uses 2..5 and returns 5.
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}

		if (value > max)
			return max;

		if (value < min)
			return min;

		return value;
	}

	/**
	 * Seeded from the clock, so sequences differ between runs; the particle effects use it.
	 */
	private static Random seededRandom = new Random(System.currentTimeMillis());

	public static int seededRandomInt(int min, int max) {
		if (max < min) {
			int temp = min;
			min = max;
			max = temp;
		}
		// The bounds may be given in either order, and both are inclusive: (4, 2) yields 2, 3 or
		// 4.
		return (Math.abs(seededRandom.nextInt()) % (max - min + 1)) + min;
	}

	public static int randomUpTo(int max) {
		// Yields 0..max inclusive, so randomUpTo(3) gives one of four values.
		return (Math.abs(seededRandom.nextInt())) % (max + 1);
	}

	/**
	 * Comparing against a squared radius avoids a square root.
	 */
	public static int squaredDistance(int x1, int y1, int x2, int y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	/**
	 * Works in two passes: one counts the lines, one cuts the substrings. A line breaks at the
	 * separator, at '\n', or before the character that would bring its width to maxWidth or
	 * beyond. A maxWidth of 0 turns off wrapping by width.
	 */
	public static String[] wrapTextBySeparator(String stringIn, Font font, char separator, int maxWidth) {
		if (stringIn == null) {
			return null;
		}
		final char str[] = stringIn.toCharArray();
		int nLines = 1;
		int pw = 0;
		for (int i = 0; i < str.length; ++i) {
			// This count can be more than the fill pass produces, because a separator at the very
			// end is counted as starting a new line.
			if (str[i] == separator || str[i] == '\n' || (maxWidth != 0 && pw + font.charWidth(str[i]) >= maxWidth))
			{
				nLines++;
				pw = 0;
			}
			pw += font.charWidth(str[i]);
		}

		String lines[] = new String[nLines];
		nLines = 0;
		pw = 0;
		int pi = 0;
		int i = 0;

		// The fill pass uses the same break test, but inverted, so each inner loop stops where the
		// counting pass added a line.
		lines[0] = "";
		while (i < str.length) {
			while (i < str.length
					&& (str[i] != separator && str[i] != '\n' && (maxWidth == 0 || maxWidth != 0 && pw + font.charWidth(str[i]) < maxWidth))) {
				pw += font.charWidth(str[i]);
				i++;
			}
			lines[nLines++] = stringIn.substring(pi, i);
			pw = 0;
			// 对中止符的处理
			if (i < str.length) {
				// A separator or newline is consumed rather than kept, so neither appears in any
				// line.
				if (str[i] == separator) {
					i++;
				} else if (str[i] == '\n') {
					i++;
				}
			}
			pi = i;
		}

		// 冗错
		while (lines[lines.length - 1] == null) {
			String sourceLine[] = new String[lines.length - 1];
			System.arraycopy(lines, 0, sourceLine, 0, sourceLine.length);
			lines = sourceLine;
		}

		return lines;
	}

	/**
	 * Consecutive delimiters give empty pieces, but a delimiter at the end adds no empty piece
	 * after it.
	 */
	public static String[] splitString(String string, char delim) {
		if (string == null) {
			return null;
		}
		if (string.length() == 0) {
			// An empty input gives a one-element array holding that empty string, not an empty
			// array.
			return new String[] { string };
		}
		int i = 0, j = 0;
		ObjectList sl = new ObjectList();
		while (i < string.length()) {
			while (i < string.length() && string.charAt(i) != delim)
				i++;
			// Tracing "a,,b,": the pieces are "a", "" and "b". They are collected in sl in order
			// and copied out by index.
			sl.add(string.substring(j, i));
			if (i < string.length()) {
				if (string.charAt(i) == delim) {
					i++;
				}
			}
			j = i;
		}

		String[] options = new String[sl.size()];
		for (i = 0; i < options.length; i++) {
			options[i] = (String) sl.get(i);
		}

		return options;
	}

	/**
	 * Returns a copy one byte longer with a zero byte inserted at index dest: {1,2,3} with dest 1
	 * becomes {1,0,2,3}.
	 */
	public final static byte[] resizeArray(byte[] source, int dest, int len) {
		int targetLen = source.length + 1;

		byte[] target = new byte[targetLen];

		System.arraycopy(source, 0, target, 0, dest);
		System.arraycopy(source, dest, target, dest + 1, source.length - dest);

		return target;
	}

	// 在集合中查找元素
	public static boolean containsInt(int anInt, int[] anArray) {
		for (int i = 0; i < anArray.length; i++) {
			if (anInt == anArray[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsLong(long anLong, long[] anArray) {
		for (int i = 0; i < anArray.length; i++) {
			if (anLong == anArray[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The top byte of color is alpha. Fully opaque colours use a plain fillRect, partial alpha
	 * goes through drawRGB, and fully transparent colours or an empty area draw nothing.
	 */
	public final static void fillBackground(Graphics g, int x, int y, int w, int h, int color) {
		if ((color & 0xff000000) == 0xff000000) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		} else if ((color & 0xff000000) != 0 && w > 0 && h > 0) {
			int[] rgb = new int[w * h];
			int c;// 多少
			int s;// 从哪里开始

			rgb[0] = color;
			// Each pass copies the filled prefix onto the next block, doubling the filled length.
			// For 10 pixels, the copies are 1, 2, 4 and then 2 (cut at the end), so four arraycopy
			// calls fill the array.
			for (s = 1; s < rgb.length; s += c)// 不断的在后面加入整块的已经读入的数据。
			{
				c = s; // 实际上是下一次要读入的份量。
				if (s + c > rgb.length) // 总长超出了。
				{
					c = rgb.length - s;
				}
				System.arraycopy(rgb, 0, rgb, s, c);
			}

			// processAlpha is true, so the pixels are blended with what is already drawn instead
			// of replacing it.
			g.drawRGB(rgb, 0, w, x, y, w, h, true);
		}
	}

	/**
	 * 以(cx, cy)为中心、r为直径，用ARGB颜色填充圆弧
	 */
	public final static void fillArcWithAlpha(Graphics gc, int color, int cx, int cy, int r, int startStep, int amount) {
		// Turns the centre and diameter into the top-left corner fillArc expects: a centre of (50,
		// 40) with r = 20 gives a corner of (40, 30) and a 20x20 box.
		fillArc(gc, color, cx - r / 2, cy - r / 2, r, r, startStep, amount);

	}

	/**
	 * The cx, cy, r and t arguments are the arc's top-left corner, width and height. The colour is
	 * set through the Nokia DirectGraphics so its alpha byte takes effect.
	 */
	public final static void fillArc(Graphics gc, int color, int cx, int cy, int r, int t, int startStep, int amount) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(gc);

		dg.setARGBColor(color);
		gc.fillArc(cx, cy, r, t, startStep, amount);
	}

	/**
	 * The text is right-anchored at a fixed x of 239. Four background copies are drawn one pixel
	 * left, right, above and below the final position (239, y + 1), and the foreground is drawn
	 * over them.
	 */
	public static void drawShadowedText(Graphics g, String str, int bg, int fg, Font f, int width, int y, int x) {
		g.setColor(bg); // 文字底色定义
		g.setFont(f);
		g.drawString(str, 240, y + 1, Graphics.RIGHT | Graphics.TOP);
		g.drawString(str, 239, y + 2, Graphics.RIGHT | Graphics.TOP);
		g.drawString(str, 238, y + 1, Graphics.RIGHT | Graphics.TOP);
		g.drawString(str, 239, y, Graphics.RIGHT | Graphics.TOP);

		g.setColor(fg); // 文字颜色定义
		g.setFont(f);
		g.drawString(str, 239, y + 1, Graphics.RIGHT | Graphics.TOP); // 显示文字，考虑到使用的字的全透明边

	}

	/**
	 * 绘制描边文字
	 * @param g
	 * @param color 文字色
	 * @param edgeColor 轮廓色，-1表示不描边
	 * @param str 字符串
	 * @param x 坐标
	 * @param y 
	 * @param anchor 锚点
	 */
	public final static void drawStrokedText(Graphics g, int color, int edgeColor, String str, int x, int y,
			int anchor) {

		// Eight copies in edgeColor, at every one-pixel neighbour, form the outline before the
		// main text is drawn on top in color.
		if (edgeColor != -1) {
			g.setColor(edgeColor);
			g.drawString(str, x - 1, y, anchor);// 描边
			g.drawString(str, x + 1, y, anchor);
			g.drawString(str, x, y - 1, anchor);
			g.drawString(str, x, y + 1, anchor);

			g.drawString(str, x - 1, y - 1, anchor);
			g.drawString(str, x + 1, y + 1, anchor);
			g.drawString(str, x + 1, y - 1, anchor);
			g.drawString(str, x - 1, y + 1, anchor);

		}
		g.setColor(color); // 文字颜色定义
		g.drawString(str, x, y, anchor); // 显示文字

	}

	/**
	 * image is a strip of equal glyph cells: digits 0..9, then a plus sign in cell 10 and a minus
	 * sign in cell 11. Each digit is shown by clipping to one cell and shifting the strip left by
	 * digit times width.
	 */
	public static void drawIntImageNumber(Graphics g, Image image, int x, int y, int width, int height, int num, int xInten, int anchor, boolean darw_symbol) {
		final int cx = g.getClipX();
		final int cy = g.getClipY();
		final int cw = g.getClipWidth();
		final int ch = g.getClipHeight();

		final byte numData[] = new byte[20];

		int absNum = Math.abs(num);
		int index = 0;
		int nums = 0;

		// Stores the digits from least significant up, so -305 gives numData {5,0,3} and nums = 3.
		// A zero still gives one digit.
		while (index < 20) {
			final int temp = absNum % 10;
			absNum /= 10;

			numData[index] = (byte) temp;

			if (absNum == 0) {
				nums = index + 1;
				break;
			}
			index++;

		} // end while

		int tmp_y = y;
		int start_x = x;
		// The anchor sets the left edge and top of the digit run, which is nums*(width+xInten)
		// wide. Any anchor not listed, such as TOP|LEFT, uses x and y as given.
		switch (anchor) {
		case Graphics.LEFT | Graphics.BOTTOM:
			tmp_y = y - height;
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			start_x = x - (nums) * (width + xInten);
			tmp_y = y - height;
			break;
		case Graphics.RIGHT | Graphics.TOP:
			start_x = x - (nums) * (width + xInten);
			break;
		case Graphics.BOTTOM | Graphics.HCENTER:
			start_x = x - (nums) * (width + xInten) / 2;
			tmp_y = y - height;
			break;
		case Graphics.TOP | Graphics.HCENTER:
			start_x = x - (nums) * (width + xInten) / 2;
			break;
		case Graphics.VCENTER | Graphics.HCENTER:
			start_x = x - (nums) * (width + xInten) / 2;
			tmp_y = y - (height) / 2;
			break;
		default:
			break;
		}

		for (int i = 0; i < nums; i++) {
			// Digit i goes in slot nums-1-i, so the least significant digit ends up at the right.
			g.setClip(start_x + (nums - i - 1) * (width + xInten), tmp_y, width, height);
			g.drawImage(image, start_x - numData[i] * width + (nums - i - 1) * (width + xInten), tmp_y, Graphics.TOP
					| Graphics.LEFT);
		}

		// The sign goes in one extra slot left of start_x; a zero value draws no sign.
		if (darw_symbol) {
			g.setClip(start_x - (width + xInten), tmp_y, width + xInten, height);
			if (num > 0)
				g.drawImage(image, start_x - width * 10 - (width + xInten), tmp_y, Graphics.TOP | Graphics.LEFT);
			else if (num < 0)
				g.drawImage(image, start_x - width * 11 - (width + xInten), tmp_y, Graphics.TOP | Graphics.LEFT);
		}
		// Restores the caller's clip, which the per-digit setClip calls replaced.
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Same digit layout as drawIntImageNumber, but the glyph cell is fixed at 5x7 with no spacing
	 * between digits, so the anchor offsets use 5 and 7 directly. A long has at most 19 digits,
	 * which fits in numData.
	 */
	public static void drawLongImageNumber(Graphics g, Image image, int x, int y, int width, int height, long num, int xInten, int anchor, boolean darw_symbol) {
		final int cx = g.getClipX();
		final int cy = g.getClipY();
		final int cw = g.getClipWidth();
		final int ch = g.getClipHeight();

		final byte numData[] = new byte[20];

		num = Math.abs(num);
		int index = 0;
		int nums = 0;

		while (index < 20) {
			final long temp = num % 10;

			num /= 10;

			numData[index] = (byte) temp;

			if (num == 0) {
				nums = index + 1;
				break;
			}
			index++;

		} // end while

		int tmp_y = y;
		int start_x = x;
		switch (anchor) {
		case Graphics.LEFT | Graphics.BOTTOM:
			tmp_y = y - 7;
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			start_x = x - (nums) * 5;
			tmp_y = y - 7;
			break;
		case Graphics.RIGHT | Graphics.TOP:
			start_x = x - (nums) * 5;
			break;
		case Graphics.BOTTOM | Graphics.HCENTER:
			start_x = x - (nums) * 5 / 2;
			tmp_y = y - 7;
			break;
		case Graphics.TOP | Graphics.HCENTER:
			start_x = x - (nums) * 5 / 2;
			break;
		case Graphics.VCENTER | Graphics.HCENTER:
			start_x = x - (nums) * 5 / 2;
			tmp_y = y - 3;
			break;
		default:
			break;
		}

		for (int i = 0; i < nums; i++) {
			g.setClip(start_x + (nums - i - 1) * 5, tmp_y, 5, 7);
			g.drawImage(image, start_x - numData[i] * 5 + (nums - i - 1) * 5, tmp_y, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Clips to a strip width wide centred on x, so only the middle width pixels of the
	 * horizontally centred image are shown. The previous clip is restored afterwards.
	 */
	public static void drawImageClipped(Graphics g, Image image, int x, int y, int width, int height, int mode) {
		final int cx = g.getClipX();
		final int cy = g.getClipY();
		final int cw = g.getClipWidth();
		final int ch = g.getClipHeight();

		int tmp_y = y;
		int start_x = x;
		g.setClip(start_x - width / 2, tmp_y, width, height);

		g.drawImage(image, start_x, tmp_y, Graphics.HCENTER | Graphics.TOP);

		g.setClip(cx, cy, cw, ch);

	}

	/**
	 * Reuses the first slot whose life is 0 or less. When all slots are live, the new particle is
	 * dropped without notice.
	 */
	private static void addParticle(int x, int y, int xSpeed, int ySpeed, int size, int delay) {
		if (particles == null) {
			// The pool is created on first use. The updaters call addParticle before reading
			// particles, so it already exists when they loop.
			particles = new short[MAX_PARTICLE_COUNT][6];
		}
		// Find the first existing dot that isn't shown (life <= 0):
		for (int i = 0; i < particles.length; i++) {
			if (particles[i][5] <= 0) {
				particles[i][0] = (short) x;
				particles[i][1] = (short) y;
				particles[i][2] = (short) xSpeed;
				particles[i][3] = (short) ySpeed;
				particles[i][4] = (short) size;
				particles[i][5] = (short) delay;
				break;
			}
		}
	}

	/**
	 * Pool size, shared by dots and lines; both update loops walk every slot.
	 */
	private static final int MAX_PARTICLE_COUNT = 300;

	// 每个粒子：x, y, x速度, y速度, 大小, 剩余寿命
	private static short[][] particles;

	/**
	 * Spawns two dots per call in an area 120 beyond each side and 160 above and below the given
	 * rectangle, then draws and moves every live particle. x and y act as a camera offset, so
	 * particles keep world coordinates and are drawn relative to it.
	 */
	public static void updateAndDrawDots(final Graphics g, final int x, final int y, final int width, final int height, final int color) {
		// Add new dots:
		addParticle(seededRandomInt(x - 120, x + width + 120), seededRandomInt(y - 160, y + height + 160), seededRandomInt(-2, 2), seededRandomInt(2, 4), seededRandomInt(3, 5),
				seededRandomInt(80, 120));

		addParticle(seededRandomInt(x - 120, x + width + 120), seededRandomInt(y - 160, y + height + 160), seededRandomInt(-2, 2), seededRandomInt(2, 4), seededRandomInt(3, 5),
				seededRandomInt(80, 120));

		// The clip is reset to a fixed 240x320 screen and is not restored afterwards.
		g.setClip(0, 0, 240, 320);

		g.setColor(color);

		for (int i = 0; i < MAX_PARTICLE_COUNT; i++) {
			// If this dot is visible (its life is >0):
			if (particles[i][5] > 0) {
				// A dot whose life reaches 0 here is still drawn this call and is skipped from the
				// next one.
				g.fillArc(particles[i][0] - x, particles[i][1] - y, particles[i][4], particles[i][4], 0, 360);

				// Move the dot:
				particles[i][0] += particles[i][2];
				particles[i][1] += particles[i][3];

				// Reduce the life of this dot:
				particles[i][5]--;
				if (particles[i][5] <= 0) {
					particles[i][5] = 0;
				}
			}
		}
	}

	/**
	 * Spawns eight streaks per call, each moving by (-10, 21) for 20 steps, into the same pool the
	 * dots use.
	 */
	public static void updateAndDrawLines(final Graphics g, final int x, final int y, final int width, final int height, final int color) {
		for (int i = 0; i < 8; i++) {
			addParticle(seededRandomInt(x - 60, x + width + 60), seededRandomInt(y - 160, y + height - 80), -10, 21, seededRandomInt(4, 6), 20);
		}

		g.setClip(0, 0, 240, 320);

		g.setColor(color);

		for (int i = 0; i < MAX_PARTICLE_COUNT; i++) {
			// If this dot is visible (its life is >0):
			if (particles[i][5] > 0) {
				// Each streak runs from its point to size pixels left and twice size pixels down,
				// so it slants the same way it moves.
				g.drawLine(particles[i][0] - x, particles[i][1] - y, particles[i][0] - x - particles[i][4], particles[i][1] - y + (particles[i][4] << 1));

				// Move the dot:
				particles[i][0] += particles[i][2];
				particles[i][1] += particles[i][3];

				// Reduce the life of this dot:
				particles[i][5]--;
				if (particles[i][5] <= 0) {
					particles[i][5] = 0;
				}
			}
		}
	}

	/**
	 * 将value限定在1到180之间，min与max不参与计算
	 */
	public static final int clampToRange180(final int value, int min, int max) {
		if (value <= 1)
			return 1;
		if (value >= 180)
			return 180;

		return value;

	}

	/**
	 * Measures with the shared GameCanvas.font; null entries are skipped, and a null or empty
	 * array gives 0.
	 */
	public final static int maxStringWidth(final String strings[]) {// 字符串数组的最大宽度,在范围显示有点用处
		if ((strings == null) || (strings.length == 0)) {
			return 0;
		}

		int w = 0;
		int temp;
		for (int i = 0, isize = strings.length; i < isize; i++) {
			if (strings[i] == null)
				continue;
			temp = com.zalvetor.engine.GameCanvas.font.stringWidth(strings[i]);
			if (temp > w) {
				w = temp;
			}
		}
		return w;
	}

	/**
	 * 判断data的第seat位是否为1
	 */
	public final static boolean testBit(long data, int seat) {
		// Shifts right seat times and tests the lowest bit: testBit(10, 1) shifts binary 1010 to
		// 101 and returns true.
		for (int i = 0, size = seat; i < size; i++) {
			data >>= 1;
		}

		if ((data & 0x01) == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A single pass cuts lines at newlineChar or '\n', or before the character that brings the
	 * line width to maxWidth or more. The array starts with 30 slots and grows by 10 as needed.
	 */
	private static String[] wrapTextToLines(String stringIn, Font font, char newlineChar, int maxWidth) {
		if (stringIn == null) {
			return null;
		}
		String lines[] = new String[30];

		int pw = 0;
		int cw = 0;
		int pi = 0;
		int li = 0;
		int ll = 0;
		char chs[] = stringIn.toCharArray();
		int len = stringIn.length();
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			cw = font.charWidth(ch);
			pw += cw; // 每个字符统一的坐标宽度增加
			if (ch == newlineChar || ch == '\n') {
				// A break character ends the line and is skipped (pi = i + 1); two breaks in a row
				// give an empty line.
				if (i <= pi) {
					lines[li] = "";
				} else {
					lines[li] = stringIn.substring(pi, i);
				}
				li++; // 第一行的新行加1
				pi = i + 1; // 下一次取折行位置记录
				pw = 0; // 重新计算总宽度
			} else if (pw > maxWidth) {
				// The character that overflows starts the next line, so its width carries over as
				// the new pw.
				lines[li] = stringIn.substring(pi, i);
				pi = i; // 下一次取折行位置记录
				pw = cw; // 重新计算总宽度，因为当前字符是从下一行开始计算的。
				li++;
			} else if (pw == maxWidth) {
				// 这个分支是否真的可以存在？是否为临界溢出的混乱设计。
				lines[li] = stringIn.substring(pi, i);
				li++;
				pi = i;
				pw = cw;
			}
			// Grows the array right after li advances, so the lines[li] writes that follow always
			// stay in bounds.
			if (li >= lines.length) {
				final String tmp[] = new String[lines.length + 10];

				System.arraycopy(lines, 0, tmp, 0, lines.length);
				lines = tmp;
			}
		}

		// Adds the tail after the last break. When the text ends with a break character, nothing
		// is added, so the last entry of the result stays null.
		if (pi < chs.length) {
			lines[li] = stringIn.substring(pi, stringIn.length());
		}

		Object o = null;

		// The result holds li + 1 entries, covering every line written plus the tail slot.
		String[] tmp = new String[li + 1];

		for (int i = 0, SIZE = tmp.length; i < SIZE; i++) {
			tmp[i] = lines[i];
		}

		return tmp;
	}

	/**
	 * Uses a backtick as the in-text line-break marker.
	 */
	public static String[] wrapTextByBacktick(String stringIn, Font font, int maxWidth) {
		return wrapTextToLines(stringIn, font, '`', maxWidth);
	}

	/**
	 * Same as wrapTextByBacktick, measured with the shared GameCanvas.font.
	 */
	public static String[] wrapTextDefaultFont(String text, int maxWidth) {
		return wrapTextToLines(text, com.zalvetor.engine.GameCanvas.font, '`', maxWidth);
	}

	/**
	 * find must occur in story: indexOf would return -1, and substring(0, -1) would throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String replaceFirst(String story, String find, String replace) {
		int i = story.indexOf(find);

		String pieceOne = story.substring(0, i);
		String pieceTwo = story.substring(find.length() + i, story.length());

		return pieceOne + replace + pieceTwo;
	}

	/**
	 * Matches by reference (==), so a String that is equal but a different object is not found.
	 * Every element that is the same object is skipped in the copy.
	 */
	public static String[] removeString(String[] lastEncountered, String string) {
		if (lastEncountered == null)
			return null;
		boolean found = false;
		for (int i = 0; i < lastEncountered.length; i++) {
			if (lastEncountered[i] == string) {
				found = true;
				break;
			}
		}
		if (found == false)
			return lastEncountered;

		// Removing the only element returns null, not an empty array.
		if (lastEncountered.length == 1 && lastEncountered[0].equals(string))
			return null;

		String[] targetStringArr = new String[lastEncountered.length - 1];

		int index = 0;
		for (int j = 0; j < lastEncountered.length; j++) {
			if (lastEncountered[j] != string) {
				targetStringArr[index] = lastEncountered[j];
				index++;
			}
		}

		return targetStringArr;
	}

	/**
	 * Draws the whole image with the given transform, such as a mirror or rotation, at x, y and
	 * anchor.
	 */
	public static void drawImageRegion(Graphics g, Image image, int x, int y, int type, int anchor) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), type, x, y, anchor);
	}

	/**
	 * 返回正数
	 */
	public static final int abs(final int n) {
		return (n < 0) ? -n : n;
	}

	/**
	 * 角度单位为1/64度，返回值放大64倍
	 */
	public static final int sin(int a) {
		// The angle is in 1/64 degree, so 23040 is one full turn and 5760 is a right angle. The
		// angle is normalised into 0..23040, and each quadrant is folded onto the 0..90 degree
		// table.
		a = a % 23040;
		if (a < 0) {
			a += 23040;
		}
		if (a <= 5760) {
			return sinData[roundToIndex(a)];
		}
		if (a <= 11520) {
			// For 7680 (120 degrees), the rounded index is 120, and 180 - 120 reads sinData[60].
			a = 180 - roundToIndex(a);
			return sinData[a];
		}
		if (a <= 17280) {
			a = roundToIndex(a) - 180;
			return -sinData[a];
		}
		a = 360 - roundToIndex(a);
		return -sinData[a];
	}

	public static final int cos(int a) {
		// Uses cos(a) = sin(90 degrees - a), with 90 degrees written as 5760 units.
		return sin(5760 - a);
	}

	/**
	 * 将1/64度的角度四舍五入为整度数
	 */
	private static int roundToIndex(int angle) {
		// Addition binds tighter than &, so this is (angle + 32) with the low six bits cleared,
		// then divided by 64. That rounds to the nearest degree: 95 becomes 127, then 64, then 1.
		return (angle + 32 & ~0x3f) >> 6;
	}

	// 0到90度的正弦值，放大64倍
	private final static short sinData[] = new short[] { 0,
			1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30,
			31, 32, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 41, 42,

			43, 44, 45, 46, 46, 47, 48, 49, 49, 50, 51, 51, 52, 53,
			53, 54, 54, 55, 55, 56, 57, 57, 58, 58, 58, 59, 59, 60,
			60, 60, 61, 61, 61, 62, 62, 62, 62, 63, 63, 63, 63, 63,
			63, 63, 63, 63, 63, 64
	};

	/**
	 * Counts the digits of the magnitude recursively: 305 gives 1 + 1 + 1 = 3, and 0 gives 1.
	 */
	public static int digitCount(long l) {
		if (l < 0) {
			l = -l;
		}
		if (l < 10)
			return 1;
		return 1 + digitCount(l / 10);
	}

	/**
	 * Keeps a single record with ID 1 and creates the store if needed. Exceptions go to
	 * logException, and the store is closed in every case.
	 */
	public static void saveRecord(byte[] data, String recordStoreName, int index) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			// A next ID of 1 or less means no record has been added yet, so addRecord creates ID
			// 1; otherwise record 1 is overwritten.
			if (recordStore.getNextRecordID() <= 1) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (final Exception e) {
			logException(e);
		} finally {
			closeRecordStore(recordStore);
		}
	}

	/**
	 * Does not create the store. A missing store or record, or any other failure, is swallowed and
	 * gives null.
	 */
	public static byte[] loadRecord(String recordStoreName, int index) {
		byte[] data = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
			data = rs.getRecord(1);
		} catch (final Exception e) {
		} finally {
			closeRecordStore(rs);
		}
		return data;
	}

	/**
	 * Closes an opened store, if any; an error while closing is ignored.
	 */
	public static void closeRecordStore(RecordStore recordStore) {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * 判断指定名称的记录集是否存在
	 */
	public static boolean hasRecordStore(String recordStoreName) {
		// listRecordStores returns null when the MIDlet suite has no record stores. The names are
		// scanned from last to first, and the scan stops at the first equal name.
		String[] recordStoreNames;
		if ((recordStoreNames = RecordStore.listRecordStores()) == null)
			return false;
		boolean found = false;
		for (int i = recordStoreNames.length; --i >= 0;) {
			if (recordStoreNames[i].equals(recordStoreName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static boolean isTenMillion(long i) {
		if (i == 10000000) {
			return true;
		}
		return false;
	}

}
