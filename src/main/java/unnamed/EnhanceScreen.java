/*
 * Lets the player pick a bag item for enhancement and then shows the server's preview of that
 * enhancement. State 1 paints an ItemTabBar over the filtered bag array, and a confirm key there
 * opens a three-entry menu whose EnhanceTypeMenuAction receives the item. handlePacket finds the
 * screen by widget id 315 and routes three replies: 6019 opens the screen, 6218 with code 1 asks
 * for a preview through sendCmd6220 using slot and selected, and 6220 fills the preview fields and
 * switches to state 2. State 2 paints that preview, toggles the protection charm and hands the
 * final confirmation to SaveDataTask. Static getters and setters give other classes access to
 * slot, selected, useStone and upgradeItem.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import javax.microedition.lcdui.Graphics;

// 强化面板: 背包装备列表 / 强化对话.
public final class EnhanceScreen extends BaseScreen implements SelectionSource {
    // state 1 = 背包物品列表, state 2 = 强化对话.
    private ItemTabBar list;
    /**
     * Candidate bag items from loadItems. The value is null rather than an empty array when
     * nothing matches, and the list reaches it through getOptions.
     */
    private Item2[] items;

    private Item2 selected;   // state 2 中要强化的装备.
    /**
     * Enhance slot: 1 paints the physical row from primaryBonus, and any other value paints the
     * magic row from secondaryBonus. It is also sent with sendCmd6220 when a 6218 reply carries
     * code 1.
     */
    private byte slot;

    /**
     * Toggled by key 32768 in state 2 and switched on only when requiredCount covers
     * upgradeItem.count. It is cleared when key 262144 leaves state 2.
     */
    private boolean useStone; // 是否使用保护符.
    /**
     * Filled from the 6220 preview; rows never shows a target level above it.
     */
    private int attackPower;  // 最大强化等级.
    /**
     * The values 0 and -1 each select a fixed failure text in state 2. Any other value is shown as
     * the level reached after a failure.
     */
    private int failLevel;    // 失败降级等级.

    private Item2[] materials;  // 强化材料要求.
    /**
     * Parallel to materials index by index. Each entry is counted in bag 0 with countItemsNamed
     * when the 6220 reply arrives and is not refreshed afterwards.
     */
    private int[] materialCounts; // 背包中各材料的数量.
    private Item2 upgradeItem;  // 对应保护符 / 道具.

    private long gold;      // 强化花费.
    /**
     * Drawn only when non-zero.
     */
    private int physAtkBonus;
    /**
     * How many items with upgradeItem's key the bag holds, counted when the 6220 reply arrives;
     * handleInput compares it with upgradeItem.count.
     */
    private int requiredCount;
    /**
     * Each magic bonus is drawn only when it is greater than zero.
     */
    private int minMagicBonus;
    private int maxMagicBonus;

    /**
     * Fixed 216x285 panel at (12,12). items is filled before the list is built over this screen,
     * whose getOptions returns that array.
     */
    public EnhanceScreen(int id) {
        super(id);
        setBounds(12, 12, 216, 285);

        items = loadItems();
        list = new ItemTabBar(this);
        list.setMode(1);
    }

    /**
     * Keeps only non-null bag entries with type 1 and subType 1, 2 or 3, in bag order. For
     * example, a bag of [null, type 1 subType 2, type 1 subType 4] yields a one-element array, and
     * a bag with no match yields null.
     */
    private static Item2[] loadItems() {
        Item2[] all = GameManager.getInstance().world.bagItems;
        ObjectList candidates = new ObjectList();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == null)
                continue;
            if (all[i].type != 1)
                continue;
            if (all[i].subType == 1 || all[i].subType == 2 || all[i].subType == 3) {
                candidates.add(all[i]);
            }
        }
        int count = candidates.size();
        if (count == 0)
            return null;
        Item2[] out = new Item2[count];
        for (int i = 0; i < out.length; i++) {
            out[i] = (Item2) candidates.get(i);
        }
        return out;
    }

    /**
     * Rebuilds items from the current bag, lets the list reload and resyncs selected to the list's
     * current item, which is null when nothing qualifies.
     */
    public final void onPause() {
        items = loadItems();
        list.reloadItems();
        selected = (Item2) list.getCurrentItem();
    }

    /**
     * A selection change only refreshes the list; no preview is requested here.
     */
    protected final void onSelectionChanged() {
        list.refresh();
    }

    /**
     * Creates the screen through ItemFactory as widget 315, which is the id handlePacket looks up.
     * selectedIndex is set to -2 before setSelection(0) runs. A factory result that is not an
     * EnhanceScreen fails the cast.
     */
    public static void open2() {
        BaseScreen v = (EnhanceScreen) ItemFactory.create(315);
        v.setState(1);
        v.selectedIndex = -2;
        v.setSelection(0);
        UiResources.getInstance().addWidget(v);
    }

    public static void handlePacket(int cmd, DataInputStream in) throws IOException {
        // Null when the screen is not open. In that case 6218 and 6220 return before reading their
        // payloads, while 6019 still reads its code and message.
        EnhanceScreen screen = (EnhanceScreen) UiResources.getInstance().findWidgetById(315);

        switch (cmd) {
            case 6218: {
                if (screen == null) {
                    return;
                }
                // The 6218 reply is a short result code and a UTF message, and a non-empty message
                // is shown before the code is examined.
                short code = (short) in.readShort();
                String message = in.readUTF();
                if (!message.equals("")) {
                    GameManager.getInstance().showDialog(1, message);
                }

                // Code 0 stops here, 1 requests the preview for the current slot and selected
                // item, and -1 returns to the list. Any other code is ignored.
                switch (code) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        // selected must be non-null here because its serial is read. The answer
                        // arrives as a 6220 reply.
                        GameManager.getInstance().connection.sendCmd6220(screen.slot, screen.selected.serial);
                        break;
                    }
                    case -1: {
                        screen.setState(1);
                        return;
                    }
                }
                return;
            }
            // 6019 is handled whether or not the screen is open. Code 0 only shows a non-empty
            // message; any other code opens the screen unless it already exists and does not show
            // the message.
            case 6019: {
                short code = (short) in.readShort();
                String message = in.readUTF();
                switch (code) {
                    case 0: {
                        if (!message.equals("")) {
                            GameManager.getInstance().showDialog(1, message);
                        }
                        return;
                    }
                    default: {
                        if (screen != null) {
                            return;
                        }
                        open2();
                        return;
                    }
                }
            }
            case 6220: {
                if (screen == null) {
                    return;
                }
                short code = (short) in.readShort();
                String message = in.readUTF();
                if (!message.equals("")) {
                    GameManager.getInstance().showDialog(1, message);
                }
                // Code 0 keeps the previous preview and state. Only a non-zero code is followed by
                // the preview fields.
                if (code == 0) {
                    return;
                }

                // Enhance preview data.
                screen.gold = in.readLong();
                // Fields must be read in the server's order: long gold, then int attackPower,
                // failLevel, physAtkBonus, minMagicBonus and maxMagicBonus.
                screen.attackPower = in.readInt();
                screen.failLevel = in.readInt();
                screen.physAtkBonus = in.readInt();
                screen.minMagicBonus = in.readInt();
                screen.maxMagicBonus = in.readInt();

                int count = in.readInt();
                // A negative count throws before the material fields change. The six fields above
                // are already overwritten by then, and the state does not switch.
                if (count < 0) {
                    throw new IOException("invalid material count: " + count);
                }
                PlayerRole world = GameManager.getInstance().world;
                // With zero materials, materials and materialCounts are cleared.
                screen.materials = null;
                screen.materialCounts = null;
                if (count != 0) {
                    // Each material record is UTF key, UTF name, short level, short quality and
                    // int count. Records are collected in an ObjectList and then copied into an
                    // array of the same size.
                    ObjectList read = new ObjectList();
                    for (int i = 0; i < count; i++) {
                        Item2 mat = new Item2();
                        mat.key = in.readUTF();
                        mat.name = in.readUTF();
                        mat.level = in.readShort();
                        mat.quality = in.readShort();
                        mat.count = in.readInt();
                        read.add(mat);
                    }
                    Item2[] mats = new Item2[read.size()];
                    int[] haveCount = new int[mats.length];
                    for (int i = 0; i < mats.length; i++) {
                        mats[i] = (Item2) read.get(i);
                    }
                    screen.materials = mats;
                    for (int i = 0; i < haveCount.length; i++) {
                        // Bag 0 is searched by key for each material. For example, a material with
                        // count 5 and 3 found is drawn in red as 5/3 in state 2.
                        haveCount[i] = world.countItemsNamed((byte) 0, mats[i].key);
                    }
                    screen.materialCounts = haveCount;
                }
                // The protection item record follows the materials, uses the same five-field
                // layout and is read on every non-zero reply.
                Item2 item = new Item2();
                item.key = in.readUTF();
                item.name = in.readUTF();
                item.level = in.readShort();
                item.quality = in.readShort();
                item.count = in.readInt();
                screen.upgradeItem = item;
                // Counted in bag 0 by key, like the materials; this is the stock checked before
                // useStone can be turned on.
                screen.requiredCount = world.countItemsNamed((byte) 0, item.key);

                // Switching only after every field is read means a read failure leaves the screen
                // in its previous state.
                screen.setState(2);
                return;
            }
        }
    }

    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanel(g, x, y, width, height, "\u5f3a\u5316");
        switch (state) {
            case 1: {
                list.rowCount = 9; // 9 visible rows.
                list.layout(y + UiPainter.headerHeight - 25);
                list.paintBar(g);
                list.drawCursor(g);
                list.drawScroll(g);
                list.drawSelected(g);
                return;
            }
            case 2: {
                EnhanceScreen self = this;
                Graphics g2 = g;

                // The dialog hint text switches with useStone.
                String hint = useStone ? "0\u952e\u5173\u95ed\u4fdd\u62a4\u7b26" : "0\u952e\u5f00\u542f\u4fdd\u62a4\u7b26";
                UiPainter.drawDialog(g2, self.x, self.y, self.width, self.height,
                        "\u5f3a\u5316\u953b\u9020", hint, true, true);

                // rx and ry start inside the upper 200x150 frame, 3 pixels in from its corner. ry
                // then advances one font height for each line drawn.
                int rx = self.x + 8;
                int ry = self.y + UiPainter.headerHeight;

                // Top framed area: equipment preview.
                UiPainter.drawRingFrame(g2, rx, ry, 200, 150);
                rx += 3;
                ry += 3;

                String label = "\u88c5\u5907\uff1a";
                g2.setColor(UiResources.getColor(5));
                g2.drawString(label, rx, ry, 0);
                int nameX = rx + GameCanvas.font.stringWidth(label);
                int lv;
                // selected must be an EquipmentItem in state 2, since both slot branches rely on
                // this cast.
                EquipmentItem equip = (EquipmentItem) self.selected;
                // lv is the current bonus of the enhanced slot: primaryBonus for slot 1,
                // secondaryBonus otherwise. It feeds both the + prefix before the name and the
                // rows call.
                if (self.slot == 1) {
                    lv = ((EquipmentItem) self.selected).primaryBonus;
                    Item2.drawColoredText(g2, "+" + lv + self.selected.name, nameX, ry,
                            self.selected.nameColor);
                } else {
                    lv = equip.secondaryBonus;
                    Item2.drawColoredText(g2, "+" + lv + self.selected.name, nameX, ry, self.selected.nameColor);
                }
                ry += GameCanvas.fontHeight;

                // Upgrade rows.
                int rowX = rx;
                if (self.slot == 1) {
                    rows(g2, rowX, ry, "\u7269\u7406", lv, self.attackPower);
                } else {
                    rows(g2, rowX, ry, "\u6cd5\u672f", lv, self.attackPower);
                }
                ry += GameCanvas.fontHeight;

                int tx = rx;
                String text;
                // Each bonus line advances ry only when it is drawn, so the lines below move up
                // when a bonus is absent.
                if (self.physAtkBonus != 0) {
                    text = "\u7269\u7406\u653b\u51fb\uff1a" + "+" + self.physAtkBonus;
                    g2.setColor(UiResources.getColor(5));
                    g2.drawString(text, tx, ry, 0);
                    ry += GameCanvas.fontHeight;
                }
                if (self.minMagicBonus > 0) {
                    text = "\u6700\u5c0f\u6cd5\u672f\u653b\u51fb\uff1a" + "+" + self.minMagicBonus;
                    g2.setColor(UiResources.getColor(5));
                    g2.drawString(text, tx, ry, 0);
                    ry += GameCanvas.fontHeight;
                }
                if (self.maxMagicBonus > 0) {
                    text = "\u6700\u5927\u6cd5\u672f\u653b\u51fb\uff1a" + "+" + self.maxMagicBonus;
                    g2.setColor(UiResources.getColor(5));
                    g2.drawString(text, tx, ry, 0);
                    ry += GameCanvas.fontHeight;
                }

                text = "\u6d88\u8017\u8d44\u6e90 \uff1a";
                g2.setColor(UiResources.getColor(5));
                g2.drawString(text, tx, ry, 0);
                ry += GameCanvas.fontHeight;

                text = "\u91d1\u94b1\uff1a";
                g2.setColor(UiResources.getColor(5));
                g2.drawString(text, tx, ry, 0);
                // The gold counter starts right after the measured width of its label.
                int moneyX = tx + GameCanvas.font.stringWidth(text);
                UiPainter.drawTripleCounterRightLow(g2, moneyX, ry, self.gold, false);
                ry += GameCanvas.fontHeight;

                // Materials.
                if (self.materials != null) {
                    int matX = rx;
                    // One row per material. ry advances even for a null entry, which leaves a
                    // blank row.
                    for (int i = 0; i < self.materials.length; i++) {
                        if (self.materials != null && i < self.materials.length && self.materials[i] != null) {
                            int have = self.materialCounts[i];
                            // Red when the required count exceeds what the bag holds, green when
                            // it is met. The color covers both the name and the required/held
                            // text.
                            if (self.materials[i].count > have) {
                                g2.setColor(0xFFFF0000);
                            } else {
                                g2.setColor(0xFF00FF00);
                            }
                            self.materials[i].drawIcon(g2, matX, ry, 0);
                            int tyPos = ry;
                            int txPos = matX + UiPainter.frameWidth;
                            g2.drawString(self.materials[i].name, txPos, tyPos, 0);
                            int endX = txPos + GameCanvas.font.stringWidth(self.materials[i].name);
                            // The text is required/held, for example 5/3.
                            String counts = new StringBuffer()
                                    .append(self.materials[i].count).append("/").append(have).toString();
                            g2.drawString(counts, endX, tyPos, 0);
                        }
                        ry += GameCanvas.fontHeight;
                    }
                }

                // Protection charm / failure result box.
                UiPainter.drawRingFrame(g2, self.x + 8, self.y + UiPainter.headerHeight + 153, 200,
                        UiPainter.listHeight - 153);
                // The lower frame starts 153 pixels below the header, 3 pixels under the 150-high
                // upper frame, and has height listHeight minus 153. Its first text row sits 3
                // pixels further down, at 156.
                int gy = self.y + UiPainter.headerHeight + 156;
                // With the charm in use, its count and name are green and the failure text is
                // fixed. Without it they are red, and failLevel picks the text.
                if (self.useStone) {
                    // 失败不降级.
                    String t1 = "\u4f7f\u7528";
                    int tx1 = rx;
                    g2.setColor(UiResources.getColor(5));
                    g2.drawString(t1, tx1, gy, 0);
                    int t2x = tx1 + (GameCanvas.font.stringWidth(t1) + 2);
                    g2.setColor(0xFF00FF00); // green text.
                    String tail = new StringBuffer()
                            .append(self.upgradeItem.count).append("\u4e2a")
                            .append(self.upgradeItem.name).toString();
                    g2.drawString(tail, t2x, gy, 0);
                    gy += GameCanvas.fontHeight;
                    text = "\u5931\u8d25\u4e0d\u964d\u7ea7";
                } else {
                    String t1 = "\u4e0d\u4f7f\u7528";
                    int t1x = rx;
                    g2.setColor(UiResources.getColor(5));
                    g2.drawString(t1, t1x, gy, 0);
                    int t2x = t1x + (GameCanvas.font.stringWidth(t1) + 2);
                    g2.setColor(0xFFFF0000); // red text.
                    String tail = new StringBuffer().append(self.upgradeItem.count)
                            .append("\u4e2a").append(self.upgradeItem.name).toString();
                    g2.drawString(tail, t2x, gy, 0);
                    gy += GameCanvas.fontHeight;
                    // failLevel 0 and -1 each map to a fixed text. Any other value is appended
                    // after a fixed prefix, so failLevel 3 ends the line with +3.
                    if (self.failLevel == 0) {
                        text = "\u5931\u8d25\u4e0d\u964d\u7ea7";
                    } else if (self.failLevel == -1) {
                        text = "\u5931\u8d25\u9053\u5177\u5c06\u88ab\u9500\u6bc1";
                    } else {
                        text = new StringBuffer().append("\u5931\u8d25\u964d\u7ea7\u81f3+").append(self.failLevel).toString();
                    }
                }
                g2.setColor(UiResources.getColor(5));
                g2.drawString(text, rx, gy, 0);
                return;
            }
        }
    }

    /**
     * Draws the label, +bonus, a fixed phrase and the target level, each placed after the measured
     * width of the previous string. The target is bonus + 1 capped at limit: bonus 4 with limit 10
     * shows 5, and bonus 10 with limit 10 shows 10.
     */
    private static void rows(Graphics g, int x, int y, String prefix, int bonus, int limit) {
        g.setColor(UiResources.getColor(5));
        g.drawString(prefix, x, y, 0);
        x += GameCanvas.font.stringWidth(prefix);
        String v1 = "+" + String.valueOf(bonus);
        g.drawString(v1, x, y, 0);
        x += GameCanvas.font.stringWidth(v1);
        String v2 = "\u5f3a\u5316\u5230+";
        g.drawString(v2, x, y, 0);
        x += GameCanvas.font.stringWidth(v2);
        int next = bonus + 1;
        String v3 = next < limit ? String.valueOf(next) : String.valueOf(limit);
        g.drawString(v3, x, y, 0);
    }

    protected final void handleInput() {
        switch (state) {
            case 1: {
                // navigate returns -2 to do nothing, -1 when the keys must be checked here, and
                // any other value as a new selection index.
                int action = list.navigate(2);
                switch (action) {
                    case -2:
                        return;
                    case -1: {
                        // Either confirm key opens the three-entry menu; EnhanceTypeMenuAction handles
                        // the pick.
                        if (GameCanvas.isKeyPressed(8192)
                                || GameCanvas.isKeyPressed(131072)) {
                            // With an empty list no item is current, so no menu opens.
                            Item2 item = (Item2) list.getCurrentItem();
                            if (item != null) {
                                // Widget 104 is used as a SelectMenu. Its listener receives this
                                // screen, the menu and the chosen item.
                                SelectMenu menu =
                                        (SelectMenu) UiResources.getInstance().createWidget(104);
                                menu.setItems(new String[]{
                                        "\u7269\u7406\u5f3a\u5316",
                                        "\u6cd5\u672f\u5f3a\u5316",
                                        "\u8fd4\u56de",});
                                menu.addListener(new EnhanceTypeMenuAction(this, menu, item));
                            }
                            return;
                        }
                        if (GameCanvas.isKeyPressed(262144)) {
                            close();
                            return;
                        }
                        return;
                    }
                    default: {
                        setSelection(action);
                        return;
                    }
                }
            }
            case 2: {
                // Back returns to the list and clears useStone, so the next preview starts with
                // the charm off.
                if (GameCanvas.isKeyPressed(262144)) {
                    setState(1);
                    useStone = false;
                    return;
                }
                if (GameCanvas.isKeyPressed(131072)
                        || GameCanvas.isKeyPressed(8192)) {
                    // Confirm sends nothing itself. It opens message dialog 102, and SaveDataTask
                    // handles the answer.
                    MessageDialog dlg = (MessageDialog) UiResources.getInstance()
                            .createWidget(102);
                    dlg.show("\u63d0\u793a",
                            "\u5f3a\u5316\u5c06\u6d88\u8017\u4e00\u5b9a\u7684\u91d1\u5e01\u548c\u6750\u6599,\u662f\u5426\u5f3a\u5316?");
                    dlg.addListener(new SaveDataTask(this, dlg));
                    return;
                }
                // Key 32768 toggles the charm. Turning it off always succeeds, but turning it on
                // needs upgradeItem.count <= requiredCount. For example, needing 2 with 1 held
                // queues a toast and leaves the charm off.
                if (GameCanvas.isKeyPressed(32768)) {
                    if (useStone) {
                        useStone = false;
                        return;
                    }
                    if (upgradeItem.count > requiredCount) {
                        GameManager.getInstance().queueToast(new StringBuffer()
                                .append("\u60a8\u80cc\u5305\u4e2d\u7684").append(upgradeItem.name)
                                .append("\u4e0d\u8db3,\u8bf7\u5148\u8d2d\u4e70").toString());
                        return;
                    }
                    useStone = true;
                    return;
                }
                return;
            }
        }
    }

    /**
     * SelectionSource layout hooks: the column offset is 0, and rows start at the panel top that
     * is passed in.
     */
    protected final int computeX(int index) {
        return 0;
    }

    protected final int computeY(int index, int panelTop) {
        return panelTop;
    }

    /**
     * Choice and count are both a fixed -2.
     */
    public final int getChoice() {
        return -2;
    }

    public final int getCount() {
        return -2;
    }

    /**
     * getCost and getLevel pass through the base class's selectedIndex and selectedY.
     */
    public final int getCost() {
        return selectedIndex;
    }

    public final int getLevel() {
        return selectedY;
    }

    public final int getValue(int index) {
        return 0;
    }

    /**
     * Returns null when the bag has no candidates.
     */
    public final Object[] getOptions() {
        return items;
    }

    /**
     * Static accessors that let other classes in the package read and write the private
     * enhancement fields.
     */
    static byte getSlot(EnhanceScreen screen) {
        return screen.slot;
    }

    static Item2 getSelected(EnhanceScreen screen) {
        return screen.selected;
    }

    static boolean isUseStone(EnhanceScreen screen) {
        return screen.useStone;
    }

    static Item2 getUpgradeItem(EnhanceScreen screen) {
        return screen.upgradeItem;
    }

    /**
     * Both setters return the value they store.
     */
    static byte setSlot(EnhanceScreen screen, byte v) {
        screen.slot = v;
        return v;
    }

    static Item2 setSelected(EnhanceScreen screen, Item2 v) {
        screen.selected = v;
        return v;
    }
}
