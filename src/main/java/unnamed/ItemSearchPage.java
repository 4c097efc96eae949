/*
 * Builds the item search screen: a column of focusable fields for type, career, quality, level
 * range, slot, material and name. The set of rows shown depends on the chosen type. state holds
 * the type index, and onStateChanged uses it to pick the rows in visibleModes and reset the picker
 * choices. selectedIndex marks the focused field, and setSelection rebuilds the help text from it.
 * handleInput moves focus, opens a SelectMenu or a MIDP form for edits, and on key 131072 turns
 * the current choices into codes for sendCmd470. Listeners write results back through the static
 * accessors at the end, and paintContent draws the rows in visibleModes order above a help panel.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ItemSearchPage extends BaseScreen {
    /**
     * Type labels indexed by state; handleInput maps each position to a server type code.
     */
    private final String[] typeNames = new String[] { "全部", "装备", "消耗", "材料", "其他" };
    /**
     * Index 0 of this and the other label arrays is the 'all' entry, which handleInput sends as
     * 100 rather than a real code.
     */
    private final String[] careerNames = new String[] { "全部", "剑客", "武者", "道士" };
    private final String[] qualityNames = new String[] { "全部", "灰", "白", "蓝", "绿", "金", "紫", "橙", "红" };
    private final String[] slotNames = new String[] { "全部", "武器", "头", "称号", "护符", "腰", "衣", "饰品", "鞋", "裤" };
    private final String[] materialNames = new String[] { "全部", "普通材料", "功能材料", "宝石", "天工坊", "八卦炉" };
    /**
     * These values equal the row indices selectedIndex uses for the type, career, quality and
     * minimum-level fields.
     */
    public static byte MODE_TYPE = 0;
    public static byte MODE_CAREER = 1;
    public static byte MODE_QUALITY = 2;
    public static byte MODE_LEVEL = 3;
    /**
     * Vertical step between rows: the bigPad box height plus a 3-pixel gap.
     */
    private final int rowHeight = UiPainter.bigPad + 3;
    private final int labelColor = UiResources.getColor(5);
    /**
     * Value box width: the 194-pixel row width minus the name label's text width and 3 pixels, so
     * a box right-aligned at x + 194 clears that label.
     */
    private final int labelWidth = 194 - GameCanvas.font.stringWidth("物品名称:") - 3;
    /**
     * Each level box gets half of labelWidth after a 10-pixel gap is taken out for the dash. For
     * example, labelWidth 150 gives two 70-pixel boxes, and 70 + 10 + 70 = 150.
     */
    private final int valueBoxWidth = (this.labelWidth - 10) >> 1;
    /**
     * Help panel height is the space left between the header and bottomY after 3 pixels and six
     * rows. Six is the longest row list, used by type 1.
     */
    private final int helpAreaHeight = UiPainter.bottomY - UiPainter.headerHeight - 3 - 6 * this.rowHeight;
    /**
     * Wrapped help text for the focused field, rebuilt by setSelection on every focus change.
     */
    private String[] helpLines;
    private String typeText = "";
    private String careerText = "";
    private String qualityText = "";
    /**
     * Level bounds kept as typed text; an empty string means no bound and is sent as 0.
     */
    private String minLevelText = "";
    private String maxLevelText = "";
    private String slotText = "";
    private String materialText = "";
    private String itemNameText = "";
    /**
     * Row indices shown for the current type, in both display and focus order. While this is null,
     * indexOfMode returns -1 and no rows are painted.
     */
    private int[] visibleModes;
    /**
     * Positions into careerNames, qualityNames, slotNames and materialNames; the set*Index methods
     * keep each one in step with its label text.
     */
    private int careerIndex = 0;
    private int qualityIndex = 0;
    private int slotIndex = 0;
    private int materialIndex = 0;

    public ItemSearchPage(int widgetId) {
        super(widgetId);
        this.setBounds(12, 12, 216, 285);
        // state is set to -1 first so that setState(0) receives a value different from the current
        // one; focus then starts on the type row.
        this.state = -1;
        this.setState(0);
        this.setSelection(0);
    }

    /**
     * Moves focus through the base class, then picks the help line for the focused field and wraps
     * it to 200 pixels less twice the scroll colour count. Indices 3 and 4, the two level boxes,
     * share one text.
     */
    protected final void setSelection(int index) {
        super.setSelection(index);
        String helpText = null;
        switch (this.selectedIndex) {
            case 0:
                helpText = "中键选择物品大类`左软键开始搜索";
                break;
            case 1:
                helpText = "中键选择使用职业`左软键开始搜索";
                break;
            case 2:
                helpText = "中键选择物品品质`左软键开始搜索";
                break;
            case 3:
            case 4:
                helpText = "中键输入物品等级`左软键开始搜索";
                break;
            case 5:
                helpText = "中键选择装备部位`左软键开始搜索";
                break;
            case 6:
                helpText = "中键选择材料图样`左软键开始搜索";
                break;
            case 7:
                helpText = "中键输入名称查找`左软键开始搜索";
        }

        this.helpLines = GameUtils.wrapTextDefaultFont(helpText, 200 - (UiResources.getScrollColors().length << 1));
    }

    /**
     * Acts on one key per call, in priority order. 262144 closes and 131072 sends the search. 1
     * and 4 cycle focus through visibleModes with wrap-around. 8 or 2 swaps between the two level
     * boxes, and 8192 edits the focused field.
     */
    protected final void handleInput() {
        if (GameCanvas.isKeyPressed(262144)) {
            this.close();
        } else if (GameCanvas.isKeyPressed(131072)) {
            // Maps the type index to a server code: states 0 to 3 send their own value and state 4
            // sends 5.
            int itemType = new int[]{ 0, 1, 2, 3, 5 }[this.state];
            int career = new int[]{ 100, 1, 2, 3 }[this.careerIndex];
            // Index 0 becomes 100 in each mapping. Otherwise quality sends index - 1, and career
            // and material send the index itself. Slot sends index - 1 for positions 1 to 7 but 8
            // and 9 as themselves, so no slot sends 7; for example, position 8 sends 8.
            int quality = new int[]{ 100, 0, 1, 2, 3, 4, 5, 6, 7 }[this.qualityIndex];
            int part = new int[]{ 100, 0, 1, 2, 3, 4, 5, 6, 8, 9 }[this.slotIndex];
            int material = new int[]{ 100, 1, 2, 3, 4, 5 }[this.materialIndex];
            // Empty level text is sent as 0, and any other text is parsed with Integer.parseInt.
            // The page stays open after the request.
            GameManager.getInstance().connection.sendCmd470(0, 0, AuctionListScreen.visibleRows, (byte) 0, itemType, material, quality, this.minLevelText.equals("") ? 0 : Integer.parseInt(this.minLevelText), this.maxLevelText.equals("") ? 0 : Integer.parseInt(this.maxLevelText), career, part, "", this.itemNameText);
        } else {
            int currentIndex;
            if (GameCanvas.isKeyPressed(1)) {
                // The level row appears in visibleModes only as 3, so indexOfMode maps focus 4 to
                // the same position. A result of -1 means there is no row list yet.
                currentIndex = this.indexOfMode();
                if (currentIndex == -1) {
                    return;
                }

                if (currentIndex != 0) {
                    this.setSelection(this.visibleModes[currentIndex - 1]);
                } else {
                    // Moving up from the first listed row wraps to the last one.
                    this.setSelection(this.visibleModes[this.visibleModes.length - 1]);
                }

            } else if (GameCanvas.isKeyPressed(4)) {
                currentIndex = this.indexOfMode();
                if (currentIndex == -1) {
                    return;
                }

                // Moving down from the last listed row wraps to the first one; from either level
                // box, focus goes to the row after the level row.
                if (currentIndex != this.visibleModes.length - 1) {
                    this.setSelection(this.visibleModes[currentIndex + 1]);
                } else {
                    this.setSelection(this.visibleModes[0]);
                }

            } else if (!GameCanvas.isKeyPressed(8) && !GameCanvas.isKeyPressed(2)) {
                if (GameCanvas.isKeyPressed(8192)) {
                    String[] menuItems = null;
                    switch (this.selectedIndex) {
                        case 0:
                            menuItems = this.typeNames;
                            break;
                        case 1:
                            menuItems = this.careerNames;
                            break;
                        case 2:
                            menuItems = this.qualityNames;
                            break;
                        case 3:
                        case 4:
                        case 7:
                            // The two level fields hold at most two characters with constraint 2
                            // (TextField.NUMERIC), and the name field holds eight with constraint
                            // 0 (TextField.ANY). Each starts with the page's current text.
                            TextField minLevelInput = new TextField("请输入最小等级", this.minLevelText, 2, 2);
                            TextField maxLevelInput = new TextField("请输入最大等级", this.maxLevelText, 2, 2);
                            TextField nameInput = new TextField("请输入物品名称", this.itemNameText, 8, 0);
                            Form levelForm = new Form("请输入搜索条件");
                            levelForm.append(minLevelInput);
                            levelForm.append(maxLevelInput);
                            levelForm.append(nameInput);
                            // Starts as an empty item and is handed to the listener along with the
                            // three fields.
                            StringItem errorTip = new StringItem("", "");
                            levelForm.append(errorTip);
                            // Command type 4 is Command.OK and type 3 is Command.CANCEL, both with
                            // priority 1.
                            Command okCommand = new Command("确定", 4, 1);
                            Command backCommand = new Command("返回", 3, 1);
                            levelForm.addCommand(okCommand);
                            levelForm.addCommand(backCommand);
                            // The listener receives this page, the three text fields, the tip item
                            // and both commands.
                            levelForm.setCommandListener(new LevelSettingsCommandListener(this, okCommand, minLevelInput, errorTip, maxLevelInput, nameInput, backCommand));
                            // Puts the form on the MIDlet's display. menuItems stays null for
                            // these rows, so the check below returns before any menu is created.
                            Display.getDisplay(GameMIDlet.instance).setCurrent(levelForm);
                            break;
                        case 5:
                            menuItems = this.slotNames;
                            break;
                        case 6:
                            menuItems = this.materialNames;
                    }

                    if (menuItems == null) {
                        return;
                    }

                    // UiResources creates widget 104, which is used as a SelectMenu; the
                    // DeferredMenuAction listener holds both this page and the menu.
                    SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);
                    menu.setItems(menuItems);
                    menu.addListener(new DeferredMenuAction(this, menu));
                }

            } else if (this.selectedIndex == 3) {
                // Keys 8 and 2 swap focus between the minimum (3) and maximum (4) level boxes; on
                // any other row they do nothing.
                this.setSelection(4);
            } else if (this.selectedIndex == 4) {
                this.setSelection(3);
            }

        }
    }

    /**
     * Returns the position in visibleModes of the focused row, counting focus 4 as the level row
     * listed as 3. Returns -1 when there is no list or no match. For example, with visibleModes
     * {0, 2, 3, 7} and focus 4, it returns 2.
     */
    private int indexOfMode() {
        if (this.visibleModes == null) {
            return -1;
        } else {
            int length = this.visibleModes.length;

            for (int i = 0; i < length; ++i) {
                if (this.visibleModes[i] == this.selectedIndex) {
                    return i;
                }

                if (this.selectedIndex == 4 && this.visibleModes[i] == 3) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Copies the type label, then picks the rows. Type 1 adds slot and career rows, type 3 adds a
     * material row, and every other type shows type, quality, level and name. The four picker
     * choices reset to position 0, while the level and name texts are kept.
     */
    protected final void onStateChanged() {
        this.typeText = this.typeNames[this.state];
        switch (this.state) {
            case 1:
                this.visibleModes = new int[]{ 0, 5, 2, 3, 1, 7 };
                break;
            case 3:
                this.visibleModes = new int[]{ 0, 6, 2, 3, 7 };
                break;
            default:
                this.visibleModes = new int[]{ 0, 2, 3, 7 };
        }

        this.setCareerIndex(0);
        this.setQualityIndex(0);
        this.setSlotIndex(0);
        this.setMaterialIndex(0);
    }

    /**
     * Stores the career position and caches its label for paintContent; the quality, slot and
     * material setters below work the same way.
     */
    private void setCareerIndex(int index) {
        this.careerIndex = index;
        this.careerText = this.careerNames[this.careerIndex];
    }

    private void setQualityIndex(int index) {
        this.qualityIndex = index;
        this.qualityText = this.qualityNames[this.qualityIndex];
    }

    private void setSlotIndex(int index) {
        this.slotIndex = index;
        this.slotText = this.slotNames[this.slotIndex];
    }

    private void setMaterialIndex(int index) {
        this.materialIndex = index;
        this.materialText = this.materialNames[this.materialIndex];
    }

    /**
     * Draws the titled frame, then one row per visibleModes entry, each rowHeight further down,
     * then the help panel fixed near bottomY.
     */
    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanel(g, this.x, this.y, this.width, this.height, "我要购买");
        // Rows start 8 pixels in from the left edge (3 plus 5) and 3 pixels below the header.
        int searchX = this.x + 3 + 5;
        int searchY = this.y + UiPainter.headerHeight + 3;
        int selectHeight = this.rowHeight;
        if (this.visibleModes != null) {
            int count = this.visibleModes.length;
            for (int i = 0; i < count; ++i) {
                switch (this.visibleModes[i]) {
                    case 0:
                        this.drawRow(g, searchX, searchY, 194, "类型:", this.typeText, 0);
                        break;
                    case 1:
                        this.drawRow(g, searchX, searchY, 194, "职业:", this.careerText, 1);
                        break;
                    case 2:
                        this.drawRow(g, searchX, searchY, 194, "稀有程度:", this.qualityText, 2);
                        break;
                    case 3:
                    case 4:
                        // The level row is drawn inline: the label, then the maximum box
                        // right-aligned at 194, then a 10-pixel gap with a dash at mid-height,
                        // then the minimum box to its left. Focus 3 highlights the minimum box and
                        // focus 4 the maximum box.
                        int boxHeight = selectHeight;
                        int labelX = searchX;
                        int labelY = searchY;
                        Graphics labelG = g;
                        ItemSearchPage selector = this;
                        labelG.setColor(selector.labelColor);
                        labelG.drawString("物品等级:", labelX, labelY, 0);
                        int boxX = labelX + 194 - selector.valueBoxWidth;
                        UiPainter.drawLabeledBox(labelG, boxX, labelY, selector.valueBoxWidth, boxHeight, selector.maxLevelText, selector.selectedIndex == 4);
                        boxX -= 10;
                        labelG.setColor(UiResources.getColor(5));
                        labelG.drawLine(boxX + 1, labelY + (boxHeight >> 1), boxX + 10 - 2, labelY + (boxHeight >> 1));
                        UiPainter.drawLabeledBox(labelG, boxX - selector.valueBoxWidth, labelY, selector.valueBoxWidth, boxHeight, selector.minLevelText, selector.selectedIndex == 3);
                        break;
                    case 5:
                        this.drawRow(g, searchX, searchY, 194, "部位:", this.slotText, 5);
                        break;
                    case 6:
                        this.drawRow(g, searchX, searchY, 194, "材料图样:", this.materialText, 6);
                        break;
                    case 7:
                        this.drawRow(g, searchX, searchY, 194, "物品名称:", this.itemNameText, 7);
                }

                // Each listed row, the level row included, moves down by one rowHeight.
                searchY += this.rowHeight;
            }
        }

        int helpX = this.x + 8;
        // The lower edge of the help panel sits 3 pixels above bottomY, whatever number of rows is
        // shown.
        int helpY = this.y + UiPainter.bottomY - this.helpAreaHeight - 3;
        UiPainter.drawRingFrame(g, helpX, helpY, 200, this.helpAreaHeight);
        if (this.helpLines != null) {
            helpX += 3;
            helpY += 3;
            g.setColor(UiResources.getColor(5));

            // Help lines are inset 3 pixels inside the frame and spaced by the font height.
            for (int i = 0; i < this.helpLines.length; ++i) {
                g.drawString(this.helpLines[i], helpX, helpY, 0);
                helpY += GameCanvas.fontHeight;
            }
        }

    }

    /**
     * Draws the label on the left and a value box of labelWidth right-aligned at x + 194, bigPad
     * high, highlighted when index is the focused row.
     */
    private void drawRow(Graphics g, int x, int y, int width, String label, String value, int index) {
        g.setColor(this.labelColor);
        g.drawString(label, x, y, 0);
        UiPainter.drawLabeledBox(g, x + 194 - this.labelWidth, y, this.labelWidth, UiPainter.bigPad, value, this.selectedIndex == index);
    }

    // Accessors used by the menu and form listeners.
    static void applyQualityIndex(ItemSearchPage page, int index) {
        page.setQualityIndex(index);
    }

    static void applyCareerIndex(ItemSearchPage page, int index) {
        page.setCareerIndex(index);
    }

    static void applyMaterialIndex(ItemSearchPage page, int index) {
        page.setMaterialIndex(index);
    }

    static void applySlotIndex(ItemSearchPage page, int index) {
        page.setSlotIndex(index);
    }

    static String getMinLevelText(ItemSearchPage page) {
        return page.minLevelText;
    }

    static String getMaxLevelText(ItemSearchPage page) {
        return page.maxLevelText;
    }

    /**
     * These setters return the stored text so a caller can assign it and use it in one expression.
     * No parsing happens here; handleInput parses the levels when it searches.
     */
    static String setMinLevelText(ItemSearchPage page, String text) {
        page.minLevelText = text;
        return text;
    }

    static String setMaxLevelText(ItemSearchPage page, String text) {
        page.maxLevelText = text;
        return text;
    }

    static String setItemNameText(ItemSearchPage page, String text) {
        page.itemNameText = text;
        return text;
    }
}
