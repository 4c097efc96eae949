/*
 * Shows one page of a server-supplied ranking table inside a fixed panel, in one of nine modes.
 * The modes differ only in title, column headers, column weights and which ShopItem fields fill
 * the cells. Each static read method parses a reply into entries, sets panelMode and calls
 * initByMode, which lays out the columns and caches per-cell x positions and truncation flags that
 * paintContent and handleInput then rely on. handleInput advances a marquee for cut-off cells in
 * the selected row and moves the cursor; at a page edge it sends a request for the neighbouring
 * page, whose reply returns through the same read method and uses lastOffset to place the cursor.
 * The static helpers at the end hand the selected entry's id to the server or to the whisper
 * input.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankPanel extends BaseScreen {

    /**
     * Height of one table row: the font height plus 6 pixels of padding, so a 12 pixel font gives
     * 18 pixel rows.
     */
    private static final int rowHeight = GameCanvas.fontHeight + 6;
    /**
     * Height left for data rows after subtracting 12 pixels and one header row from the shared
     * list height. For example, a list height of 230 with 18 pixel rows leaves 230 - 12 - 18 =
     * 200.
     */
    private static final int listHeight = UiPainter.listHeight - 12 - rowHeight;

    /**
     * Integer division, so partial rows are dropped (200 / 18 = 11). It caps pageSize in every
     * read method and is the row count sent with each page request.
     */
    protected static final int visibleRows = listHeight / rowHeight;

    /**
     * Selects the table kind, 1 to 9. Each read method sets it before calling initByMode, and both
     * initByMode and paintContent switch on it.
     */
    private byte panelMode;
    private String title;
    /**
     * Header strings of the current table, indexed by column and drawn in the header cells.
     */
    private String[] columnTitles;
    private int columnCount;
    /**
     * Left edge of each column relative to the panel's x, filled by layoutColumns.
     */
    private int[] columnX;
    /**
     * Pixel width of each column. The last column also absorbs any leftover pixels of the 200
     * pixel row.
     */
    private int[] columnWidths;
    /**
     * Compared with offset to detect the last page and passed to the page controls, so it is used
     * as the number of pages.
     */
    private short totalCount;
    /**
     * Index of the page currently shown, as read from the reply. Page requests ask for this value
     * plus or minus one.
     */
    private short offset;
    /**
     * Page index at the moment a page request was sent. initByMode compares it with offset to
     * decide whether the cursor lands on the first or last row.
     */
    private short lastOffset;
    /**
     * Row index of the cursor within the current page, from 0 to pageSize - 1.
     */
    private short selectedRow;
    /**
     * Rows on the current page as sent by the server, clamped to visibleRows. It sizes the
     * per-cell arrays.
     */
    private short pageSize;
    /**
     * Per row and column, true when the measured text is wider than the column minus its 6 pixel
     * padding. Only these cells scroll.
     */
    private boolean[][] truncated;
    /**
     * Per row and column, how many pixels the text is shifted left by the marquee. Painting
     * subtracts it from cellX.
     */
    private int[][] scrollOffsets;
    /**
     * Absolute screen x where each cell's text starts before scrolling. It is also the left edge
     * of that cell's clip rectangle.
     */
    private int[][] cellX;
    /**
     * ShopItem records of the current page in display order. It is cleared and refilled under the
     * panel's lock by each read method.
     */
    private Vector entries = new Vector();
    /**
     * Marquee phase per column: 0 waits, 1 scrolls, 2 pauses before resetting.
     */
    private int[] scrollState;
    /**
     * Tick count at which the current wait or pause began. Zero means the wait has not started
     * yet.
     */
    private int[] scrollStart;
    /**
     * Per-column tick counter, advanced on each handleInput pass while that column of the selected
     * row is truncated.
     */
    private int[] scrollTicks;

    /**
     * The bounds match the rectangle paintContent passes to drawTitledPanelEx, so the frame and
     * the widget area coincide.
     */
    public RankPanel(int id) {
        super(id);
        setBounds(12, 12, 216, 285);
    }

    /**
     * Rebuilds the layout for panelMode after new entries arrive. Mode 1 is handled inline and
     * modes 2 to 9 delegate to a build method; all follow the same pattern of layoutColumns, fresh
     * per-cell arrays, then measuring each entry's text. After that, it places the cursor if the
     * page changed.
     */
    private void initByMode() {
        switch (panelMode) {
            case 1: {
                title = "\u5bb6\u65cf\u6392\u884c";
                String[] familyHeaders = {"\u5bb6\u65cf", "\u7b49\u7ea7", "\u4eba\u6570/\u4e0a\u9650"};
                int[] familyWeights = {5, 2, 3};
                layoutColumns(familyHeaders.length, familyHeaders, familyWeights);
                // The row dimension is pageSize, and the loop below indexes by entry position.
                // This holds because each read method adds exactly pageSize entries.
                truncated = new boolean[pageSize][columnCount];
                scrollOffsets = new int[pageSize][columnCount];
                cellX = new int[pageSize][columnCount];
                // New per-column arrays start every marquee in its waiting phase with no ticks
                // counted.
                scrollState = new int[columnCount];
                scrollStart = new int[columnCount];
                scrollTicks = new int[columnCount];

                int count = entries.size();
                int maxLen = 0;
                int maxWidth = 0;
                int maxIdx = 0;
                ShopItem best = null;

                for (int i = 0; i < count; i++) {
                    ShopItem entry = (ShopItem) entries.elementAt(i);
                    // Converts the column's panel-relative x to an absolute screen x.
                    int tx = x + columnX[0];
                    String name = "" + entry.title;
                    int iconW;
                    // Level icons drawn before the name take horizontal space, so their width is
                    // added before the fit test. Tiers other than 1, 2 and 5 get no icon.
                    switch (entry.tier) {
                        case 1:
                            iconW = BattleScene.levelIcons[0].getWidth();
                            break;
                        case 2:
                            iconW = BattleScene.levelIcons[1].getWidth();
                            break;
                        case 5:
                            iconW = BattleScene.levelIcons[2].getWidth();
                            break;
                        default:
                            iconW = 0;
                            break;
                    }
                    int totalW = GameCanvas.font.stringWidth(name) + iconW;
                    int avail = columnWidths[0] - 6;
                    // In both branches the name starts 3 pixels inside the column. Only the
                    // truncated flag differs, and it enables the marquee for this cell.
                    if (totalW <= avail) {
                        cellX[i][0] = tx + 3;
                    } else {
                        truncated[i][0] = true;
                        cellX[i][0] = tx + 3;
                    }
                    tx = x + columnX[1];
                    String levelText = "" + entry.quantity;
                    int levelW = GameCanvas.font.stringWidth(levelText);
                    avail = columnWidths[1] - 6;
                    if (levelW <= avail) {
                        // Subtraction binds tighter than the shift, so this centres the text. A 38
                        // pixel column with 14 pixel text starts 12 pixels in.
                        cellX[i][1] = tx + (columnWidths[1] - levelW >> 1);
                    } else {
                        // Text too wide to centre is left aligned 3 pixels in and flagged so the
                        // marquee can reveal the rest.
                        truncated[i][1] = true;
                        cellX[i][1] = tx + 3;
                    }
                    tx = x + columnX[2];
                    // Renders two counts as "a/b", for example 12/30. The pair is measured as one
                    // string.
                    String countText = "" + entry.speed + "/" + entry.luck;
                    int countW = GameCanvas.font.stringWidth(countText);
                    avail = columnWidths[2] - 6;
                    if (countW <= avail) {
                        cellX[i][2] = tx + (columnWidths[2] - countW >> 1);
                    } else {
                        truncated[i][2] = true;
                        cellX[i][2] = tx + 3;
                    }
                }
                break;
            }
            // Modes 2 to 9 repeat the mode 1 pattern with their own headers, weights and fields.
            case 2:
                buildLevelTable();
                break;
            case 3:
                buildWealthTable();
                break;
            case 4:
                buildKillTable();
                break;
            case 5:
                buildContributionTable();
                break;
            case 6:
                buildWarTable();
                break;
            case 7:
                buildGatherTable();
                break;
            case 8:
                buildAttackTable();
                break;
            case 9:
                buildSocialTable();
                break;
        }

        // after a page change, keep the cursor at the edge it moved across
        if (lastOffset != offset) {
            // The && group binds before ||. The cursor goes to row 0 when moving forward
            // (lastOffset <= offset) or when wrapping from the last page to page 0 with more than
            // two pages. Otherwise it moves backward and goes to the last row. For example,
            // lastOffset 3 and offset 2 gives selectedRow = pageSize - 1. When the page is
            // unchanged, the cursor stays where it was.
            if (offset == 0 && lastOffset == totalCount - 1 && totalCount > 2 || lastOffset <= offset) {
                selectedRow = 0;
            } else {
                selectedRow = (short) (pageSize - 1);
            }
        }
    }

    /**
     * Splits a 200 pixel row starting at panel x + 8 into columns separated by 3 pixel gaps.
     * Widths are proportional to weights, which should total 10. For weights 5, 2, 3: perUnit is
     * (200 - 9) / 10 = 19, giving widths 95, 38, 57 at x 8, 106, 147. Used width is 190 + 6 = 196,
     * so the last column grows by 4 to 61 and ends exactly at 208.
     */
    private void layoutColumns(int count, String[] headers, int[] weights) {
        columnCount = count;
        columnTitles = null;
        // The caller's header array is kept by reference and read during painting.
        columnTitles = headers;
        columnX = new int[columnCount];
        columnWidths = new int[columnCount];
        // weights are in tenths of a 200 pixel row
        int perUnit = (200 - columnCount * 3) / 10;
        int xPos = 8;
        int usedWidth = 0;
        for (int i = 0; i < columnCount; i++) {
            columnWidths[i] = weights[i] * perUnit;
            columnX[i] = xPos;
            xPos += columnWidths[i] + 3;
            usedWidth += columnWidths[i];
        }
        usedWidth += (columnCount - 1) * 3;
        // For two columns with weights 5 and 5, widths 95 + 95 + 3 = 193, so the second column
        // becomes 102 and the row still ends at 208.
        if (usedWidth < 200) {
            columnWidths[columnCount - 1] += 200 - usedWidth;
        }
    }

    /**
     * Mode 2 table with three columns (weights 5, 2, 3). The third column shows the class name
     * indexed by each entry's grade.
     */
    private void buildLevelTable() {
        title = "\u7b49\u7ea7\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u7b49\u7ea7", "\u804c\u4e1a"};
        int[] weights = {5, 2, 3};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            String levelText = "" + entry.quantity;
            int levelW = GameCanvas.font.stringWidth(levelText);
            avail = columnWidths[1] - 6;
            if (levelW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - levelW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
            tx = x + columnX[2];
            // grade comes from the last byte of the block read in readLevelRank. It must be a
            // valid index into PlayerRole.classNames, or this line throws.
            String className = PlayerRole.classNames[entry.grade];
            int classW = GameCanvas.font.stringWidth(className);
            avail = columnWidths[2] - 6;
            if (classW <= avail) {
                cellX[i][2] = tx + (columnWidths[2] - classW >> 1);
            } else {
                truncated[i][2] = true;
                cellX[i][2] = tx + 3;
            }
        }
    }

    /**
     * Mode 3 table with two equal columns. Only the name is measured. The second column is always
     * placed 3 pixels in and never flagged, because drawWealthRows draws it as a counter.
     */
    private void buildWealthTable() {
        title = "\u8d22\u5bcc\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u91d1\u94b1"};
        int[] weights = {5, 5};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            // No fit test here, so truncated[i][1] stays false and the marquee never moves this
            // column.
            cellX[i][1] = tx + 3;
        }
    }

    /**
     * Mode 4 table with two equal columns. The second column centres entry.slot as text.
     */
    private void buildKillTable() {
        title = "\u51fb\u6740\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u51fb\u6740"};
        int[] weights = {5, 5};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            String killText = "" + entry.slot;
            int killW = GameCanvas.font.stringWidth(killText);
            avail = columnWidths[1] - 6;
            if (killW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - killW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
        }
    }

    /**
     * Mode 5 table with weights 4, 3, 3. That gives widths 76, 57, 61 at x 8, 87, 147 after the
     * last column takes the 4 spare pixels. The columns hold the name, entry.note and
     * entry.minPrice.
     */
    private void buildContributionTable() {
        title = "\u8d21\u732e\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u5bb6\u65cf\u540d", "\u8d21\u732e\u503c"};
        int[] weights = {4, 3, 3};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            // Concatenating with "" makes a null note render as the text "null" rather than fail
            // when measured.
            String zoneName = "" + entry.note;
            int zoneW = GameCanvas.font.stringWidth(zoneName);
            avail = columnWidths[1] - 6;
            if (zoneW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - zoneW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
            tx = x + columnX[2];
            String valueText = "" + entry.minPrice;
            int valueW = GameCanvas.font.stringWidth(valueText);
            avail = columnWidths[2] - 6;
            if (valueW <= avail) {
                cellX[i][2] = tx + (columnWidths[2] - valueW >> 1);
            } else {
                truncated[i][2] = true;
                cellX[i][2] = tx + 3;
            }
        }
    }

    /**
     * Mode 6 table with two equal columns. The second column centres entry.maxPrice.
     */
    private void buildWarTable() {
        title = "\u6218\u529f\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u6218\u529f"};
        int[] weights = {5, 5};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            String scoreText = "" + entry.maxPrice;
            int scoreW = GameCanvas.font.stringWidth(scoreText);
            avail = columnWidths[1] - 6;
            if (scoreW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - scoreW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
        }
    }

    /**
     * Mode 7 table with two equal columns. The second column centres entry.hp.
     */
    private void buildGatherTable() {
        title = "\u91c7\u96c6\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u91c7\u96c6\u91cf"};
        int[] weights = {5, 5};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            String amountText = "" + entry.hp;
            int amountW = GameCanvas.font.stringWidth(amountText);
            avail = columnWidths[1] - 6;
            if (amountW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - amountW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
        }
    }

    /**
     * Mode 8 table with two equal columns. The second column centres entry.attack.
     */
    private void buildAttackTable() {
        title = "\u653b\u4f10\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u6210\u529f\u6b21\u6570"};
        int[] weights = {5, 5};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            String amountText = "" + entry.attack;
            int amountW = GameCanvas.font.stringWidth(amountText);
            avail = columnWidths[1] - 6;
            if (amountW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - amountW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
        }
    }

    /**
     * Mode 9 table with two equal columns. The second column centres entry.defense.
     */
    private void buildSocialTable() {
        title = "\u793e\u4ea4\u6392\u884c";
        String[] headers = {"\u73a9\u5bb6\u59d3\u540d", "\u77e5\u540d\u5ea6"};
        int[] weights = {5, 5};
        layoutColumns(headers.length, headers, weights);
        truncated = new boolean[pageSize][columnCount];
        scrollOffsets = new int[pageSize][columnCount];
        cellX = new int[pageSize][columnCount];
        scrollState = new int[columnCount];
        scrollStart = new int[columnCount];
        scrollTicks = new int[columnCount];

        int count = entries.size();
        int maxLen = 0;
        int maxWidth = 0;
        int maxIdx = 0;
        ShopItem best = null;

        for (int i = 0; i < count; i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int tx = x + columnX[0];
            String name = "" + entry.title;
            int iconW;
            switch (entry.tier) {
                case 1:
                    iconW = BattleScene.levelIcons[0].getWidth();
                    break;
                case 2:
                    iconW = BattleScene.levelIcons[1].getWidth();
                    break;
                case 5:
                    iconW = BattleScene.levelIcons[2].getWidth();
                    break;
                default:
                    iconW = 0;
                    break;
            }
            int totalW = GameCanvas.font.stringWidth(name) + iconW;
            int avail = columnWidths[0] - 6;
            if (totalW <= avail) {
                cellX[i][0] = tx + 3;
            } else {
                truncated[i][0] = true;
                cellX[i][0] = tx + 3;
            }
            tx = x + columnX[1];
            String reputationText = "" + entry.defense;
            int reputationW = GameCanvas.font.stringWidth(reputationText);
            avail = columnWidths[1] - 6;
            if (reputationW <= avail) {
                cellX[i][1] = tx + (columnWidths[1] - reputationW >> 1);
            } else {
                truncated[i][1] = true;
                cellX[i][1] = tx + 3;
            }
        }
    }

    /**
     * Draws the frame, one header cell and one list frame per column, and then the rows of the
     * current mode. The row drawing depends on cellX, scrollOffsets and columnWidths from the last
     * initByMode, so it assumes a read method has already run for this panelMode.
     */
    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanelEx(g, 12, 12, 216, 285, title, true, true);

        // Header cells sit 3 pixels below the panel's title bar. Each column's list frame starts
        // one row and 3 pixels lower, and is listHeight tall.
        int headerY = y + UiPainter.headerHeight + 3;

        for (int i = 0; i < columnCount; i++) {
            int colX = x + columnX[i];
            UiPainter.drawLabeledPanel(g, colX, headerY, columnWidths[i], rowHeight, columnTitles[i]);
            UiPainter.drawMiniFrame(g, colX, headerY + rowHeight + 3, columnWidths[i], listHeight);
        }

        // 0xFFFFFF, which is white in the RGB form Graphics.setColor takes.
        int textColor = 16777215;
        // g2 and self are only aliases of g and this. The mode 1 branch reads the same fields the
        // draw methods use.
        Graphics g2 = g;
        RankPanel self = this;
        switch (panelMode) {
            case 1:
                // Resets the clip to the full 240 by 320 screen, so the selector frame is not cut
                // by a clip left over from an earlier cell.
                g2.setClip(0, 0, 240, 320);
                if (self.entries != null && self.entries.size() > 0) {
                    for (int i = 0; i < self.entries.size(); i++) {
                        ShopItem entry = (ShopItem) self.entries.elementAt(i);
                        int rowX = self.x + self.columnX[0];
                        // Rows begin 12 pixels below the header row and step by rowHeight. With a
                        // 20 pixel title bar and 18 pixel rows, row 2 sits at y + 20 + 18 + 12 +
                        // 36 = y + 86.
                        int rowY = self.y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
                        if (i == self.selectedRow) {
                            // The selector spans the full 200 pixel row from the first column's
                            // left edge and starts 3 pixels above the text baseline area.
                            UiPainter.drawSelectorFrame(g2, rowX, rowY - 3, 200, rowHeight);
                        }
                        // The marquee works by moving the text left by the scroll offset while the
                        // clip below stays fixed at the cell. The hidden part then slides into
                        // view.
                        int nameX = self.cellX[i][0] - self.scrollOffsets[i][0];
                        int maxNameW = self.columnWidths[0] - 6;
                        // The clip width excludes the 3 pixel padding on both sides, so scrolled
                        // text never spills into the next column.
                        g2.setClip(self.cellX[i][0], rowY, maxNameW, rowHeight);
                        drawEntryCell(g2, entry, nameX, rowY, textColor);
                        int maxLevelW = self.columnWidths[1] - 6;
                        g2.setClip(self.cellX[i][1], rowY, maxLevelW, rowHeight);
                        int levelX = self.cellX[i][1] - self.scrollOffsets[i][1];
                        drawText(g2, "" + entry.quantity, levelX, rowY, textColor);
                        int maxCountW = self.columnWidths[2] - 6;
                        g2.setClip(self.cellX[i][2], rowY, maxCountW, rowHeight);
                        int countX = self.cellX[i][2] - self.scrollOffsets[i][2];
                        drawText(g2, "" + entry.speed + "/" + entry.luck, countX, rowY, textColor);
                    }
                }
                break;
            case 2:
                drawFamilyRows(g2, textColor);
                break;
            case 3:
                drawWealthRows(g2, textColor);
                break;
            case 4:
                drawKillRows(g2, textColor);
                break;
            case 5:
                drawContributionRows(g2, textColor);
                break;
            case 6:
                drawWarRows(g2, textColor);
                break;
            case 7:
                drawGatherRows(g2, textColor);
                break;
            case 8:
                drawAttackRows(g2, textColor);
                break;
            case 9:
                drawSocialRows(g2, textColor);
                break;
        }

        // Page controls are centred horizontally 4 pixels above the panel bottom, and are skipped
        // while there are no pages.
        if (totalCount > 0) {
            UiPainter.drawPageControls(g, x + (width >> 1), y + height - 4, offset, totalCount);
        }
    }

    /**
     * Draws a name with the level icon chosen by tier (1, 2 and 5 each map to one of the three
     * icons) or as plain text for any other tier. A null entry draws nothing.
     */
    private void drawEntryCell(Graphics g, ShopItem entry, int cellX, int rowY, int textColor) {
        if (entry == null) {
            return;
        }
        switch (entry.tier) {
            case 1:
                drawIconText(g, BattleScene.levelIcons[1], entry.title, cellX, rowY, textColor);
                break;
            case 2:
                drawIconText(g, BattleScene.levelIcons[2], entry.title, cellX, rowY, textColor);
                break;
            case 5:
                drawIconText(g, BattleScene.levelIcons[0], entry.title, cellX, rowY, textColor);
                break;
            default:
                drawText(g, entry.title, cellX, rowY, textColor);
                break;
        }
    }

    /**
     * Anchor 0 is treated by MIDP as TOP | LEFT, so x and y are the text's top-left corner. Null
     * text is skipped.
     */
    private static void drawText(Graphics g, String text, int x, int y, int color) {
        if (text == null) {
            return;
        }
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    /**
     * Draws the icon at x and the text 1 pixel past the icon's right edge, both anchored top-left.
     * The text position reads the icon's width even when the icon was not drawn.
     */
    private static void drawIconText(Graphics g, Image icon, String text, int x, int y, int color) {
        if (icon != null) {
            g.drawImage(icon, x, y, 0);
        }
        if (text != null) {
            g.setColor(color);
            g.drawString(text, x + icon.getWidth() + 1, y, 0);
        }
    }

    /**
     * Draws the mode 2 rows in the same way as the mode 1 branch of paintContent. The third column
     * shows the class name looked up by grade.
     */
    private void drawFamilyRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            // Position and clip for each cell follow the same pattern: text at cellX minus the
            // scroll offset, clipped to the column width less 6.
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxLevelW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxLevelW, rowHeight);
            int levelX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.quantity, levelX, rowY, color);
            int maxClassW = columnWidths[2] - 6;
            g.setClip(cellX[i][2], rowY, maxClassW, rowHeight);
            int classX = cellX[i][2] - scrollOffsets[i][2];
            drawText(g, PlayerRole.classNames[entry.grade], classX, rowY, color);
        }
    }

    /**
     * Draws the mode 3 rows. The second column is clipped to the full column width and drawn by
     * UiPainter.drawTripleCounterRightLow from entry.endTime instead of as scrolled text.
     */
    private void drawWealthRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, cellX[i][0] - scrollOffsets[i][0], rowY, color);
            g.setClip(cellX[i][1], rowY, columnWidths[1], rowHeight);
            UiPainter.drawTripleCounterRightLow(g, cellX[i][1], rowY, entry.endTime, false);
        }
    }

    /**
     * Draws the mode 4 rows, with the second column showing entry.slot.
     */
    private void drawKillRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxKillW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxKillW, rowHeight);
            int killX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.slot, killX, rowY, color);
        }
    }

    /**
     * Draws the mode 5 rows, with entry.note and entry.minPrice in the second and third columns.
     */
    private void drawContributionRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxValueW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxValueW, rowHeight);
            int valueX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.note, valueX, rowY, color);
            int maxTotalW = columnWidths[2] - 6;
            g.setClip(cellX[i][2], rowY, maxTotalW, rowHeight);
            int totalX = cellX[i][2] - scrollOffsets[i][2];
            drawText(g, "" + entry.minPrice, totalX, rowY, color);
        }
    }

    /**
     * Draws the mode 6 rows, with entry.maxPrice in the second column.
     */
    private void drawWarRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxScoreW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxScoreW, rowHeight);
            int scoreX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.maxPrice, scoreX, rowY, color);
        }
    }

    /**
     * Draws the mode 7 rows, with entry.hp in the second column.
     */
    private void drawGatherRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxAmountW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxAmountW, rowHeight);
            int amountX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.hp, amountX, rowY, color);
        }
    }

    /**
     * Draws the mode 8 rows, with entry.attack in the second column.
     */
    private void drawAttackRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxAmountW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxAmountW, rowHeight);
            int amountX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.attack, amountX, rowY, color);
        }
    }

    /**
     * Draws the mode 9 rows, with entry.defense in the second column.
     */
    private void drawSocialRows(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ShopItem entry = (ShopItem) entries.elementAt(i);
            int rowX = x + columnX[0];
            int rowY = y + UiPainter.headerHeight + rowHeight + 12 + i * rowHeight;
            if (i == selectedRow) {
                UiPainter.drawSelectorFrame(g, rowX, rowY - 3, 200, rowHeight);
            }
            int nameX = cellX[i][0] - scrollOffsets[i][0];
            int maxNameW = columnWidths[0] - 6;
            g.setClip(cellX[i][0], rowY, maxNameW, rowHeight);
            drawEntryCell(g, entry, nameX, rowY, color);
            int maxReputationW = columnWidths[1] - 6;
            g.setClip(cellX[i][1], rowY, maxReputationW, rowHeight);
            int reputationX = cellX[i][1] - scrollOffsets[i][1];
            drawText(g, "" + entry.defense, reputationX, rowY, color);
        }
    }

    /**
     * Runs the marquee step first, then handles at most one key per call, checked in a fixed
     * order; each branch returns after acting. Page changes only send a request here. The new page
     * and cursor position are set later by the read method that handles the reply.
     */
    protected final void handleInput() {
        RankPanel self = this;
        // marquee for cells of the selected row that do not fit: wait, scroll, pause, reset
        if (self.truncated != null && self.scrollOffsets != null && self.selectedRow < self.truncated.length) {
            for (int col = 0; col < self.columnCount; col++) {
                if (self.truncated[self.selectedRow][col]) {
                    // Ticks only advance for truncated cells of the selected row, so other rows
                    // never scroll.
                    self.scrollTicks[col]++;
                    int ticks = self.scrollTicks[col];
                    // If the counter wraps past the int range it restarts at 0. The next pass then
                    // begins counting again from 1.
                    if (ticks < 0) {
                        self.scrollTicks[col] = 0;
                    }
                    switch (self.scrollState[col]) {
                        case 0:
                            // The counter was just incremented to at least 1, so storing it here
                            // never leaves the zero sentinel in place. For example, start 1
                            // switches to scrolling at tick 21.
                            if (self.scrollStart[col] == 0) {
                                self.scrollStart[col] = self.scrollTicks[col];
                            } else if (self.scrollTicks[col] - self.scrollStart[col] >= 20) {
                                self.scrollState[col] = 1;
                                self.scrollStart[col] = 0;
                            }
                            break;
                        case 1:
                            // Scrolls 1 pixel per pass until the offset reaches the column width
                            // minus 6, for example 89 pixels in a 95 pixel name column, and then
                            // enters the pause phase.
                            if (self.scrollOffsets[self.selectedRow][col] < self.columnWidths[col] - 6) {
                                self.scrollOffsets[self.selectedRow][col]++;
                            } else {
                                self.scrollState[col] = 2;
                            }
                            break;
                        case 2:
                            if (self.scrollStart[col] == 0) {
                                self.scrollStart[col] = self.scrollTicks[col];
                            } else if (self.scrollTicks[col] - self.scrollStart[col] >= 10) {
                                self.scrollState[col] = 0;
                                self.scrollStart[col] = 0;
                                self.scrollOffsets[self.selectedRow][col] = 0;
                            }
                            break;
                    }
                }
            }
        }

        // Closing takes priority over every other key.
        if (GameCanvas.isKeyPressed(262144)) {
            close();
            return;
        }
        // previous row, requesting the previous page at the top
        if (GameCanvas.isKeyPressed(1)) {
            RankPanel self2 = self;
            // Nothing happens on row 0 of page 0. On row 0 of a later page, the previous page is
            // requested instead of moving the cursor.
            if (self2.selectedRow != 0 || self2.offset != 0) {
                if (self2.selectedRow == 0) {
                    // Recording the current page lets initByMode see a backward move and put the
                    // cursor on the last row when the reply arrives.
                    self2.lastOffset = self2.offset;
                    // Sends the mode, the wanted page index and the rows per page. The reply is
                    // expected to come back through the read method for this mode.
                    GameManager.getInstance().connection.sendTypedShortPair(self2.panelMode, (short) (self2.offset - 1), (short) visibleRows);
                } else {
                    self2.selectedRow--;
                    // Clears the scroll offsets of every other row, so the row just left shows its
                    // text from the start again.
                    self2.resetScroll();
                }
            }
            return;
        }
        // next row, requesting the next page at the bottom
        if (GameCanvas.isKeyPressed(4)) {
            RankPanel self2 = self;
            // Nothing happens on the last row of the last page. On the last row of an earlier
            // page, the next page is requested.
            if (self2.selectedRow != self2.pageSize - 1 || self2.offset != self2.totalCount - 1) {
                if (self2.selectedRow == self2.pageSize - 1) {
                    self2.lastOffset = self2.offset;
                    GameManager.getInstance().connection.sendTypedShortPair(self2.panelMode, (short) (self2.offset + 1), (short) visibleRows);
                } else {
                    self2.selectedRow++;
                    self2.resetScroll();
                }
            }
            return;
        }
        // previous page
        if (GameCanvas.isKeyPressed(8)) {
            RankPanel self2 = self;
            // Requests the previous page directly, without moving the cursor first. Page 0 ignores
            // the key.
            if (self2.offset != 0) {
                self2.lastOffset = self2.offset;
                GameManager.getInstance().connection.sendTypedShortPair(self2.panelMode, (short) (self2.offset - 1), (short) visibleRows);
            }
            return;
        }
        // next page
        if (GameCanvas.isKeyPressed(2)) {
            RankPanel self2 = self;
            // Requests the next page directly. The last page, totalCount - 1, ignores the key.
            if (self2.offset != self2.totalCount - 1) {
                self2.lastOffset = self2.offset;
                GameManager.getInstance().connection.sendTypedShortPair(self2.panelMode, (short) (self2.offset + 1), (short) visibleRows);
            }
            return;
        }
        // Either of these keys opens a two-option menu from widget 104 when the page has entries.
        // The listener class and option texts depend on whether mode 1 is shown.
        if (GameCanvas.isKeyPressed(131072)
                || GameCanvas.isKeyPressed(8192)) {
            RankPanel self2;
            SelectMenu menu;
            if (panelMode == 1) {
                self2 = self;
                if (entries == null || self2.entries.size() == 0) {
                    return;
                }
                String[] options = {"1.\u7533\u8bf7\u52a0\u5165", "2.\u67e5\u770b\u5bb6\u65cf"};
                menu = (SelectMenu) UiResources.getInstance().createWidget(104);
                menu.setItems(options);
                menu.addListener(new OptionSelectAction(self2, menu));
            } else {
                self2 = self;
                if (entries == null || self2.entries.size() == 0) {
                    return;
                }
                String[] options = {"1.\u67e5\u770b", "2.\u4f20\u97f3\u5165\u5bc6"};
                menu = (SelectMenu) UiResources.getInstance().createWidget(104);
                menu.setItems(options);
                menu.addListener(new ExpandCollapseAction(self2, menu));
            }
        }
    }

    /**
     * Zeroes the scroll offsets of all rows except the current selectedRow. It does not touch the
     * per-column marquee phase or tick arrays.
     */
    private void resetScroll() {
        for (int row = 0; row < scrollOffsets.length; row++) {
            if (selectedRow != row) {
                for (int col = 0; col < columnCount; col++) {
                    scrollOffsets[row][col] = 0;
                }
            }
        }
    }

    /**
     * Returns the first long of the selected record (its startTime), which the request helpers
     * send as the entry id. A negative row gives 0, and the row must otherwise index into the
     * given vector.
     */
    private long getSelectedId(Vector entries) {
        if (selectedRow < 0) {
            return 0L;
        }
        ShopItem selected = (ShopItem) entries.elementAt(selectedRow);
        return selected.startTime;
    }

    /**
     * Parses a mode 1 page. The reply has three shorts (offset, total, page size), then per record
     * a long id, UTF title, int quantity, byte tier, int speed and int luck. The panel is reused
     * from widget 630, or created when it does not exist yet.
     */
    public static final void readFamilyRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            // The mode is set before taking the lock, so it already names this table when
            // initByMode runs inside.
            panel.panelMode = 1;
            // The page fields, entries and layout are replaced together while holding the panel's
            // monitor.
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                // The clamped value also limits how many records the loop reads.
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.quantity = data.readInt();
                    entry.tier = data.readByte();
                    entry.speed = data.readInt();
                    entry.luck = data.readInt();
                    panel.entries.addElement(entry);
                }
                // Layout must be rebuilt after the entries are filled, because it measures each
                // entry and sizes its arrays by pageSize.
                panel.initByMode();
            }
            // The connection is released on success and again in the catch, so it is released
            // whether parsing succeeds or throws.
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 2 page. Each record has a long id, UTF title, int quantity, a short-length
     * byte block, and a byte tier. The block's last byte becomes grade, the class index shown in
     * the third column.
     */
    public static final void readLevelRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 2;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.quantity = data.readInt();
                    // Length prefix of the byte block; the block is read one byte at a time into
                    // iconData.
                    short iconSize = data.readShort();
                    entry.iconData = new byte[iconSize];
                    for (int j = 0; j < iconSize; j++) {
                        entry.iconData[j] = data.readByte();
                    }
                    // The class index is the final byte of the block. For a 4 byte block, that is
                    // iconData[3].
                    entry.grade = entry.iconData[iconSize - 1];
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 3 page. Each record has a long id, UTF title, long endTime (drawn as a
     * counter) and byte tier.
     */
    public static final void readWealthRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 3;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.endTime = data.readLong();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 4 page. Each record has a long id, UTF title, int slot and byte tier.
     */
    public static final void readKillRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 4;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.slot = data.readInt();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 5 page. Each record has a long id, two UTF strings (title, note), a long
     * minPrice and a byte tier.
     */
    public static final void readContributionRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 5;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.note = data.readUTF();
                    entry.minPrice = data.readLong();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 6 page. Each record has a long id, UTF title, long maxPrice and byte tier.
     */
    public static final void readWarRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 6;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.maxPrice = data.readLong();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 7 page. Each record has a long id, UTF title, int hp and byte tier.
     */
    public static final void readGatherRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 7;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.hp = data.readInt();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 8 page. Each record has a long id, UTF title, int attack and byte tier.
     */
    public static final void readAttackRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 8;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.attack = data.readInt();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Parses a mode 9 page. Each record has a long id, UTF title, int defense and byte tier.
     */
    public static final void readSocialRank(DataInputStream data) {
        RankPanel panel = (RankPanel) UiResources.getInstance().findWidgetById(630);
        if (panel == null) {
            panel = (RankPanel) UiResources.getInstance().createWidget(630);
        }
        try {
            panel.panelMode = 9;
            synchronized (panel) {
                panel.entries.removeAllElements();
                panel.offset = data.readShort();
                panel.totalCount = data.readShort();
                panel.pageSize = data.readShort();
                if (panel.pageSize > visibleRows) {
                    panel.pageSize = (short) visibleRows;
                }
                for (int i = 0; i < panel.pageSize; i++) {
                    ShopItem entry = new ShopItem();
                    entry.startTime = data.readLong();
                    entry.title = data.readUTF();
                    entry.defense = data.readInt();
                    entry.tier = data.readByte();
                    panel.entries.addElement(entry);
                }
                panel.initByMode();
            }
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Returns the live entries vector itself, so callers see and share the panel's current page.
     */
    static Vector getEntries(RankPanel panel) {
        return panel.entries;
    }

    /**
     * Sends the selected entry's id as message 473. The id is written as an 8 byte big-endian long
     * by DataOutputStream and sent with the leading arguments 5 and 0.
     */
    static void sendEntryRequest473(RankPanel panel, Vector entries) {
        PacketSender sender = GameManager.getInstance().connection;
        // The id is read before failsToAcquire is checked, so the selection is resolved even when
        // nothing is sent.
        long id = panel.getSelectedId(entries);
        // When failsToAcquire reports true, nothing is sent.
        if (sender.failsToAcquire()) return;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeLong(id);
            // The payload is copied out with toByteArray before the streams are closed. An
            // IOException from writing or sending is only printed.
            GameManager.getInstance().getSocket().sendMessage(5, 0, 473, bos.toByteArray());
            dos.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendEntryRequest473 except the message number is 472. The payload is again the
     * selected id as one long.
     */
    static void sendEntryRequest472(RankPanel panel, Vector entries) {
        PacketSender sender = GameManager.getInstance().connection;
        long id = panel.getSelectedId(entries);
        if (sender.failsToAcquire()) return;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeLong(id);
            GameManager.getInstance().getSocket().sendMessage(5, 0, 472, bos.toByteArray());
            dos.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the selected entry's id, or 0 when no row is selected, to the connection's
     * sendCmd145.
     */
    static void sendEntryDetail(RankPanel panel, Vector entries) {
        GameManager.getInstance().connection.sendCmd145(panel.getSelectedId(entries));
    }

    /**
     * Opens the whisper input for the selected entry, passing its id and title. With a negative
     * row, the id is 0 and the name is empty.
     */
    static void showEntryFamily(RankPanel panel, Vector entries) {
        long id = panel.getSelectedId(entries);
        String name = panel.selectedRow < 0 ? "" : ((ShopItem) entries.elementAt(panel.selectedRow)).title;
        ChatScreen.openWhisperInput(id, name);
    }
}
