package unnamed;

/**
 * Screen-area style record: left edge, width and height of the area, two fill colours, the
 * text colour and a flag word. GameManager builds the full 240x320 black area with white text
 * once at start-up.
 */
public final class KeyCodeMask {
	public final int x;
	public final int width;
	public final int height;
	public final int fillColor;
	public final int fillColor2;
	public final int textColor;
	public final int flags;

	public KeyCodeMask(int x, int width, int height, int fillColor, int fillColor2, int textColor, int flags) {
		this.x = x;
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.fillColor2 = fillColor2;
		this.textColor = textColor;
		this.flags = flags;
	}
}
