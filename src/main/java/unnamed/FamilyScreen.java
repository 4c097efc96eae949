/*
 * Runs the family panel of a MIDP client. super.state picks the mode: paintContent draws it,
 * handleInput reacts to keys once per frame, and the public on… handlers parse server replies from
 * a DataInputStream into fields and then call setState. States 1 to 5 are the five tabs shown by
 * paintTabs, with tabIndex 0 to 4; state 7 shows another family's summary; state 8 is the menu for
 * players with no family; state 9 runs the prize spin. Many key presses only send a request
 * through GameManager's connection, and the screen changes when the matching reply handler runs.
 * All text entry shares one Form, whose OK command commandAction routes by state, menuIndex and
 * inputMode. The player's own rank in world.sortOrder chooses the menus and actions offered.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameScene;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener so the shared input Form's OK and back commands come back to
 * commandAction; painting and per-frame input arrive through the BaseScreen hooks paintContent and
 * handleInput.
 */
public final class FamilyScreen extends BaseScreen implements CommandListener {

    /**
     * Index of the prize whose frame is highlighted in state 9; it moves forward during a spin and
     * wraps to 0 at prizeCount, so it always stays between 0 and prizeCount - 1 once a spin runs.
     */
    private byte highlightedPrize;
    /**
     * Slow-down level of the spin, from 0 to 7; the highlight moves only on frames where tickCount
     * is a multiple of tickLevel + 1, so a higher level means a slower highlight.
     */
    private byte tickLevel;
    /**
     * Frame counter raised at the end of every handleInput call and reset to 0 once it passes
     * 1000000; only the spin timing in state 9 reads it, through modulo tests.
     */
    private int tickCount;
    /**
     * Prize index chosen by the server in onLotteryDraw; the spin stops on it, so it must be below
     * prizeCount or the stop test can never match.
     */
    private byte targetFrame;
    /**
     * True while the spin is in its fast opening phase, and also whenever no spin is running,
     * because every place that ends or resets a spin sets it back to true.
     */
    private boolean fastPhase;
    private boolean running;
    /**
     * Frames counted during the fast phase; the phase ends once this passes phaseLimit (50), so
     * the fast phase lasts 51 running frames.
     */
    private int phaseCounter;
    private int phaseLimit;
    /**
     * Parallel arrays for the donation list, all indexed alike and built together by
     * loadDonateList: item name, item key sent to the server, chosen amount, and amount held.
     */
    private String[] donateLabels;
    private String[] donateIds;
    private int[] donateCounts;
    private int[] donateMaxCounts;
    /**
     * True while the donation overlay is shown in state 2; it redirects the arrow keys, select and
     * back in handleInput to the list instead of the management menu.
     */
    private boolean donateOpen;
    /**
     * Row of the donation cursor relative to pageStart; the selected entry is always at index
     * pageStart + cursorIndex, and both are updated together from UiPainter.stepCursor.
     */
    private byte cursorIndex;
    private byte pageStart;
    /**
     * Lottery numbers from onLotteryInfo that buildDrawInfo turns into the text shown under the
     * prizes; drawsLeft is lowered by one locally after each successful draw.
     */
    private int familyLevel;
    private int dailyDraws;
    private int drawCost;
    private int drawsLeft;
    /**
     * Number of prizes read from the reply, stored as a byte; prizeIds, prizeCounts and prizeTypes
     * are parallel arrays of this length, passed per prize to Item2.drawIconLayers.
     */
    private byte prizeCount;
    private short[] prizeIds;
    private short[] prizeCounts;
    private short[] prizeTypes;
    private String[] drawTextLines;
    private String prizeName;
    private short prizeQuantity;
    /**
     * One Form, TextField and info StringItem are reused for every text prompt; showInput and the
     * state-8 branch clear and rebuild the form before showing it, and reply handlers write error
     * text into infoItem while it is visible.
     */
    private Form inputForm;
    private TextField inputField;
    private StringItem infoItem;
    private StringItem ruleItem;
    private Command okCommand;
    private Command backCommand;
    /**
     * Last names sent by commandAction for the default branch (5502), the invite branch (479) and
     * the merge branch (550).
     */
    private String createName;
    private String targetName;
    private String inviteName;
    /**
     * Current page of applicants (ItemInfo) and of members (PlayerRole), each replaced as a whole
     * by its reply handler.
     */
    private ObjectList applicants;
    private ObjectList members;
    /**
     * Index into tabNames drawn in the middle of the tab strip; paintTabs shows the entries before
     * and after it, wrapping at both ends.
     */
    private int tabIndex;
    /**
     * Lines shown in states 1 and 7, built from the family record by toDetailLines or
     * toSummaryLines.
     */
    private String[] familyNames;
    private int listScroll;
    /**
     * Selected row of the management menu; commandAction also reads it in state 2 to tell the
     * invite prompt (1) from the merge prompt (2).
     */
    private int menuIndex;
    private int memberIndex;
    private int applicantIndex;
    private int pendingIndex;
    /**
     * The player's own family in states 1 and 2, or the family looked up in state 7; the disband
     * fields here drive the countdown in state 2.
     */
    private FamilyInfo family;
    /**
     * Text sent with request 476 or 477, kept until onEditDeclaration or onEditNotice copies it
     * into the family after a success reply.
     */
    private String pendingText;
    /**
     * Page number and page count from the last applicant and member replies; the member page keys
     * in state 3 request a new page but never change memberPage themselves.
     */
    private short applicantPage;
    private short applicantPageCount;
    private short memberPage;
    private short memberPageCount;
    /**
     * Selection on the no-family screen: 0 is the name box and 1 and 2 are the two joinMenuItems
     * buttons.
     */
    private short joinMenuIndex;
    /**
     * Chooses between request 476 (mode 0) and 477 (mode 1) when OK is pressed in state 1; set
     * from outside through setInputMode.
     */
    private byte inputMode;
    /**
     * Menus and confirm dialogs are kept here so that reply handlers can remove them from
     * UiResources once the server answers.
     */
    private SelectMenu dialog;
    private MessageDialog confirmDialog;
    /**
     * Wrapped text for the pending-disband notice under the cancel button in state 2.
     */
    private String[] noticeLines;
    private String[] tabNames;
    private String[] memberColumns;
    private String[] joinMenuItems;
    private String[] drawMenuItems;
    /**
     * Management menu rows, indexed by the player's rank minus 1; their positions match the
     * menuIndex cases in handleInput state 2, so rows must keep 2, 3 and 5 entries in that order.
     */
    private String[][] memberMenuOptions;
    /**
     * Member action lists: rows 0 and 1 for rank 1 and rank 2 viewers, rows 2 and 3 for a leader,
     * chosen by the target's rank; their order must match the listener classes that handle the
     * picks.
     */
    private String[][] memberActions;
    private String[] editDeclarationOptions;
    private String[] applicantOptions;
    private int levelHeaderWidth;
    private int countHeaderWidth;
    /**
     * Static layout values; tabRowHeight must be initialised before the next line because
     * panelHeight is derived from it inside visibleRowCount's initialiser.
     */
    private static int tabRowHeight = UiPainter.lineHeight + 6;
    private int levelColumnWidth;
    private int countColumnWidth;
    private int nameColumnWidth;
    private int nameColumnX;
    private int levelColumnX;
    private static int panelHeight;
    /**
     * The assignment to panelHeight happens inside this initialiser. For example, with a line
     * height of 18, tabRowHeight is 24, panelHeight is 238 - 24 - 2 = 212 and visibleRowCount is
     * (212 - 6) / 18 = 11.
     */
    private static int visibleRowCount = ((panelHeight = 238 - tabRowHeight - 2) - 6) / UiPainter.lineHeight;
    private int memberListY;
    private int memberListHeight;
    private int levelLabelWidth;
    private int positionLabelWidth;
    private int headerHeight;
    private int rankColumnWidth;
    private int positionColumnWidth;
    private int nameCellWidth;
    private int rankColumnX;
    private int headerRowY;
    private int positionColumnX;
    private int positionHeaderHeight;
    private int applicantPanelHeight;
    private int applicantVisibleRows;
    private int applicantListY;
    private int applicantNameWidth;
    private int applicantListHeight;
    private int applicantLevelX;
    private int applicantLevelY;
    private int applicantLevelWidth;
    private int applicantLevelHeight;
    private int applicantPosX;
    private int applicantPosY;
    private int applicantPosWidth;
    private int applicantPosHeight;
    private int drawVisibleRows;
    private int drawListHeight;

    /**
     * The body only sets defaults and fixed geometry and requests nothing, so the screen shows
     * content only after a reply handler fills the fields and calls setState.
     */
    public FamilyScreen(int id) {
        super(id);
        this.highlightedPrize = 0;
        this.tickLevel = 0;
        this.tickCount = 0;
        this.targetFrame = 0;
        this.fastPhase = true;
        this.running = false;
        this.phaseCounter = 0;
        this.phaseLimit = 50;
        this.donateLabels = null;
        this.donateIds = null;
        this.donateCounts = null;
        this.donateMaxCounts = null;
        this.donateOpen = false;
        this.cursorIndex = 0;
        this.pageStart = 0;
        this.familyLevel = 0;
        this.dailyDraws = 0;
        this.drawCost = 0;
        this.drawsLeft = 0;
        this.prizeCount = 0;
        this.prizeIds = null;
        this.prizeCounts = null;
        this.prizeTypes = null;
        this.drawTextLines = null;
        this.prizeName = null;
        this.prizeQuantity = 0;
        this.inputForm = new Form("\u8bf7\u8f93\u5165");
        // Max size 20 and constraint 0 (TextField.ANY); showInput and the state-8 form raise the
        // limit to 200 each time before showing the form.
        this.inputField = new TextField("", "", 20, 0);
        // Appearance 0 is Item.PLAIN; infoItem starts empty and carries the error messages from
        // commandAction and the reply handlers.
        this.infoItem = new StringItem("", "", 0);
        // Rule text for merging, appended to the form by showInput only when the prompt equals the
        // merge-prompt constant.
        this.ruleItem = new StringItem("",
            "\u5bb6\u65cf\u5408\u5e76\u89c4\u5219\uff1a\n1\u3001\u9080\u8bf7\u5bb6\u65cf\u7684\u7b49\u7ea7\u53ca\u6210\u5458\u6570\u91cf\u5fc5\u987b\u5927\u4e8e\u7b49\u4e8e\u88ab\u9080\u8bf7\u5bb6\u65cf\u3002\n2\u3001\u9080\u8bf7\u5bb6\u65cf\u4e0e\u88ab\u9080\u8bf7\u5bb6\u65cf\u7684\u4eba\u5458\u603b\u6570\u4e0d\u53ef\u8d85\u8fc7\u5408\u5e76\u540e\u5bb6\u65cf\u7684\u4eba\u53e3\u4e0a\u9650\u3002\n3\u3001\u5408\u5e76\u540e\u88ab\u9080\u8bf7\u5bb6\u65cf\u5c06\u6d88\u5931\uff0c\u8bf7\u614e\u91cd\u51b3\u5b9a\u3002",
            0);
        // Type 4 is Command.OK and type 2 is Command.BACK; commandAction tells the two apart by
        // object identity, not by type.
        this.okCommand = new Command("\u786e\u5b9a", 4, 1);
        this.backCommand = new Command("\u8fd4\u56de", 2, 1);
        this.createName = null;
        this.targetName = null;
        this.inviteName = null;
        this.applicants = null;
        this.members = null;
        this.tabIndex = 0;
        this.familyNames = null;
        this.listScroll = 0;
        this.menuIndex = 0;
        this.memberIndex = 0;
        this.applicantIndex = 0;
        this.pendingIndex = 0;
        this.family = null;
        this.pendingText = null;
        this.applicantPage = 0;
        this.applicantPageCount = 0;
        this.memberPage = 0;
        this.memberPageCount = 0;
        this.joinMenuIndex = 0;
        this.inputMode = 0;
        this.dialog = null;
        this.confirmDialog = null;
        this.noticeLines = null;
        this.tabNames = new String[]{"\u4fe1\u606f", "\u7ba1\u7406", "\u6210\u5458", "\u7533\u8bf7", "\u6d3b\u52a8"};
        this.memberColumns = new String[]{"\u59d3\u540d", "\u7ea7\u522b", "\u804c\u4f4d"};
        this.joinMenuItems = new String[]{"\u5bb6\u65cf\u6392\u540d", "\u521b\u5efa\u5bb6\u65cf"};
        this.drawMenuItems = new String[]{"\u5bb6\u65cf\u62bd\u5956"};
        this.memberMenuOptions = new String[][]{
            {"\u6350\u732e\u7269\u8d44", "\u9000\u51fa\u5bb6\u65cf"},
            {"\u6350\u732e\u7269\u8d44", "\u9080\u8bf7\u5165\u65cf", "\u9000\u51fa\u5bb6\u65cf"},
            {"\u6350\u732e\u7269\u8d44", "\u9080\u8bf7\u5165\u65cf", "\u5bb6\u65cf\u5408\u5e76", "\u5bb6\u65cf\u89e3\u6563", "\u9000\u51fa\u5bb6\u65cf"}
        };
        this.memberActions = new String[][]{
            {"1.\u67e5\u770b\u4fe1\u606f", "2.\u53d1\u9001\u4fe1\u4ef6"},
            {"1.\u67e5\u770b\u4fe1\u606f", "2.\u53d1\u9001\u4fe1\u4ef6", "3.\u53d1\u9001\u7fa4\u4fe1"},
            {"1.\u67e5\u770b\u4fe1\u606f", "2.\u53d1\u9001\u4fe1\u4ef6", "3.\u53d1\u9001\u7fa4\u4fe1", "4.\u5f00\u9664\u6210\u5458", "5.\u7985\u8ba9\u65cf\u957f", "6.\u63d0\u62d4\u957f\u8001"},
            {"1.\u67e5\u770b\u4fe1\u606f", "2.\u53d1\u9001\u4fe1\u4ef6", "3.\u53d1\u9001\u7fa4\u4fe1", "4.\u5f00\u9664\u6210\u5458", "5.\u7985\u8ba9\u65cf\u957f", "6.\u514d\u804c\u957f\u8001"}
        };
        this.editDeclarationOptions = new String[]{"\u4fee\u6539\u5ba3\u8a00", "\u4fee\u6539\u516c\u544a"};
        this.applicantOptions = new String[]{"\u540c\u610f", "\u62d2\u7edd", "\u8fd4\u56de"};
        // Pixel widths of header labels in GameCanvas.font; each column is its label width plus 10
        // pixels of padding.
        this.levelHeaderWidth = GameCanvas.font.stringWidth("\u7b49\u7ea7");
        this.countHeaderWidth = GameCanvas.font.stringWidth("\u4eba\u6570/\u4e0a\u9650");
        this.levelColumnWidth = 10 + this.levelHeaderWidth;
        this.countColumnWidth = 10 + this.countHeaderWidth;
        this.nameColumnWidth = 183 - this.levelColumnWidth - this.countColumnWidth - 2;
        this.nameColumnX = 25 + this.nameColumnWidth + 2;
        this.levelColumnX = this.nameColumnX + this.levelColumnWidth + 2;
        this.memberListY = 37 + FamilyScreen.tabRowHeight + 2;
        this.memberListHeight = 6 + FamilyScreen.visibleRowCount * UiPainter.lineHeight;
        this.levelLabelWidth = GameCanvas.font.stringWidth("\u7b49\u7ea7");
        this.positionLabelWidth = GameCanvas.font.stringWidth("\u804c\u4f4d");
        // A header row is one text line plus 6 pixels; it gives the height of the column header
        // boxes that paintMembers draws at y 59.
        this.headerHeight = 6 + UiPainter.lineHeight;
        this.rankColumnWidth = 10 + this.levelLabelWidth;
        this.positionColumnWidth = 10 + this.positionLabelWidth;
        // The name column takes what remains of 183 pixels, so the three columns plus two 2-pixel
        // gaps always span 185 pixels from x 25 to 210. For example, with label widths of 24, the
        // rank and position columns are 34 wide, the name cell is 113, and the columns start at x
        // 25, 140 and 176.
        this.nameCellWidth = 183 - this.rankColumnWidth - this.positionColumnWidth - 2;
        this.rankColumnX = 25 + this.nameCellWidth + 2;
        this.headerRowY = this.headerHeight;
        this.positionColumnX = this.rankColumnX + this.rankColumnWidth + 2;
        this.positionHeaderHeight = this.headerHeight;
        // Rows that fit under the member header. For example, with a line height of 18,
        // headerHeight is 24, the panel is 190 high, and (190 - 6) / 18 gives 10 rows, starting at
        // y 59 + 24 + 2 = 85.
        this.applicantPanelHeight = 216 - this.headerHeight - 2;
        this.applicantVisibleRows = (this.applicantPanelHeight - 6) / UiPainter.lineHeight;
        this.applicantListY = 59 + this.headerHeight + 2;
        this.applicantNameWidth = this.nameCellWidth;
        this.applicantListHeight = 6 + this.applicantVisibleRows * UiPainter.lineHeight;
        // The list boxes under the level and position headers reuse the header column geometry, so
        // text and stripes line up with the headers in paintMembers.
        this.applicantLevelX = this.rankColumnX;
        this.applicantLevelY = this.applicantListY;
        this.applicantLevelWidth = this.rankColumnWidth;
        this.applicantLevelHeight = this.applicantListHeight;
        this.applicantPosX = this.positionColumnX;
        this.applicantPosY = this.applicantListY;
        this.applicantPosWidth = this.positionColumnWidth;
        this.applicantPosHeight = this.applicantListHeight;
        // Stripe count of the applicant list, and the page size sent with applicant requests. For
        // example, with a line height of 18, 210 / 18 gives 11 rows and a box height of 6 + 198 =
        // 204.
        this.drawVisibleRows = 210 / UiPainter.lineHeight;
        this.drawListHeight = 6 + this.drawVisibleRows * UiPainter.lineHeight;
    }

    /**
     * Each tab state draws the backdrop first, then the tab strip, the body, the banner and the
     * soft keys, so later calls paint over earlier ones; state 6 and unknown states draw nothing.
     */
    protected final void paintContent(Graphics graphics) {
        switch (super.state) {
            case 1:
                UiPainter.drawBackdrop(graphics);
                this.paintTabs(graphics);
                UiPainter.fillRingBox(graphics, 25, 59, 183, UiPainter.listBoxHeight, UiResources.getColor(2));
                UiPainter.drawFrameCorners(graphics, 20, 54, 193, UiPainter.listBoxHeight + 10);
                UiPainter.drawLines(graphics, this.familyNames, 30, 63, this.listScroll, UiPainter.rowsMidCount, UiResources.getColor(5));
                if ((this.familyNames != null) && (this.familyNames.length > UiPainter.rowsMidCount)) {
                    // The scroll position becomes a percentage for the bar. For example, 10 lines
                    // with 6 visible and listScroll 2 gives 2 * 100 / 4 = 50; the guard above
                    // keeps the divisor positive.
                    UiPainter.drawScrollBar(graphics, 208, 59, UiPainter.listBoxHeight, this.listScroll * 100 / (this.familyNames.length - UiPainter.rowsMidCount));
                }
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u4fe1\u606f");
                // The left soft key is shown only when the player has a rank above 0; the other
                // tab states show it unconditionally.
                UiPainter.drawSoftKeys(graphics, GameManager.getInstance().world.sortOrder > 0 ? (byte) 3 : (byte) 0, (byte) 2);
                break;
            case 2:
                UiPainter.drawBackdrop(graphics);
                this.paintTabs(graphics);
                if (this.family != null) {
                    // A leader with a pending disband sees the cancel view and no menu;
                    // handleInput uses the same test, so the arrow keys leave menuIndex alone
                    // while this view is up.
                    if (GameManager.getInstance().world.sortOrder == 3 && this.family.disbandTime > 0L) {
                        UiPainter.drawProgressBar(graphics, 62, 81, 108, this.family.disbandTime, this.family.disbandTimeLimit);
                        UiPainter.drawCenteredText(graphics, 95, 93, 50, 22, "\u53d6\u6d88", true);
                        if (this.noticeLines != null) {
                            for (int i = 0; i < this.noticeLines.length; i++) {
                                UiPainter.drawStringColored(graphics, this.noticeLines[i], 120, 117 + i * UiPainter.lineHeight, UiResources.getColor(5), 17);
                            }
                        }
                        UiPainter.drawFrameCorners(graphics, 95, 93, 50, 22);
                    } else {
                        // A rank beyond the number of menu rows draws no menu, and rank 0 draws
                        // none either, because both have no row to index.
                        if (GameManager.getInstance().world.sortOrder > this.memberMenuOptions.length) {
                            final StringBuffer sb = new StringBuffer();
                            sb.append("玩家职位大于正常长度 : ").append(GameManager.getInstance().world.sortOrder);
                        } else if (GameManager.getInstance().world.sortOrder != 0) {
                            final String[] array = this.memberMenuOptions[GameManager.getInstance().world.sortOrder - 1];
                            // The menu is centred on y 163 in 22-pixel rows. For example, the
                            // leader's 5 entries give a top of 163 - 55 = 108 and rows at 108,
                            // 130, 152, 174 and 196.
                            final int top = 163 - (array.length * 22 >> 1);
                            for (int j = 0; j < array.length; ++j) {
                                final int n = top + j * 22;
                                graphics.setClip(84, n, 72, 22);
                                if (j == this.menuIndex) {
                                    UiPainter.drawCenteredText(graphics, 84, n, 72, 22, array[j], true);
                                    UiPainter.drawFrameCorners(graphics, 84, n, 72, 22);
                                }
                                else {
                                    UiPainter.drawCenteredText(graphics, 84, n, 72, 22, array[j], false);
                                }
                            }
                        }
                        // The donation overlay is painted last so it covers the menu; it draws
                        // nothing unless donateOpen is set.
                        this.paintDonateList(graphics);
                    }
                }
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u7ba1\u7406");
                UiPainter.drawSoftKeys(graphics, (byte)3, (byte)2);
                break;
            case 3:
                UiPainter.drawBackdrop(graphics);
                this.paintTabs(graphics);
                this.paintMembers(graphics);
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u6210\u5458");
                UiPainter.drawSoftKeys(graphics, (byte)3, (byte)2);
                break;
            case 4:
                UiPainter.drawBackdrop(graphics);
                this.paintTabs(graphics);
                this.paintApplicants(graphics);
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u7533\u8bf7");
                UiPainter.drawSoftKeys(graphics, (byte)3, (byte)2);
                break;
            case 9:
                // The spin view draws its own backdrop and has no tab strip; paintDraw also draws
                // its banner and soft keys.
                this.paintDraw(graphics);
                break;
            case 5:
                UiPainter.drawBackdrop(graphics);
                this.paintTabs(graphics);
                // The lottery tab draws no soft keys.
                this.paintDrawButton(graphics);
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u6d3b\u52a8");
                break;
            case 6:
                break;
            case 7:
                UiPainter.drawBackdrop(graphics);
                // A read-only summary of another family, with no tabs and no scroll bar; only the
                // back key works in this state.
                UiPainter.fillRingBox(graphics, 25, 59, 183, UiPainter.listBoxHeight, UiResources.getColor(2));
                UiPainter.drawLines(graphics, this.familyNames, 30, 63, this.listScroll, UiPainter.rowsMidCount, UiResources.getColor(5));
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u4fe1\u606f");
                UiPainter.drawSoftKeys(graphics, (byte)0, (byte)2);
                break;
            case 8:
                UiPainter.drawBackdrop(graphics);
                this.paintJoin(graphics);
                UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf");
                UiPainter.drawSoftKeys(graphics, (byte)1, (byte)2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws up to prizeCount icons in rows of six, the frame around highlightedPrize, and the info
     * lines from buildDrawInfo.
     */
    private void paintDraw(final Graphics graphics) {
        UiPainter.drawBackdrop(graphics);
        // prizes are laid out in rows of six, centred horizontally
        final int n = 120 - (((this.prizeCount / 6 > 0 ? (byte) 6 : this.prizeCount) - 1) * (UiPainter.frameWidth + 10) >> 1);
        for (int i = 0; i < this.prizeCount; ++i) {
            // (i >= 6) ? i % 6 : i always equals i % 6, and rows sit frameHeight + 10 apart. For
            // example, with 8 prizes and frameWidth 30, n is 120 - (5 * 40 >> 1) = 20, so the top
            // row runs from x 20 to 220 and prizes 6 and 7 sit in the second row at x 20 and 60.
            Item2.drawIconLayers(graphics, n + ((i >= 6) ? (i % 6) : i) * (UiPainter.frameWidth + 10), 65 + ((i >= 6) ? (i / 6 * (UiPainter.frameHeight + 10)) : 0), 3, 0L, this.prizeCounts[i], this.prizeTypes[i], this.prizeIds[i], false);
            if (i == this.highlightedPrize) {
                // The icon is drawn centred on its point, so the frame is moved by half the icon
                // size plus 2 pixels and is 4 pixels larger than the icon.
                UiPainter.drawFrameCorners(graphics, n - (UiPainter.frameWidth >> 1) - 2 + ((i >= 6) ? (i % 6) : i) * (UiPainter.frameWidth + 10), 65 - (UiPainter.frameHeight >> 1) - 2 + ((i >= 6) ? (i / 6 * (UiPainter.frameHeight + 10)) : 0), UiPainter.frameWidth + 4, UiPainter.frameHeight + 4);
            }
        }
        if (this.drawTextLines != null) {
            UiPainter.drawLines(graphics, this.drawTextLines, 32, 154, 0, this.drawTextLines.length, -1);
        }
        UiPainter.drawTopBanner(graphics, "\u5bb6\u65cf\u62bd\u5956");
        // The select soft key (8) is offered only while no spin is running, matching handleInput,
        // which ignores keys during a spin.
        UiPainter.drawSoftKeys(graphics, this.running ? (byte) 0 : (byte) 8, (byte)2);
    }

    /**
     * Draws the name box for joinMenuIndex 0 and the two buttons below it, with a highlight around
     * whichever is selected.
     */
    private void paintJoin(final Graphics graphics) {
        // The box is sized to eight wide glyphs of the current font and centred on x 120.
        final int stringWidth = GameCanvas.font.stringWidth("\u679c\u679c\u679c\u679c\u679c\u679c\u679c\u679c");
        final int n = 2 + UiPainter.lineHeight;
        final int x = 120 - (stringWidth >> 1);
        // The box sits two box heights above y 154. For example, with a line height of 18, the box
        // is 20 high and its top is at 154 - 40 = 114.
        final int n2 = 154 - (n << 1);
        // Selecting the name box adds an outer outline and fill 2 to 3 pixels around it before the
        // box itself is drawn on top.
        if (this.joinMenuIndex == 0) {
            graphics.setColor(3809296);
            graphics.drawRect(x - 3, n2 - 3, stringWidth + 6, n + 6);
            graphics.setColor(16120700);
            graphics.fillRect(x - 2, n2 - 2, stringWidth + 5, n + 5);
        }
        graphics.setColor(3809296);
        graphics.fillRect(x, n2, stringWidth, n);
        graphics.setColor(15461259);
        graphics.drawRect(x, n2, stringWidth, n);
        UiPainter.drawStringColored(graphics, "\u52a0\u5165\u5bb6\u65cf\u540d\u79f0", 120, n2 - 5, -1, 33);
        for (int i = 0; i < this.joinMenuItems.length; ++i) {
            UiPainter.drawCenteredText(graphics, 84, 160 + i * 22, 72, 22, this.joinMenuItems[i], true);
        }
        // Button i sits at 160 + i * 22, so joinMenuIndex 1 and 2 map to rows 0 and 1.
        if (this.joinMenuIndex > 0) {
            UiPainter.drawFrameCorners(graphics, 84, 160 + (this.joinMenuIndex - 1) * 22, 73, 22);
        }
    }

    /**
     * Runs once per frame for the current state; key 262144 closes the screen or the open overlay,
     * and keys 65536 and 16384 step to the previous and next tab. Tabs whose data lives on the
     * server are reached by sending a request, and the screen changes only when the reply handler
     * calls setState. tickCount is raised at the end of every call.
     */
    protected final void handleInput() {
        switch (super.state) {
            case 1:
                if (GameCanvas.isKeyPressed(262144)) {
                    // Setting state 0 before removing the widget also leaves commandAction's back
                    // command pointing at the no-family screen if the form is shown later.
                    this.setState(0);
                    UiResources.getInstance().removeWidget(this);
                } else if ((GameCanvas.isKeyPressed(8192)) || (GameCanvas.isKeyPressed(131072))) {
                    // Only a leader gets the edit menu; FamilyEditAction receives the pick, and
                    // setInputMode decides whether OK later sends 476 or 477.
                    if (GameManager.getInstance().world.sortOrder == 3) {
                        final SelectMenu selectMenu = (SelectMenu) UiResources.getInstance().createWidget(104);
                        selectMenu.setItems(this.editDeclarationOptions);
                        selectMenu.addListener(new FamilyEditAction(this, selectMenu));
                    }
                }
                else if (GameCanvas.isKeyPressed(1)) {
                    // Scrolling up stops at 0.
                    this.listScroll = --this.listScroll < 0 ? 0 : this.listScroll;
                }
                else if (GameCanvas.isKeyPressed(4)) {
                    // Scrolling down undoes the step once the top line would pass length -
                    // rowsMidCount. For example, with 10 lines and 6 visible, a scroll of 4 goes
                    // to 5 and back to 4; with fewer lines than rows, the scroll stays at 0.
                    this.listScroll = (++this.listScroll > this.familyNames.length - UiPainter.rowsMidCount) ? (this.listScroll - 1) : this.listScroll;
                }
                else if (GameCanvas.isKeyPressed(65536)) {
                    // Moving left from the info tab wraps to the lottery tab (tabIndex 4, state 5)
                    // without a request; moving right opens management (tabIndex 1, state 2),
                    // using the family already held.
                    this.listScroll = 0;
                    this.tabIndex = 4;
                    this.setState(5);
                }
                else if (GameCanvas.isKeyPressed(16384)) {
                    this.listScroll = 0;
                    this.menuIndex = 0;
                    this.tabIndex = 1;
                    this.setState(2);
                }
                break;
            case 2:
                if (GameCanvas.isKeyPressed(1)) {
                    if (this.donateOpen) {
                        if (this.donateLabels != null) {
                            // stepCursor returns the new cursor and page start as a two-byte
                            // array, keeping the cursor inside the rowsTopCount visible rows of
                            // the list.
                            byte[] array = UiPainter.stepCursor(this.cursorIndex, this.pageStart, this.donateLabels.length, UiPainter.rowsTopCount, true);
                            this.cursorIndex = array[0];
                            this.pageStart = array[1];
                        }
                    } else if (this.family != null && (GameManager.getInstance().world.sortOrder != 3 || this.family.disbandTime <= 0L)) {
                        if (GameManager.getInstance().world.sortOrder == 0) {
                            break;
                        }
                        final int last = this.memberMenuOptions[GameManager.getInstance().world.sortOrder - 1].length - 1;
                        // Moving up from row 0 wraps to the last row of the player's menu, and
                        // moving down past the last row wraps to 0.
                        this.menuIndex = --this.menuIndex < 0 ? last : this.menuIndex;
                    }
                }
                else if (GameCanvas.isKeyPressed(4)) {
                    if (this.donateOpen) {
                        byte[] array = UiPainter.stepCursor(this.cursorIndex, this.pageStart, this.donateLabels.length, UiPainter.rowsTopCount, false);
                        this.cursorIndex = array[0];
                        this.pageStart = array[1];
                    } else if (this.family != null && (GameManager.getInstance().world.sortOrder != 3 || this.family.disbandTime <= 0L)) {
                        if (GameManager.getInstance().world.sortOrder == 0) {
                            break;
                        }
                        final int last = this.memberMenuOptions[GameManager.getInstance().world.sortOrder - 1].length - 1;
                        this.menuIndex = ++this.menuIndex > last ? 0 : this.menuIndex;
                    }
                }
                else if (GameCanvas.isKeyPressed(8)) {
                    if (this.donateOpen && this.donateCounts != null && this.donateMaxCounts != null) {
                        // Key 8 lowers the selected amount and wraps from 0 to the amount held.
                        // For example, with 3 held, the amount goes 0 → 3 → 2; key 2 goes the
                        // other way, 3 → 0.
                        this.donateCounts[this.pageStart + this.cursorIndex] = --this.donateCounts[this.pageStart + this.cursorIndex] < 0 ? this.donateMaxCounts[this.pageStart + this.cursorIndex] : this.donateCounts[this.pageStart + this.cursorIndex];
                    }
                }
                else if (GameCanvas.isKeyPressed(2)) {
                    if (this.donateOpen && this.donateCounts != null && this.donateMaxCounts != null) {
                        this.donateCounts[this.pageStart + this.cursorIndex] = (++this.donateCounts[this.pageStart + this.cursorIndex] > this.donateMaxCounts[this.pageStart + this.cursorIndex]) ? 0 : this.donateCounts[this.pageStart + this.cursorIndex];
                    }
                }
                else if (GameCanvas.isKeyPressed(65536)) {
                    // From management, the left tab would be the info tab; here the key only sends
                    // sendCmd474 if no request is in progress, and no state changes.
                    if (!GameManager.getInstance().connection.isActive()) {
                        GameManager.getInstance().connection.sendCmd474();
                    }
                }
                else if (GameCanvas.isKeyPressed(16384)) {
                    if (!GameManager.getInstance().connection.isActive()) {
                        // The same member-page request that state 3 sends, with
                        // applicantVisibleRows as the page size because that is the row count
                        // paintMembers draws.
                        GameManager.getInstance().connection.sendShortPairC(this.memberPage, (short) this.applicantVisibleRows);
                    }
                }
                else if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
                    if (GameCanvas.isKeyPressed(262144)) {
                        if (this.donateOpen) {
                            this.donateOpen = false;
                        } else {
                            this.setState(0);
                            UiResources.getInstance().removeWidget(this);
                        }
                    }
                }
                else if (this.donateOpen) {
                    // Non-zero amounts are packed to the front of two arrays the size of the full
                    // list. For example, amounts [0, 2, 0, 5] give ids [k1, k3, null, null] and
                    // counts [2, 5, 0, 0], and the request is sent with 2 so only the first two
                    // entries count.
                    int selectedCount = 0;
                    final String[] selectedIds = new String[this.donateCounts.length];
                    final int[] selectedCounts = new int[this.donateCounts.length];
                    if (this.donateCounts != null) {
                        int index = 0;
                        for (int i = 0; i < this.donateCounts.length; ++i) {
                            if (this.donateCounts[i] > 0) {
                                selectedIds[index] = this.donateIds[i];
                                selectedCounts[index] = this.donateCounts[i];
                                ++index;
                                selectedCount++;
                            }
                        }
                        if (selectedCount > 0) {
                            GameManager.getInstance().connection.sendContribution((short) selectedCount, selectedIds, selectedCounts);
                        }
                    }
                }
                else if (this.family != null) {
                    // While a disband is pending, select on the leader's view asks to cancel it;
                    // SendRequest491Action handles the answer.
                    if (GameManager.getInstance().world.sortOrder == 3 && this.family.disbandTime > 0L) {
                        final MessageDialog messageDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
                        messageDialog.show("提示", "确认要取消家族解散?");
                        messageDialog.addListener(new SendRequest491Action(this, messageDialog));
                    } else {
                        // Each case follows the row order of memberMenuOptions for that rank:
                        // donate is always row 0 and leave is always the last row, so adding a row
                        // means renumbering these cases.
                        switch (GameManager.getInstance().world.sortOrder) {
                            case 1:
                                switch (this.menuIndex) {
                                    case 0:
                                        this.loadDonateList();
                                        break;
                                    case 1:
                                        this.confirmLeave();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                switch (this.menuIndex) {
                                    case 0:
                                        this.loadDonateList();
                                        break;
                                    case 1:
                                        // The prompt opens the shared form; commandAction sees
                                        // state 2 with menuIndex 1, checks the name length and
                                        // sends 479.
                                        this.showInput("请输入邀请的玩家名称");
                                        break;
                                    case 2:
                                        this.confirmLeave();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                switch (this.menuIndex) {
                                    case 0:
                                        this.loadDonateList();
                                        break;
                                    case 1:
                                        this.showInput("请输入邀请的玩家名称");
                                        break;
                                    case 2:
                                        // This prompt matches the constant in showInput, so the
                                        // merge rules are appended to the form; OK then arrives
                                        // with menuIndex 2 and sends 550.
                                        this.showInput("请输入要合并的家族名称");
                                        break;
                                    case 3: {
                                        final MessageDialog messageDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
                                        messageDialog.show("提示", "确定要解散家族?");
                                        messageDialog.addListener(new SendRequest490Action(this, messageDialog));
                                        break;
                                    }
                                    case 4:
                                        this.confirmLeave();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // counts the pending disband time down while the leader views this tab
                if (GameManager.getInstance().world.sortOrder == 3 && this.family != null && this.family.disbandTime > 0L
                        && GameManager.getInstance().scene.frameCount % 10 == 0 && this.family.disbandTime > 2L) {
                    // The remaining time drops by one on each tenth frame of scene.frameCount and
                    // stops at 2, and the notice is rebuilt from the new value. For example, a
                    // value of 100 reaches 90 after about 100 frames on this tab; on other tabs it
                    // does not move.
                    this.family.disbandTime -= 1L;
                    this.noticeLines = UiPainter.wrapText("\u5bb6\u65cf\u5373\u5c06\u5728" + UiPainter.formatDuration(this.family.disbandTime) + "\u4e4b\u5185\u89e3\u6563," + "\u5728\u6b64\u4e4b\u524d\u60a8\u968f\u65f6\u53ef\u4ee5\u53d6\u6d88\u89e3\u6563\u64cd\u4f5c!", 208);
                }
                break;
            case 3: {
                if (GameCanvas.isKeyPressed(2)) {
                    // Page changes are asked of the server and take effect when onMemberList
                    // stores the reply. For example, on page 2 of 3 the next key asks for page 0
                    // (2 + 1 reaches the count), and on page 0 the previous key asks for page 2.
                    if (!GameManager.getInstance().connection.isActive() && this.memberPageCount > 1) {
                        final short nextPage = (short) (this.memberPage + 1);
                        final short page = nextPage >= this.memberPageCount ? (short) 0 : nextPage;
                        GameManager.getInstance().connection.sendShortPairC(page, (short) this.applicantVisibleRows);
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(8)) {
                    if (!GameManager.getInstance().connection.isActive() && this.memberPageCount > 1) {
                        final short prevPage = (short) (this.memberPage - 1);
                        final int page = prevPage < 0 ? this.memberPageCount - 1 : (int) prevPage;
                        GameManager.getInstance().connection.sendShortPairC((short) page, (short) this.applicantVisibleRows);
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(65536)) {
                    // Moving left to management needs no request, because the family record is
                    // still held.
                    this.menuIndex = 0;
                    this.memberPage = 0;
                    this.tabIndex = 1;
                    this.setState(2);
                    break;
                }
                if (GameCanvas.isKeyPressed(16384)) {
                    if (!GameManager.getInstance().connection.isActive()) {
                        // Moving right asks for the applicant page; onApplicantList then switches
                        // to tabIndex 3 and state 4.
                        GameManager.getInstance().connection.sendShortPairB(this.applicantPage, (short) this.drawVisibleRows);
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(262144)) {
                    // The member page resets to 0 on close, so the next member request made from
                    // management starts at the first page.
                    this.memberPage = 0;
                    this.setState(0);
                    UiResources.getInstance().removeWidget(this);
                    break;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    if (this.members != null && this.members.size() > 0) {
                        // Row selection wraps in both directions within the members on the current
                        // page and does nothing on an empty page.
                        this.memberIndex = --this.memberIndex < 0 ? this.members.size() - 1 : this.memberIndex;
                    }
                    break;
                }
                if (GameCanvas.isKeyPressed(4)) {
                    if (this.members != null && this.members.size() > 0) {
                        this.memberIndex = ++this.memberIndex >= this.members.size() ? 0 : this.memberIndex;
                    }
                    break;
                }
                if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(131072)) {
                    break;
                }
                // The chosen member is compared with the player by their lastTime value; a match
                // means the player picked themselves and gets a message instead of a menu.
                final int index = this.memberIndex;
                if (this.members != null && this.members.size() > index) {
                    final PlayerRole member = (PlayerRole) this.members.get(index);
                    if (GameManager.getInstance().world.lastTime != member.lastTime) {
                        final byte role = GameManager.getInstance().world.sortOrder;
                        switch (role) {
                            // Ranks 1 and 2 always get their fixed row of memberActions with their
                            // own listener; a player with rank 0 or an unknown rank gets no menu.
                            case 1:
                                this.dialog = null;
                                this.dialog = (SelectMenu) UiResources.getInstance().createWidget(104);
                                this.dialog.setItems(this.memberActions[role - 1]);
                                this.dialog.addListener(new MemberMenuAction(this, member));
                                break;
                            case 2:
                                this.dialog = null;
                                this.dialog = (SelectMenu) UiResources.getInstance().createWidget(104);
                                this.dialog.setItems(this.memberActions[role - 1]);
                                this.dialog.addListener(new ElderMenuAction(this, member));
                                break;
                            case 3:
                                this.dialog = null;
                                this.dialog = (SelectMenu) UiResources.getInstance().createWidget(104);
                                // A leader's action list depends on the selected member's rank.
                                // member.sortOrder + 3 - 2 picks row 2 for a rank-1 member and
                                // row 3 for a rank-2 member, and those two rows differ only in
                                // their last entry. Ranks 1 and 2 use their own rank instead and
                                // get rows 0 and 1.
                                this.dialog.setItems(this.memberActions[member.sortOrder + role - 2]);
                                this.dialog.addListener(new ClanMenuAction(this, member));
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Reached only when the lastTime values match; a page without that index shows
                    // nothing.
                    GameManager.getInstance().showDialog(0, "\u8fd9\u662f\u60a8\u81ea\u5df1!");
                }
                break;
            }
            case 4:
                // Moving right from the applicants tab opens the lottery tab directly, and moving
                // left requests the member page.
                if (GameCanvas.isKeyPressed(16384)) {
                    this.tabIndex = 4;
                    this.setState(5);
                    break;
                }
                if (GameCanvas.isKeyPressed(65536)) {
                    if (!GameManager.getInstance().connection.isActive()) {
                        GameManager.getInstance().connection.sendShortPairC(this.memberPage, (short) this.applicantVisibleRows);
                    }
                    break;
                }
                if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
                    if (GameCanvas.isKeyPressed(262144)) {
                        this.setState(0);
                        UiResources.getInstance().removeWidget(this);
                        break;
                    }
                    if (GameCanvas.isKeyPressed(1)) {
                        if (this.applicants != null && this.applicants.size() > 0) {
                            this.applicantIndex = --this.applicantIndex < 0 ? this.applicants.size() - 1 : this.applicantIndex;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(4) && this.applicants != null && this.applicants.size() > 0) {
                        this.applicantIndex = ++this.applicantIndex >= this.applicants.size() ? 0 : this.applicantIndex;
                    }
                    break;
                }
                // Only players above rank 1 can answer an applicant; ApplicantReplyAction reads
                // the selection through getApplicants and getApplicantIndex.
                if (this.applicants != null && this.applicants.size() > 0 && GameManager.getInstance().world.sortOrder > 1) {
                    this.dialog = (SelectMenu) UiResources.getInstance().createWidget(104);
                    this.dialog.setItems(this.applicantOptions);
                    this.dialog.addListener(new ApplicantReplyAction(this));
                }
                break;
            case 9:
                // During a spin keys are ignored; each frame advances the animation, and the spin
                // ends only when the highlight lands on targetFrame after slowing down.
                if (this.running) {
                    // the highlight spins fast first, then slows down until it stops on the won prize
                    if (this.fastPhase) {
                        ++this.phaseCounter;
                        // With phaseLimit 50, the fast phase ends on the 51st running frame; until
                        // then tickLevel stays 0, so the highlight moves every frame.
                        if (this.phaseCounter > this.phaseLimit) {
                            this.fastPhase = false;
                        }
                    }
                    else if (this.tickCount % 10 == 0 && this.tickLevel < 7) {
                        ++this.tickLevel;
                    }
                    // The highlight moves when tickCount is divisible by tickLevel + 1. For
                    // example, at level 3 it moves every fourth frame, and at level 7 every
                    // eighth.
                    if (this.tickCount % (this.tickLevel + 1) == 0) {
                        ++this.highlightedPrize;
                        if (this.highlightedPrize >= this.prizeCount) {
                            this.highlightedPrize = 0;
                        }
                    }
                    // The spin may stop only from level 4 upward, so it always runs through some
                    // slow frames before landing on the prize.
                    if (this.tickLevel >= 4 && this.highlightedPrize == this.targetFrame) {
                        this.running = false;
                        this.fastPhase = true;
                        if (this.prizeName != null) {
                            final GameManager instance = GameManager.getInstance();
                            final StringBuffer sb = new StringBuffer();
                            sb.append("\u606d\u559c\u60a8\u83b7\u5f97[").append(this.prizeName).append("]x").append(this.prizeQuantity);
                            instance.showDialog(1, sb.toString());
                        }
                    }
                    break;
                }
                // fastPhase is always true here, because every path that clears running also sets
                // it, so select and back work whenever no spin is running.
                if (this.fastPhase) {
                    if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                        // Asks for a draw; onLotteryDraw starts the spin when the server answers
                        // with success.
                        GameManager.getInstance().connection.sendCmd40042();
                    }
                    else if (GameCanvas.isKeyPressed(262144)) {
                        // Back clears all lottery data, so a new info reply must arrive through
                        // onLotteryInfo before state 9 is shown again.
                        this.highlightedPrize = 0;
                        this.tickLevel = 0;
                        this.targetFrame = 0;
                        this.fastPhase = true;
                        this.running = false;
                        this.phaseCounter = 0;
                        this.prizeName = null;
                        this.prizeQuantity = 0;
                        this.drawsLeft = 0;
                        this.drawCost = 0;
                        this.dailyDraws = 0;
                        this.familyLevel = 0;
                        this.prizeCount = 0;
                        this.prizeIds = null;
                        this.prizeCounts = null;
                        this.prizeTypes = null;
                        this.drawTextLines = null;
                        this.setState(5);
                    }
                }
                break;
            case 5:
                if (GameCanvas.isKeyPressed(16384)) {
                    if (!GameManager.getInstance().connection.isActive()) {
                        // From the lottery tab, the right tab wraps to the info tab; like in
                        // management, only sendCmd474 is sent and no state changes here.
                        GameManager.getInstance().connection.sendCmd474();
                    }
                }
                else if (GameCanvas.isKeyPressed(65536)) {
                    if (!GameManager.getInstance().connection.isActive()) {
                        GameManager.getInstance().connection.sendShortPairB(this.applicantPage, (short) this.drawVisibleRows);
                    }
                }
                else if (GameCanvas.isKeyPressed(262144)) {
                    this.setState(0);
                    UiResources.getInstance().removeWidget(this);
                }
                else if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
                    // Select on the lottery tab sends sendCmd587; the screen moves to state 9 only
                    // when onLotteryInfo gets at least one prize.
                    GameManager.getInstance().connection.sendCmd587();
                }
                break;
            case 7:
                if (GameCanvas.isKeyPressed(262144)) {
                    this.setState(0);
                    UiResources.getInstance().removeWidget(this);
                }
                break;
            case 8:
                // Index 0 builds the name form inline, the same way showInput does, and its OK is
                // handled by the state-8 branch of commandAction (request 40038); index 1 and 2
                // send requests directly.
                if ((GameCanvas.isKeyPressed(8192)) || (GameCanvas.isKeyPressed(131072))) {
                    switch (this.joinMenuIndex) {
                        case 0: {
                            final String s = "\u8bf7\u8f93\u5165\u8981\u52a0\u5165\u5bb6\u65cf\u7684\u540d\u79f0";
                            final Form form = this.inputForm;
                            form.deleteAll();
                            this.inputField.setString("");
                            final StringBuffer sb = new StringBuffer();
                            sb.append(s).append(" : ");
                            this.inputField.setLabel(sb.toString());
                            // Raises the field limit from the constructor's 20 to 200 each time
                            // the form is shown.
                            this.inputField.setMaxSize(200);
                            this.infoItem.setText("");
                            this.infoItem.setLabel("");
                            form.append(this.inputField);
                            form.append(this.infoItem);
                            if (s.equals("\u8bf7\u8f93\u5165\u8981\u5408\u5e76\u7684\u5bb6\u65cf\u540d\u79f0")) {
                                form.append(this.ruleItem);
                            }
                            this.inputForm.addCommand(this.okCommand);
                            this.inputForm.addCommand(this.backCommand);
                            this.inputForm.setCommandListener(this);
                            Display.getDisplay(GameMIDlet.instance).setCurrent(this.inputForm);
                            break;
                        }
                        case 1: {
                            GameManager.getInstance().connection.sendTypedShortPair((byte) 1, (short) 0, (short) RankPanel.visibleRows);
                            break;
                        }
                        case 2: {
                            // An empty text payload; onCreateResult then switches to state 0 and
                            // shows the name prompt, whose OK goes to the default branch of
                            // commandAction.
                            PacketSender.sendDataWithText(5501, "");
                            break;
                        }
                        default:
                            break;
                    }
                }
                else if (GameCanvas.isKeyPressed(262144)) {
                    this.setState(0);
                    UiResources.getInstance().removeWidget(this);
                }
                else if (GameCanvas.isKeyPressed(1)) {
                    // The index wraps over three positions, the name box plus both buttons, even
                    // though joinMenuItems holds two entries.
                    this.joinMenuIndex = (short) ((--this.joinMenuIndex < 0) ? 2 : this.joinMenuIndex);
                }
                else if (GameCanvas.isKeyPressed(4)) {
                    this.joinMenuIndex = (short) ((++this.joinMenuIndex > 2) ? 0 : this.joinMenuIndex);
                }
                break;
            default:
                break;
        }
        // Resetting after 1000000 keeps the counter from overflowing; the reset can shift one
        // modulo step of the spin timing.
        if (++this.tickCount > 1000000) {
            this.tickCount = 0;
        }
    }

    /**
     * Collects donatable bag items into the donation arrays with every amount at 0 and opens the
     * overlay; if none qualify, a dialog is shown and the overlay stays closed.
     */
    private void loadDonateList() {
        this.donateOpen = false;
        this.cursorIndex = 0;
        this.pageStart = 0;
        this.donateLabels = null;
        this.donateCounts = null;
        this.donateMaxCounts = null;
        ObjectList donatable = null;
        final Item2[] bagItems = GameManager.getInstance().world.bagItems;
        for (int i = 0; i < bagItems.length; ++i) {
            // Only non-null bag slots with type 3 and subType 1 are offered.
            if (bagItems[i] != null && bagItems[i].type == 3 && bagItems[i].subType == 1) {
                if (donatable == null) {
                    donatable = new ObjectList();
                }
                donatable.add(bagItems[i]);
            }
        }
        if (donatable != null) {
            this.donateLabels = new String[donatable.size()];
            this.donateIds = new String[donatable.size()];
            // New int arrays start at 0, so nothing is donated until the player raises an amount;
            // each amount can go up to item.count.
            this.donateCounts = new int[donatable.size()];
            this.donateMaxCounts = new int[donatable.size()];
            for (int j = 0; j < donatable.size(); ++j) {
                final Item2 item = (Item2) donatable.get(j);
                this.donateLabels[j] = item.name;
                this.donateMaxCounts[j] = item.count;
                this.donateIds[j] = item.key;
            }
            this.donateOpen = true;
        }
        else {
            GameManager.getInstance().showDialog(0, "没有可捐献的物资");
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("m_open_donate_list : ").append(this.donateOpen);
    }

    /**
     * Stores the dialog in confirmDialog, so onLeaveResult can remove both it and this screen
     * after a success reply.
     */
    private void confirmLeave() {
        this.confirmDialog = null;
        this.confirmDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
        this.confirmDialog.show("\u63d0\u793a", "\u60a8\u786e\u8ba4\u8981\u79bb\u5f00\u5bb6\u65cf?");
        this.confirmDialog.addListener(new LeaveFamilyAction(this));
    }

    /**
     * Draws three 50-pixel tab boxes at x 45, 95 and 145, with the current tab in the middle. For
     * example, tabIndex 0 shows tabNames[4], [0] and [1], and tabIndex 4 shows [3], [4] and [0];
     * the clip is reset to the full 240 by 320 screen afterwards.
     */
    private void paintTabs(final Graphics graphics) {
        for (int i = 0; i < 3; ++i) {
            graphics.setClip(45 + i * 50, 37, 50, 22);
            final int n = 48;
            switch (i) {
                case 0: {
                    UiPainter.drawColoredBox(graphics, 45, 37, 50, 22, false);
                    UiPainter.drawStringColored(graphics, this.tabNames[this.tabIndex - 1 < 0 ? (this.tabNames.length - 1) : (this.tabIndex - 1)], 70, n - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17);
                    break;
                }
                case 1: {
                    UiPainter.drawColoredBox(graphics, 95, 37, 50, 22, true);
                    UiPainter.drawStringColored(graphics, this.tabNames[this.tabIndex], 120, n - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17);
                    UiPainter.drawFrameCorners(graphics, 95, 37, 50, 22);
                    break;
                }
                default: {
                    UiPainter.drawColoredBox(graphics, 145, 37, 50, 22, false);
                    UiPainter.drawStringColored(graphics, this.tabNames[this.tabIndex + 1 >= this.tabNames.length ? 0 : (this.tabIndex + 1)], 170, n - (GameCanvas.fontHeight >> 1), UiResources.getColor(5), 17);
                    break;
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
        UiPainter.drawArrowPair(graphics, 45, 37, 150, true, true);
    }

    /**
     * Draws only when the overlay is open and all three arrays exist; visible rows run from
     * pageStart for at most rowsTopCount entries, and the selected entry shows its amount between
     * arrows.
     */
    private void paintDonateList(final Graphics graphics) {
        if (this.donateOpen) {
            if (this.donateLabels != null) {
                if (this.donateCounts != null) {
                    if (this.donateMaxCounts != null) {
                        UiPainter.drawLowerBackdrop(graphics);
                        graphics.clipRect(0, 0, 240, 320);
                        for (int i = this.pageStart; i - this.pageStart < UiPainter.rowsTopCount; ++i) {
                            if (i < this.donateLabels.length) {
                                final int n = 103 + (i - this.pageStart) * UiPainter.lineHeight;
                                UiPainter.drawStringColored(graphics, this.donateLabels[i], 17, n, UiResources.getColor(5), 20);
                                if (this.pageStart + this.cursorIndex == i) {
                                    UiPainter.drawStringColored(graphics, "<< " + this.donateCounts[i] + " >>", 125, n, UiResources.getColor(5), 17);
                                }
                                else {
                                    UiPainter.drawStringColored(graphics, Integer.toString(this.donateCounts[i]), 125, n, UiResources.getColor(5), 17);
                                }
                                // The amount held is drawn at x 223, next to the chosen amount at
                                // x 125, so the player can compare the two.
                                UiPainter.drawStringColored(graphics, Integer.toString(this.donateMaxCounts[i]), 223, n, UiResources.getColor(5), 24);
                            }
                        }
                        UiPainter.drawBottomBanner(graphics, "\u9009\u62e9\u6350\u732e\u6750\u6599", 12, 80, 216, 23);
                        UiPainter.drawTwoButtonsLow(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 12, 80, 216, 160);
                    }
                }
            }
        }
    }

    /**
     * With its single entry, the one lottery button is always drawn highlighted, matching state 5,
     * which has no cursor to move.
     */
    private void paintDrawButton(final Graphics graphics) {
        final int n = 163 - (this.drawMenuItems.length * 22 >> 1);
        for (int i = 0; i < this.drawMenuItems.length; ++i) {
            final int y = n + i * 22;
            graphics.setClip(84, y, 72, 22);
            if (i == 0) {
                UiPainter.drawCenteredText(graphics, 84, y, 72, 22, this.drawMenuItems[i], true);
                UiPainter.drawFrameCorners(graphics, 84, y, 72, 22);
            }
            else {
                UiPainter.drawCenteredText(graphics, 84, y, 72, 22, this.drawMenuItems[i], false);
            }
        }
    }

    /**
     * Stripes alternate between colours 2 and 3 for drawVisibleRows rows; each applicant entry is
     * drawn on its row by kind (0 is a family request, 1 is a player request), then the selector
     * sits on applicantIndex.
     */
    private void paintApplicants(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < this.drawVisibleRows; ++i) {
            if (i % 2 == 0) {
                UiPainter.fillColorRect(graphics, 25, 62 + i * UiPainter.lineHeight, 185, UiPainter.lineHeight, UiResources.getColor(2));
            }
            else {
                UiPainter.fillColorRect(graphics, 25, 62 + i * UiPainter.lineHeight, 185, UiPainter.lineHeight, UiResources.getColor(3));
            }
        }
        if (this.applicants != null) {
            for (int j = 0; j < this.applicants.size(); ++j) {
                final ItemInfo itemInfo = (ItemInfo) this.applicants.get(j);
                final int y = 63 + j * UiPainter.lineHeight;
                if (itemInfo.kind == 0) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append("[").append(itemInfo.name).append("]").append("\u5bb6\u65cf\u7533\u8bf7\u5408\u5e76!");
                    UiPainter.drawStringColored(graphics, sb.toString(), 30, y, UiResources.getColor(5), 20);
                }
                else if (itemInfo.kind == 1) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append("[").append(itemInfo.name).append("]").append("\u73a9\u5bb6\u7533\u8bf7\u52a0\u5165!");
                    UiPainter.drawStringColored(graphics, sb.toString(), 30, y, UiResources.getColor(5), 20);
                }
            }
        }
        UiPainter.drawRingsOnly(graphics, 25, 59, 185, this.drawListHeight);
        if (this.applicants != null && this.applicants.size() > 0) {
            graphics.setClip(0, 0, 240, 320);
            UiPainter.drawSelectorFrame(graphics, 25, 62 + this.applicantIndex * UiPainter.lineHeight, 185, UiPainter.lineHeight);
        }
        graphics.setClip(0, 0, 240, 320);
        UiPainter.drawPageCounter(graphics, 120, 295, this.applicantPage, this.applicantPageCount);
    }

    /**
     * Draws striped rows for three columns, then each member's name, level and rank, coloured by
     * rank when online and in one fixed colour when offline; the headers and borders come after
     * the rows so they stay on top.
     */
    private void paintMembers(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < this.applicantVisibleRows; ++i) {
            if (i % 2 == 0) {
                UiPainter.fillColorRect(graphics, 25, this.applicantListY + 3 + i * UiPainter.lineHeight, this.applicantNameWidth, UiPainter.lineHeight, UiResources.getColor(2));
                UiPainter.fillColorRect(graphics, this.applicantLevelX, this.applicantLevelY + 3 + i * UiPainter.lineHeight, this.applicantLevelWidth, UiPainter.lineHeight, UiResources.getColor(2));
                UiPainter.fillColorRect(graphics, this.applicantPosX, this.applicantPosY + 3 + i * UiPainter.lineHeight, this.applicantPosWidth, UiPainter.lineHeight, UiResources.getColor(2));
            }
            else {
                UiPainter.fillColorRect(graphics, 25, this.applicantListY + 3 + i * UiPainter.lineHeight, this.applicantNameWidth, UiPainter.lineHeight, UiResources.getColor(3));
                UiPainter.fillColorRect(graphics, this.applicantLevelX, this.applicantLevelY + 3 + i * UiPainter.lineHeight, this.applicantLevelWidth, UiPainter.lineHeight, UiResources.getColor(3));
                UiPainter.fillColorRect(graphics, this.applicantPosX, this.applicantPosY + 3 + i * UiPainter.lineHeight, this.applicantPosWidth, UiPainter.lineHeight, UiResources.getColor(3));
            }
        }
        if (this.members != null) {
            for (int j = 0; j < this.members.size(); ++j) {
                final PlayerRole playerRole = (PlayerRole) this.members.get(j);
                final int n2 = this.applicantListY + 4 + j * UiPainter.lineHeight;
                if (playerRole.online) {
                    // leader red, elder yellow, others white
                    final int n3 = (playerRole.sortOrder == 3) ? -65536 : ((playerRole.sortOrder == 2) ? -256 : -1);
                    UiPainter.drawStringColored(graphics, playerRole.roleName, 30, n2, n3, 20);
                    // A level of 0 or below, such as an offline record that carries no level, is
                    // shown as a dash.
                    UiPainter.drawStringColored(graphics, (playerRole.level <= 0) ? "\uff0d" : Integer.toString(playerRole.level), this.applicantLevelX + (this.applicantLevelWidth >> 1), n2, n3, 17);
                    // rankNames is indexed directly by the member's rank byte, so it must hold an
                    // entry for every rank the server sends.
                    UiPainter.drawStringColored(graphics, PlayerRole.rankNames[playerRole.sortOrder], this.applicantPosX + (this.applicantPosWidth >> 1), n2, n3, 17);
                }
                else {
                    UiPainter.drawStringColored(graphics, playerRole.roleName, 30, n2, 4865596, 20);
                    UiPainter.drawStringColored(graphics, (playerRole.level <= 0) ? "\uff0d" : Integer.toString(playerRole.level), this.applicantLevelX + (this.applicantLevelWidth >> 1), n2, 4865596, 17);
                    UiPainter.drawStringColored(graphics, PlayerRole.rankNames[playerRole.sortOrder], this.applicantPosX + (this.applicantPosWidth >> 1), n2, 4865596, 17);
                }
            }
        }
        UiPainter.fillRingBox(graphics, 25, 59, this.nameCellWidth, this.headerHeight, UiResources.getColor(1));
        UiPainter.drawStringColored(graphics, this.memberColumns[0], 25 + (this.nameCellWidth >> 1), 63, UiResources.getColor(5), 17);
        UiPainter.fillRingBox(graphics, this.rankColumnX, 59, this.rankColumnWidth, this.headerRowY, UiResources.getColor(1));
        UiPainter.drawStringColored(graphics, this.memberColumns[1], this.rankColumnX + (this.rankColumnWidth >> 1), 63, UiResources.getColor(5), 17);
        UiPainter.fillRingBox(graphics, this.positionColumnX, 59, this.positionColumnWidth, this.positionHeaderHeight, UiResources.getColor(1));
        UiPainter.drawStringColored(graphics, this.memberColumns[2], this.positionColumnX + (this.positionColumnWidth >> 1), 63, UiResources.getColor(5), 17);
        UiPainter.drawRingsOnly(graphics, 25, this.applicantListY, this.applicantNameWidth, this.applicantListHeight);
        UiPainter.drawRingsOnly(graphics, this.applicantLevelX, this.applicantLevelY, this.applicantLevelWidth, this.applicantLevelHeight);
        UiPainter.drawRingsOnly(graphics, this.applicantPosX, this.applicantPosY, this.applicantPosWidth, this.applicantPosHeight);
        graphics.setClip(0, 0, 240, 320);
        UiPainter.drawSelectorFrame(graphics, 25, this.applicantListY + 3 + this.memberIndex * UiPainter.lineHeight, 185, UiPainter.lineHeight);
        graphics.setClip(0, 0, 240, 320);
        UiPainter.drawPageCounter(graphics, 120, 295, this.memberPage, this.memberPageCount);
    }

    /**
     * A reply of 1 sets super.state to 0 directly, not through setState, before opening the name
     * prompt; with state 0, OK in commandAction falls to the default branch and sends 5502. Any
     * other reply carries a message that is shown in a dialog.
     */
    public final void onCreateResult(final DataInputStream dataInputStream) {
        try {
            short short1 = dataInputStream.readShort();
            if (short1 == 1) {
                super.state = 0;
                this.showInput("请输入家族名称");
            }
            else {
                String s = dataInputStream.readUTF();
                GameManager.getInstance().showDialog(0, s);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The UTF message is always read; on success the rank is set to 3 and the screen closes back
     * to the game canvas, and otherwise the message is shown on the open form.
     */
    public final void onJoinResult(final DataInputStream dataInputStream) {
        try {
            short short1 = dataInputStream.readShort();
            String s = dataInputStream.readUTF();
            if (short1 == 1) {
                GameManager.getInstance().world.sortOrder = 3;
                UiResources.getInstance().removeWidget(this);
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
                return;
            }
            this.infoItem.setLabel("提示 :");
            this.infoItem.setText(s);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A first long below 1 means no family, so the no-family menu (state 8) is shown. Otherwise
     * the fields arrive in a fixed order: leader id, leader name, camp, name, level, construction,
     * max construction, declaration, announcement, member count, member limit and disband time,
     * then the time limit only when a disband is pending.
     */
    public final void onFamilyInfo(final DataInputStream dataInputStream) {
        try {
            long long1 = dataInputStream.readLong();
            final StringBuffer sb = new StringBuffer();
            sb.append("读取自己家族信息!").append(long1);
            if (long1 < 1) {
                this.setState(8);
                // The screen is added to UiResources only when no widget with id 904 is present,
                // so repeated replies do not add it twice.
                if (UiResources.getInstance().findWidgetById(904) == null) {
                    UiResources.getInstance().addWidget(this);
                }
                return;
            }
            this.family = null;
            this.family = new FamilyInfo();
            this.family.leaderId = dataInputStream.readLong();
            sb.delete(0, sb.length());
            sb.append("族长ID : ").append(this.family.leaderId);
            this.family.leaderName = dataInputStream.readUTF();
            sb.delete(0, sb.length());
            sb.append("族长名字 : ").append(this.family.leaderName);
            this.family.camp = dataInputStream.readByte();
            sb.delete(0, sb.length());
            sb.append("家族阵营 : ").append(this.family.camp);
            this.family.name = dataInputStream.readUTF();
            sb.delete(0, sb.length());
            sb.append("家族名字 : ").append(this.family.name);
            this.family.level = dataInputStream.readInt();
            sb.delete(0, sb.length());
            sb.append("家族等级 : ").append(this.family.level);
            this.family.construction = dataInputStream.readInt();
            sb.delete(0, sb.length());
            sb.append("当前经验 : ").append(this.family.construction);
            this.family.maxConstruction = dataInputStream.readInt();
            sb.delete(0, sb.length());
            sb.append("升级经验 : ").append(this.family.maxConstruction);
            this.family.declaration = dataInputStream.readUTF();
            sb.delete(0, sb.length());
            sb.append("家族宣言 : ").append(this.family.declaration);
            this.family.announcement = dataInputStream.readUTF();
            sb.delete(0, sb.length());
            sb.append("家族公告 : ").append(this.family.announcement);
            this.family.memberCount = dataInputStream.readInt();
            sb.delete(0, sb.length());
            sb.append("家族人数 : ").append(this.family.memberCount);
            this.family.maxMembers = dataInputStream.readInt();
            sb.delete(0, sb.length());
            sb.append("人数上限 : ").append(this.family.maxMembers);
            this.family.disbandTime = dataInputStream.readLong();
            sb.delete(0, sb.length());
            sb.append("解散时间 : ").append(this.family.disbandTime);
            // The limit is read from the stream only when the time is above 0; reading it
            // otherwise would take bytes that belong to the next message.
            if (this.family.disbandTime > 0) {
                this.family.disbandTimeLimit = dataInputStream.readLong();
                sb.delete(0, sb.length());
                sb.append("解散时间上限 : ").append(this.family.disbandTimeLimit);
            }
            if (this.family.disbandTime > 0) {
                // The first notice uses the full limit; the countdown in handleInput later
                // rebuilds it from the remaining time.
                this.noticeLines = UiPainter.wrapText("\u5bb6\u65cf\u5373\u5c06\u5728" + UiPainter.formatDuration(this.family.disbandTimeLimit) + "\u4e4b\u5185\u89e3\u6563," + "\u5728\u6b64\u4e4b\u524d\u60a8\u968f\u65f6\u53ef\u4ee5\u53d6\u6d88\u89e3\u6563\u64cd\u4f5c!", 208);
            }
            // Opens the info tab at tabIndex 0, whatever tab was shown before.
            this.familyNames = this.family.toDetailLines();
            this.tabIndex = 0;
            this.setState(1);
            if (UiResources.getInstance().findWidgetById(904) == null) {
                UiResources.getInstance().addWidget(this);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On status 1, the text sent with request 476 becomes the declaration, the info lines are
     * rebuilt, and the display returns from the form to the game canvas; needs family and
     * pendingText to be set first.
     */
    public final void onEditDeclaration(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 1) {
                this.family.declaration = this.pendingText;
                this.familyNames = this.family.toDetailLines();
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same as onEditDeclaration, but the text from request 477 becomes the announcement.
     */
    public final void onEditNotice(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 1) {
                this.family.announcement = this.pendingText;
                this.familyNames = this.family.toDetailLines();
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * An id of 0 means no family: any open screen with id 904 is removed and the rank is reset to
     * 0. Otherwise the rank byte and then the contribution follow.
     *
     * Reply 475 (chosen): long family id, then, unless 0, byte rank, long contribution.
     */
    public static void onRoleInfo(final DataInputStream dataInputStream) {
        try {
            final long long1 = dataInputStream.readLong();
            if (long1 == 0L) {
                final BaseScreen widgetById;
                if ((widgetById = UiResources.getInstance().findWidgetById(904)) != null) {
                    UiResources.getInstance().removeWidget(widgetById);
                }
                GameManager.getInstance().world.sortOrder = 0;
                return;
            }
            // Rank and contribution go into the shared world object, where paintContent,
            // handleInput and the other screens read them; the two reads must stay in this order.
            GameManager.getInstance().world.sortOrder = dataInputStream.readByte();
            GameManager.getInstance().world.contribution = dataInputStream.readLong();
            final StringBuffer sb = new StringBuffer();
            sb.append("职位 : ").append(GameManager.getInstance().world.sortOrder).append(", 贡献值 : ").append(GameManager.getInstance().world.contribution);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On status 1, reads the page, page count and member count, then for each member its lastTime,
     * name, rank and online flag; level and contribution follow only for online members. Any other
     * status changes nothing.
     */
    public final void onMemberList(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 1) {
                this.memberPage = dataInputStream.readShort();
                sb.delete(0, sb.length());
                sb.append("当前页 : ").append(this.memberPage);
                this.memberPageCount = dataInputStream.readShort();
                sb.delete(0, sb.length());
                sb.append("总页 : ").append(this.memberPageCount);
                final short short1 = dataInputStream.readShort();
                this.members = null;
                this.members = new ObjectList();
                for (short n = 0; n < short1; ++n) {
                    final PlayerRole playerRole;
                    (playerRole = new PlayerRole()).lastTime = dataInputStream.readLong();
                    playerRole.roleName = dataInputStream.readUTF();
                    playerRole.sortOrder = dataInputStream.readByte();
                    playerRole.online = (dataInputStream.readByte() != 0);
                    if (playerRole.online) {
                        playerRole.level = dataInputStream.readInt();
                        playerRole.contribution = dataInputStream.readLong();
                    }
                    this.members.add(playerRole);
                }
                // Each new page starts with its first member selected and opens the members tab.
                this.memberIndex = 0;
                this.tabIndex = 2;
                this.setState(3);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same layout as onFamilyInfo without the declaration and the disband fields; the result
     * replaces this.family and shows as the read-only summary in state 7. A first long of 0 or
     * below is ignored.
     */
    public final void onFamilyDetail(final DataInputStream dataInputStream) {
        try {
            long long1 = dataInputStream.readLong();
            if (long1 > 0) {
                this.family = null;
                (this.family = new FamilyInfo()).leaderId = dataInputStream.readLong();
                final StringBuffer sb = new StringBuffer();
                sb.append("族长ID : ").append(this.family.leaderId);
                this.family.leaderName = dataInputStream.readUTF();
                sb.delete(0, sb.length());
                sb.append("族长名字 : ").append(this.family.leaderName);
                this.family.camp = dataInputStream.readByte();
                sb.delete(0, sb.length());
                sb.append("家族阵营 : ").append(this.family.camp);
                this.family.name = dataInputStream.readUTF();
                sb.delete(0, sb.length());
                sb.append("家族名字 : ").append(this.family.name);
                this.family.level = dataInputStream.readInt();
                sb.delete(0, sb.length());
                sb.append("家族等级 : ").append(this.family.level);
                this.family.construction = dataInputStream.readInt();
                sb.delete(0, sb.length());
                sb.append("当前经验 : ").append(this.family.construction);
                this.family.maxConstruction = dataInputStream.readInt();
                sb.delete(0, sb.length());
                sb.append("升级经验 : ").append(this.family.maxConstruction);
                this.family.announcement = dataInputStream.readUTF();
                sb.delete(0, sb.length());
                sb.append("家族公告 : ").append(this.family.announcement);
                this.family.memberCount = dataInputStream.readInt();
                sb.delete(0, sb.length());
                sb.append("家族人数 : ").append(this.family.memberCount);
                this.family.maxMembers = dataInputStream.readInt();
                sb.delete(0, sb.length());
                sb.append("人数上限 : ").append(this.family.maxMembers);
                this.familyNames = this.family.toSummaryLines();
                // Any marker widget with id 904 is removed first; then this screen is added only
                // if no widget with that id remains.
                UiResources.getInstance().removeMarkerWidget(904);
                if (UiResources.getInstance().findWidgetById(904) == null) {
                    UiResources.getInstance().addWidget(this);
                }
                this.setState(7);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Maps each status to a message shown both on the form and in a dialog; success also switches
     * back to the game canvas if the form is shown. Statuses without a case show nothing, but an
     * open menu is removed in every case.
     */
    public final void onApplyResult(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 0) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("未知错误!");
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                GameManager.getInstance().showDialog(0, "申请成功!");
                if (Display.getDisplay(GameMIDlet.instance).getCurrent() != GameMIDlet.gameCanvas) {
                    Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
                }
            }
            else if (byte1 == 2) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("家族不存在!");
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("权限不够!");
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
            else if (byte1 == 4) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("家族暂时不接受申请!");
                GameManager.getInstance().showDialog(0, "家族暂时不接受申请!");
            }
            else if (byte1 == 5) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("邀请人不在线!");
                GameManager.getInstance().showDialog(0, "邀请人不在线!");
            }
            else if (byte1 == 6) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("目标不能被邀请!");
                GameManager.getInstance().showDialog(0, "目标不能被邀请!");
            }
            else if (byte1 == 7) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("等待回复中,不可申请!");
                GameManager.getInstance().showDialog(0, "等待回复中,不可申请!");
            }
            else if (byte1 == 12) {
                this.infoItem.setLabel("提示 : ");
                this.infoItem.setText("不同阵营,不可申请!");
                GameManager.getInstance().showDialog(0, "不同阵营,不可申请!");
            }
            if (this.dialog != null) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On status 1, reads the page and page count, then at most one family merge request (when the
     * family id is above 0, always listed first as kind 0), then the count and entries of player
     * requests (kind 1).
     */
    public final void onApplicantList(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 1) {
                this.applicants = null;
                this.applicants = new ObjectList();
                this.applicantPage = dataInputStream.readShort();
                sb.delete(0, sb.length());
                sb.append("当前页 : ").append(this.applicantPage);
                this.applicantPageCount = dataInputStream.readShort();
                sb.delete(0, sb.length());
                sb.append("总页 : ").append(this.applicantPageCount);
                final long long1 = dataInputStream.readLong();
                sb.delete(0, sb.length());
                sb.append("申请家族ID : ").append(long1);
                if (long1 > 0L) {
                    final ItemInfo itemInfo = new ItemInfo();
                    itemInfo.timestamp = long1;
                    itemInfo.name = dataInputStream.readUTF();
                    sb.delete(0, sb.length());
                    sb.append("申请家族名字 : ").append(itemInfo.name);
                    itemInfo.kind = 0;
                    this.applicants.add(itemInfo);
                }
                final short short1 = dataInputStream.readShort();
                for (int n = 0; n < short1; ++n) {
                    final ItemInfo itemInfo2;
                    (itemInfo2 = new ItemInfo()).timestamp = dataInputStream.readLong();
                    sb.delete(0, sb.length());
                    sb.append("申请人ID : ").append(itemInfo2.timestamp);
                    itemInfo2.name = dataInputStream.readUTF();
                    sb.delete(0, sb.length());
                    sb.append("申请人名字 : ").append(itemInfo2.name);
                    itemInfo2.kind = 1;
                    this.applicants.add(itemInfo2);
                }
                // Each new applicant page starts at its first entry; memberPage is reset so the
                // next member request starts at page 0.
                this.applicantIndex = 0;
                this.tabIndex = 3;
                this.memberPage = 0;
                this.setState(4);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Results show on the form that is still open; success returns to the game canvas, and unknown
     * statuses leave the form as it is.
     */
    public final void onInviteResult(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 1) {
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
            }
            else if (byte1 == 2) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("家族不存在!");
            }
            else if (byte1 == 3) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("权限不够!");
            }
            else if (byte1 == 4) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("家族暂时不接受申请!");
            }
            else if (byte1 == 5) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("邀请人不在线!");
            }
            else if (byte1 == 6) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("目标正在回应其他家族邀请!");
            }
            else if (byte1 == 12) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("不同阵营,不能邀请加入!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On status 1 the open applicant page is requested again so the handled entry goes away;
     * release() is called first, as in the other handlers that re-request a page.
     */
    public final void onKickResult(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connection.sendShortPairB(this.applicantPage, (short) this.drawVisibleRows);
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
            if (this.dialog != null) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On success, this screen is removed only when the confirm dialog from confirmLeave is still
     * stored; other statuses show a message.
     */
    public final void onLeaveResult(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                if (this.confirmDialog != null) {
                    UiResources.getInstance().removeWidget(this.confirmDialog);
                    UiResources.getInstance().removeWidget(this);
                }
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 8) {
                GameManager.getInstance().showDialog(0, "您是族长,不能离开家族!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On success, both dialogs are removed and a member page is requested again. For example,
     * removing the only member listed on page 3 asks for page 0, while removing one of five asks
     * for page 3 again.
     */
    public final void onKickMember(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                GameManager.getInstance().showDialog(0, "开除成功!");
                if (this.confirmDialog != null) {
                    UiResources.getInstance().removeWidget(this.confirmDialog);
                }
                if (this.dialog != null) {
                    UiResources.getInstance().removeWidget(this.dialog);
                }
                GameManager.getInstance().connection.release();
                // the last member on the page is gone, so go back to the first page
                if (this.members != null && this.members.size() == 1) {
                    GameManager.getInstance().connection.sendShortPairC((short) 0, (short) this.applicantVisibleRows);
                }
                else {
                    GameManager.getInstance().connection.sendShortPairC(this.memberPage, (short) this.applicantVisibleRows);
                }
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
            else if (byte1 == 8) {
                GameManager.getInstance().showDialog(0, "您是族长,不能离开家族!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On status 1, the remaining time is read and also stored as the limit, so the progress bar
     * starts from the full time; the notice text appears once the countdown in handleInput
     * rebuilds it.
     */
    public final void onDisbandRequest(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                this.family.disbandTime = dataInputStream.readLong();
                this.family.disbandTimeLimit = this.family.disbandTime;
                sb.delete(0, sb.length());
                sb.append("解散剩余时间 : ").append(this.family.disbandTime);
                GameManager.getInstance().showDialog(0, "申请解散成功!");
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
            else if (byte1 == 4) {
                GameManager.getInstance().showDialog(0, "家族不接收申请!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Setting both times to 0 makes paintContent and handleInput show the normal menu again.
     */
    public final void onCancelDisband(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("status : ").append(byte1);
            if (byte1 == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                this.family.disbandTime = 0L;
                this.family.disbandTimeLimit = this.family.disbandTime;
                sb.delete(0, sb.length());
                sb.append("取消解散时间 : ").append(this.family.disbandTime);
                GameManager.getInstance().showDialog(0, "取消解散成功!");
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A separate FamilyInfo is built for the inviting family, and this.family is left unchanged.
     * The dialog's listener receives it.
     *
     * Reply 480 (the type of the answer SyncAction sends): long leader id, long family id, UTF family name.
     */
    public final void onInviteReceived(final DataInputStream dataInputStream) {
        try {
            FamilyInfo family = null;
            (family = new FamilyInfo()).leaderId = dataInputStream.readLong();
            final StringBuffer sb = new StringBuffer();
            sb.append("族长ID : ").append(family.leaderId);
            family.familyId = dataInputStream.readLong();
            sb.delete(0, sb.length());
            sb.append("家族ID : ").append(family.familyId);
            family.name = dataInputStream.readUTF();
            sb.delete(0, sb.length());
            sb.append("家族名字 : ").append(family.name);
            final MessageDialog messageDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
            final StringBuffer sb2 = new StringBuffer();
            sb2.append(family.name).append("家族邀请您加入!");
            messageDialog.show("提示", sb2.toString());
            messageDialog.addListener(new SyncAction(this, family, messageDialog));
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On success, the current member page is requested again so the new rank shows; status 4 means
     * the limit on the number of this rank has been reached.
     */
    public final void onSetElder(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final StringBuffer sb = new StringBuffer();
            sb.append("提拔/免职长老 状态 : ").append(byte1);
            if (byte1 == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                GameManager.getInstance().showDialog(0, "设置成功!");
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connection.sendShortPairC(this.memberPage, (short) this.applicantVisibleRows);
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
            else if (byte1 == 4) {
                GameManager.getInstance().showDialog(0, "长老名额达到上限!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same refresh as onSetElder; status 4 reports that the other player did not accept.
     */
    public final void onSetOfficer(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                GameManager.getInstance().showDialog(0, "设置成功!");
                GameManager.getInstance().connection.release();
                GameManager.getInstance().connection.sendShortPairC(this.memberPage, (short) this.applicantVisibleRows);
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "家族不存在!");
            }
            else if (byte1 == 3) {
                GameManager.getInstance().showDialog(0, "权限不够!");
            }
            else if (byte1 == 4) {
                GameManager.getInstance().showDialog(0, "对方不接受!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only success leaves the form; every other status writes its message on the form so the
     * player can edit the name and try again.
     */
    public final void onMergeResult(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 0) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("未知错误!!");
            }
            else if (byte1 == 1) {
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
                GameManager.getInstance().showDialog(0, "申请合并家族成功!");
            }
            else if (byte1 == 2) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("家族不存在!");
            }
            else if (byte1 == 3) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("权限不够!");
            }
            else if (byte1 == 4) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("合并条件不符合!");
            }
            else if (byte1 == 9) {
                this.infoItem.setLabel("提示 :");
                this.infoItem.setText("需要道具!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The UTF string is always read before the status is checked; on success a long with the
     * points gained follows and the overlay closes, while the chosen amounts stay until
     * loadDonateList rebuilds them.
     */
    public final void onContributionGain(final DataInputStream dataInputStream) {
        try {
            final byte byte1 = dataInputStream.readByte();
            final String utf = dataInputStream.readUTF();
            if (byte1 == 1) {
                this.donateOpen = false;
                GameManager.getInstance().showDialog(0, "获得" + dataInputStream.readLong() + "点贡献值!");
            }
            else {
                GameManager.getInstance().showDialog(0, utf);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * On status 1, reads the four lottery numbers and the prize count, then for each prize its id,
     * count and type as shorts; the spin view opens only when there is at least one prize.
     */
    public final void onLotteryInfo(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 1) {
                this.familyLevel = dataInputStream.readInt();
                this.dailyDraws = dataInputStream.readInt();
                this.drawCost = dataInputStream.readInt();
                this.drawsLeft = dataInputStream.readInt();
                this.prizeCount = dataInputStream.readByte();
                if (this.prizeCount > 0) {
                    this.prizeIds = new short[this.prizeCount];
                    this.prizeCounts = new short[this.prizeCount];
                    this.prizeTypes = new short[this.prizeCount];
                    for (short n = 0; n < this.prizeCount; ++n) {
                        this.prizeIds[n] = dataInputStream.readShort();
                        this.prizeCounts[n] = dataInputStream.readShort();
                        this.prizeTypes[n] = dataInputStream.readShort();
                    }
                    this.buildDrawInfo();
                    this.setState(9);
                }
            }
            else if (byte1 == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else {
                GameManager.getInstance().showDialog(0, "没有家族!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Called after the info reply and after each draw, so the count of draws left stays current;
     * lines wrap at 176 pixels.
     */
    private void buildDrawInfo() {
        // '`' separates the lines of the info text
        this.drawTextLines = GameUtils.wrapTextBySeparator("家族等级" + this.familyLevel + '`' + "每天可以抽奖" + this.dailyDraws + "次,每次消耗" + this.drawCost + "贡献值." + '`' + "当前可抽奖" + this.drawsLeft + "次", GameCanvas.font, '`', 176);
    }

    /**
     * On status 1, the spin starts from the current highlight, with the level and phase counter
     * reset; the draw count is lowered locally instead of being requested again.
     */
    public final void onLotteryDraw(final DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) == 0) {
                GameManager.getInstance().showDialog(0, "未知错误!");
            }
            else if (byte1 == 1) {
                this.targetFrame = dataInputStream.readByte();
                this.prizeName = dataInputStream.readUTF();
                this.prizeQuantity = dataInputStream.readShort();
                this.running = true;
                this.tickLevel = 0;
                this.phaseCounter = 0;
                --this.drawsLeft;
                this.buildDrawInfo();
            }
            else if (byte1 == 2) {
                GameManager.getInstance().showDialog(0, "没有家族!");
            }
            else if (byte1 == 10) {
                GameManager.getInstance().showDialog(0, "抽奖次数用完!");
            }
            else if (byte1 == 11) {
                GameManager.getInstance().showDialog(0, "家族贡献值不够!");
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rebuilds the shared form with the prompt as the field label, clears the old input and error
     * text, registers this screen for its commands, and shows it; adding the commands again each
     * time is harmless because a Form keeps each Command only once.
     */
    private void showInput(String s) {
        final Form form = this.inputForm;
        form.deleteAll();
        this.inputField.setString("");
        this.inputField.setLabel(s + " : ");
        this.inputField.setMaxSize(200);
        this.infoItem.setText("");
        this.infoItem.setLabel("");
        form.append(this.inputField);
        form.append(this.infoItem);
        if (s.equals("\u8bf7\u8f93\u5165\u8981\u5408\u5e76\u7684\u5bb6\u65cf\u540d\u79f0")) {
            form.append(this.ruleItem);
        }
        this.inputForm.addCommand(this.okCommand);
        this.inputForm.addCommand(this.backCommand);
        this.inputForm.setCommandListener(this);
        Display.getDisplay(GameMIDlet.instance).setCurrent(this.inputForm);
    }

    /**
     * OK sends the entered text with a command chosen by state. In state 1, inputMode 0 and 1 pick
     * 476 and 477. In state 2, menuIndex 1 and 2 pick 479 and 550. State 8 uses 40038, state 6
     * does nothing, and any other state uses 5502. Each send happens only when failsToAcquire returns
     * false. Empty input shows a message in the form instead.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            switch (super.state) {
                case 1: {
                    if (this.inputMode == 0) {
                        String s2;
                        if ((s2 = this.inputField.getString()) != null) {
                            if (!s2.equals("")) {
                                // Kept in pendingText because onEditDeclaration copies it into the
                                // family only after the server confirms.
                                this.pendingText = this.inputField.getString();
                                final PacketSender connection2 = GameManager.getInstance().connection;
                                final String pendingText = this.pendingText;
                                if (!connection2.failsToAcquire()) {
                                    final ByteArrayOutputStream out3 = new ByteArrayOutputStream();
                                    final DataOutputStream out4 = new DataOutputStream(out3);
                                    try {
                                        out4.writeUTF(pendingText);
                                        // The break after a send leaves the switch and reaches the
                                        // return at the end of the OK branch, so the form stays up
                                        // until a reply handler switches the display.
                                        GameManager.getInstance().getSocket().sendMessage(5, 0, 476, out3.toByteArray());
                                        out4.close();
                                        out3.close();
                                        break;
                                    }
                                    catch (IOException ex2) {
                                        ex2.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        this.infoItem.setLabel("提示 :");
                        this.infoItem.setText("家族宣言不能为空!");
                        return;
                    }
                    if (this.inputMode == 1) {
                        String s3;
                        if ((s3 = this.inputField.getString()) != null) {
                            if (!s3.equals("")) {
                                this.pendingText = this.inputField.getString();
                                final PacketSender connection3 = GameManager.getInstance().connection;
                                final String pendingText2 = this.pendingText;
                                if (!connection3.failsToAcquire()) {
                                    final ByteArrayOutputStream out5 = new ByteArrayOutputStream();
                                    final DataOutputStream out6 = new DataOutputStream(out5);
                                    try {
                                        out6.writeUTF(pendingText2);
                                        GameManager.getInstance().getSocket().sendMessage(5, 0, 477, out5.toByteArray());
                                        out6.close();
                                        out5.close();
                                        break;
                                    }
                                    catch (IOException ex3) {
                                        ex3.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        this.infoItem.setLabel("提示 :");
                        this.infoItem.setText("家族公告不能为空!");
                        return;
                    }
                    break;
                }
                case 2: {
                    if (this.menuIndex == 1) {
                        String s4;
                        if ((s4 = this.inputField.getString()) != null) {
                            if (!s4.equals("")) {
                                // The player name must be 2 to 6 characters long. For example, a
                                // 1-character name is rejected as too short and a 7-character name
                                // as too long, and neither is sent.
                                if (s4.length() < 2) {
                                    this.infoItem.setLabel("提示 :");
                                    this.infoItem.setText("用户名过短!");
                                    return;
                                }
                                if (s4.length() > 6) {
                                    this.infoItem.setLabel("提示 :");
                                    this.infoItem.setText("用户名过长!");
                                    return;
                                }
                                this.targetName = this.inputField.getString();
                                final PacketSender connection4 = GameManager.getInstance().connection;
                                final String targetName = this.targetName;
                                if (!connection4.failsToAcquire()) {
                                    final ByteArrayOutputStream out7 = new ByteArrayOutputStream();
                                    final DataOutputStream out8 = new DataOutputStream(out7);
                                    try {
                                        out8.writeUTF(targetName);
                                        GameManager.getInstance().getSocket().sendMessage(5, 0, 479, out7.toByteArray());
                                        out8.close();
                                        out7.close();
                                        break;
                                    }
                                    catch (IOException ex4) {
                                        ex4.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        this.infoItem.setLabel("提示 :");
                        this.infoItem.setText("用户名不能为空!");
                        return;
                    }
                    if (this.menuIndex == 2) {
                        String s5;
                        if ((s5 = this.inputField.getString()) != null) {
                            if (!s5.equals("")) {
                                // The family name for a merge is sent with no length check, unlike
                                // the invite name above.
                                this.inviteName = this.inputField.getString();
                                final PacketSender connection5 = GameManager.getInstance().connection;
                                final String inviteName = this.inviteName;
                                if (!connection5.failsToAcquire()) {
                                    final ByteArrayOutputStream out9 = new ByteArrayOutputStream();
                                    final DataOutputStream out10 = new DataOutputStream(out9);
                                    try {
                                        out10.writeUTF(inviteName);
                                        GameManager.getInstance().getSocket().sendMessageNoTag(0, 550, out9.toByteArray());
                                        final StringBuffer sb2 = new StringBuffer();
                                        sb2.append("\u53d1\u9001\u6307\u4ee4550 : ").append(inviteName);
                                        out10.close();
                                        out9.close();
                                        break;
                                    }
                                    catch (IOException ex5) {
                                        ex5.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        this.infoItem.setLabel("提示 :");
                        this.infoItem.setText("家族名不能为空!");
                        return;
                    }
                    break;
                }
                case 6: {
                    return;
                }
                case 8: {
                    // The name typed in the state-8 name box; unlike the other branches it is not
                    // kept in a field.
                    String s6 = this.inputField.getString();
                    if (s6 == null || s6.equals("")) {
                        this.infoItem.setLabel("提示 :");
                        this.infoItem.setText("家族名不能为空!");
                        return;
                    }

                    final PacketSender connection6 = GameManager.getInstance().connection;
                    final String s7 = s6;
                    if (!connection6.failsToAcquire()) {
                        final ByteArrayOutputStream out11 = new ByteArrayOutputStream();
                        final DataOutputStream out12 = new DataOutputStream(out11);
                        try {
                            out12.writeUTF(s7);
                            GameManager.getInstance().getSocket().sendMessage(5, 0, 40038, out11.toByteArray());
                            out12.close();
                            out11.close();
                            return;
                        }
                        catch (IOException ex6) {
                            ex6.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                default: {
                    String s;
                    if ((s = this.inputField.getString()) != null) {
                        if (!s.equals("")) {
                            // Reached in state 0 after onCreateResult, and also in any tab state
                            // without its own case, such as 3, 4, 5, 7 or 9.
                            this.createName = this.inputField.getString();
                            final PacketSender connection = GameManager.getInstance().connection;
                            final String createName = this.createName;
                            if (!connection.failsToAcquire()) {
                                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                                final DataOutputStream out2 = new DataOutputStream(out);
                                try {
                                    out2.writeUTF(createName);
                                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 5502, out.toByteArray());
                                    final StringBuffer sb = new StringBuffer();
                                    sb.append("\u53d1\u9001\u6307\u4ee45502 : ").append(createName);
                                    out2.close();
                                    out.close();
                                    return;
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    this.infoItem.setLabel("提示 :");
                    this.infoItem.setText("家族名不能为空!");
                    return;
                }
            }
            return;
        }
        if (command == this.backCommand) {
            // Locked on GameScene.emptyBytes so the display switch and state change happen as one
            // step under that shared lock.
            synchronized (GameScene.emptyBytes) {
                Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
                switch (super.state) {
                    case 0:
                        // Leaving the creation prompt in state 0 goes back to the no-family menu;
                        // in any other state only the display changes.
                        this.setState(8);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static accessors give the listener classes in this package access to the private dialog,
     * selection and list fields.
     */
    static SelectMenu getDialog(FamilyScreen screen) {
        return screen.dialog;
    }

    static int getApplicantIndex(FamilyScreen screen) {
        return screen.applicantIndex;
    }

    static ObjectList getApplicants(FamilyScreen screen) {
        return screen.applicants;
    }

    /**
     * Stores the dialog in confirmDialog so onKickMember can remove it after a success reply;
     * ReportAction handles the answer.
     */
    static void confirmKick(FamilyScreen screen) {
        screen.confirmDialog = null;
        screen.confirmDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
        screen.confirmDialog.show("\u63d0\u793a", "\u60a8\u786e\u8ba4\u8981\u5f00\u9664\u6b64\u6210\u5458?");
        screen.confirmDialog.addListener(new ReportAction(screen));
    }

    /**
     * Returns the mode so callers can use the call as an expression.
     */
    static byte setInputMode(FamilyScreen screen, byte mode) {
        screen.inputMode = mode;
        return mode;
    }

    /**
     * The int argument is ignored; only the prompt text is passed to showInput.
     */
    static void showInputPrompt(FamilyScreen screen, String s, int unused) {
        screen.showInput(s);
    }

    static MessageDialog getConfirmDialog(FamilyScreen screen) {
        return screen.confirmDialog;
    }

    static int getMemberIndex(FamilyScreen screen) {
        return screen.memberIndex;
    }

    static ObjectList getMembers(FamilyScreen screen) {
        return screen.members;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable, including an IOException
        // from the stream reads, leaves the reply handlers unchanged; the RuntimeException return
        // type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
