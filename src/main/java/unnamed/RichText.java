/*
 * Lays out marked-up text with inline links and 16-pixel pictures for a fixed width, then draws it
 * and scrolls a link cursor into view. layoutLines walks parsedText once, splitting a local copy
 * it rewrites as it goes into plain-text, link-mark and picture entries, and stores each entry's
 * position, wrapped lines and style in parallel arrays. layoutChars, layoutWidths and layoutPages
 * copy the link entries' types, ids and texts into the inherited chars, lines and links, and do
 * nothing before layoutLines has run. updateScroll and paintContent map the inherited cursor, a
 * link ordinal, to its entry through indexOfLink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 带格式的文本
 *
 */
public final class RichText extends MarkupText {

	/** 存储链接标签内的文字 */
	private String[] texts;
	
	/** 存储换行后的各行文字 */
	private String[][] wrappedLines;
	
	/**
	 * Per entry: lineX and lineY give where its first wrapped line starts, and lineEndX gives the
	 * x where it ends, which is where the next entry continues.
	 */
	private int[] lineX;
	private int[] lineY;
	private int[] lineEndX;
	
	/** 存储当前行对应的开始图片帧数 */
	private int[] picIndex;

	/** 存储当前段对应的类型 */
	private byte[] lineKinds;
	
	/** 存储当前行对应的链接类型 */
	private char[] types;
	
	/** 存储当前行对应的ID */
	private String[] ids;

	/** 存储当前行对应的前景颜色 */
	private int[] colors;
	
	/** 存储当前行对应的是否使用粗体 */
	private boolean[] bold;
	
	/** 存储当前行对应的是否使用下划线 */
	private boolean[] underlined;
	
	private int lineCount;
	
	/**
	 * Counts only link marks that carry an i= id, which are exactly the entries nextIndex accepts.
	 */
	private int linkCount;

	public RichText(String source, int lineWidth, int screenHeight, int lineHeight) {
		super(source, lineWidth, screenHeight, lineHeight);
	}

	/**
	 * 图文混排文本布局
	 */
	protected void layoutLines() {
		// All per-entry arrays are sized by the text length, since every text run, mark and
		// picture uses up at least one character. Back ticks take no entry.
		int maxLines = parsedText.length() + 1;
		lineKinds = new byte[maxLines];
		types = new char[maxLines];
		ids = new String[maxLines];
		texts = new String[maxLines];
		wrappedLines = new String[maxLines][];
		picIndex = new int[maxLines];
		lineX = new int[maxLines];
		lineY = new int[maxLines];
		lineEndX = new int[maxLines];
		bold = new boolean[maxLines];
		underlined = new boolean[maxLines];
		colors = new int[maxLines];
		String text = parsedText; /* 待排版的文本 */
		String seg = null; /* 本次需要分析排版的部分 */
		int ofsX = 0; /* 本区域字符排版时的X轴偏移 */
		int ofsY = 0; /* 行排版时的Y轴偏移 */
		int index = 0; /* 当前处于的已排版标签数目 */
		// stringLength indexes the rewritten text, not parsedText. Tags before it have already
		// been replaced by their content, and back ticks and pictures removed, so a mark advances
		// it by its content length and a back tick or picture does not advance it at all.
		int stringLength = 0; /* 当前已经排版的文本长度 */
		/* 开始排版，处理每一个标签 */
		while ((seg = (stringLength >= text.length() ? null : (text.charAt(
				stringLength) == '<' ? 
						(text.indexOf("<mark", stringLength) == stringLength ? 
								text.substring(stringLength, text.indexOf(MARK_SUFFIX) + MARK_SUFFIX.length()) 
								: (text.indexOf("<pic", stringLength) == stringLength ? 
								text.substring(stringLength, text.indexOf(PIC_SUFFIX) + PIC_SUFFIX.length())
								: cutSegment(text, stringLength))) 
						: (String.valueOf(text.charAt(stringLength)).equals(backtickMarker) ? backtickMarker 
								: cutSegment(text, stringLength))))) != null) {
			// A back tick stands alone as a segment. A tag starting with <mark or <pic runs to the
			// first MARK_SUFFIX or PIC_SUFFIX in the whole text, which belongs to this tag because
			// every earlier tag is gone. Anything else runs to the next back tick or tag via
			// cutSegment. The segment is then typed 1 for a back tick, 3 for a mark, 4 for a
			// picture or 2 for plain text.
			int type = (seg.equals(backtickMarker) ? 1
					: (seg.indexOf(MARK_SUFFIX) != -1 ? 3
							: (seg.indexOf(PIC_SUFFIX) != -1 ? 4 : 2)));
			switch (type) {
			case 2: /* 一般字符串 */
				lineKinds[index] = (byte)type;
				lineX[index] = ofsX;
				lineY[index] = ofsY;
				// Plain text stores the inherited lineSpacing value as its colour and leaves bold
				// and underline false.
				colors[index] = lineSpacing;
				wrappedLines[index] = wrapText(seg, lineX[index], width);
				lineEndX[index] = lineWidth(wrappedLines[index], lineX[index]);
				ofsX = lineEndX[index];
				// The next entry continues on this entry's last wrapped line, so text wrapped into
				// three lines moves ofsY down by two scrollStep.
				ofsY += (wrappedLines[index].length - 1) * scrollStep;
				index++;
				stringLength += seg.length();
				break;
			case 1: /* 换行 */
				// The back tick removed here is the one at stringLength, since earlier ones are
				// gone. stringLength stays put, so the text after it is read next, starting a new
				// line at x 0.
				text = GameUtils.replaceFirst(text, seg, "");
				ofsX = 0;
				ofsY += scrollStep;
				break;
			case 3: { /* a标签 */
				lineKinds[index] = (byte)type;
				lineX[index] = ofsX;
				lineY[index] = ofsY;
				int pos = seg.indexOf("t=");
				// Without t=, the type is 'd', which parseColor accepts only when a c= colour is
				// given and otherwise rejects by throwing.
				types[index] = (pos == -1 ? 'd' : seg.charAt(pos + 2));
				pos = seg.indexOf("i=");
				if (pos == -1) {
					ids[index] = null;
				} else {
					int idStart = pos + 2;
					// The id runs to the next comma, or to '>' when no comma comes before it.
					int idEnd = seg.indexOf('>', idStart);
					int comma = seg.indexOf(',', idStart);
					if (comma != -1 && comma < idEnd) {
						idEnd = comma;
					}
					ids[index] = seg.substring(idStart, idEnd);
				}
				colors[index] = parseColor(seg, types[index]);
				pos = seg.indexOf("b=");
				// Any character other than '0' after b= or u= turns the style on.
				bold[index] = (pos == -1 ? false : seg.charAt(pos + 2) != '0');
				pos = seg.indexOf("u=");
				underlined[index] = (pos == -1 ? false : seg.charAt(pos + 2) != '0');
	
				// The content lies between the first '>' and MARK_SUFFIX. The whole tag is
				// replaced by it in text, so only content.length() is added to stringLength.
				int contentStart = seg.indexOf('>') + 1;
				String content = seg.substring(contentStart, seg.indexOf(MARK_SUFFIX, contentStart));
				text = GameUtils.replaceFirst(text, seg, content);
				texts[index] = content;
				wrappedLines[index] = wrapText(content, lineX[index], width);
				lineEndX[index] = lineWidth(wrappedLines[index], lineX[index]);
				ofsX = lineEndX[index];
				ofsY += (wrappedLines[index].length - 1) * scrollStep;
	
				// Only marks with an id become links the cursor can reach.
				if (ids[index] != null) {
					linkCount++;
				}
	
				index++;
				stringLength += content.length();
	
				break;
			}
			case 4: { /* 图片 */
				lineKinds[index] = (byte)type;
				// A picture is 16 pixels wide and moves to a new line when less than 16 pixels
				// remain; with width 120 and ofsX 110, it starts at x 0 one scrollStep lower.
				if (ofsX + 16 > width) {
					ofsX = 0;
					ofsY += scrollStep;
				}
				lineX[index] = ofsX;
				lineY[index] = ofsY;
				if (seg.indexOf("<pic") == -1) {
					throw new IllegalArgumentException("无此参数");
				}
				int picEnd = seg.indexOf('>');
				if (picEnd == -1) {
					throw new IllegalArgumentException("无此参数");
				}
				// The picture number is the text from offset 7 up to the first '>' in the segment;
				// a non-number there makes parseInt throw NumberFormatException.
				picIndex[index] = Integer
						.parseInt(seg
								.substring(
										7,
										picEnd));
				// The picture is cut from text without moving stringLength, so the next segment
				// starts at the same position.
				text = GameUtils.replaceFirst(text, seg, "");
				lineEndX[index] = lineX[index] + 16;
				ofsX = lineEndX[index];
	
				index++;
				break;
			}
			default:
				throw new IllegalArgumentException("无此参数");
			}
		}
		lineCount = index;
	}
	
	/**
	 * True only for link entries, meaning kind 3 with an id; every link lookup uses this test, so
	 * their numbering agrees.
	 */
	private boolean nextIndex(int index) {
		if (lineKinds[index] == 3 && ids[index] != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 收集各链接的类型
	 */
	protected void layoutChars() {
		if (lineKinds == null) {
			return;
		}
		int index = 0;
		// All three collectors size their result by linkCount and walk the entries in layout
		// order, so index k in chars, lines and links describes the same link.
		char[] charTemp = new char[linkCount];
		for (int i = 0; i < lineCount; i++) {
			if (nextIndex(i)) {
				charTemp[index++] = types[i];
			}
		}
		chars = charTemp;
	}
	
	/**
	 * 收集各链接的ID
	 */
	protected void layoutWidths() {
		if (lineKinds == null) {
			return;
		}
		int index = 0;
		String[] linesTemp = new String[linkCount];
		for (int i = 0; i < lineCount; i++) {
			if (nextIndex(i)) {
				linesTemp[index++] = ids[i];
			}
		}
		lines = linesTemp;
	}
	
	/**
	 * 收集各链接的文本
	 */
	protected void layoutPages() {
		if (lineKinds == null) {
			return;
		}
		int index = 0;
		String[] pagesTemp = new String[linkCount];
		for (int i = 0; i < lineCount; i++) {
			if (nextIndex(i)) {
				pagesTemp[index++] = texts[i];
			}
		}
		links = pagesTemp;
	}

	private static String cutSegment(String str, int offset) {
		// The searches run from the start of the string rather than from offset, which works
		// because layoutLines has already removed every back tick and tag before offset. The
		// segment ends at the earliest back tick, <mark or <pic, or at the string's end if none is
		// left.
		int index = str.indexOf(backtickMarker);
		int end = index;
		int end0 = str.indexOf("<mark");
		if (end0 != -1) {
			if (end == -1) {
				end = end0;
			} else if (end0 < end) {
				end = end0;
			}
		}
		if ((end0 = str.indexOf("<pic")) != -1) {
			if (end == -1) {
				end = end0;
			} else if (end0 < end) {
				end = end0;
			}
		}
		end = (end == -1 ? str.length() : end);
		return str.substring(offset, end);
	}

	private static final int parseColor(String text, char type) {
		int index0 = 0;
		if ((index0 = text.indexOf("c=")) != -1) {
			// c= must be followed by six hex digits, so c=ff8800 gives 0xff8800. A bad digit logs
			// and yields 0, but fewer than six characters after c= makes substring throw before
			// the try.
			text = text.substring(index0 + 2, index0 + 8);
			try {
				return Integer.parseInt(text, 16);
			} catch (Exception e) {
				GameUtils.logException(e);
				return 0;
			}
		} else {
			// Without c=, the colour follows the link type, and any type not listed here,
			// including the default 'd', throws.
			switch (type) {
			case 'i':
				return 0x00ff00;
			case 'm':
				return 0x00c0ff;
			case 'n':
				return 0x00ffff;
			case 'p':
				return 0x0000ff;
			case 'w':
				return 0x00ffff;
			case 'x':
				return 0x00ffff;
			default:
				throw new IllegalArgumentException("标签类型错误 " + type);
			}
		}
	}
	
	/**
	 * 按区域宽度将一段文字拆分为多行
	 * @param str 文字
	 * @param startX 开始坐标
	 * @param width 区域宽度
	 * @return 拆分后的各行文字，需要换行排版时长度会大于1
	 */
	private String[] wrapText(String str, int startX, int width) {
		if (str == null) {
			return null;
		}
		int index = 0;
		int length = com.zalvetor.engine.GameCanvas.font.stringWidth(str);
		// The line estimate splits the overflow beyond the first line's room into full-width
		// lines, rounded up. Width 100, startX 40 and a text width of 150 give an overflow of 90
		// and 1 + (90 + 99) / 100 = 2 lines.
		if ((index = (length - (width - startX))) > 0) {
			index = 1 + (index + width - 1) / width;
		} else {
			index = 1;
		}
		String[] res = new String[index];
		if (res.length == 1) {
			res[0] = str;
			return res;
		}
		length = 0;
		char[] tabs = str.toCharArray();
		// Breaks fall on whole characters, so the estimate can be short and res then grows one
		// slot at a time. The loop runs until all characters are used and every estimated slot is
		// filled, with later slots left as empty strings.
		for (int i = 0; i < res.length || length < tabs.length; i++) {
			if (i == res.length) {
				String[] grown = new String[i + 1];
				System.arraycopy(res, 0, grown, 0, i);
				res = grown;
			}
			int maxWidth = (i == 0 ? width - startX : width);
			int stringWidth = 0;
			for (int j = length; j < tabs.length; j++) {
				stringWidth += com.zalvetor.engine.GameCanvas.font.charWidth(tabs[j]);
				// A line breaks before the character that makes it reach or pass its room, so that
				// character opens the next line. Later lines always take at least one character,
				// while the first may be empty when its first character already does not fit after
				// startX.
				if (stringWidth >= maxWidth && (i == 0 || j > length)) {
					index = j;
					break;
				}
				index = tabs.length;
			}
			res[i] = str.substring(length, index);
			length = index;
		}
		return res;
	}

	/**
	 * 计算文字结束的X坐标
	 * @param lines 文字数组
	 * @param startX 文字开始的X坐标
	 * @return 单行时为 startX + 文字宽度，多行时为最后一行的宽度
	 */
	private static int lineWidth(String[] lines, int startX) {
		if (lines == null) {
			throw new IllegalArgumentException("空");
		}
		if (lines.length == 1) {
			// A single line ends at startX plus its width, while wrapped text ends at the last
			// line's width because that line starts at x 0.
			return startX + com.zalvetor.engine.GameCanvas.font.stringWidth(lines[0]);
		}
		return com.zalvetor.engine.GameCanvas.font.stringWidth(lines[lines.length - 1]);
	}

	/**
	 * 根据游标位置，更新滚动位置
	 */
	protected void updateScroll() {
		int index;
		if ((index = indexOfLink(cursor)) == -1) {
			return;
		}
		// The link's top is brought into view first, then its bottom, stepping by scrollStep, so
		// for a link taller than height the bottom check runs last and wins. For example, lineY
		// 120, two lines, scrollStep 20, height 100 and scrollOffset 0 give a bottom of 160, so
		// scrollOffset drops to -60.
		while (lineY[index] + scrollOffset < 0) {
			scrollOffset += scrollStep;
		}
		index = lineY[index] + wrappedLines[index].length * scrollStep;
		while (index + scrollOffset < 0) {
			scrollOffset += scrollStep;
		}
		while (index + scrollOffset > height) {
			scrollOffset -= scrollStep;
		}
	}

	private int indexOfLink(int linkIndex) {
		if (linkIndex < 0) {
			return -1;
		}
		// Entries past lineCount have kind 0 and never match, so scanning every entry is harmless.
		for (int index1 = 0, index2 = 0; index2 < types.length; index2++) {
			if (nextIndex(index2)) {
				if (index1 == linkIndex) {
					return index2;
				}
				index1++;
			}
		}
		return -1;
	}
	
	/**
	 * 计算排版后内容的总高度
	 */
	public final int getContentHeight() {
		// The height comes from the last entry: a picture adds its 16 pixels, text adds its
		// wrapped lines times scrollStep, and an entry with no wrapped lines, such as entry 0 of
		// empty text, gives its lineY of 0. lineKinds must already be filled by layoutLines.
		int index = lineCount - 1;
		if (index < 0) {
			index = 0;
		}
		if (lineKinds[index] == 4) {
			return lineY[index] + 16;
		}
		if (wrappedLines[index] == null) {
			return lineY[index];
		}
		return lineY[index] + wrappedLines[index].length * scrollStep;
	}
	
	
	/**
	 * 绘制排版后的文字与图片
	 */
	public final void paintContent(Graphics g, int offsetX, int offsetY) {
		int yStringChange = 0;
		int clipOffsetX = 0;
		int cursorIndex = indexOfLink(cursor);
		/* 带标签格式的文本与图片绘制 */
		for (int index1 = 0; index1 < lineCount; index1++) {
			int line_y = offsetY + lineY[index1];
			switch (lineKinds[index1]) {
			case 4: /* 图片 */
				clipOffsetX = offsetX + lineX[index1];
				// Emoticons sit in a grid of 16-pixel cells four cells wide. Picture 6 is column 6
				// % 4 = 2 and row 6 / 4 = 1, so the sheet is drawn 32 pixels left and 16 up inside
				// a 16x16 clip, centred vertically in the scrollStep-high line.
				yStringChange = picIndex[index1] / 4;
				int clipX, clipY, clipW, clipH;
				clipX = g.getClipX();
				clipY = g.getClipY();
				clipW = g.getClipWidth();
				clipH = g.getClipHeight();
				g.setClip(clipOffsetX, line_y + (scrollStep - 16 >> 1), 16, 16);
				g.drawImage(UiResources.emoticonImage, clipOffsetX - (picIndex[index1] % 4 << 4), line_y
						+ (scrollStep - 16 >> 1) - (yStringChange << 4), 0);
				// The previous clip is restored so later drawing is not limited to this cell.
				g.setClip(clipX, clipY, clipW, clipH);
				break;
			case 2: /* 一般字符串 */
			case 3: /* a标签中的字符串 */
				int lineCount = this.wrappedLines[index1].length; /* 这一行字符换行的行数 */
				for (int index2 = 0; index2 < lineCount; index2++) {
					int color = 0;
					int startX = 0;
					int endX = this.width;
					// Only the first wrapped line starts at lineX and only the last ends at
					// lineEndX; the lines between span from 0 to width.
					if (index2 == 0) {
						startX = lineX[index1];
					}
					if (index2 == lineCount - 1) {
						endX = lineEndX[index1];
					}
					clipOffsetX = offsetX + startX;
					String string = this.wrappedLines[index1][index2];
					color = this.colors[index1];
					boolean bold = this.bold[index1];
					boolean underline = this.underlined[index1];
					// The cursor's link gets a filled background across the same span before its
					// text is drawn over it.
					boolean showLinkBackground = lineKinds[index1] == 3 && index1 == cursorIndex;
					/* 绘制字符串 */
					if (string != null) {
						if (showLinkBackground) {
							g.setColor(0x958794);
							g.fillRect(clipOffsetX, line_y, offsetX + endX - clipOffsetX,
									com.zalvetor.engine.GameCanvas.fontHeight);
						}
						g.setColor(color);
						// Bold is imitated by drawing the string a second time one pixel up and to
						// the left.
						if (bold) {
							g.drawString(string, clipOffsetX - 1,
									line_y - 1, Graphics.TOP | Graphics.LEFT);
						}
						g.drawString(string, clipOffsetX,
								line_y, Graphics.TOP | Graphics.LEFT);
						if (underline) {
							int under_y = line_y + com.zalvetor.engine.GameCanvas.fontHeight;
							g.drawLine(clipOffsetX, under_y,
									clipOffsetX + (offsetX + endX - clipOffsetX), under_y);
						}
					}
					// Each wrapped line moves down one scrollStep, matching the layout that placed
					// it.
					line_y += scrollStep;
				}
				break;
			}
		}
	}
}
