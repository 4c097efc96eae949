package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Paged auction list. Rows arrive from the server through loadItems. Paging sets loading, and most
 * keys are ignored until a reply clears it.
 */
public final class AuctionListScreen extends BaseScreen {
    private static final int rowHeight = (UiPainter.smallPad << 1);
    private static final int contentHeight;
    public static final int visibleRows;

    private final int textColor;

    static {
        // The list frame is listHeight minus the title pad and a 3 px gap. The rows must fit
        // inside this height.
        contentHeight = UiPainter.listHeight - (UiPainter.bigPad + 3);
        // The 6 px covers the 3 px inset at the top and bottom. For example, contentHeight 150
        // with rowHeight 24 gives (150 - 6) / 24 = 6 rows per page.
        visibleRows = (contentHeight - 6) / rowHeight;
    }

    private String title;

    private PlayerRecord[] items;

    private int currentPage;

    private int pageCount;

    private int scrollOffset;
    private byte pageIndex;
    private int selectedIndex;
    private boolean loading;

    private byte sortType;

    public AuctionListScreen(int i) {
        super(i);
        textColor = UiResources.getColor(5);
        title = "\u62cd\u5356\u5217\u8868";
        sortType = 0;
        setBounds(12, 12, 216, 285);
    }

    /**
     * The first byte is a result code. Codes other than those listed show nothing. loading is
     * cleared for any protocol, so input resumes after every reply.
     */
    public final void handleServerReply(int protocol, DataInputStream data) throws IOException {
        switch (protocol) {
        case 340:
            switch (data.readByte()) {
            case 00:
                GameManager.getInstance().showDialog(1, "\u64cd\u4f5c\u5931\u8d25");
                break;
            case 01:
                // After a successful purchase the list is reset and page 0 is requested again,
                // with visibleRows as the page size.
                GameManager.getInstance().connection.release();
                pageIndex = 0;
                GameManager.getInstance().connection.sendCmd470(2, pageIndex, visibleRows, sortType, 2,
                        2, 2, 2, 2, 2, 2, "", "");
                GameManager.getInstance().showDialog(1, "\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\u90ae\u4ef6");
                break;
            case 02:
                GameManager.getInstance().showDialog(1, "\u91d1\u989d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8d2d\u4e70");
                break;
            }
            break;
        case 341:
            switch (data.readByte()) {
            case 00:
                GameManager.getInstance().showDialog(1, "\u64a4\u9500\u5931\u8d25");
                break;
            case 01:
                GameManager.getInstance().showDialog(1, "\u64a4\u9500 \u6210\u529f");
                break;
            }
            break;
        }
        loading = false;
    }

    /**
     * Fields must be read in exactly this order: ok byte, row count byte, page byte, total int,
     * then each row. A misread shifts every later field. ok 0 leaves the screen untouched. A count
     * of 0 shows a dialog and also leaves it untouched.
     */
    public static final void loadItems(DataInputStream data) throws IOException {
        PlayerRecord[] list2 = null;
        byte ok;
        if ((ok = data.readByte()) == 0) {
            return;
        }
        byte length;
        if ((length = data.readByte()) == 0) {
            GameManager.getInstance().showDialog(1, "\u65e0\u7b26\u5408\u6761\u4ef6\u9053\u5177");
            return;
        }
        byte page = data.readByte();
        int total = data.readInt();
        // The count is a signed byte, so a negative value skips row parsing and items becomes
        // null.
        if (length > 0) {
            list2 = new PlayerRecord[length];
            for (int i = 0; i < length; i++) {
                list2[i] = new PlayerRecord();
                list2[i].startTime = data.readLong();
                list2[i].title = data.readUTF();
                list2[i].endTime = data.readLong();
                // This long is not kept, but it must still be consumed to keep the stream aligned.
                data.readLong();
                list2[i].count = data.readLong();
                byte type;
                // Type 1 builds an EquipmentItem, which reads the extra star and bonus fields
                // below. Any other type gets an Item2 with only the common fields.
                switch (type = data.readByte()) {
                case 1:
                    list2[i].item = new EquipmentItem();
                    break;
                default:
                    list2[i].item = new Item2();
                    break;
                }
                list2[i].item.type = type;
                list2[i].item.serial = data.readLong();
                list2[i].item.name = data.readUTF();
                list2[i].item.count = data.readInt();
                list2[i].item.level = data.readInt();
                list2[i].item.quality = data.readInt();
                if (type == 1) {
                    EquipmentItem eq = (EquipmentItem) list2[i].item;
                    byte starCount;
                    // A star count of zero or less leaves both arrays unset. Each star is a level
                    // byte followed by a filled flag.
                    if ((starCount = data.readByte()) > 0) {
                        eq.starLevels = new byte[starCount];
                        eq.starFilled = new boolean[starCount];
                        for (int k = 0; k < starCount; k++) {
                            eq.starLevels[k] = data.readByte();
                            eq.starFilled[k] = data.readBoolean();
                        }
                    }
                    eq.primaryBonus = data.readByte();
                    eq.secondaryBonus = data.readByte();
                    eq.specialBonus = data.readByte();
                }
            }
        }
        AuctionListScreen panel;
        // An open widget 311 is reused. Otherwise one is created, so a reply always ends with a
        // populated screen. A new one is the bidding list (3); an open one keeps its state (2: the
        // player's own listings, opened by 当前出售).
        if ((panel = (AuctionListScreen) UiResources.getInstance().findWidgetById(311)) == null) {
            panel = (AuctionListScreen) UiResources.getInstance().createWidget(311);
            panel.setState(3);
        }
        panel.items = list2;
        if (panel.items != null) {
            // Ceiling division. For example, total 13 with 6 rows per page gives (13 + 5) / 6 = 3
            // pages.
            panel.pageCount = (total + visibleRows - 1) / visibleRows;

            panel.currentPage = page;
        }
        // Selection returns to the first row because the new page may be shorter than the old one.
        panel.scrollOffset = 0;
        panel.selectedIndex = 0;
        panel.loading = false;
    }

    /**
     * Only states 1 to 3 change the title. Any other state keeps the current one.
     */
    protected final void onStateChanged() {
        switch (state) {
        case 1:
            title = "\u6211\u7684\u7ade\u4ef7";
            break;
        case 2:
            title = "\u6211\u7684\u5546\u54c1";
            break;
        case 3:
            title = "\u7ade\u6807";
            break;
        }
    }

    protected final void handleInput() {
        // Exit is handled before the loading check, so it works while a request is pending. It
        // closes the screen and sends message 483 with an empty body.
        if (GameCanvas.isKeyPressed(262144)) {
            close();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(buf);
            try {
                GameManager.getInstance().getSocket().sendMessage(5, 0, 483, buf.toByteArray());
                outputStream.close();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        if (loading) {
            return;
        }
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            String[] arr1 = null;
            if (items == null) {
                return;
            }
            // selectedIndex stays in range because up and down bound it and each load resets it to
            // 0.
            PlayerRecord map = items[selectedIndex];
            switch (state) {
            case 1:
                arr1 = new String[]{"\u4e00\u53e3\u4ef7", "\u62cd\u54c1\u4fe1\u606f", "\u6309\u65f6\u95f4\u6392\u5e8f",
                        "\u6309\u4ef7\u683c\u6392\u5e8f", "\u8fd4\u56de"};
                break;
            case 2:
                arr1 = new String[]{"\u64a4\u9500", "\u62cd\u54c1\u4fe1\u606f", "\u6309\u65f6\u95f4\u6392\u5e8f",
                        "\u6309\u4ef7\u683c\u6392\u5e8f", "\u8fd4\u56de"};
                break;
            case 3:
                arr1 = new String[]{"\u62cd\u54c1\u4fe1\u606f", "\u8be6\u7ec6\u4fe1\u606f", "\u4e00\u53e3\u4ef7",
                        "\u5237\u65b0", "\u6309\u65f6\u95f4\u6392\u5e8f", "\u6309\u4ef7\u683c\u6392\u5e8f",
                        "\u8fd4\u56de"};
                break;
            }
            SelectMenu menuItems;
            (menuItems = (SelectMenu) UiResources.getInstance().createWidget(104)).setItems(arr1);
            menuItems.centerOnScreen();
            // The menu options depend on state. The listener receives this screen, the menu, the
            // labels and the selected row.
            menuItems.addListener(new AuctionMenuListener(this, menuItems, arr1, map));
            return;
        }
        if (GameCanvas.isKeyPressed(1)) {
            if (items == null) {
                return;
            }
            // Moving up from the first row asks for the previous page instead of wrapping. Moving
            // down from the last row asks for the next page.
            if (selectedIndex == 0) {
                prevPage();
            } else {
                selectedIndex--;
            }
        } else if (GameCanvas.isKeyPressed(4)) {
            if (items == null) {
                return;
            }
            if (selectedIndex >= items.length - 1) {
                nextPage();
            } else {
                selectedIndex++;
            }
        } else if (GameCanvas.isKeyPressed(8)) {
            prevPage();
        } else if (GameCanvas.isKeyPressed(2)) {
            nextPage();
        }
    }

    private void prevPage() {
        // pageIndex stays within 0 to pageCount - 1. A request is sent only when the page actually
        // changes.
        if (pageIndex - 1 < 0) {
            return;
        }
        pageIndex--;
        loading = true;
        GameManager.getInstance().connection.sendCmd470(1, pageIndex, visibleRows, sortType,
                2, 2, 2, 2, 2, 2, 2, "", "");
    }

    private void nextPage() {
        // pageCount is 0 until a list has loaded, so this does nothing before then.
        if (pageIndex + 1 >= pageCount) {
            return;
        }
        pageIndex++;
        loading = true;
        GameManager.getInstance().connection.sendCmd470(1, pageIndex, visibleRows, sortType,
                2, 2, 2, 2, 2, 2, 2, "", "");
    }

    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanel(g, x, y, width, height, title);
        int headerY = y + UiPainter.headerHeight;
        int headerX = x + 8;
        UiPainter.drawCenteredLabel(g, headerX, headerY, 100, "\u540d\u79f0");
        headerX += 103;
        UiPainter.drawCenteredLabel(g, headerX, headerY, 95, "\u4e00\u53e3\u4ef7");
        headerY += 3;
        int listY = headerY + (UiPainter.smallPad + 3);
        int listX = x + 8;
        UiPainter.drawRingFrame(g, listX, listY, 200, AuctionListScreen.contentHeight);
        int rowY = listY + 3;
        int rowX = listX + 3;
        if (items == null) {
            UiPainter.drawPageControls(g, x + (width >> 1), y + height - 8, currentPage, pageCount);
            return;
        }
        int rowBaseY = rowY;
        int selectedY = rowY;
        // At most visibleRows rows are drawn, even if the server sent more. A row with no item
        // leaves a blank slot but still advances y.
        for (int row = 0; row < AuctionListScreen.visibleRows; row++) {
            if (row >= items.length) {
                break;
            }
            boolean selected = row == selectedIndex;
            PlayerRecord map = items[row];
            if (map != null && map.item != null) {
                UiPainter.drawTitledBox(g, rowX, rowBaseY, 194, rowHeight, false);
                int itemY = rowBaseY + 3;
                int itemX = rowX + 3;
                UiPainter.drawItemSlotSimple(g, itemX, itemY, map.item);
                int textX = itemX + (UiPainter.frameWidth + 3);
                if (map.item.name != null) {
                    if (map.item instanceof EquipmentItem) {
                        EquipmentItem eq;
                        String bonus = null;
                        // A special bonus replaces the primary and secondary display. Otherwise,
                        // primary 3 and secondary 2 show as "+3/+2", or either one alone as "+n".
                        if ((eq = (EquipmentItem) map.item).specialBonus > 0) {
                            bonus = new StringBuffer().append("+").append(String.valueOf(eq.specialBonus)).toString();
                            g.setColor(-256);
                            g.drawString(bonus, textX, itemY, 0);
                            textX += GameCanvas.font.stringWidth(bonus);
                        } else {
                            if (eq.primaryBonus > 0) {
                                bonus = new StringBuffer().append("+").append(String.valueOf(eq.primaryBonus)).toString();
                                g.setColor(-65536);
                                g.drawString(bonus, textX, itemY, 0);
                                textX += GameCanvas.font.stringWidth(bonus);
                            }
                            if (eq.secondaryBonus > 0) {
                                bonus = eq.primaryBonus > 0
                                        ? new StringBuffer().append("/+").append(String.valueOf(eq.secondaryBonus)).toString()
                                        : new StringBuffer().append("+").append(String.valueOf(eq.secondaryBonus)).toString();
                                g.setColor(2989311);
                                g.drawString(bonus, textX, itemY, 0);
                                textX += GameCanvas.font.stringWidth(bonus);
                            }
                        }
                    }
                    g.setColor(textColor);
                    g.drawString(map.item.name, textX += 2, itemY, 0);
                    // The star line starts below whichever is taller, the font or the item slot
                    // frame.
                    int starY = itemY + (GameCanvas.fontHeight > UiPainter.frameHeight ? GameCanvas.fontHeight : UiPainter.frameHeight);
                    int starX = rowX + 3;
                    if (map.item instanceof EquipmentItem) {
                        EquipmentItem.drawStars(g, starX, starY, (EquipmentItem) map.item);
                    }
                }
                UiPainter.drawTripleCounter(g, rowX + 194 - 3, rowBaseY + rowHeight, map.count, false);
            }
            if (selected) {
                selectedY = rowBaseY;
            }
            rowBaseY += rowHeight;
        }
        // The selector is drawn after the rows so it sits on top. If selectedIndex is past the
        // drawn rows, it stays on the first row.
        UiPainter.drawSelectorFrame(g, rowX, selectedY, 194, rowHeight);
        UiPainter.drawPageControls(g, x + (width >> 1), y + height - 8, currentPage, pageCount);
    }
    // Accessors for AuctionMenuListener: busy flag, page and sort order of the list.
    static void setBusy(AuctionListScreen screen, boolean busy) {
        screen.loading = busy;
    }

    static void resetPageIndex(AuctionListScreen screen, byte page) {
        screen.pageIndex = page;
    }

    static byte getPageIndex(AuctionListScreen screen) {
        return screen.pageIndex;
    }

    static byte getSortType(AuctionListScreen screen) {
        return screen.sortType;
    }

    static void setSortType(AuctionListScreen screen, byte sortType) {
        screen.sortType = sortType;
    }
}
