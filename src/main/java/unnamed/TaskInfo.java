/*
 * Holds one task entry read from a stream and draws it as three text lines inside a fixed-position
 * rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TaskInfo {
	
	private String name = null;
	private String title = null;
	private int level = 0;
	private byte todayCount = 0;
	private byte maxCount = 0;
	private byte statusIndex = 0;
	private final String[] statusLabels = { "立即参加", "排队中", "增加次数", "次数耗尽", "队长控制", "不可进入" };

	public final void paint(Graphics g, int x, int y, int width, int height) {
		g.setColor(UiResources.getColor(5));
		// Text sits at x 31 and the frame at x 26 with width 186, so the x and width arguments are
		// ignored. Anchor 20 is TOP|LEFT. The three lines start at y+4, y+lineHeight+4 and
		// y+2*lineHeight+4.
		g.drawString(this.name + "(" + this.level + "级)", 31, y + 4, 20);
		g.drawString("今日次数 : " + this.todayCount + "/" + this.maxCount + "次", 31, y + UiPainter.lineHeight + 4, 20);
		// statusIndex picks one of the six labels, and a value outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException here.
		g.drawString("副本状态 : " + this.statusLabels[statusIndex], 31, y + (UiPainter.lineHeight << 1) + 4, 20);
		g.setColor(-1);
		g.drawRect(26, y, 186, height);
	}

	/**
	 * The stream must hold fields in this order: title and name as UTF strings, level as an int,
	 * then today count, max count and status index as single bytes.
	 */
	public final void read(DataInputStream input) throws IOException {
		title = input.readUTF();
		name = input.readUTF();
		level = input.readInt();
		todayCount = input.readByte();
		maxCount = input.readByte();
		statusIndex = input.readByte();
	}

	public final void setStatusIndex(byte index) {
		statusIndex = index;
	}

	public final byte getStatusIndex() {
		return statusIndex;
	}

	public final String getTitle() {
		return title;
	}

	public final int getLevel() {
		return level;
	}
}
