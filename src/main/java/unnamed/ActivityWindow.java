/*
 * Shows a paged list of activities received from the server and lets the player join one.
 * readWindows parses a message into parallel per-activity arrays on a window obtained from
 * ItemFactory, then buildRows turns them into three text lines and a status label per row and sets
 * up paging. paintContent draws the current page, and handleInput moves a cursor kept as page plus
 * row-in-page, from which selectedIndex and the scroll progress are recomputed. Confirming a
 * joinable entry opens a one-item SelectMenu wired to JoinActivityAction.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ActivityWindow extends BaseScreen
{
  private final int itemWidth = UiPainter.panelLeftX + 4;
  /**
   * Rows are three font lines plus 8 pixels: 2 above each line and 2 below the last, e.g.
   * fontHeight 12 gives 44.
   */
  private final int itemHeight = GameCanvas.fontHeight * 3 + 8;
  /**
   * The status button is four character widths plus 8 wide and one line plus 8 high, leaving 4
   * pixels around a label drawn at +4.
   */
  private final int buttonWidth = (GameCanvas.charWidth << 2) + 8;
  private final int buttonHeight = GameCanvas.fontHeight + 8;
  /**
   * Pixel height of the list clip: one full page when there is more than one page, otherwise the
   * height of all rows.
   */
  private int listHeight;
  private int progress = 0;
  private int selectedIndex = 0;
  /**
   * The cursor is kept as pageIndex and rowInPage; selectedIndex is only ever set from them by
   * updateSelection.
   */
  private int rowInPage;
  private int pageIndex;
  private int rowsPerPage;
  private int pageCount;
  private byte count = (byte)1;
  private byte[] types;
  private byte[] data1s;
  private byte[] data2s;
  private byte[] levels;
  private String[] names;
  private String[] timeTexts;
  private String[] descTexts;
  private String[] statusTexts;
  private String[][] rowTexts;

  public ActivityWindow(int id)
  {
    super(id);
    setBounds(12, 12, 216, 285);
  }

  /**
   * Builds per-row display strings from the arrays filled by readWindows and resets the cursor to
   * the first row of the first page. Backticks in the strings mark highlighted spans for
   * drawColoredText. With no entries it clears rowTexts and leaves paging as it was.
   */
  private void buildRows()
  {
    if (count <= 0) {
      rowTexts = null;

      return;
    }
    rowTexts = new String[count][3];
    statusTexts = new String[count];
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < count; i++)
    {
      // Type 1 shows a label from data1s (0 not started, 1 join now); type 2 shows used/allowed
      // counts. Other types or data1 values leave the status null, which drawColoredText skips.
      if (types[i] == 1)
      {
        if (data1s[i] == 0)
        {
          statusTexts[i] = "`未开始`";
        }
        else if (data1s[i] == 1)
        {
          statusTexts[i] = "`立即参与`";
        }
      } else if (types[i] == 2)
      {
        sb.append('`');
        // E.g. data1s 2 and data2s 5 give `2/5次`, the whole label highlighted.
        sb.append(new StringBuffer().append(String.valueOf(data1s[i])).append("/").append(String.valueOf(data2s[i])).append("次").toString());
        sb.append('`');
        statusTexts[i] = sb.toString();

        // The shared buffer is emptied after each use so the next string starts empty.
        sb.delete(0, sb.toString().length());
      }
      sb.append(new StringBuffer().append(names[i]).append(" (").append(levels[i]).append(")级").toString());
      rowTexts[i][0] = sb.toString();

      sb.delete(0, sb.toString().length());
      // Only the time value sits between backticks, so only it is highlighted.
      sb.append(new StringBuffer().append("时间： `").append(timeTexts[i]).append('`').toString());
      rowTexts[i][1] = sb.toString();

      sb.delete(0, sb.toString().length());
      rowTexts[i][2] = descTexts[i];
    }
    this.rowInPage = 0;
    pageIndex = 0;
    // Pages are rounded up, e.g. 7 entries at 3 rows per page give (7+2)/3 = 3 pages.
    rowsPerPage = UiPainter.listHeight / itemHeight;

    pageCount = 1;
    boolean hasPages = false;
    if (count > rowsPerPage)
    {
      pageCount = ((count + rowsPerPage - 1) / rowsPerPage);
      hasPages = true;
    }

    // With paging the list is one full page high even if the last page is short, e.g. 3 rows of 44
    // give 132.
    listHeight = (hasPages ? rowsPerPage * itemHeight : count * itemHeight);
    updateSelection();
    updateProgress();
  }

  /**
   * Draws the titled panel, then each row of the current page with frame, three text lines and
   * status button, then the scroll bar and page arrows.
   */
  protected final void paintContent(Graphics g) {
    UiPainter.drawTitledPanelEx(g, this.x, this.y, this.width, this.height, "活动", false, true);

    int contentX = this.x + 4;
    int contentY = this.y + UiPainter.headerHeight + 2;

    int savedClipX = g.getClipX();
    int savedClipY = g.getClipY();
    int savedClipWidth = g.getClipWidth();
    int savedClipHeight = g.getClipHeight();

    // Clipping to the list area hides rows past the current page, since the loop runs to the last
    // entry rather than the page end; the caller's clip is restored afterwards.
    g.setClip(contentX, contentY, this.itemWidth, this.listHeight);
    boolean isSelected = false;

    for (int i = pageIndex * rowsPerPage; i < count; i++)
    {
      UiPainter.drawRingFrame(g, contentX, contentY + (i - pageIndex * rowsPerPage) * itemHeight, this.itemWidth, itemHeight);

      // Only the selected row gets the extra border and a highlighted button, because isSelected
      // is reset after each row.
      if (i == selectedIndex) {
        isSelected = true;

        UiPainter.drawRingFrameWithBorder(g, contentX, contentY + (i - pageIndex * rowsPerPage) * itemHeight, this.itemWidth, itemHeight, UiResources.getColor(19));
      }

      drawColoredText(g, contentX + 4, contentY + (i - pageIndex * rowsPerPage) * itemHeight + 2, rowTexts[i][0], 16711680, 16777215, 16776960);

      drawColoredText(g, contentX + 4, contentY + (i - pageIndex * rowsPerPage) * itemHeight + 2 + 2 + GameCanvas.fontHeight, rowTexts[i][1], 16711680, 16777215, 16776960);

      drawColoredText(g, contentX + 4, contentY + (i - pageIndex * rowsPerPage) * itemHeight + 2 + 4 + (GameCanvas.fontHeight << 1), rowTexts[i][2], 16711680, 16777215, 16776960);

      int btnX = contentX + this.itemWidth - 4 - this.buttonWidth;
      // Centres the button vertically: the shift binds looser than the minus, so rows of 44 and a
      // button of 20 give an offset of 12.
      int btnY = contentY + (itemHeight - this.buttonHeight >> 1) + (i - pageIndex * rowsPerPage) * itemHeight;
      UiPainter.drawColoredBox(g, btnX, btnY, this.buttonWidth, this.buttonHeight, isSelected);

      drawColoredText(g, btnX + 4, btnY + 4, statusTexts[i], 16711680, 16777215, 16776960);

      isSelected = false;
    }

    UiPainter.drawScrollBar(g, this.x + UiPainter.panelRightX, contentY, listHeight, progress);

    if (pageCount != 0)
      UiPainter.drawPageArrows(g, this.x + (this.width >> 1), this.y + this.height - 12, pageIndex, pageCount, false, false);

    g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
  }

  // A backtick toggles highlighting; digits always use numberColor.
  private static void drawColoredText(Graphics g, int x, int y, String text, int numberColor, int highlightColor, int normalColor)
  {
    if (text == null) {
      return;
    }
    int len = text.length();
    int offsetX = 0;

    boolean useHighlight = false;

    for (int i = 0; i < len; i++)
    {
      char ch = text.charAt(i);

      // The backtick itself is not drawn and takes no width.
      if (ch == '`')
      {
        useHighlight = !useHighlight;
        g.setColor(highlightColor);
      }
      else
      {
        // Colour is set per character, so in `2/5次` the digits use numberColor while the slash and
        // 次 use highlightColor.
        if ((ch >= '0') && (ch <= '9')) {
          g.setColor(numberColor);
        } else if (!useHighlight) {
          g.setColor(normalColor);
        } else
        {
          g.setColor(highlightColor);
        }

        g.drawChar(ch, x + offsetX, y, 0);

        offsetX += GameCanvas.font.charWidth(ch);
      }
    }
  }

  /**
   * Keys 1 and 4 move the cursor, either confirm key acts on the selected entry, key 262144
   * closes.
   */
  protected final void handleInput()
  {
    if (GameCanvas.isKeyPressed(1))
    {
      // Stepping back from a page's first row goes to the last row of the previous page; at the
      // very first row nothing changes.
      if (rowInPage > 0) {
        rowInPage -= 1;
      } else if (pageIndex > 0)
      {
        pageIndex -= 1;
        rowInPage = (rowsPerPage - 1);
      }

      updateSelection();
      updateProgress();
    } else if (GameCanvas.isKeyPressed(4))
    {
      // Stepping forward stops at the last entry; from a page's last row it moves to the next
      // page's first row, if there is one.
      if (rowInPage < rowsPerPage - 1)
      {
        if (selectedIndex < count - 1)
          rowInPage += 1;
      }
      else if (pageIndex < pageCount - 1)
      {
        pageIndex += 1;
        rowInPage = 0;
      }

      updateSelection();
      updateProgress();
    }
    else if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192)))
    {
      if (count <= 0) {
        return;
      }
      boolean isExecuted = false;
      String msg = "";

      // Type 1 may be joined only when data1s is 1; type 2 only while used is below the limit,
      // e.g. 4/5 is allowed, 5/5 reports the limit reached. Refusals show msg in a dialog and
      // stop.
      switch (types[selectedIndex])
      {
      case 1:
        if (data1s[selectedIndex] == 0)
        {
          msg = "活动尚未开始！";
        } else if (data1s[selectedIndex] == 1)
        {
          isExecuted = true;
        }

        break;
      case 2:
        if (data1s[selectedIndex] < data2s[selectedIndex])
        {
          isExecuted = true;
        }
        else {
          msg = "活动次数已达上限！";
        }
      }if (!isExecuted) {
        GameManager.getInstance().showDialog(1, msg);
        return;
      }
      SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);

      selectMenu.setItems(new String[] { "立即参与" });
      selectMenu.addListener(new JoinActivityAction(this, selectMenu));
    } else if (GameCanvas.isKeyPressed(262144)) {
      close();
    }
  }

  /**
   * E.g. page 2 with 3 rows per page and row 1 gives index 7.
   */
  private void updateSelection() {
    selectedIndex = (pageIndex * rowsPerPage + rowInPage);
  }

  /**
   * Maps selectedIndex onto 0–100, e.g. index 2 of 5 entries gives 2*100/4 = 50. Counts of 0 or 1
   * use 2, so the divisor is 1 and progress stays 0.
   */
  private void updateProgress()
  {
    byte counter = count <= 1 ? 2 : count;

    progress = (selectedIndex * 100 / (counter - 1));
  }

  /**
   * Parses an activity list message. A leading byte 1 is followed by a count byte and, per entry,
   * four bytes (type, data1, data2, level) and three UTF strings (name, time, description) in that
   * order; the window is then built and added to the UI. Any other leading byte only closes the
   * stream.
   */
  public static final void readWindows(DataInputStream dis)
  {
    try
    {
      byte message = dis.readByte();

      if (message == 1) {
        ActivityWindow win = (ActivityWindow)ItemFactory.create(807);

        win.count = dis.readByte();

        win.types = new byte[win.count];
        win.data1s = new byte[win.count];
        win.data2s = new byte[win.count];
        win.levels = new byte[win.count];
        win.names = new String[win.count];
        win.timeTexts = new String[win.count];
        win.descTexts = new String[win.count];

        for (int i = 0; i < win.count; i++)
        {
          new StringBuffer().append("i=").append(i).toString();

          win.types[i] = dis.readByte();
          new StringBuffer().append("win.m_type=").append(win.types[i]).toString();

          win.data1s[i] = dis.readByte();
          new StringBuffer().append("win.m_data1=").append(win.data1s[i]).toString();

          win.data2s[i] = dis.readByte();
          new StringBuffer().append("win.m_data2=").append(win.data2s[i]).toString();

          win.levels[i] = dis.readByte();
          new StringBuffer().append("win.m_lv=").append(win.levels[i]).toString();

          win.names[i] = dis.readUTF();
          new StringBuffer().append("win.m_nameStrings=").append(win.names[i]).toString();

          win.timeTexts[i] = dis.readUTF();
          new StringBuffer().append("win.m_timeStrings=").append(win.timeTexts[i]).toString();

          win.descTexts[i] = dis.readUTF();
          new StringBuffer().append("win.m_dscripStrings=").append(win.descTexts[i]).toString();
        }

        win.buildRows();

        UiResources.getInstance().addWidget(win);
      }

      dis.close();
    } catch (Exception e) {
      // A read error is logged; if it occurs mid-parse the window is not added.
      GameUtils.logException(e);
    }
  }
}
