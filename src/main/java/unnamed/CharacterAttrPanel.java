/*
 * Builds a character attribute panel from a server reply and lets the user browse it across four
 * tabs. The static onReceive reads a result code, the actor id, optional equipment icons and a
 * list of pages, where each page is a run of keys and each key selects the type of the value that
 * follows it. It then derives every layout position, relative to the panel origin, before adding
 * the panel as a widget. The inherited state (1 to 4) picks the tab: onStateChanged chooses the
 * list viewport, onSelectionChanged places the row selector and description on tab 2, and
 * handleInput maps keys to tab, slot, row and scroll moves. paintContent draws the frame, tab
 * strip, portrait, equipment slots, the clipped attribute list and the description marquee on each
 * paint.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.LoadedResource;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Fields such as state, selectedIndex, x, y, width and height, and the calls setState,
 * setSelection and close, are not declared here and come from BaseScreen or one of its ancestors.
 * Every per-tab array is indexed by state - 1, so tab 1 reads page 0 and tab 4 reads page 3.
 */
public final class CharacterAttrPanel extends BaseScreen {
    /**
     * Pixel offset of the tab 2 description marquee. paintContent adds 2 to it on each paint while
     * the text is too wide to fit, and onStateChanged and onSelectionChanged reset it to 0.
     */
    private int scrollOffset;
    /**
     * One key array per page, in the order the rows arrived. A row keeps its key even when the key
     * is unknown, so it still takes up a row slot.
     */
    private short[][] attrKeys;
    /**
     * Twelve icon slots, indexed by the slot number from the stream. onReceive fills them only
     * when the actor is not the local one, so a null array marks a self panel and the slots are
     * then not drawn.
     */
    private Item2[] equipIcons;
    /**
     * Looked up in the current BattleScene by actorId. When it is null, or has no animations, the
     * portrait falls back to drawDefaultPortrait.
     */
    private BattleUnit actor;
    private long actorId;
    /**
     * Column in the portrait animation's frame table. It advances by one per paint and wraps at
     * the length of the row, but only in the branch that draws the actor's own parts.
     */
    private int portraitFrame;
    /**
     * Animation row used for every portrait part. It must be less than a part's row count, or that
     * part is skipped.
     */
    private int portraitRow = 1;
    /**
     * First tab number shown in the four-wide tab strip. onStateChanged moves it so the current
     * state always falls within tabStart to tabStart + 3.
     */
    private int tabStart = 1;
    /**
     * Index of the first visible row on tab 2. setPage moves it by one as the selection crosses
     * the top or bottom edge of the window.
     */
    private int page;
    /**
     * Vertical offset added to the top of the list. It starts at 0 and only becomes negative as
     * the content moves up, one cellW per step.
     */
    private int scrollPos = 0;
    /**
     * Pixel height of each row: cellW, except key 27 rows with parsed markup, which take the
     * text's content height.
     */
    private short[][] rowHeights;
    /**
     * Sum of the row heights for each page. It serves as the scroll range on tabs 2 to 4 and as
     * the wrap point of the tab 1 auto-scroll.
     */
    private int[] totalHeights;
    /**
     * viewHeight, maxScroll and pageSize are copied from the per-tab layout values in
     * onStateChanged. maxScroll is the pixel height of the whole rows that fit in the viewport,
     * not a scroll limit in its own right.
     */
    private int viewHeight;
    private int maxScroll;
    private int pageSize;
    private int scrollBarY;
    /**
     * Scroll bar position as a percentage, normally 0 to 100, passed to drawScrollBar.
     */
    private int scrollBarValue;
    /**
     * scrollBarX, scrollBarTop, scrollBarHeight and scrollBarThumb hold the tab 2 selector frame's
     * x, y, width and height, as computed in onSelectionChanged.
     */
    private int scrollBarX;
    private int scrollBarTop;
    private int scrollBarHeight;
    private int scrollBarThumb;
    /**
     * Pixel amount by which the tab 1 list is shifted upward. It grows by 1 per paint and returns
     * to 0 once it reaches the page's total height, and switchTab resets it.
     */
    private int portraitStep = 0;
    /**
     * Help text for the selected tab 2 row, or an empty string for keys without one.
     */
    private String description;
    private String name;
    private byte job;
    private String race;
    private String gender;
    private int level;
    private String camp;
    private int exp;
    private int nextExp;
    private int energy;
    private String skillA;
    private String lifeSkillA;
    private String skillB;
    private String lifeSkillB;
    private String vipLevel;
    private String vipTime;
    private String vipDoubleExp;
    private String gatherSkill;
    private String forgeSkill;
    private String cookSkill;
    private MarkupText extraText;
    private int equipScore;
    private int maxHp;
    private int maxSkillPoints;
    private int physAttack;
    private int minMagicAttack;
    private int maxMagicAttack;
    private int physDefense;
    private int magicDefense;
    private int baseHit;
    private int strength;
    private int wisdom;
    private int skillness;
    private int agility;
    private int endurance;
    private int luck;
    private int hpRegen;
    private int mpRegen;
    private int swordRegen;
    private int fightRegen;
    private int magicBonus;
    private int yinBonus;
    private int iceBonus;
    private int fireBonus;
    private int holyBonus;
    private int critRate;
    private int magicCritRate;
    private int physCritDamage;
    private int magicCritDamage;
    private int physPierce;
    private int magicPierce;
    private int dodgeRate;
    private int physReduce;
    private int magicReduce;
    private int critReduce;
    private int yinResist;
    private int iceResist;
    private int fireResist;
    private int holyResist;
    private String family = "";
    private String familyContribution = "";
    private String title = "";
    private int battleScore;
    private String spouse = "";
    private int intimacy;
    private int masterScore;
    private int worldRank;
    private int campRank;
    private int familyRank;
    private int wins;
    private int losses;
    private int kills;
    private int deaths;
    private int townRank;
    private int productionCount;
    private long money;
    private long ingots;
    private long bankNotes;
    /**
     * Twelve slot type values, one per on-screen slot index (not per icon index), passed unchanged
     * to drawItemSlot.
     */
    private byte[] slotTypes = {5, 0, 2, 1, 4, 3, 8, 6, 9, 6, 7, 6};
    /**
     * Standard row height in pixels. It also serves as the scroll step on tabs 2 to 4 and as the
     * page shift in setPage.
     */
    private final int cellW = UiPainter.smallPad;
    private int leftArrowX;
    private int rightArrowX;
    private int tabsX;
    private int tabsY;
    private int portraitSelfX;
    private int portraitX;
    private int portraitY;
    private int leftSlotsX;
    private int rightSlotsX;
    private int slotsY;
    private int infoX;
    private int infoY;
    private int firstListX;
    private int firstListY;
    private int listX;
    private int listY;
    private int descX;
    private int descY;
    /**
     * Horizontal and vertical gaps between equipment slots. Adding them to the slot frame size
     * gives slotStepX and slotStepY.
     */
    private int selectDx = 7;
    private int selectDy = 4;
    private int slotStepX;
    private int slotStepY;
    private int infoWidth;
    private int infoHeight;
    private int contentWidth;
    private int firstListHeight;
    private int listHeight;
    private int fullListHeight;
    private int firstRowsPx;
    private int listRowsPx;
    private int fullRowsPx;
    private int descHeight;
    private int nameWidth;
    /**
     * Fixed panel size. The constructor places the panel at (12, 12) with these dimensions, and
     * all the layout fields in onReceive are offsets within it.
     */
    private int frameWidth = 216;
    private int frameHeight = 285;
    private int firstRowCount;
    private int listRowCount;
    private int fullRowCount;
    /**
     * Color for row labels, fetched once when the panel is built.
     */
    private final int labelColor = UiResources.getColor(5);

    public CharacterAttrPanel(int parentWidgetId) {
        super(parentWidgetId);
        setBounds(12, 12, frameWidth, frameHeight);
    }

    /**
     * The stream must be positioned at the start of the reply. A result of 0 shows the message, if
     * any, and reads nothing more. Otherwise the panel is created, filled from the stream and laid
     * out, and is added only at the end. Any Throwable, including IOException from the reads,
     * leaves through rethrow as an unchecked throw, so a truncated reply never adds a half-built
     * panel.
     */
    public static final void onReceive(DataInputStream stream) {
        try {
            short result = stream.readShort();
            String message = stream.readUTF();
            if (result == 0) {
                if (!message.equals("")) {
                    GameManager.getInstance().showDialog(1, message);
                }
                return;
            }
            CharacterAttrPanel existing;
            // If a panel with widget id 503 is already open, the method returns after reading only
            // the result and message. The rest of the reply is left unread and no second panel is
            // added.
            if ((existing = (CharacterAttrPanel) UiResources.getInstance().findWidgetById(503)) != null) {
                return;
            }
            // The cast assumes the factory maps id 503 to this class.
            CharacterAttrPanel panel = (CharacterAttrPanel) ItemFactory.create(503);
            panel.actorId = stream.readLong();
            // Breaking out of this block skips the actor lookup, every page and both switchTab
            // calls inside it. The layout code after the block still runs and the panel is still
            // added, with attrKeys, rowHeights and totalHeights left null.
            readBody: {
                // equipment icons are only sent for other characters
                if (panel.actorId != GameManager.getInstance().world.lastTime) {
                    int iconCount = stream.readInt();
                    panel.equipIcons = new Item2[12];
                    for (int i = 0; i < iconCount; i++) {
                        int slot = stream.readInt();
                        Item2 icon = new Item2();
                        icon.id = slot;
                        icon.serial = stream.readLong();
                        icon.level = stream.readShort();
                        icon.quality = stream.readShort();
                        // The check runs after all four fields of the entry have been read. A slot
                        // outside 0 to 11, or one already filled, ends the block: for example, a
                        // slot 12, or a second entry for slot 3, stops reading at that entry.
                        if (slot < 0 || slot >= panel.equipIcons.length || panel.equipIcons[slot] != null) {
                            break readBody;
                        }
                        panel.equipIcons[slot] = icon;
                    }
                }
                // findActor may return null, for example when the actor is not in the current
                // scene. paintContent handles that by drawing the default portrait.
                panel.actor = ((BattleScene) GameManager.getInstance().scene).findActor(panel.actorId);
                int pageCount;
                // A count of zero or less leaves the three page tables null and skips the
                // switchTab(1) inside the block.
                if ((pageCount = stream.readInt()) > 0) {
                    panel.attrKeys = new short[pageCount][];
                    panel.rowHeights = new short[pageCount][];
                    panel.totalHeights = new int[pageCount];
                    // Each page is sent as a row count followed by that many key and value pairs.
                    // Only known keys consume a value. With an unknown key, the default branch
                    // reads nothing, so the bytes that follow are read as the next key.
                    for (int i = 0; i < panel.attrKeys.length; i++) {
                        int rowCount = stream.readInt();
                        panel.attrKeys[i] = new short[rowCount];
                        panel.rowHeights[i] = new short[rowCount];
                        for (int j = 0; j < panel.attrKeys[i].length; j++) {
                            panel.attrKeys[i][j] = stream.readShort();
                            short key = panel.attrKeys[i][j];
                            // the key decides which value follows in the stream
                            switch (key) {
                                case 1:
                                    panel.name = stream.readUTF();
                                    break;
                                case 2:
                                    panel.job = stream.readByte();
                                    break;
                                case 3:
                                    panel.race = stream.readUTF();
                                    break;
                                case 4:
                                    panel.gender = stream.readUTF();
                                    break;
                                case 5:
                                    panel.level = stream.readInt();
                                    if (panel.level <= 0) {
                                    }
                                    break;
                                case 6: {
                                    byte campIndex;
                                    // The camp index must fall within factionLabels. Any other
                                    // value, such as -1, stores an empty string rather than null,
                                    // so the camp row still draws its label in drawAttributeList.
                                    if ((campIndex = stream.readByte()) >= 0 && campIndex < BattleUnit.factionLabels.length) {
                                        panel.camp = BattleUnit.factionLabels[campIndex];
                                        break;
                                    }
                                    panel.camp = "";
                                    break;
                                }
                                case 7:
                                    panel.exp = stream.readInt();
                                    break;
                                case 8:
                                    panel.nextExp = stream.readInt();
                                    break;
                                case 9:
                                    panel.energy = stream.readInt();
                                    break;
                                case 10:
                                    panel.skillA = stream.readUTF();
                                    break;
                                case 11:
                                    panel.lifeSkillA = stream.readUTF();
                                    break;
                                case 12:
                                    panel.skillB = stream.readUTF();
                                    break;
                                case 13:
                                    panel.lifeSkillB = stream.readUTF();
                                    break;
                                case 14:
                                    // The VIP level arrives as a single byte and is stored already
                                    // joined to a fixed suffix string.
                                    panel.vipLevel = stream.readByte() + "\u7ea7";
                                    break;
                                case 15:
                                    // Both VIP times arrive in seconds and are stored as text
                                    // through formatDuration, so later painting does no
                                    // arithmetic.
                                    panel.vipTime = formatDuration(stream.readLong());
                                    break;
                                case 16:
                                    panel.vipDoubleExp = formatDuration(stream.readLong());
                                    break;
                                case 24:
                                    panel.gatherSkill = stream.readUTF();
                                    break;
                                case 25:
                                    panel.forgeSkill = stream.readUTF();
                                    break;
                                case 26:
                                    panel.cookSkill = stream.readUTF();
                                    break;
                                case 27:
                                    // The markup is laid out at the content width and then sized
                                    // to its own content height, so the row height step below can
                                    // read that height directly.
                                    panel.extraText = MarkupText.create(stream.readUTF(), UiPainter.contentWidth, 0);
                                    panel.extraText.setHeight(panel.extraText.getContentHeight());
                                    break;
                                case 31:
                                    panel.equipScore = stream.readInt();
                                    break;
                                case 32:
                                    panel.maxHp = stream.readInt();
                                    break;
                                case 33:
                                    panel.maxSkillPoints = stream.readInt();
                                    break;
                                case 34:
                                    panel.physAttack = stream.readInt();
                                    break;
                                case 35:
                                    panel.minMagicAttack = stream.readInt();
                                    break;
                                case 36:
                                    panel.maxMagicAttack = stream.readInt();
                                    break;
                                case 37:
                                    panel.physDefense = stream.readInt();
                                    break;
                                case 38:
                                    panel.magicDefense = stream.readInt();
                                    break;
                                case 39:
                                    panel.baseHit = stream.readInt();
                                    break;
                                case 40:
                                    panel.strength = stream.readInt();
                                    break;
                                case 41:
                                    panel.wisdom = stream.readInt();
                                    break;
                                case 42:
                                    panel.skillness = stream.readInt();
                                    break;
                                case 43:
                                    panel.agility = stream.readInt();
                                    break;
                                case 44:
                                    panel.endurance = stream.readInt();
                                    break;
                                case 45:
                                    panel.luck = stream.readInt();
                                    break;
                                case 46:
                                    panel.hpRegen = stream.readInt();
                                    break;
                                case 47:
                                    panel.mpRegen = stream.readInt();
                                    break;
                                case 48:
                                    panel.swordRegen = stream.readInt();
                                    break;
                                case 49:
                                    panel.fightRegen = stream.readInt();
                                    break;
                                case 50:
                                    panel.magicBonus = stream.readInt();
                                    break;
                                case 51:
                                    panel.yinBonus = stream.readInt();
                                    break;
                                case 52:
                                    panel.iceBonus = stream.readInt();
                                    break;
                                case 53:
                                    panel.fireBonus = stream.readInt();
                                    break;
                                case 54:
                                    panel.holyBonus = stream.readInt();
                                    break;
                                case 55:
                                    panel.critRate = stream.readInt();
                                    break;
                                case 56:
                                    panel.magicCritRate = stream.readInt();
                                    break;
                                case 57:
                                    panel.physCritDamage = stream.readInt();
                                    break;
                                case 58:
                                    panel.magicCritDamage = stream.readInt();
                                    break;
                                case 59:
                                    panel.physPierce = stream.readInt();
                                    break;
                                case 60:
                                    panel.magicPierce = stream.readInt();
                                    break;
                                case 61:
                                    panel.dodgeRate = stream.readInt();
                                    break;
                                case 62:
                                    panel.physReduce = stream.readInt();
                                    break;
                                case 63:
                                    panel.magicReduce = stream.readInt();
                                    break;
                                case 64:
                                    panel.critReduce = stream.readInt();
                                    break;
                                case 65:
                                    panel.yinResist = stream.readInt();
                                    break;
                                case 66:
                                    panel.iceResist = stream.readInt();
                                    break;
                                case 67:
                                    panel.fireResist = stream.readInt();
                                    break;
                                case 68:
                                    panel.holyResist = stream.readInt();
                                    break;
                                case 101:
                                    panel.family = stream.readUTF();
                                    break;
                                case 102:
                                    panel.familyContribution = stream.readUTF();
                                    break;
                                case 103:
                                    panel.title = stream.readUTF();
                                    break;
                                case 104:
                                    panel.battleScore = stream.readInt();
                                    break;
                                case 105:
                                    panel.spouse = stream.readUTF();
                                    break;
                                case 106:
                                    panel.intimacy = stream.readInt();
                                    break;
                                case 107:
                                    panel.masterScore = stream.readInt();
                                    break;
                                case 141:
                                    panel.worldRank = stream.readInt();
                                    break;
                                case 142:
                                    panel.campRank = stream.readInt();
                                    break;
                                case 143:
                                    panel.familyRank = stream.readInt();
                                    break;
                                case 144:
                                    panel.wins = stream.readInt();
                                    break;
                                case 145:
                                    panel.losses = stream.readInt();
                                    break;
                                case 146:
                                    panel.kills = stream.readInt();
                                    break;
                                case 147:
                                    panel.deaths = stream.readInt();
                                    break;
                                case 148:
                                    panel.townRank = stream.readInt();
                                    break;
                                case 149:
                                    panel.productionCount = stream.readInt();
                                    break;
                                // Keys 1111 to 1113 read 8-byte longs, unlike the other numeric
                                // keys, which read 4-byte ints. A sender that mixes these up
                                // misaligns every value after it.
                                case 1111:
                                    panel.money = stream.readLong();
                                    break;
                                case 1112:
                                    panel.ingots = stream.readLong();
                                    break;
                                case 1113:
                                    panel.bankNotes = stream.readLong();
                                    break;
                                default:
                                    new StringBuffer().append("Recv UIAttribute:\u9519\u8bef\u7684key\u503c= ")
                                            .append(key).toString();
                                    break;
                            }

                            short[] heights = panel.rowHeights[i];
                            int height;
                            // A key 27 row whose text was parsed takes the text's height. If
                            // extraText is null, control falls through to the default, and the row
                            // gets cellW like every other key.
                            switch (panel.attrKeys[i][j]) {
                                case 27:
                                    if (panel.extraText != null) {
                                        height = panel.extraText.getContentHeight();
                                        break;
                                    }
                                default:
                                    height = panel.cellW;
                                    break;
                            }
                            heights[j] = (short) height;
                            // The running sum per page feeds the scroll range and the tab 1 wrap.
                            // For example, three cellW rows of 18 plus a key 27 row of height 40
                            // give 18 + 18 + 18 + 40 = 94.
                            panel.totalHeights[i] += panel.rowHeights[i][j];
                        }
                    }
                    panel.switchTab(1);
                }
            }

            // Everything from here is an offset from the panel's own x and y, which paintContent
            // adds when drawing. Each list box has a 3-pixel border on every side, which is why 6
            // is subtracted before counting rows.
            panel.contentWidth = UiPainter.contentWidth;
            // The description box is one row plus its border. The tab 2 list fills the content
            // height minus 25 for the tab row, the description box and a 3-pixel gap. For example,
            // a contentHeight of 240 and a cellW of 18 give descHeight 24 and listHeight 188,
            // hence (188 - 6) / 18 = 10 rows and 180 visible pixels.
            panel.descHeight = panel.cellW + 6;
            panel.listHeight = UiPainter.contentHeight - 25 - (panel.descHeight + 3);
            panel.listRowCount = (panel.listHeight - 6) / panel.cellW;
            panel.listRowsPx = panel.listRowCount * panel.cellW;
            // Tabs 3 and 4 have no description box, so their list takes the whole height below the
            // tabs. With the numbers above that is 215 pixels, 11 rows and 198 visible pixels.
            panel.fullListHeight = UiPainter.contentHeight - 25;
            panel.fullRowCount = (panel.fullListHeight - 6) / panel.cellW;
            panel.fullRowsPx = panel.fullRowCount * panel.cellW;
            panel.tabsY = UiPainter.headerHeight + 3;
            panel.leftArrowX = 8;
            // Mirrors the left arrow: the right arrow's right edge sits leftArrowX pixels from the
            // panel's right edge.
            panel.rightArrowX = panel.frameWidth - panel.leftArrowX - UiResources.arrowImage.getWidth();
            // Centers a 145-pixel span in the frame width: (216 - 145) >> 1 = 35. Because of
            // operator precedence the subtraction happens before the shift.
            panel.tabsX = panel.frameWidth - 145 >> 1;
            panel.firstListX = 8;
            panel.listX = 8;
            // Lists start below the 22-pixel tab row plus a 3-pixel gap.
            panel.listY = panel.tabsY + 22 + 3;
            panel.descX = 8;
            panel.descY = panel.listY + panel.listHeight + 3;
            // The self layout puts a 70 by 60 portrait on the left and a 127 by 60 info box 3
            // pixels to its right. The first list starts 63 pixels lower, the portrait height plus
            // the gap, which is the 63 subtracted from firstListHeight.
            if (panel.isSelf()) {
                panel.infoWidth = 127;
                panel.infoHeight = 60;
                // The name value gets the info box width minus its 6-pixel border and the name
                // label's width plus one, so drawClippedText cuts long names at the box edge.
                panel.nameWidth = panel.infoWidth - 6 - (GameCanvas.font.stringWidth("\u540d\u79f0:") + 1);
                panel.firstListHeight = UiPainter.contentHeight - 25 - 63;
                panel.firstRowCount = (panel.firstListHeight - 6) / panel.cellW;
                panel.firstRowsPx = panel.firstRowCount * panel.cellW;
                panel.portraitSelfX = 8;
                panel.portraitY = panel.tabsY + 22 + 3;
                panel.infoX = panel.portraitSelfX + 70 + 3;
                panel.infoY = panel.portraitY;
                panel.firstListY = panel.portraitY + 60 + 3;
            } else {
                // The other-character layout puts three rows of paired slots on each side, with
                // the portrait between them. slotsHeight leaves out the gap after the last row.
                // For example, a 30-pixel slot frame and a 4-pixel gap give a step of 34 and
                // slotsHeight 34 * 3 - 4 = 98.
                panel.slotStepX = UiPainter.frameWidth + panel.selectDx;
                panel.slotStepY = UiPainter.frameHeight + panel.selectDy;
                int slotsHeight = panel.slotStepY * 3 - panel.selectDy;
                panel.firstListHeight = UiPainter.contentHeight - 25 - (slotsHeight + 3);
                panel.firstRowCount = (panel.firstListHeight - 6) / panel.cellW;
                panel.firstRowsPx = panel.firstRowCount * panel.cellW;
                panel.listRowCount = (panel.listHeight - 6) / panel.cellW;
                panel.listRowsPx = panel.listRowCount * panel.cellW;
                panel.leftSlotsX = 8;
                panel.slotsY = panel.tabsY + 22 + 3;
                // Two slot columns span 2 * slotStepX - selectDx pixels, so the right block keeps
                // the same 8-pixel margin from the right edge as the left block has from the left
                // edge.
                panel.rightSlotsX = panel.frameWidth - panel.leftSlotsX - ((panel.slotStepX << 1) - panel.selectDx);
                // The portrait is centered horizontally in the panel and vertically within the
                // band of slots: with slotsHeight 98 it starts (98 - 60) >> 1 = 19 pixels below
                // slotsY.
                panel.portraitX = panel.frameWidth - 70 >> 1;
                panel.portraitY = panel.slotsY + (slotsHeight - 60 >> 1);
                panel.firstListY = panel.slotsY + slotsHeight + 3;
            }

            panel.state = -1;
            panel.switchTab(1);
            // The panel becomes visible only here, after every read and layout step has succeeded.
            UiResources.getInstance().addWidget(panel);
        } catch (Throwable thrown) {
            // rethrow never returns normally. The throw keyword only tells the compiler that this
            // path ends.
            throw rethrow(thrown);
        }
    }

    /**
     * Splits a count of seconds into whole days, hours and minutes and drops the leftover seconds.
     * Each part is followed by its own fixed suffix. For example, 90061 seconds gives 1 day with
     * 3661 left, which gives 1 hour with 61 left, which gives 1 minute.
     */
    public static String formatDuration(long seconds) {
        int secondsPerDay = 86400;
        int days = (int) (seconds / secondsPerDay);
        long rest;
        int hours = (int) ((rest = seconds - days * secondsPerDay) / 3600L);
        long restMinutes;
        int minutes = (int) ((restMinutes = rest - hours * 3600) / 60L);
        StringBuffer buffer;
        (buffer = new StringBuffer(10)).append(days).append("\u5929").append(hours).append("\u65f6").append(minutes)
                .append("\u5206");
        return buffer.toString();
    }

    /**
     * Chooses the list viewport for the new tab. Tab 1 uses the list under the portrait or slots.
     * Tab 2 uses the shorter list above the description box. Any other state uses the full-height
     * list at listY. Afterwards the selection window, scroll offset, scroll bar and marquee all
     * start again from zero.
     */
    protected final void onStateChanged() {
        switch (this.state) {
            case 1:
                this.viewHeight = this.firstListHeight;
                this.pageSize = this.firstRowCount;
                this.maxScroll = this.firstRowsPx;
                this.scrollBarY = this.firstListY;
                break;
            case 2:
                this.viewHeight = this.listHeight;
                this.pageSize = this.listRowCount;
                this.maxScroll = this.listRowsPx;
                this.scrollBarY = this.listY;
                this.page = 0;
                break;
            default:
                this.viewHeight = this.fullListHeight;
                this.pageSize = this.fullRowCount;
                this.maxScroll = this.fullRowsPx;
                this.scrollBarY = this.listY;
                break;
        }

        // Keeps the current tab inside the four-wide strip. A tab before the strip becomes its
        // first entry, and a tab four or more past the start becomes its last entry, clamped at 0.
        // For example, tabStart 1 and state 5 give a new start of 2.
        if (this.tabStart > this.state) {
            this.tabStart = this.state;
        } else if (this.tabStart + 4 <= this.state) {
            int start = this.state - 3;
            this.tabStart = start < 0 ? 0 : start;
        }

        this.page = 0;
        this.scrollPos = 0;
        this.scrollBarValue = 0;
        this.scrollOffset = 0;
    }

    /**
     * Only tab 2 has a selector and descriptions, so every other tab does nothing here except
     * reset the marquee offset at the end.
     */
    protected final void onSelectionChanged() {
        switch (this.state) {
            case 2: {
                short[] heights;
                // Row heights for page 1 are needed to place the selector. Without them the
                // description and selector fields keep their old values.
                if ((heights = this.rowHeights[this.state - 1]) == null) {
                    return;
                }

                this.scrollBarX = this.listX + 3;
                // The selector's y is the sum of the heights above the selected row, shifted by
                // scrollPos, so it moves with the list when a page changes.
                int offset = 0;
                for (int i = 0; i < this.selectedIndex; i++) {
                    offset += heights[i];
                }

                this.scrollBarTop = this.listY + offset + this.scrollPos + 3;
                this.scrollBarHeight = this.contentWidth - 6;
                this.scrollBarThumb = heights[this.selectedIndex];
                // The last row is forced to 100 so the scroll bar reaches its end. Other rows use
                // the pixel offset over the page's total. For example, with ten 18-pixel rows, row
                // 4 gives 72 * 100 / 180 = 40, and row 9 gives 100 instead of 90.
                if (this.selectedIndex == heights.length - 1) {
                    this.scrollBarValue = 100;
                } else {
                    this.scrollBarValue = offset * 100 / this.totalHeights[this.state - 1];
                }

                // Help text is chosen by the selected row's key, for keys 31 to 68 only. All other
                // keys give an empty string.
                short key = this.attrKeys[this.state - 1][this.selectedIndex];
                String text;
                switch (key) {
                    case 31:
                        text = "\u4f60\u8eab\u4e0a\u6240\u6709\u88c5\u5907\u7684\u54c1\u9636\u603b\u5206";
                        break;
                    case 32:
                        text = "\u4f60\u7684\u4f53\u529b\u6700\u5927\u503c";
                        break;
                    case 33:
                        // The job groups {1,4,5,10,11,12}, {2,6,7,13,14,15} and {3,8,9,16,17,18}
                        // match the label choice for key 33 in drawAttributeList, so a row's label
                        // and its help text stay in step. Any other job gets an empty string.
                        switch (this.job) {
                            case 1:
                            case 4:
                            case 5:
                            case 10:
                            case 11:
                            case 12:
                                text = "\u5251\u6c14\u79ef\u84c4\u7684\u591a\u5c11\u51b3\u5b9a\u4e86\u5251\u6c14\u6280\u80fd\u7684\u5a01\u529b";
                                break;
                            case 2:
                            case 6:
                            case 7:
                            case 13:
                            case 14:
                            case 15:
                                text = "\u5200\u5ba2\u7684\u6597\u6c14\u503c\u4ece0\u5230100\uff0c\u4f4e\u4e8e50\u4e3a\u84dd\u8272\uff0c\u9ad8\u4e8e50\u4e3a\u7ea2\u8272";
                                break;
                            case 3:
                            case 8:
                            case 9:
                            case 16:
                            case 17:
                            case 18:
                                text = "\u9053\u58eb\u91ca\u653e\u6cd5\u672f\uff0c\u9700\u8981\u6d88\u8017MP";
                                break;
                            default:
                                text = "";
                                break;
                        }
                        break;
                    case 34:
                        text = "\u6b66\u5668\u7684\u7269\u7406\u4f24\u5bb3\u503c";
                        break;
                    case 35:
                        text = "\u6b66\u5668\u7684\u6cd5\u672f\u4f24\u5bb3\u6700\u5c0f\u503c";
                        break;
                    case 36:
                        text = "\u6b66\u5668\u7684\u6cd5\u672f\u4f24\u5bb3\u6700\u5927\u503c";
                        break;
                    case 37:
                        text = "\u89d2\u8272\u4ece\u88c5\u5907\u4e0a\u83b7\u5f97\u7684\u6240\u6709\u7269\u7406\u9632\u5fa1\u603b\u548c";
                        break;
                    case 38:
                        text = "\u89d2\u8272\u4ece\u88c5\u5907\u4e0a\u83b7\u5f97\u7684\u6240\u6709\u6cd5\u672f\u9632\u5fa1\u603b\u548c";
                        break;
                    case 39:
                        text = "\u7269\u7406\u7cfb\u4f24\u5bb3\u7684\u547d\u4e2d\u503c";
                        break;
                    case 40:
                        text = "\u51b3\u5b9a\u89d2\u8272\u7269\u7406\u653b\u51fb\u7684\u5f3a\u5ea6\u6bd4\u4f8b,\u6570\u503c\u8d8a\u9ad8,\u4f24\u5bb3\u8d8a\u9ad8";
                        break;
                    case 41:
                        text = "\u51b3\u5b9a\u89d2\u8272\u6cd5\u672f\u653b\u51fb\u7684\u5f3a\u5ea6\u6bd4\u4f8b,\u6570\u503c\u8d8a\u9ad8,\u4f24\u5bb3\u8d8a\u9ad8;\u540c\u65f6\u4e5f\u51b3\u5b9a\u4e86\u89d2\u8272\u7684MAXMP\u91cf";
                        break;
                    case 42:
                        text = "\u51b3\u5b9a\u89d2\u8272\u547d\u4e2d\u80fd\u529b\u7684\u6570\u503c,\u6570\u503c\u8d8a\u9ad8,\u547d\u4e2d\u503c\u8d8a\u9ad8";
                        break;
                    case 43:
                        text = "\u51b3\u5b9a\u89d2\u8272\u654f\u6377\u80fd\u529b\u7684\u6570\u503c,\u6570\u503c\u8d8a\u9ad8,\u56de\u907f\u503c\u8d8a\u9ad8,\u90e8\u5206\u7279\u5b9a\u6280\u80fd\u7684\u4f24\u5bb3\u8d8a\u9ad8";
                        break;
                    case 44:
                        text = "\u51b3\u5b9a\u89d2\u8272\u7ecf\u53d7\u6253\u51fb\u80fd\u529b\u548cMAXHP\u7684\u4e0a\u9650";
                        break;
                    case 45:
                        text = "\u51b3\u5b9a\u89d2\u8272\u51e0\u4e4e\u6240\u6709\u9700\u8981\u9760\u51e0\u7387\u8fdb\u884c\u8fd0\u7b97\u7684\u6570\u503c,\u8d8a\u9ad8\u8d8a\u6709\u5229";
                        break;
                    case 46:
                        text = "\u6218\u6597\u5f00\u59cb\u540e,HP\u81ea\u52a8\u6062\u590d\u7684\u901f\u5ea6";
                        break;
                    case 47:
                        text = "\u6218\u6597\u5f00\u59cb\u540e,MP\u81ea\u52a8\u6062\u590d\u7684\u901f\u5ea6";
                        break;
                    case 48:
                        text = "\u91ca\u653e\u7279\u5b9a\u6280\u80fd\u4f1a\u589e\u52a0,\u6bcf\u95f4\u96942\u79d2\u4e5f\u4f1a\u81ea\u52a8\u589e\u52a0,\u5251\u5ba2\u91ca\u653e\u6280\u80fd\u65f6\u9700\u8981\u6d88\u8017,\u540c\u65f6\u6d88\u8017\u7684\u5251\u6c14\u5bf9\u4e8e\u67d0\u4e9b\u6280\u80fd\u6709\u4f24\u5bb3\u52a0\u6210";
                        break;
                    case 49:
                        text = "\u53d7\u5230\u4f24\u5bb3\u6216\u91ca\u653e\u7279\u5b9a\u6280\u80fd\u4f1a\u589e\u52a0,\u529b\u58eb\u65bd\u653e\u6280\u80fd\u65f6\u9700\u8981\u6d88\u8017,\u6218\u6597\u7ed3\u675f\u540e\u4f1a\u5feb\u901f\u6d41\u5931\u52300";
                        break;
                    case 50:
                        text = "\u6cd5\u672f\u66b4\u51fb\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 51:
                        text = "\u9634\u5c5e\u6027\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 52:
                        text = "\u51b0\u5c5e\u6027\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 53:
                        text = "\u714c\u5c5e\u6027\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 54:
                        text = "\u5723\u5c5e\u6027\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 55:
                        text = "\u7269\u7406\u653b\u51fb\u65f6\u7684\u66b4\u51fb\u51fa\u73b0\u51e0\u7387";
                        break;
                    case 56:
                        text = "\u6cd5\u672f\u653b\u51fb\u65f6\u7684\u66b4\u51fb\u51fa\u73b0\u51e0\u7387";
                        break;
                    case 57:
                        text = "\u7269\u7406\u66b4\u51fb\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 58:
                        text = "\u6cd5\u672f\u66b4\u51fb\u4f24\u5bb3\u7684\u589e\u52a0\u767e\u5206\u6bd4";
                        break;
                    case 59:
                        text = "\u7269\u7406\u653b\u51fb\u65e0\u89c6\u5bf9\u624b\u9632\u5fa1\u51cf\u4f24\u7684\u51e0\u7387";
                        break;
                    case 60:
                        text = "\u6cd5\u672f\u7cfb\u4f24\u5bb3\u7684\u547d\u4e2d\u503c";
                        break;
                    case 61:
                        text = "\u89d2\u8272\u7684\u56de\u907f\u80fd\u529b,\u80fd\u591f\u964d\u4f4e\u5bf9\u624b\u547d\u4e2d\u81ea\u5df1\u7684\u673a\u4f1a";
                        break;
                    case 62:
                        text = "\u89d2\u8272\u53d7\u5230\u7269\u7406\u4f24\u5bb3\u65f6,\u53ef\u4ee5\u51cf\u514d\u4f24\u5bb3\u7684\u767e\u5206\u6bd4";
                        break;
                    case 63:
                        text = "\u89d2\u8272\u53d7\u5230\u6cd5\u672f\u4f24\u5bb3\u65f6,\u53ef\u4ee5\u51cf\u514d\u4f24\u5bb3\u7684\u767e\u5206\u6bd4";
                        break;
                    case 64:
                        text = "\u89d2\u8272\u53d7\u5230\u66b4\u51fb\u4f24\u5bb3\u65f6,\u53ef\u4ee5\u51cf\u514d\u4f24\u5bb3\u7684\u767e\u5206\u6bd4";
                        break;
                    case 65:
                        text = "\u62b5\u6297\u5bf9\u65b9\u9634\u6027\u72b6\u6001\u653b\u51fb\u7684\u51e0\u7387";
                        break;
                    case 66:
                        text = "\u62b5\u6297\u5bf9\u65b9\u51b0\u6027\u72b6\u6001\u653b\u51fb\u7684\u51e0\u7387";
                        break;
                    case 67:
                        text = "\u62b5\u6297\u5bf9\u65b9\u714c\u6027\u653b\u51fb\u7684\u51e0\u7387";
                        break;
                    case 68:
                        text = "\u62b5\u6297\u5bf9\u65b9\u5723\u6027\u72b6\u6001\u653b\u51fb\u7684\u51e0\u7387";
                        break;
                    default:
                        text = "";
                        break;
                }
                this.description = text;
                break;
            }
            default:
                break;
        }
        // Restarts the marquee so a newly selected description begins at its left edge.
        this.scrollOffset = 0;
    }

    /**
     * The key masks are checked in a fixed order, and each branch returns or breaks after acting,
     * so one call handles at most one action. Mask 262144 closes the panel. Masks 65536 and 16384
     * step to the previous or next tab, wrapping between 1 and 4. Only after those do the per-tab
     * keys apply.
     */
    protected final void handleInput() {
        if (GameCanvas.isKeyPressed(262144)) {
            this.close();
            return;
        }
        if (GameCanvas.isKeyPressed(65536)) {
            if (this.state == 1) {
                this.switchTab(4);
                return;
            }
            this.switchTab(this.state - 1);
            return;
        }
        if (GameCanvas.isKeyPressed(16384)) {
            if (this.state == 4) {
                this.switchTab(1);
                return;
            }
            this.switchTab(this.state + 1);
            return;
        }
        switch (this.state) {
            case 1:
                // A self panel on tab 1 has no slots and no list selection, so it ignores
                // everything except the tab keys and the close key.
                if (!this.isSelf()) {
                    // equipment slots: two columns on each side, three rows
                    if (GameCanvas.isKeyPressed(1)) {
                        if (this.selectedIndex >= 2 && this.selectedIndex != 6 && this.selectedIndex != 7) {
                            this.setSelection(this.selectedIndex - 2);
                            break;
                        }
                        this.setSelection(this.selectedIndex + 4);
                        break;
                    }
                    // Down from a bottom-row slot (4, 5, 10 or 11) wraps by -4 to the top row of
                    // the same side: 5 goes to 1 and 10 goes to 6.
                    if (GameCanvas.isKeyPressed(4)) {
                        if (this.selectedIndex < 10 && this.selectedIndex != 4 && this.selectedIndex != 5) {
                            this.setSelection(this.selectedIndex + 2);
                            break;
                        }
                        this.setSelection(this.selectedIndex - 4);
                        break;
                    }
                    // Moves one column to the left. From a left-hand column it jumps to the other
                    // side's right-hand column in the same row, wrapping around: 0 goes to 7, 4
                    // goes to 11, and 6 goes to 1. An odd index just moves to its left neighbour.
                    if (GameCanvas.isKeyPressed(8)) {
                        if (this.selectedIndex % 2 == 0) {
                            if (this.selectedIndex < 6) {
                                this.setSelection(this.selectedIndex + 7);
                                break;
                            }
                            this.setSelection(this.selectedIndex - 5);
                            break;
                        }
                        this.setSelection(this.selectedIndex - 1);
                        break;
                    }
                    // Moves one column to the right, mirroring the branch above: 1 goes to 6, 5
                    // goes to 10, 7 wraps to 0, and an even index moves to its right neighbour.
                    if (GameCanvas.isKeyPressed(2)) {
                        if (this.selectedIndex % 2 == 1) {
                            if (this.selectedIndex < 6) {
                                this.setSelection(this.selectedIndex + 5);
                                break;
                            }
                            this.setSelection(this.selectedIndex - 7);
                            break;
                        }
                        this.setSelection(this.selectedIndex + 1);
                        break;
                    }
                    if (GameCanvas.isKeyPressed(32768)) {
                        Item2[] icons = this.equipIcons;
                        int selected = this.selectedIndex;
                        // maps the on-screen slot to its icon index
                        int slot;
                        // The mapping must match drawCharacterSlots, which draws icon 4 * row +
                        // column on the left and 2 + 4 * row + column on the right. For example,
                        // screen slot 2 (left side, row 1) maps to icon 4, and screen slot 8
                        // (right side, row 1) maps to icon 6. An index outside 0 to 11, such as
                        // -1, falls back to icon 0.
                        switch (selected) {
                            case 0:
                            case 1:
                                slot = selected;
                                break;
                            case 2:
                            case 3:
                                slot = selected + 2;
                                break;
                            case 4:
                            case 5:
                                slot = selected + 4;
                                break;
                            case 6:
                            case 7:
                                slot = selected - 4;
                                break;
                            case 8:
                            case 9:
                                slot = selected - 2;
                                break;
                            case 10:
                            case 11:
                                slot = selected;
                                break;
                            default:
                                slot = 0;
                                break;
                        }
                        Item2 icon;
                        if ((icon = icons[slot]) != null) {
                            // The request names the viewed actor and the selected icon's serial.
                            // An empty slot sends nothing.
                            GameManager.getInstance().connection.sendCmd146(this.actorId, icon.serial);
                        }
                    }
                    return;
                }
                break;
            case 2:
                // Up stays inside the window while the selection is below the first visible row.
                // At the top of the window it first shifts the page back by one row and then
                // moves, and at row 0 of page 0 it does nothing.
                if (GameCanvas.isKeyPressed(1)) {
                    if (this.selectedIndex != this.page) {
                        this.setSelection(this.selectedIndex - 1);
                        break;
                    }
                    if (this.page != 0) {
                        this.setPage(this.page - 1);
                        this.setSelection(this.selectedIndex - 1);
                        break;
                    }
                } else if (GameCanvas.isKeyPressed(4)) {
                    // Down stops at the last row. At the bottom of the window it first advances
                    // the page: for example, with a pageSize of 10, page 0 and row 9 selected, the
                    // page becomes 1, scrollPos drops by cellW, and row 10 is selected.
                    if (this.selectedIndex < this.attrKeys[this.state - 1].length - 1) {
                        if (this.selectedIndex == this.page + this.pageSize - 1) {
                            this.setPage(this.page + 1);
                        }
                        this.setSelection(this.selectedIndex + 1);
                    }
                }
                return;
            default:
                // Tabs 3 and 4 have no selection and only scroll. The ternary checks are plain
                // negations: up raises scrollPos by one row toward 0 unless it is already 0, and
                // down lowers it unless it is already at getScrollMin.
                if (GameCanvas.isKeyPressed(1)) {
                    if ((this.scrollPos == 0 ? 1 : 0) == 0) {
                        this.setScrollPos(this.scrollPos + this.cellW);
                        return;
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(4) && (this.scrollPos <= this.getScrollMin() ? 1 : 0) == 0) {
                    this.setScrollPos(this.scrollPos - this.cellW);
                }
                break;
        }
    }

    /**
     * Sets the offset and converts it to a percentage of the scroll range. Both values are zero or
     * negative, so the ratio is positive: for example, a pos of -36 against a minimum of -60 gives
     * 60. A zero range means the content fits, and the bar shows 0.
     */
    private void setScrollPos(int pos) {
        this.scrollPos = pos;
        int min;
        if ((min = this.getScrollMin()) == 0) {
            this.scrollBarValue = 0;
            return;
        }
        this.scrollBarValue = this.scrollPos * 100 / min;
    }

    /**
     * The lowest allowed scrollPos is the negative of how far the page's content exceeds the
     * visible rows. For example, 240 pixels of rows in a 198-pixel window give -42, and content
     * that fits gives 0.
     */
    private int getScrollMin() {
        int overflow;
        if ((overflow = this.totalHeights[this.state - 1] - this.maxScroll) > 0) {
            return -overflow;
        }
        return 0;
    }

    /**
     * Shifts the list by exactly one row whatever the distance between the two pages, so callers
     * must move the page by one at a time for the offset and the page to stay in step.
     */
    private void setPage(int newPage) {
        if (this.page > newPage) {
            this.scrollPos += this.cellW;
        } else if (this.page < newPage) {
            this.scrollPos -= this.cellW;
        }
        this.page = newPage;
    }

    /**
     * Clears the selection to -1 before selecting row 0, so every tab switch begins from the first
     * row. It also restarts the tab 1 auto-scroll from the top.
     */
    private void switchTab(int tab) {
        this.setState(tab);
        this.selectedIndex = -1;
        this.setSelection(0);
        this.portraitStep = 0;
    }

    /**
     * True when the actor id equals the world's lastTime value. onReceive uses the same comparison
     * to decide whether equipment icons are in the stream, so for a self panel equipIcons stays
     * null.
     */
    private boolean isSelf() {
        if (GameManager.getInstance().world.lastTime == this.actorId) {
            return true;
        }
        return false;
    }

    protected final void paintContent(Graphics graphics) {
        // The footer hint is shown only on tab 1 for another character, where the slot keys are
        // active.
        String hint = null;
        if (this.state == 1 && !this.isSelf()) {
            hint = "0\u952e\u67e5\u770b\u8be6\u60c5";
        }
        UiPainter.drawDialog(graphics, this.x, this.y, this.width, this.height, "\u4e2a\u4eba\u5c5e\u6027", hint, true, true);
        UiPainter.drawArrowButton(graphics, this.x + this.leftArrowX, this.y + this.tabsY, true);
        UiPainter.drawArrowButton(graphics, this.x + this.rightArrowX, this.y + this.tabsY, false);

        int tabX = this.x + this.tabsX;
        int tabY = this.y + this.tabsY;
        // Draws four 34 by 22 tab boxes, 38 pixels apart, starting from tabStart. The box matching
        // the state is highlighted, and tab numbers outside 1 to 4 get a null image.
        for (int i = 0; i < 4; i++) {
            int tab = this.tabStart + i;
            Image image = null;
            switch (tab) {
                case 1:
                    image = UiResources.basicTagImage;
                    break;
                case 2:
                    image = UiResources.battleTagImage;
                    break;
                case 3:
                    image = UiResources.reputationTagImage;
                    break;
                case 4:
                    image = UiResources.honorTagImage;
                    break;
                default:
                    break;
            }
            UiPainter.drawImageBoxDefault(graphics, tabX, tabY, 34, 22, image, tab == this.state);
            tabX += 38;
        }

        if (this.state == 1) {
            int portraitLeft;
            int portraitTop;
            if (this.isSelf()) {
                portraitLeft = this.x + this.portraitSelfX;
                portraitTop = this.y + this.portraitY;
            } else {
                portraitLeft = this.x + this.portraitX;
                portraitTop = this.y + this.portraitY;
            }
            // The portrait box is 70 by 60. Parts are drawn from index 1 upward, anchored at the
            // box's horizontal center (+35) and 3 pixels above its bottom (+57). Each part is
            // drawn only if it has a frame at the current row and column, and only the low ten
            // bits of the frame entry are passed as the frame index.
            UiPainter.drawRingFrame(graphics, portraitLeft, portraitTop, 70, 60);
            if (this.actor == null) {
                this.drawDefaultPortrait(graphics, portraitLeft, portraitTop);
            } else {
                LoadedResource[] parts;
                if ((parts = this.actor.animations) == null) {
                    this.drawDefaultPortrait(graphics, portraitLeft, portraitTop);
                } else {
                    for (int i = 1; i < parts.length; i++) {
                        if (parts[i] != null && parts[i].frames != null && this.portraitRow < parts[i].frames.length
                                && this.portraitFrame < parts[i].frames[this.portraitRow].length) {
                            parts[i].draw(graphics, portraitLeft + 35, portraitTop + 60 - 3, false, false,
                                    parts[i].frames[this.portraitRow][this.portraitFrame] & 0x3ff);
                        }
                    }
                    // the first part drives the frame counter
                    if (parts[1] != null && parts[1].frames != null && this.portraitRow < parts[1].frames.length) {
                        int length = parts[1].frames[this.portraitRow].length;
                        this.portraitFrame++;
                        if (this.portraitFrame >= length) {
                            this.portraitFrame = 0;
                        }
                    }
                }
            }
        }

        // Slots are drawn only on tab 1 and only when icons were read, which means another
        // character's panel.
        if (this.equipIcons != null && this.state == 1) {
            this.drawCharacterSlots(graphics, this.x + this.leftSlotsX, this.y + this.slotsY, true);
            this.drawCharacterSlots(graphics, this.x + this.rightSlotsX, this.y + this.slotsY, false);
        }

        // The self info box shows two label lines in one color and their values in another, one
        // cellW apart. The first value is clipped to nameWidth, and the second is drawn unclipped.
        if (this.state == 1 && this.isSelf()) {
            int infoLeft = this.x + this.infoX;
            int infoTop = this.y + this.infoY;
            UiPainter.drawRingFrame(graphics, infoLeft, infoTop, this.infoWidth, this.infoHeight);
            infoLeft += 3;
            infoTop += 3;
            int firstLineY = infoTop;
            graphics.setColor(UiResources.getColor(5));
            graphics.drawString("\u540d\u79f0:", infoLeft, infoTop, 0);
            graphics.drawString("\u79cd\u65cf:", infoLeft, infoTop + this.cellW, 0);
            int valueX = infoLeft + GameCanvas.font.stringWidth("\u540d\u79f0:");
            int valueY = firstLineY;
            graphics.setColor(UiResources.getColor(6));
            UiPainter.drawClippedText(graphics, valueX, valueY, this.nameWidth, this.cellW, this.name);
            valueY += this.cellW;
            graphics.drawString(this.race, valueX, valueY, 0);
        }

        // Tab 1's list box is a fixed 200 pixels wide, while the other tabs use the content width.
        // The height always comes from viewHeight, as chosen in onStateChanged.
        int boxWidth = this.contentWidth;
        int boxHeight = this.viewHeight;
        int listLeft;
        int listTop;
        switch (this.state) {
            case 1:
                listLeft = this.x + this.firstListX;
                listTop = this.y + this.firstListY;
                boxWidth = 200;
                break;
            case 2:
                listLeft = this.x + this.listX;
                listTop = this.y + this.listY;
                break;
            default:
                listLeft = this.x + this.listX;
                listTop = this.y + this.listY;
                break;
        }
        // The caller's clip is saved so it can be restored after the list is drawn inside its own
        // box; without this, the frame and description after it would be cut to the list area.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        UiPainter.drawRingFrame(graphics, listLeft, listTop, boxWidth, boxHeight);
        listLeft += 3;
        listTop += 3;
        // The clip covers only the box interior, inside the 3-pixel border, so rows scrolled above
        // or below the box stay hidden.
        graphics.setClip(listLeft, listTop, boxWidth - 6, boxHeight - 6);
        int pageIndex = this.state - 1;
        if (this.state == 1) {
            // the first page scrolls by itself and wraps around
            this.drawAttributeList(graphics, listLeft, listTop - this.portraitStep, pageIndex);
            // The list moves up by 1 pixel per paint until the offset reaches the page's total
            // height, at which point every row has left the box. It then restarts from the top.
            // For example, a 120-pixel page takes 121 paints per cycle.
            if (this.portraitStep >= this.totalHeights[pageIndex]) {
                this.portraitStep = 0;
            } else {
                this.portraitStep++;
            }
        } else {
            this.drawAttributeList(graphics, listLeft, listTop, this.state - 1);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);

        if (this.state != 1) {
            // Tabs 2 to 4 show a scroll bar beside the list, using the percentage kept in
            // scrollBarValue.
            UiPainter.drawScrollBar(graphics, this.x + UiPainter.panelRightX, this.y + this.scrollBarY, this.viewHeight, this.scrollBarValue);
        }

        if (this.state == 2) {
            // The selector frame uses the values from onSelectionChanged, so it lags until that
            // method runs after a selection or page change.
            UiPainter.drawSelectorFrame(graphics, this.x + this.scrollBarX, this.y + this.scrollBarTop, this.scrollBarHeight, this.scrollBarThumb);
        }

        if (this.state == 2) {
            int descLeft = this.x + this.descX;
            int descTop = this.y + this.descY;
            UiPainter.drawRingFrame(graphics, descLeft, descTop, this.contentWidth, this.descHeight);
            graphics.setColor(UiResources.getColor(5));
            descLeft += 3;
            descTop += 3;
            int textWidth = this.contentWidth - 6;
            int textHeight = this.descHeight;
            String text = this.description;
            if (text != null) {
                int descClipX = graphics.getClipX();
                int descClipY = graphics.getClipY();
                int descClipWidth = graphics.getClipWidth();
                int descClipHeight = graphics.getClipHeight();
                graphics.setClip(descLeft, descTop, textWidth, textHeight);
                int stringWidth;
                // Text that fits is drawn still. Otherwise it scrolls left 2 pixels per paint as a
                // marquee.
                if ((stringWidth = GameCanvas.font.stringWidth(text)) > textWidth) {
                    // text too wide: scroll it as a marquee
                    stringWidth += 20;
                    int startX = descLeft - this.scrollOffset % stringWidth;
                    graphics.drawString(text, startX, descTop, 0);
                    graphics.drawString(text, startX + stringWidth, descTop, 0);
                    this.scrollOffset += 2;
                    if (this.scrollOffset >= stringWidth) {
                        this.scrollOffset = 0;
                    }
                } else {
                    graphics.drawString(text, descLeft, descTop, 0);
                }
                // Restores the clip saved before the description was drawn, separately from the
                // list's clip.
                graphics.setClip(descClipX, descClipY, descClipWidth, descClipHeight);
            }
        }
    }

    /**
     * Draws one side's three rows of two slots. On-screen slot numbers count 0 to 5 on the left
     * side or 6 to 11 on the right, while icon indices jump by 4 per row: the left side uses icons
     * 0, 1, 4, 5, 8 and 9, and the right side uses 2, 3, 6, 7, 10 and 11. The equipIcons array
     * must have 12 entries.
     */
    private void drawCharacterSlots(Graphics graphics, int left, int top, boolean leftSide) {
        int rowY = top;
        int slot = leftSide ? 0 : 6;
        int iconIndex = leftSide ? 0 : 2;
        for (int row = 0; row < 3; row++) {
            int colX = left;
            for (int col = 0; col < 2; col++) {
                boolean selected = this.selectedIndex == slot;
                UiPainter.drawItemSlot(graphics, colX, rowY, this.equipIcons[iconIndex + col], false, selected, true, this.slotTypes[slot]);
                colX += this.slotStepX;
                slot++;
            }
            rowY += this.slotStepY;
            iconIndex += 4;
        }
    }

    /**
     * Falls back to the GameManager's battleManager animation when the actor has no parts. The
     * frame counter is not advanced on this path, so the same frame is shown on every paint.
     */
    private void drawDefaultPortrait(Graphics graphics, int left, int top) {
        LoadedResource animation;
        if ((animation = GameManager.getInstance().battleManager) == null) {
            return;
        }
        animation.draw(graphics, left + 35, top + 60 - 3, false, false,
                animation.frames[this.portraitRow][this.portraitFrame] & 0x3ff);
    }

    /**
     * Rows start at top + scrollPos and advance by each row's own height, so a key 27 row takes
     * the height of its text. Rows hidden by a condition, and keys with no drawing branch, still
     * take up their height and leave a blank line.
     */
    private void drawAttributeList(Graphics graphics, int left, int top, int index) {
        short[] keys = this.attrKeys[index];
        short[] heights = this.rowHeights[index];
        if (keys == null) {
            return;
        }
        int rowY = top + this.scrollPos;
        // Centers a single text line vertically within a cellW row: for example, (18 - 12) >> 1 =
        // 3 pixels for a 12-pixel font.
        int textOffset = this.cellW - GameCanvas.fontHeight >> 1;
        int count = keys.length;
        for (int i = 0; i < count; i++) {
            boolean selected = this.selectedIndex == i;
            short key = keys[i];
            int lineY = rowY + textOffset;
            switch (key) {
                case 1:
                    this.drawTextLine(graphics, left, lineY, "\u540d\u79f0:", this.name);
                    break;
                case 2:
                    this.drawTextLine(graphics, left, lineY, "\u804c\u4e1a:",
                            this.job >= 0 && this.job < PlayerRole.classNames.length ? PlayerRole.classNames[this.job] : null);
                    break;
                case 3:
                    this.drawTextLine(graphics, left, lineY, "\u79cd\u65cf:", this.race);
                    break;
                case 4:
                    this.drawTextLine(graphics, left, lineY, "\u6027\u522b:", this.gender);
                    break;
                case 5:
                    this.drawNumberLine(graphics, left, lineY, "\u7b49\u7ea7:", this.level, selected);
                    break;
                case 6:
                    if (this.camp != null) {
                        this.drawTextLine(graphics, left, lineY, "\u9635\u8425:", this.camp);
                    }
                    break;
                case 7:
                    this.drawNumberLine(graphics, left, lineY, "\u5f53\u524d\u7ecf\u9a8c:", this.exp, selected);
                    break;
                case 8:
                    this.drawNumberLine(graphics, left, lineY, "\u4e0b\u7ea7\u7ecf\u9a8c:", this.nextExp, selected);
                    break;
                case 9:
                    this.drawNumberLine(graphics, left, lineY, "\u7cbe\u529b:", this.energy, selected);
                    break;
                case 10:
                    this.drawTextLine(graphics, left, lineY, "\u751f\u6d3b\u6280\u80fdA:", this.skillA);
                    break;
                case 11:
                    this.drawTextLine(graphics, left, lineY, "\u751f\u6d3b\u7b49\u7ea7A:", this.lifeSkillA);
                    break;
                case 12:
                    this.drawTextLine(graphics, left, lineY, "\u751f\u6d3b\u6280\u80fdB:", this.skillB);
                    break;
                case 13:
                    this.drawTextLine(graphics, left, lineY, "\u751f\u6d3b\u7b49\u7ea7B:", this.lifeSkillB);
                    break;
                case 14:
                    this.drawTextLine(graphics, left, lineY, "VIP\u7b49\u7ea7:", this.vipLevel);
                    break;
                case 15:
                    this.drawTextLine(graphics, left, lineY, "VIP\u65f6\u95f4:", this.vipTime);
                    break;
                case 16:
                    this.drawTextLine(graphics, left, lineY, "VIP\u53cc\u500d\u7ecf\u9a8c:", this.vipDoubleExp);
                    break;
                case 24:
                    this.drawTextLine(graphics, left, lineY, "\u91c7\u96c6\u6280\u80fd:", this.gatherSkill);
                    break;
                case 25:
                    this.drawTextLine(graphics, left, lineY, "\u5929\u5de5\u574a\u5236\u9020:", this.forgeSkill);
                    break;
                case 26:
                    this.drawTextLine(graphics, left, lineY, "\u516b\u5366\u7089\u5236\u9020:", this.cookSkill);
                    break;
                case 27:
                    if (this.extraText != null) {
                        this.extraText.paintWithClip(graphics, left, lineY);
                    }
                default:
                    new StringBuffer().append("paint UIAttribute:\u9519\u8bef\u7684key\u503c= ").append(key)
                            .toString();
                    break;
                case 31:
                    this.drawNumberLine(graphics, left, lineY, "\u88c5\u5907\u8bc4\u5206:", this.equipScore, selected);
                    break;
                case 32:
                    this.drawNumberLine(graphics, left, lineY, "\u6700\u5927HP:", this.maxHp, selected);
                    break;
                case 33:
                    // Uses the same job groups as the description for key 33 to choose among three
                    // labels for one value. A job outside those groups leaves the row blank.
                    switch (this.job) {
                        case 1:
                        case 4:
                        case 5:
                        case 10:
                        case 11:
                        case 12:
                            this.drawNumberLine(graphics, left, lineY, "\u6700\u5927\u5251\u6c14:", this.maxSkillPoints, selected);
                            break;
                        case 2:
                        case 6:
                        case 7:
                        case 13:
                        case 14:
                        case 15:
                            this.drawNumberLine(graphics, left, lineY, "\u6700\u5927\u6597\u6c14:", this.maxSkillPoints, selected);
                            break;
                        case 3:
                        case 8:
                        case 9:
                        case 16:
                        case 17:
                        case 18:
                            this.drawNumberLine(graphics, left, lineY, "\u6700\u5927MP:", this.maxSkillPoints, selected);
                            break;
                        default:
                            break;
                    }
                    break;
                case 34:
                    this.drawNumberLine(graphics, left, lineY, "\u7269\u7406\u653b\u51fb:", this.physAttack, selected);
                    break;
                case 35:
                    this.drawNumberLine(graphics, left, lineY, "\u6700\u5c0f\u6cd5\u653b:", this.minMagicAttack, selected);
                    break;
                case 36:
                    this.drawNumberLine(graphics, left, lineY, "\u6700\u5927\u6cd5\u653b:", this.maxMagicAttack, selected);
                    break;
                case 37:
                    this.drawNumberLine(graphics, left, lineY, "\u7269\u7406\u9632\u5fa1:", this.physDefense, selected);
                    break;
                case 38:
                    this.drawNumberLine(graphics, left, lineY, "\u6cd5\u672f\u9632\u5fa1:", this.magicDefense, selected);
                    break;
                case 39:
                    this.drawNumberLine(graphics, left, lineY, "\u57fa\u7840\u547d\u4e2d:", this.baseHit, selected);
                    break;
                case 40:
                    this.drawNumberLine(graphics, left, lineY, "\u529b\u91cf:", this.strength, selected);
                    break;
                case 41:
                    this.drawNumberLine(graphics, left, lineY, "\u667a\u529b:", this.wisdom, selected);
                    break;
                case 42:
                    this.drawNumberLine(graphics, left, lineY, "\u6280\u5de7:", this.skillness, selected);
                    break;
                case 43:
                    this.drawNumberLine(graphics, left, lineY, "\u654f\u6377:", this.agility, selected);
                    break;
                case 44:
                    this.drawNumberLine(graphics, left, lineY, "\u8010\u529b:", this.endurance, selected);
                    break;
                case 45:
                    this.drawNumberLine(graphics, left, lineY, "\u8fd0\u6c14:", this.luck, selected);
                    break;
                case 46:
                    this.drawNumberLine(graphics, left, lineY, "HP\u6062\u590d\u901f\u5ea6:", this.hpRegen, selected);
                    break;
                case 47:
                    this.drawNumberLine(graphics, left, lineY, "MP\u6062\u590d\u901f\u5ea6:", this.mpRegen, selected);
                    break;
                case 48:
                    this.drawNumberLine(graphics, left, lineY, "\u5251\u6c14\u6062\u590d+:", this.swordRegen, selected);
                    break;
                case 49:
                    this.drawNumberLine(graphics, left, lineY, "\u6597\u6c14\u6062\u590d+:", this.fightRegen, selected);
                    break;
                case 50:
                    this.drawNumberLine(graphics, left, lineY, "\u6cd5\u4f24\u52a0\u6210 :", this.magicBonus, selected);
                    break;
                case 51:
                    this.drawNumberLine(graphics, left, lineY, "\u9634\u6027\u5f3a\u5316:", this.yinBonus, selected);
                    break;
                case 52:
                    this.drawNumberLine(graphics, left, lineY, "\u51b0\u6027\u5f3a\u5316:", this.iceBonus, selected);
                    break;
                case 53:
                    this.drawNumberLine(graphics, left, lineY, "\u714c\u6027\u5f3a\u5316:", this.fireBonus, selected);
                    break;
                case 54:
                    this.drawNumberLine(graphics, left, lineY, "\u5723\u6027\u5f3a\u5316 :", this.holyBonus, selected);
                    break;
                case 55:
                    this.drawNumberLine(graphics, left, lineY, "\u7269\u7406\u66b4\u51fb:", this.critRate, selected);
                    break;
                case 56:
                    this.drawNumberLine(graphics, left, lineY, "\u6cd5\u672f\u66b4\u51fb:", this.magicCritRate, selected);
                    break;
                case 57:
                    this.drawNumberLine(graphics, left, lineY, "\u7269\u66b4\u4f24\u5bb3\u52a0:", this.physCritDamage, selected);
                    break;
                case 58:
                    this.drawNumberLine(graphics, left, lineY, "\u6cd5\u66b4\u4f24\u5bb3\u52a0:", this.magicCritDamage, selected);
                    break;
                case 59:
                    this.drawNumberLine(graphics, left, lineY, "\u7269\u7406\u7a7f\u900f :", this.physPierce, selected);
                    break;
                case 60:
                    this.drawNumberLine(graphics, left, lineY, "\u6cd5\u672f\u7a7f\u900f:", this.magicPierce, selected);
                    break;
                case 61:
                    this.drawNumberLine(graphics, left, lineY, "\u56de\u907f\u7387:", this.dodgeRate, selected);
                    break;
                case 62:
                    this.drawNumberLine(graphics, left, lineY, "\u7269\u4f24\u51cf\u514d:", this.physReduce, selected);
                    break;
                case 63:
                    this.drawNumberLine(graphics, left, lineY, "\u6cd5\u4f24\u51cf\u514d :", this.magicReduce, selected);
                    break;
                case 64:
                    this.drawNumberLine(graphics, left, lineY, "\u66b4\u51fb\u4f24\u5bb3\u51cf\u514d:", this.critReduce, selected);
                    break;
                case 65:
                    this.drawNumberLine(graphics, left, lineY, "\u9634\u6297\u5f3a\u5316:", this.yinResist, selected);
                    break;
                case 66:
                    this.drawNumberLine(graphics, left, lineY, "\u51b0\u6297\u5f3a\u5316:", this.iceResist, selected);
                    break;
                case 67:
                    this.drawNumberLine(graphics, left, lineY, "\u714c\u6297\u5f3a\u5316:", this.fireResist, selected);
                    break;
                case 68:
                    this.drawNumberLine(graphics, left, lineY, "\u5723\u6297\u5f3a\u5316:", this.holyResist, selected);
                    break;
                case 101:
                    this.drawTextLine(graphics, left, lineY, "\u5bb6\u65cf:", this.family);
                    break;
                case 102:
                    this.drawTextLine(graphics, left, lineY, "\u5bb6\u65cf\u8d21\u732e:", this.familyContribution);
                    break;
                case 103:
                    this.drawTextLine(graphics, left, lineY, "\u79f0\u53f7:", this.title);
                    break;
                case 104:
                    this.drawNumberLine(graphics, left, lineY, "\u6218\u529f\u70b9\u6570:", this.battleScore, selected);
                    break;
                case 105:
                    this.drawTextLine(graphics, left, lineY, "\u914d\u5076:", this.spouse);
                    break;
                case 106:
                    if (this.intimacy != 0) {
                        this.drawNumberLine(graphics, left, lineY, "\u914d\u5076\u4eb2\u5bc6\u5ea6:", this.intimacy, selected);
                    }
                    break;
                case 107:
                    if (this.masterScore != 0) {
                        this.drawNumberLine(graphics, left, lineY, "\u5e08\u7236\u6210\u5c31\u503c:", this.masterScore, selected);
                    }
                    break;
                case 141:
                    // Ranks of 0 or -1 and counts of -1 are not drawn; the family and town ranks
                    // hide only 0. The row's space is kept either way.
                    if (this.worldRank != 0 && this.worldRank != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u4e16\u754c\u6392\u540d", this.worldRank, selected);
                    }
                    break;
                case 142:
                    if (this.campRank != 0 && this.campRank != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u9635\u8425\u6392\u540d", this.campRank, selected);
                    }
                    break;
                case 143:
                    if (this.familyRank != 0) {
                        this.drawNumberLine(graphics, left, lineY, "\u5bb6\u65cf\u6392\u540d", this.familyRank, selected);
                    }
                    break;
                case 144:
                    if (this.wins != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u5207\u78cb\u80dc\u5229", this.wins, selected);
                    }
                    break;
                case 145:
                    if (this.losses != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u5207\u78cb\u8d25\u5317", this.losses, selected);
                    }
                    break;
                case 146:
                    if (this.kills != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u6740\u654c\u6570\u76ee", this.kills, selected);
                    }
                    break;
                case 147:
                    if (this.deaths != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u88ab\u6740\u6b21\u6570", this.deaths, selected);
                    }
                    break;
                case 148:
                    if (this.townRank != 0) {
                        this.drawNumberLine(graphics, left, lineY, "\u6d1e\u5e9c\u6392\u540d", this.townRank, selected);
                    }
                    break;
                case 149:
                    if (this.productionCount != -1) {
                        this.drawNumberLine(graphics, left, lineY, "\u751f\u4ea7\u6b21\u6570", this.productionCount, selected);
                    }
                    break;
                case 1111: {
                    String label = "\u91d1\u94b1:";
                    // Anchor 20 is Graphics.TOP | LEFT. The counter is placed 2 pixels after the
                    // label, with a y one font height lower than the label line.
                    graphics.setColor(this.labelColor);
                    graphics.drawString(label, left, lineY, 20);
                    UiPainter.drawTripleCounterRight(graphics, left + GameCanvas.font.stringWidth(label) + 2,
                            lineY + GameCanvas.fontHeight, this.money, selected);
                    break;
                }
                case 1112: {
                    String label = "\u5143\u5b9d:";
                    graphics.setColor(this.labelColor);
                    graphics.drawString(label, left, lineY, 20);
                    UiPainter.drawCoinCounterRight(graphics, left + GameCanvas.font.stringWidth(label) + 2,
                            lineY + GameCanvas.fontHeight, this.ingots, selected);
                    break;
                }
                case 1113: {
                    String label = "\u94f6\u7968:";
                    graphics.setColor(this.labelColor);
                    graphics.drawString(label, left, lineY, 20);
                    UiPainter.drawGoldCounterRight(graphics, left + GameCanvas.font.stringWidth(label) + 2,
                            lineY + GameCanvas.fontHeight, this.bankNotes, selected);
                    break;
                }
            }
            rowY += heights[i];
        }
    }

    /**
     * Draws the label in labelColor with a TOP | LEFT anchor, then the value 5 pixels after it and
     * 1 pixel lower in the color -16711936. A null value leaves the label alone on the line.
     */
    private void drawTextLine(Graphics graphics, int left, int top, String label, String value) {
        graphics.setColor(this.labelColor);
        graphics.drawString(label, left, top, 20);
        int valueX = left + GameCanvas.font.stringWidth(label) + 5;
        if (value == null) {
            return;
        }
        graphics.setColor(-16711936);
        graphics.drawString(value, valueX, top + 1, 20);
    }

    /**
     * Formats the value as a decimal string through String.valueOf. Int arguments widen to long,
     * so both int fields and long fields go through this one path.
     */
    private void drawNumberLine(Graphics graphics, int left, int top, String label, long value, boolean selected) {
        this.drawTextLine(graphics, left, top, label, String.valueOf(value));
    }

    // lets checked stream exceptions pass without a throws clause
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
