/*
 * Shows one server page of mails as a three-column table of mark box, title and time, and turns
 * keys into paging, marking and a per-mail action menu. readMailList parses a reply, reuses or
 * creates widget 304, fills mails and resets slice, cursor and loaded. requestPage sends folder
 * type, page index and page length and sets loaded, so handleInput ignores keys until the next
 * reply. Within a page, rowCount and pageIndex pick a slice of pageSize rows starting at
 * scrollOffset, while cursor indexes mails directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MailListScreen 邮件列表 - 邮件系统界面
// 支持多种邮件类型(普通邮件/系统邮件/收藏) 分页显示
// 提供 查看内容/删除/收藏 等操作
public final class MailListScreen extends BaseScreen {
    private final Image checkedIcon = UiResources.chooseImage; // 已选择标记图标
    private final Image newMarkIcon = UiResources.gotMessageImage; // 新邮件提示图标
    private static final int itemHeight = UiPainter.smallPad + 1; // 每行高度
    /**
     * Rows per visible slice, from computeRowsPerPage; readMailList also divides mailCount by it
     * to get pageTotal.
     */
    private short pageSize; // 每页行数
    private static short columnCount = 1; // 每页列数(分页方式)
    /**
     * Entries requested per server page, pageSize times columnCount; readMailList divides it back
     * by pageSize, rounding up, to get slices per page.
     */
    private short pageLength; // 实际一页最大条目数
    private String folderTitle; // 文件夹标题(普通邮件/系统邮件/收藏夹)
    private DateStamp[] mails; // 邮件列表数据
    /**
     * Slice index counted across all pages; getRowInPage subtracts pageIndex * columnCount to get
     * the slice inside the current page, and paintContent hands it to the page indicator.
     */
    private int rowCount; // 当前累计行数
    private int scrollOffset; // 滚动偏移量
    private short pageIndex; // 当前页索引
    /**
     * Absolute index into mails, not into the visible slice; setCursor sets it to -1 when there
     * are no mails.
     */
    private int cursor; // 光标位置(当前选中邮件索引)
    private int mailCount; // 邮件总数
    private int pageTotal; // 总页数
    /**
     * True from requestPage until readMailList stores the reply; while true, handleInput returns
     * before reading any key.
     */
    private boolean loaded; // 是否正在加载中
    private byte mailType; // 邮件类型: 0=系统 1=收藏夹 2=普通
    private int timeColumnWidth; // 时间列宽度
    private int selectColumnWidth; // 选择列宽度
    private int titleColumnWidth; // 标题列宽度
    private int titleScrollPixel; // 标题滚动像素(超出列宽时的滚动效果)
    private int titleScrollMax; // 标题最大滚动量

    // 构造函数 - 初始化列宽和布局参数
    public MailListScreen(int id) {
        super(id);
        setBounds(12, 12, 216, 285);
        pageSize = (short) computeRowsPerPage();
        pageLength = (short) (pageSize * columnCount);
        MailListScreen screen = this;
        timeColumnWidth = GameCanvas.font.stringWidth("120302") + 6;
        screen.selectColumnWidth = GameCanvas.font.stringWidth("选中") + 6;
        // The three columns share 194 pixels: the select and time columns take the width of their
        // sample text plus 6 pixels of padding, and the title column gets what is left.
        screen.titleColumnWidth = 194 - (screen.timeColumnWidth + screen.selectColumnWidth);
    }

    // 计算每页可显示的行数
    private static int computeRowsPerPage() {
        // Whole rows that fit under the header band: for example, with listHeight 200, bigPad 20
        // and itemHeight 17, (200 - 23) / 17 = 10 rows, integer division dropping the partial row.
        return (short) ((UiPainter.listHeight - (UiPainter.bigPad + 3)) / itemHeight);
    }

    // 获取每页总条目数
    public static int getPageLength() {
        return computeRowsPerPage() * columnCount;
    }

    // 在已打开的邮件列表中按 id 查找邮件
    public static final DateStamp findMailById(long mailId) {
        MailListScreen screen;
        if ((screen = (MailListScreen) UiResources.getInstance().findWidgetById(304)) == null) {
            return null;
        }
        DateStamp[] list;
        if ((list = screen.mails) == null) {
            return null;
        }
        int length = list.length;
        for (int i = 0; i < length; i++) {
            if (list[i].id == mailId) {
                return list[i];
            }
        }
        return null;
    }

    protected final void handleInput() {
        // A page request is outstanding, so keys are ignored until readMailList clears the flag.
        if (loaded) {
            return;
        }
        if (GameCanvas.isKeyPressed(1)) {
            MailListScreen screen = this;
            // Moving up inside the slice only shifts the cursor; on its first row the previous
            // slice or page is shown and the cursor goes to its last row.
            if (getCursorRow() != 0) {
                screen.setCursor(screen.cursor - 1);
                return;
            }
            screen.prevPage();
            // getPageItemCount() - 1 is used as an absolute index; with columnCount 1 and 7 mails
            // it gives 6. If prevPage sent a request instead, readMailList later resets the cursor
            // to 0.
            screen.setCursor(screen.getPageItemCount() - 1);
        } else if (GameCanvas.isKeyPressed(4)) {
            MailListScreen screen = this;
            if (screen.getCursorRow() != screen.getPageItemCount() - 1) {
                screen.setCursor(screen.cursor + 1);
                return;
            }
            screen.nextPage();
            screen.setCursor(screen.scrollOffset);
        } else {
            if (GameCanvas.isKeyPressed(8)) {
                prevPage();
                return;
            }
            if (GameCanvas.isKeyPressed(2)) {
                nextPage();
                return;
            }
            if (GameCanvas.isKeyPressed(262144)) {
                close();
                return;
            }
            if (GameCanvas.isKeyPressed(8192)) {
                MailListScreen screen = this;
                // Toggles the mark of the cursor mail; this enabled flag is what the menu labels
                // and the checked icon in paintContent read.
                if (mails != null && screen.mails.length > 0) {
                    if (screen.cursor < screen.mails.length && screen.mails[screen.cursor] != null) {
                        screen.mails[screen.cursor].enabled = !screen.mails[screen.cursor].enabled;
                    }
                    return;
                }
            } else if (GameCanvas.isKeyPressed(131072)) {
                MailListScreen screen = this;
                if (screen.mails[screen.cursor] != null) {
                    MailListScreen screen2 = screen;
                    // Menu items depend on the folder type and on whether the cursor mail is
                    // marked. Only type 2 offers moving to favorites, so its lists are one item
                    // longer. MailListMenuAction receives the same array.
                    String[] labels = null;
                    switch (screen2.mailType) {
                        case 0:
                            if (screen2.mails[screen2.cursor].enabled) {
                                labels = new String[]{ "查看", "删除选中", "取消全部", "取消标记", "返回" };
                                break;
                            }
                            labels = new String[]{ "查看", "删除", "标记全部", "标记", "返回" };
                            break;
                        case 1:
                            if (screen2.mails[screen2.cursor].enabled) {
                                labels = new String[]{ "查看", "删除选中", "取消全部", "取消标记", "返回" };
                                break;
                            }
                            labels = new String[]{ "查看", "删除", "标记全部", "标记", "返回" };
                            break;
                        case 2:
                            if (screen2.mails[screen2.cursor].enabled) {
                                labels = new String[]{ "查看", "收藏选中", "删除选中", "取消全部", "取消标记", "返回" };
                                break;
                            }
                            labels = new String[]{ "查看", "移往收藏夹", "删除", "标记全部", "标记", "返回" };
                            break;
                        default:
                            break;
                    }
                    String[] labelsCopy = labels;
                    SelectMenu menu;
                    (menu = (SelectMenu) UiResources.getInstance().createWidget(104)).setItems(labelsCopy);
                    menu.addListener(new MailListMenuAction(screen, menu, labelsCopy));
                }
            }
        }
    }

    // 上一页
    private void prevPage() {
        if (mails == null) {
            return;
        }
        // On the page's first slice the previous server page is requested; on page 0 nothing
        // happens.
        if (getRowInPage() == 0) {
            if (pageIndex > 0) {
                pageIndex--;
                requestPage();
                return;
            }
        } else {
            // Otherwise step back one slice; if that lands on the page's first slice the page is
            // requested again instead of scrolling locally.
            rowCount--;
            if (pageIndex * columnCount == rowCount) {
                requestPage();
                return;
            }
            // The cursor row is read before scrollOffset changes, because getCursorRow subtracts
            // the old offset; the cursor then keeps the same row in the new slice.
            int cursorRow = getCursorRow();
            scrollOffset = getRowInPage() * pageSize;
            setCursor(cursorRow + scrollOffset);
        }
    }

    // 下一页
    private void nextPage() {
        if (mails == null) {
            return;
        }
        if (getRowInPage() == columnCount - 1) {
            // Page count rounds up: 23 mails with pageLength 10 give (23 + 9) / 10 = 3, so the
            // last index is 2 and nextPage stops there.
            int pageCount = (mailCount + pageLength - 1) / pageLength;
            if (pageIndex < pageCount - 1) {
                pageIndex++;
                requestPage();
            }
            return;
        }
        // Advance one slice; if the slice just left was the page's first one, the page is
        // requested again rather than scrolled locally.
        rowCount++;
        if (pageIndex * columnCount == rowCount - 1) {
            requestPage();
            return;
        }
        int cursorRow = getCursorRow();
        scrollOffset = getRowInPage() * pageSize;
        // The last slice may be short, so the cursor is clamped: with 12 mails, pageSize 5 and
        // offset 10, row 3 would give 13 and becomes 11.
        if (cursorRow + scrollOffset >= mails.length) {
            setCursor(mails.length - 1);
            return;
        }
        setCursor(cursorRow + scrollOffset);
    }

    // 设置光标位置
    private void setCursor(int index) {
        if (mails == null || mails.length == 0) {
            cursor = -1;
            return;
        }
        // An out-of-range index keeps the old cursor, but the title scroll is still recomputed and
        // restarted for it.
        if (index >= 0 && index < mails.length) {
            cursor = index;
        }
        String label = mails[cursor].label;
        // Scroll range is how far the label overflows the title text area: a 150-pixel label in a
        // 120-pixel column scrolls 150 - 114 = 36 pixels; labels that fit get 0.
        titleScrollMax = GameCanvas.font.stringWidth(label) - (titleColumnWidth - 6);
        titleScrollMax = titleScrollMax < 0 ? 0 : titleScrollMax;
        titleScrollPixel = 0;
    }

    // 获取当前页内的行号
    private int getRowInPage() {
        return rowCount - pageIndex * columnCount;
    }

    // 获取当前页条目数
    private int getPageItemCount() {
        // Items in the current slice: pageSize, except on the page's last slice, where it is what
        // remains of mails after the earlier slices; with columnCount 1 that is mails.length.
        int rowInPage = getRowInPage();
        short columns = MailListScreen.columnCount;
        if (rowInPage == columns - 1) {
            return mails.length - (columns - 1) * pageSize;
        }
        return pageSize;
    }

    // 获取当前行
    private int getCursorRow() {
        return cursor - scrollOffset;
    }

    // 请求当前页数据
    public final void requestPage() {
        new StringBuffer().append("sendMailList m_index_page_server = ").append(pageIndex).toString();
        // Asks for the current folder and pageIndex with pageLength entries, then sets loaded so
        // input waits for the reply.
        GameManager.getInstance().connection.sendCmd458(mailType, pageIndex, computeRowsPerPage()
                * columnCount);
        loaded = true;
    }

    // 显示文件夹选择菜单
    public static final void showFolderMenu() {
        SelectMenu menu;
        (menu = (SelectMenu) UiResources.getInstance().createWidget(104)).setItems(new String[]{ "普通邮件",
                "系统邮件", "收藏夹", "写邮件", "返回" });
        menu.centerOnScreen();
        // The menu lists the three folders, composing and returning; ModeSelectAction is attached
        // to it as listener.
        menu.addListener(new ModeSelectAction(menu));
    }

    // 读取服务器返回的邮件列表
    public static final void readMailList(DataInputStream stream) throws IOException {
        // Reply layout: byte folder type, short page index, int total mails, int count in this
        // page, then count records of long id, byte kind, UTF title and long time.
        MailListScreen screen = (MailListScreen) UiResources.getInstance().findWidgetById(304);
        byte type = stream.readByte();
        short page = stream.readShort();
        int total;
        // An empty folder or an empty page ends here: without an open list only a notice is shown,
        // with one the list is closed before the notice.
        if ((total = stream.readInt()) == 0) {
            if (screen == null) {
                GameManager.getInstance().showDialog(1, "无邮件");
                return;
            }
            screen.close();
            GameManager.getInstance().showDialog(1, "收件箱所有邮件均被删除");
            return;
        }
        int count;
        if ((count = stream.readInt()) == 0) {
            if (screen == null) {
                GameManager.getInstance().showDialog(1, "无邮件");
                return;
            }
            screen.close();
            GameManager.getInstance().showDialog(1, "收件箱所有邮件均被删除");
            return;
        }
        if (screen == null) {
            screen = (MailListScreen) UiResources.getInstance().createWidget(304);
        }
        MailListScreen screen2 = screen;
        screen.mails = null;
        byte typeValue = type;
        MailListScreen screen3 = screen;
        screen.mailType = typeValue;
        switch (screen3.mailType) {
            case 1:
                screen3.folderTitle = "收藏夹";
                break;
            case 2:
                screen3.folderTitle = "普通邮件";
                break;
            default:
                screen3.folderTitle = "系统邮件";
                break;
        }
        screen.pageIndex = page;
        screen.mailCount = total;
        if (total == 0) {
            screen.mails = null;
        } else {
            screen.mails = new DateStamp[count];
            for (int i = 0; i < count; i++) {
                DateStamp stamp;
                (stamp = new DateStamp()).id = stream.readLong();
                stamp.kind = stream.readByte();
                stamp.label = stream.readUTF();
                // detail holds the text DateStamp.dateOf builds from the read long; it is what the
                // time column draws.
                stamp.detail = DateStamp.dateOf(stream.readLong());
                screen.mails[i] = stamp;
            }
        }
        MailListScreen screen4 = screen;
        MailListScreen screen5 = screen4;
        // Rounded up: 23 mails with pageSize 10 give (23 + 9) / 10 = 3.
        screen.pageTotal = (screen4.mailCount + screen5.pageSize - 1) / screen5.pageSize;
        MailListScreen screen6 = screen4;
        // Slices per server page, ceil(pageLength / pageSize), equal to columnCount; rowCount is
        // set to the received page's first slice so getRowInPage() is 0.
        int rowsPerPage = (screen4.pageLength + screen6.pageSize - 1) / screen6.pageSize;
        screen4.rowCount = screen6.pageIndex * rowsPerPage;
        // The view restarts at the page's first row and input is re-enabled; setCursor(0) then
        // computes the title scroll for the first mail.
        screen4.scrollOffset = 0;
        screen4.cursor = 0;
        screen4.loaded = false;
        screen.setCursor(0);
        MailScreen mailPage;
        if ((mailPage = (MailScreen) UiResources.getInstance().findWidgetById(305)) != null) {
            UiResources.getInstance().removeWidget(mailPage);
        }
        DateStamp.counter = 0;
    }

    // 渲染内容 - 三列表格布局 + 选择框 + 滚动标题 + 新邮件标记
    protected final void paintContent(Graphics graphics) {
        // Draws the panel, then the headers, then each column in its own pass over the same
        // visible slice, then the selector frame and page controls.
        UiPainter.drawTitledPanel(graphics, x, y, width, height, folderTitle);
        Graphics graphics1 = graphics;
        MailListScreen screen = this;
        int selectX = x + 8;
        int headerY = screen.y + UiPainter.headerHeight;
        UiPainter.drawCenteredLabel(graphics1, selectX, headerY, screen.selectColumnWidth, "选中");
        int titleX = selectX + (screen.selectColumnWidth + 3);
        UiPainter.drawCenteredLabel(graphics1, titleX, headerY, screen.titleColumnWidth, "标题");
        UiPainter.drawCenteredLabel(graphics1, titleX + (screen.titleColumnWidth + 3), headerY,
                screen.timeColumnWidth, "时间");
        int listTop = headerY + UiPainter.bigPad;
        int listX = x + 8;
        int rowTop = listTop;
        int rowX = listX;
        Graphics graphics2 = graphics;
        MailListScreen screen2 = this;
        if (mails != null) {
            int rowY = rowTop + 3;
            int colX = rowX;
            UiPainter.drawRingLayer(graphics2, colX, rowY, screen2.selectColumnWidth, itemHeight,
                    screen2.pageSize);
            int iconRowY = rowY;
            int iconColX = colX;
            Graphics iconGraphics = graphics2;
            MailListScreen iconScreen = screen2;
            // The slot image is offset into the cell by half the gap between itemHeight and
            // frameHeight (plus 3) and between the column width and frameWidth; the check mark
            // sits 2 pixels lower on top of it.
            int iconY = iconRowY + ((itemHeight - UiPainter.frameHeight) >> 1) + 3;
            int iconX = iconColX + ((iconScreen.selectColumnWidth - UiPainter.frameWidth) >> 1);
            int slot;
            // Each column loop walks rows from scrollOffset until pageSize rows or the end of
            // mails; null entries are skipped without advancing y.
            for (int row = 0; row < iconScreen.pageSize && (slot = iconScreen.scrollOffset + row) < iconScreen.mails.length; row++) {
                if (iconScreen.mails[slot] != null) {
                    iconGraphics.drawImage(UiResources.itemSlotImage, iconX, iconY, 20);
                    if (iconScreen.mails[slot].enabled) {
                        iconGraphics.drawImage(iconScreen.checkedIcon, iconX, iconY + 2, 20);
                    }
                    iconY += itemHeight;
                }
            }
            int titleCol = colX + (screen2.selectColumnWidth + 3);
            UiPainter.drawRingLayer(graphics2, titleCol, rowY, screen2.titleColumnWidth, itemHeight,
                    screen2.pageSize);
            int titleRowY = rowY;
            int titleColPos = titleCol;
            Graphics titleGraphics = graphics2;
            MailListScreen titleScreen = screen2;
            int clipX = titleGraphics.getClipX();
            int clipY = titleGraphics.getClipY();
            int clipWidth = titleGraphics.getClipWidth();
            int clipHeight = titleGraphics.getClipHeight();
            int textY = titleRowY + 3;
            int textX = titleColPos + 3;
            int textWidth = titleScreen.titleColumnWidth - 6;
            titleGraphics.setColor(UiResources.getColor(5));
            int slot2;
            for (int row2 = 0; row2 < titleScreen.pageSize && (slot2 = titleScreen.scrollOffset + row2) < titleScreen.mails.length; row2++) {
                if (titleScreen.mails[slot2] != null) {
                    // Clipping each title to its cell hides the part that overflows the column or
                    // has scrolled off its left edge; the clip saved above is restored after the
                    // loop.
                    titleGraphics.setClip(textX, textY, textWidth, itemHeight);
                    if (titleScreen.cursor == slot2) {
                        titleGraphics.drawString(titleScreen.mails[slot2].label, textX
                                - titleScreen.titleScrollPixel, textY, 0);
                        // The cursor row's title moves left one pixel per paint until
                        // titleScrollMax, then jumps back to 0; with a 0 range it stays still.
                        if (titleScreen.titleScrollPixel == titleScreen.titleScrollMax) {
                            titleScreen.titleScrollPixel = 0;
                        } else {
                            titleScreen.titleScrollPixel++;
                        }
                    } else {
                        titleGraphics.drawString(titleScreen.mails[slot2].label, textX, textY, 0);
                    }
                    textY += itemHeight;
                }
            }
            titleGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
            int timeCol = titleCol + (screen2.titleColumnWidth + 3);
            UiPainter.drawRingLayer(graphics2, timeCol, rowY, screen2.timeColumnWidth, itemHeight,
                    screen2.pageSize);
            int timeRowY = rowY;
            int timeColPos = timeCol;
            Graphics timeGraphics = graphics2;
            MailListScreen timeScreen = screen2;
            int timeTextY = timeRowY + 3;
            int timeTextX = timeColPos + 3;
            timeGraphics.setColor(UiResources.getColor(5));
            int slot3;
            for (int row3 = 0; row3 < timeScreen.pageSize && (slot3 = timeScreen.scrollOffset + row3) < timeScreen.mails.length; row3++) {
                if (timeScreen.mails[slot3] != null) {
                    timeGraphics.drawString(timeScreen.mails[slot3].detail, timeTextX, timeTextY, 0);
                    // The new-mail mark blinks, shown while tickCount % 6 is 0, 1 or 2, and only
                    // for kind 0 or 1; anchor 24 is Graphics.TOP | RIGHT, so x is the icon's right
                    // edge.
                    if (UiResources.tickCount % 6 < 3
                            && (timeScreen.mails[slot3].kind == 0 || timeScreen.mails[slot3].kind == 1)) {
                        timeGraphics.drawImage(timeScreen.newMarkIcon, timeTextX
                                + GameCanvas.font.stringWidth(timeScreen.mails[slot3].detail) + 2, timeTextY + 3,
                                24);
                    }
                    timeTextY += itemHeight;
                }
            }
            int selectMarkX = colX + 3;
            rowY += 2;
            int selectRowY = rowY;
            int slot4;
            // Finds the y of the cursor's row among the drawn rows; if the cursor is outside this
            // slice the frame stays on the first row.
            for (int row4 = 0; row4 < screen2.pageSize && (slot4 = screen2.scrollOffset + row4) < screen2.mails.length; row4++) {
                if (screen2.mails[slot4] != null) {
                    int selected;
                    if ((selected = screen2.cursor == slot4 ? 1 : 0) != 0) {
                        selectRowY = rowY;
                    }
                    rowY += itemHeight;
                }
            }
            // The clip is opened to a full 240 by 320 area so the frame spanning all columns is
            // not cut.
            graphics2.setClip(0, 0, 240, 320);
            UiPainter.drawSelectorFrame(graphics2, selectMarkX, selectRowY, 194, itemHeight);
        }
        int bottomX = x + (width >> 1);
        int bottomY = y + height - 4;
        int bottomXCopy = bottomX;
        Graphics graphics3 = graphics;
        MailListScreen screen3 = this;
        // The page control gets rowCount as the current position and at least 1 as the page total,
        // even before any mail count is known.
        UiPainter.drawPageControls(graphics3, bottomXCopy, bottomY, screen3.rowCount,
                screen3.pageTotal == 0 ? 1 : screen3.pageTotal);
    }

    static int getCursorOf(MailListScreen screen) {
        return screen.cursor;
    }

    static DateStamp[] getMailsOf(MailListScreen screen) {
        return screen.mails;
    }

    static short getPageSizeOf(MailListScreen screen) {
        return screen.pageSize;
    }

    static int getScrollOffsetOf(MailListScreen screen) {
        return screen.scrollOffset;
    }

    /**
     * Marks the screen as waiting for a server reply, which makes handleInput ignore keys.
     */
    static boolean setLoaded(MailListScreen screen, boolean flag) {
        screen.loaded = true;
        return true;
    }
}
