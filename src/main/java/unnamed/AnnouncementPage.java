/*
 * Shows a server-pushed announcement in a fixed panel: a wrapped yellow title that auto-scrolls
 * when longer than five lines, and a numbered, paged list of records with a selector and scroll
 * bar. loadAnnouncement reads the title and records from a stream, builds page 805 through the
 * factory and adds it to UiResources. Choosing a record sends message 601 with its index.
 * loadMarkedText later fills that same page with the reply, stripping its mark tags into the
 * shared colorMarks map and switching to mode 1. In mode 1, text is drawn per character in those
 * colors, page by page, until CANCEL returns to the list.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class AnnouncementPage extends BaseScreen {

    // Layout constants for announcement panel
    private static final int ITEM_HEIGHT  = GameCanvas.fontHeight;             // 每行高度
    /**
     * Five title rows plus 6 px of padding: drawContent starts text 3 px inside the frame and
     * clips it to TITLE_SECTION_H - 6.
     */
    private static final int TITLE_SECTION_H = ITEM_HEIGHT * 5 + 6;    // 显示5行公告标题
    /**
     * What is left of the panel's list height after the title section and a 6 px gap goes to the
     * record list.
     */
    private static final int LISTAREA_H  = UiPainter.listHeight - TITLE_SECTION_H - 6; // 列表区剩余高度(含内边距)
    // 一页能显示的记录行数
    private static final int RECORDS_PER_PAGE = (LISTAREA_H - 6) / UiPainter.smallPad;
    private static final int SCROLLBAR_H = LISTAREA_H;                              // 滚动条高度

    // ============ 字段定义 ============
    /** 列表总页数 */
    private int m_page_num_infos = 1;
    /** 当前页码（0 基） */
    private int m_page_index = 0;
    /** 页内选择项的偏移 */
    private int m_chooseItemIndex;
    /** 滚动条百分比 */
    private int m_scrollValue = 0;
    /** 服务器提供的公告总条数 */
    private byte m_recordCount = 1;

    // 标题与内容
    private String[] m_TitleInfos;   // 折行后的标题数组
    private String[] m_records;      // 每条公告的文本(带序号)

    // 滚动超长标题
    private int m_scrollOffset;      // 标题滚动偏移
    /**
     * Set to title line count times ITEM_HEIGHT; handleInput moves m_scrollOffset up to this
     * value, then wraps it.
     */
    private int m_scrollLimit;       // 标题最大滚动距离
    /**
     * Set only when the wrapped title has more than five lines.
     */
    private boolean m_isUpDown;      // 是否启动滚动

    // 当前记录索引 (m_page_index * RECORDS_PER_PAGE + m_chooseItemIndex)
    private int m_currentIndex;

    // 0: 公告列表, 1: 标注文本
    private byte mode;
    
    // 折行后的标注文本
    private String[] markText;

    /**
     * Zero-based page of markText; rows on other pages are drawn outside the clip.
     */
    private int m_markedpage_index = 0;
    /**
     * Whole text lines that fit in the panel's list height less 6 px of padding.
     */
    private static final int NUMS_PER_PAGE = (UiPainter.listHeight - 6) / ITEM_HEIGHT;

    // 字符位置 -> 颜色值
    private static Hashtable colorMarks = new Hashtable();

    private int m_markedpage_num_infos = 1;
    /**
     * Fixed 216x285 panel at (12,12). Mode starts at 0, the list.
     */
    public AnnouncementPage(int id) {
        super(id);
        setBounds(12, 12, 216, 285);
    }

    /**
     * 绘制内容：公告列表或标注文本
     */
    protected final void paintContent(Graphics g) {
    	if(mode == 0){//绘制公告
    	    // 外层面板
            UiPainter.drawTitledPanelEx(g, x, y, width, height, "游戏公告", true, true);
            drawContent(g);
        } else {//绘制标注文本
        	UiPainter.drawTitledPanelEx(g, x, y, width, height, "游戏公告", false, true);
        	int startX = x + 8;
        	int startY = y + UiPainter.headerHeight;
            if (markText != null) {
                // The clip covers one page of rows, so rows from other pages, drawn at negative or
                // too-large offsets, are cut off.
                g.setClip(startX, startY, 200, NUMS_PER_PAGE * ITEM_HEIGHT);
                int ii = 0;
                int lineOffset = 0;
                int markCount = 0;
                // Drawing one character at a time lets each character take its own color from
                // colorMarks.
                for (int row = 0; row < markText.length; row++)
                {
                	ii = markText[row].length();
                	lineOffset = 0;
                	for (int column = 0; column < ii; column++) {
                		// markCount totals the lengths of earlier rows, so the key is the
                		// character's position in the joined rows. It matches loadMarkedText's
                		// keys when the wrapped rows hold the stripped text in order.
                		String str = "" + (column + markCount);
                		if (colorMarks.containsKey(str)) { 
                			g.setColor(Integer.parseInt((String) colorMarks.get(str)));
                		} else {
                			g.setColor(0xFFFFFF);
                		}
                		char c = markText[row].charAt(column);
                		// Rows are placed relative to the first row of the current page; e.g. with
                		// 20 rows per page on page 1, row 20 lands at startY.
                		g.drawChar(c, startX + lineOffset, startY + (row - m_markedpage_index*NUMS_PER_PAGE) * ITEM_HEIGHT, 0);
                		// x advances by each glyph's own width because the font may be
                		// proportional.
                		lineOffset += GameCanvas.font.charWidth(c);
                    }
                	markCount += ii;
                }
            }
            // Page arrows appear only when the text spans more than one page.
            if (m_markedpage_num_infos > 1) {
                UiPainter.drawPageArrows(g, x + (width >> 1), y + height - 12, m_markedpage_index, m_markedpage_num_infos, true, true);
            }
        }
    }

    private void drawContent(Graphics g) {
        // ===== 标题区 =====
        int areaX = x + 8;
        int areaY = y + UiPainter.headerHeight;
        UiPainter.drawRingFrame(g, areaX, areaY, 200, TITLE_SECTION_H);
        if (m_TitleInfos != null) {
            g.setColor(0xFFFF00);
            int textX = areaX + 6;
            int textY = areaY + 3;
            // Title lines scrolled above or below the frame are hidden by this clip.
            g.setClip(textX, textY, 200, TITLE_SECTION_H - 6);
            for (int i = 0; i < m_TitleInfos.length; i++) {
                // A negative m_scrollOffset pushes lines down, so scrolling starts with text low
                // in the box and moves it up.
                g.drawString(m_TitleInfos[i], textX, textY + i * ITEM_HEIGHT - m_scrollOffset, 0);
            }
        }

        // ===== 列表区 =====
        g.setClip(0, 0, 240, 320);
        int listX = x + 8;
        int listY = y + UiPainter.headerHeight + TITLE_SECTION_H + 3;
        UiPainter.drawRingFrame(g, listX, listY, 185, LISTAREA_H);

        // The clip shows only RECORDS_PER_PAGE rows. The loop below draws from the page start to
        // the array end and relies on this clip to hide later records.
        g.setClip(listX, listY + 3, 200, RECORDS_PER_PAGE * UiPainter.smallPad);
        if (m_records != null) {
            // The selector is drawn at row m_chooseItemIndex of the current page.
            UiPainter.drawSelectorFrame(g, x + 8 + 3, y + UiPainter.headerHeight + TITLE_SECTION_H + 6 + m_chooseItemIndex * UiPainter.smallPad, 179, UiPainter.smallPad);
            int textX = x + 8 + 6;
            int textY = y + UiPainter.headerHeight + TITLE_SECTION_H + 6;
            g.setColor(0x4EFF5C);
            for (int i = m_page_index * RECORDS_PER_PAGE; i < m_records.length; i++) {
                g.drawString(m_records[i], textX, textY + (i - m_page_index * RECORDS_PER_PAGE) * UiPainter.smallPad, 0);
            }
        }

        // 滚动条
        UiPainter.drawScrollBar(g, x + UiPainter.panelRightX, y + UiPainter.headerHeight + TITLE_SECTION_H + 6, SCROLLBAR_H, m_scrollValue);
    }

    // =========== 逻辑区 ===========

    /** 计算当前行索引 */
    private void updateCurrentIndex() {
        // For example, page 2 with 6 rows per page and row 3 selected gives index 15.
        m_currentIndex = m_page_index * RECORDS_PER_PAGE + m_chooseItemIndex;
    }

    /** 根据当前行更新滚动百分比 */
    private void updateScrollValue() {
        // A count of 0 or 1 is raised to 2 so the division never uses zero. For example, 11
        // records with index 5 give 5 * 100 / 10 = 50.
        int count = m_recordCount <= 1 ? 2 : m_recordCount;
        m_scrollValue = m_currentIndex * 100 / (count - 1);
    }

    /**
     * Each call first advances the title scroll by one pixel in list mode, then handles at most
     * one key, checked in the order below.
     */
    protected final void handleInput() {
        // 标题自动滚动逻辑
        if (mode == 0 && m_isUpDown) {
            if (m_scrollOffset < m_scrollLimit) {
                m_scrollOffset++;
            } else {
                // The offset jumps back to minus the section height so the title re-enters from
                // below the box.
                m_scrollOffset = -TITLE_SECTION_H;
            }
        }

        switch (mode) {
            case 0: { // 列表模式
                // UP
                if (GameCanvas.isKeyPressed(1 << 0)) { // UP_PRESSED
                    // UP moves within the page, or to the last row of the previous page. On the
                    // first row of page 0 nothing changes.
                    if (m_chooseItemIndex > 0) {
                        m_chooseItemIndex--;
                    } else if (m_page_index > 0) {
                        // 到上一页的最后一项
                        m_page_index--;
                        m_chooseItemIndex = RECORDS_PER_PAGE - 1;
                    }
                    // The index and scroll value are recomputed after every UP press, even when
                    // nothing moved.
                    updateCurrentIndex();
                    updateScrollValue();
                    return;
                }
                // DOWN
                if (GameCanvas.isKeyPressed(1 << 2)) { // DOWN_PRESSED
                    // DOWN moves only while a later record exists. From the last row it goes to
                    // the next page's first row, which the ceiling page count guarantees exists.
                    if (m_chooseItemIndex < RECORDS_PER_PAGE - 1) {
                        if (m_currentIndex < m_recordCount - 1) {
                            m_chooseItemIndex++;
                        }
                    } else if (m_page_index < m_page_num_infos - 1) {
                        // 到下一页的第一项
                        m_page_index++;
                        m_chooseItemIndex = 0;
                    }
                    updateCurrentIndex();
                    updateScrollValue();
                    return;
                }
                // DETAIL (A or OK) 发送数据请求
                if (GameCanvas.isKeyPressed(1 << 17) || GameCanvas.isKeyPressed(1 << 13)) {
                	GameManager g = GameManager.getInstance();
                	PacketSender connection = g.connection;
                    // The record count is itself a byte, so the index fits in one byte.
                    byte selectedIndex = (byte) m_currentIndex;
                    // The request is sent only when the connection can be acquired. loadMarkedText
                    // releases it when the reply is handled.
                    if (!connection.failsToAcquire()) {
                        try {
                    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
                			DataOutputStream dos = new DataOutputStream(bos);
                        	dos.writeByte(selectedIndex);
                    		byte[] data = bos.toByteArray();
                    		// Message 601 carries just the selected record index as a single byte.
                    		g.getSocket().sendMessageNoTag(0, 601, data);
                        	dos.close();
        					bos.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
                    }
                    // The mode is not changed here; loadMarkedText switches to mode 1 when the
                    // reply arrives.
                    break;
                }
                // BACK (CANCEL)
                if (GameCanvas.isKeyPressed(1 << 18)) {
                	// In list mode CANCEL closes the whole page.
                	close();
                }
                break;
            }
            case 1: { // 标注文本模式
                // 上一页
                if (GameCanvas.isKeyPressed(1 << 3)) {
                    // Paging stops at the first page; there is no wraparound.
                    if (m_markedpage_index > 0) {
                    	--m_markedpage_index;
                    }
                    return;
                }
                // 下一页
                if (GameCanvas.isKeyPressed(1 << 1)) {
                    if (m_markedpage_index < m_markedpage_num_infos - 1) {
                        ++m_markedpage_index;
                    }
                    return;
                }
                // BACK (CANCEL)
                if (GameCanvas.isKeyPressed(1 << 18)) {
                	// markText and colorMarks are kept, but the next reply replaces them.
                	mode = 0;//取消当前模式，返回公告列表
                }
                break;
            }
        }
    }

    // ================= 工厂方法 =================

    /** 根据服务器推送的公告内容创建并添加到 UI 管理器 */
	public static final void loadAnnouncement(DataInputStream DS) {
        try {
            // Id 805 is also the id loadMarkedText looks up, so that reply reaches this page.
            AnnouncementPage news = (AnnouncementPage) ItemFactory.create(805);
            news.mode = 0;
            // The title is wrapped to 188 px, inside the 200 px title frame less its text inset.
            news.m_TitleInfos = GameUtils.wrapTextDefaultFont(DS.readUTF(), 188);

            byte size = DS.readByte();
            new StringBuffer().append("size=").append(size).toString();
            // An empty list returns before addWidget, so no page is added to UiResources here.
            if (size == 0) {
                return;
            }
            news.m_recordCount = size;
            news.m_records = new String[size];
            for (int i = 0; i < size; i++) {
                // Records get a 1-based prefix, e.g. the third becomes "3.text".
                news.m_records[i] = (i + 1) + "." + DS.readUTF();
            }

            // 初始化滚动标题
            if (news.m_TitleInfos != null) {
                int cnt = news.m_TitleInfos.length;
                if (cnt > 5) {
                    // Scrolling starts half a section low, so the first line begins mid-box.
                    news.m_scrollOffset = -(TITLE_SECTION_H >> 1);
                    news.m_isUpDown = true;
                    news.m_scrollLimit = cnt * ITEM_HEIGHT;
                }
            }

            // 计算列表分页信息
            if (news.m_records != null) {
                int total = news.m_records.length;
                news.m_page_num_infos = 0;
                news.m_page_index     = 0;
                // This is a ceiling division; for example, 13 records at 6 per page give 1 + 13 /
                // 6 = 3 pages.
                if (total % RECORDS_PER_PAGE > 0) {
                    news.m_page_num_infos++;
                }
                news.m_page_num_infos += total / RECORDS_PER_PAGE;
            }

            UiResources.getInstance().addWidget(news);
        } catch (Exception e) {
            GameUtils.logException(e);
        }
    }
    
    /** 根据服务器推送的标注文本更新已打开的公告界面 */
    public static final void loadMarkedText(DataInputStream DS) {
    	try {
			// If no page 805 is open, the stream is left unread, but the connection is still
			// released.
			AnnouncementPage pointer = (AnnouncementPage) UiResources.getInstance().findWidgetById(805);
			if (pointer != null) {
                pointer.mode = 1;
                String str2 = null;
                String str = DS.readUTF();
                if (str != null) {
                    StringBuffer buffer = new StringBuffer();
                	// Cleared before parsing so colors from an earlier text cannot apply to this
                	// one.
                	colorMarks.clear();
                    // Marked spans look like <mark c=RRGGBB>text</mark>. The formula below assumes
                    // exactly six hex digits per tag.
                    String strB = "<mark c=";
                    int m_MarkFlagPosition = 0;
                    int m_MarkFlagStartAfter = 0;
                    int nLensA = str.length();
                    int markCount = 0;
                    //记录字符串长度
                    int magFlagLen1 = strB.length();
                    int magFlagLen2 = "</mark>".length();
                    int colorFlagLen3 = "000000".length();
                    // Each pass finds the next opening tag, starting after the previous closing
                    // tag.
                    while ((m_MarkFlagPosition = str.indexOf(
                    		strB, 
                    		m_MarkFlagStartAfter)) != -1) {
                    	new StringBuffer().append("index=")
            				.append(m_MarkFlagPosition).toString();
                    	//计算颜色值所在的位置
                    	int colorLastFlagIdsA = m_MarkFlagPosition + magFlagLen1;
                        int colorLastFlagIdsB = str.indexOf('>',
                        		colorLastFlagIdsA);
                        // Plain text before the tag is copied unchanged.
                        buffer.append(str.substring(
                        		m_MarkFlagStartAfter,
                        		m_MarkFlagPosition));
                        new StringBuffer().append("buff=")
                        	.append(buffer.toString()).toString();
                        new StringBuffer().append("a1=").append(colorLastFlagIdsB).toString();
                        if (colorLastFlagIdsB != -1) {
                        	//获取需要标注格式的字符串长度
                        	m_MarkFlagStartAfter = str.indexOf("</mark>", colorLastFlagIdsB);
                        	// nLens is the length of the marked text between '>' and "</mark>".
                        	int nLens = m_MarkFlagStartAfter - colorLastFlagIdsB - 1;
                        	//获取需要标注格式的颜色字符串
                            int clr = Integer.parseInt(str.substring(colorLastFlagIdsA, colorLastFlagIdsB), 16);
                        	String aa = "" + clr; 
                        	//计算以移除格式说明后得到的正确位置 
                        	int pos;
                            int linecount = 0;
                        	// This counts the backticks before the tag. Each is subtracted from
                        	// the recorded positions, as if those characters were removed.
                        	pos = str.substring(0, m_MarkFlagPosition).indexOf('`');
                        	while (pos != -1) {
                        		linecount++;
                        		if (pos < m_MarkFlagPosition) {
                        			pos = str.substring(0, m_MarkFlagPosition).indexOf('`', pos + 1);
                        		} else {
                        			pos = -1;
                        		}
                        	}
                        	new StringBuffer().append("charth=").append(linecount).toString();
                        	for (int ii = 0; ii < nLens; ++ii) {
                        		// Each earlier tag pair removed 8 + 6 + 1 + 7 = 22 characters. For
                        		// example, "ab<mark c=FF0000>xy</mark>" stores keys 2 and 3 with
                        		// "16711680", matching x and y in "abxy".
                        		colorMarks.put("" + (m_MarkFlagPosition - markCount * (magFlagLen1 + colorFlagLen3 + 1 + magFlagLen2) + ii - linecount), aa);
                        		new StringBuffer().append("key=").append(m_MarkFlagPosition - markCount * (magFlagLen1 + colorFlagLen3 + 1 + magFlagLen2) + ii - linecount).append(";str=").append(aa).toString();
                        	}
                        }	
                        new StringBuffer().append("lastindex=").append(m_MarkFlagStartAfter).toString();
                        if (m_MarkFlagStartAfter != -1) {
                        	// The marked text is kept, the closing tag is skipped, and the tag
                        	// count grows for the next position shift.
                        	buffer.append(str.substring(colorLastFlagIdsB + 1, m_MarkFlagStartAfter));
                        	m_MarkFlagStartAfter += magFlagLen2;
                        	++markCount;
                        }
                    }
                    // Any text after the last closing tag is appended as plain text.
                    if (m_MarkFlagStartAfter < nLensA) {
                    	buffer.append(str.substring(m_MarkFlagStartAfter, nLensA));
                    }
                    str2 = buffer.toString();
                    new StringBuffer().append("a=").append(str2).toString();
                }
                
                // The text is wrapped to 194 px, within the 200 px clip used by paintContent.
                pointer.markText = GameUtils.wrapTextDefaultFont(str2, 194);
                AnnouncementPage target = pointer;
                // 计算列表分页信息
                if (pointer.markText != null) {
                    int total = target.markText.length;
                    target.m_markedpage_num_infos = 0;
                    target.m_markedpage_index     = 0;
                    // This uses the same ceiling division as the record list, with NUMS_PER_PAGE
                    // rows per page.
                    if (total % NUMS_PER_PAGE > 0) {
                        target.m_markedpage_num_infos++;
                    }
                    target.m_markedpage_num_infos += total / NUMS_PER_PAGE;
                }
                new StringBuffer().append("m_page_num_infos=").append(target.m_markedpage_num_infos).toString();
            }
			// The connection acquired in handleInput is released on both the normal path and the
			// exception path.
			GameManager.getInstance().connection.release();
		} catch (Exception e) {
			GameManager.getInstance().connection.release();
			GameUtils.logException(e);
		}
    }
}
