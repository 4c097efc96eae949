/*
 * Shows a ten-icon system menu as a 3x3 grid with one wide cell below it, using one of two icon
 * sets chosen by the dark flag. Static openers create widget 501, set dark and the starting
 * selection, then call setPage. Pages 1 and 2 are the plain menus. Pages 3 to 6 show a hint bubble
 * over a preselected icon and, on a confirm key, switch to state 2 and open the matching screen.
 * In any other state handleInput moves the selection or jumps to an icon, and runItem dispatches
 * the index against the active set. paintContent, selectedX and selectedY share the same 18/43/27
 * grid geometry.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu
    extends BaseScreen {
    /**
     * Vertical offset of the grid inside the 150-pixel panel. Subtraction binds tighter than >>,
     * so for a title image of height h this is ((150 - h - 113) >> 1) + h. With h = 20 it gives
     * (17 >> 1) + 20 = 28.
     */
    private final int top = (150 - UiResources.titleMiddleImage.getHeight() - 108 - 5 >> 1) + UiResources.titleMiddleImage.getHeight();
    /**
     * Holds ten images once setPage has run; navigation, runItem and painting index it from 0 to
     * 9.
     */
    private Image[] icons;
    /**
     * Selects both the icon set and the runItem branch. It must be set before setPage, which reads
     * it.
     */
    private boolean dark;
    /**
     * Index 0-9 of the highlighted icon. Its row is selected / 3 and its column is selected % 3,
     * and index 9 is the wide bottom cell.
     */
    private int selected;
    /**
     * Wrapped hint lines for the bubble. The value is null on pages 1 and 2 and after a hint page
     * is confirmed.
     */
    private String[] hints;
    /**
     * The same value is passed to the text wrapping and to drawBubble.
     */
    private int hintColor = 70;

    public MainMenu(int id) {
        super(id);
        this.setBounds(0, 0, 160, 150);
        this.centerOnScreen();
    }

    /**
     * Opens a plain menu with the center icon (index 4) highlighted: page 1 with the dark icon
     * set, page 2 with the other set.
     */
    public static final void open(boolean dark) {
        int n = 4;
        boolean bl = dark;
        MainMenu mainMenu = (MainMenu)UiResources.getInstance().createWidget(501);
        mainMenu.dark = bl;
        mainMenu.selected = 4;
        if (bl) {
            mainMenu.setPage(1);
            return;
        }
        mainMenu.setPage(2);
    }

    /**
     * Each hint opener follows the same order: create the widget, clear dark, set the highlighted
     * index, set the page, then wrap the hint. setPage clears hints only for pages 1 and 2, so the
     * hint assigned after it stays.
     */
    public static final void openBag() {
        MainMenu mainMenu = (MainMenu)UiResources.getInstance().createWidget(501);
        mainMenu.dark = false;
        mainMenu.selected = 4;
        mainMenu.setPage(3);
        mainMenu.hints = GameUtils.wrapTextDefaultFont("\u6309\u4e2d\u952e\uff0c\u6253\u5f00\u80cc\u5305", mainMenu.hintColor);
    }

    public static final void openSkills() {
        MainMenu mainMenu = (MainMenu)UiResources.getInstance().createWidget(501);
        mainMenu.dark = false;
        mainMenu.selected = 2;
        mainMenu.setPage(5);
        mainMenu.hints = GameUtils.wrapTextDefaultFont("\u6309\u4e2d\u952e\uff0c\u6253\u5f00\u6280\u80fd", mainMenu.hintColor);
    }

    public static final void openShortcutSettings() {
        MainMenu mainMenu = (MainMenu)UiResources.getInstance().createWidget(501);
        mainMenu.dark = false;
        mainMenu.selected = 7;
        mainMenu.setPage(4);
        mainMenu.hints = GameUtils.wrapTextDefaultFont("\u6309\u4e2d\u952e\uff0c\u6253\u5f00\u8bbe\u7f6e\u5feb\u6377\u680f\u83dc\u5355", mainMenu.hintColor);
    }

    /**
     * Page 6 also makes paintContent draw the bubble offset from the highlighted cell.
     */
    public static void openTasks() {
        MainMenu mainMenu = (MainMenu)UiResources.getInstance().createWidget(501);
        mainMenu.dark = false;
        mainMenu.selected = 3;
        mainMenu.setPage(6);
        mainMenu.hints = GameUtils.wrapTextDefaultFont("\u6309\u4e2d\u952e\uff0c\u6253\u5f00\u4efb\u52a1", mainMenu.hintColor);
    }

    /**
     * Stores the state and rebuilds icons from the current dark flag on every call.
     */
    private void setPage(int state) {
        this.state = state;
        if (this.dark) {
            this.icons = new Image[]{UiResources.leftActivityImage, UiResources.leftTeamImage, UiResources.leftSocialImage, UiResources.leftFamilyImage, UiResources.leftRankImage, UiResources.leftChatImage, UiResources.leftMailImage, UiResources.leftAuctionImage, UiResources.leftServiceImage, UiResources.leftSwitchRoleImage};
        } else {
            this.icons = new Image[]{UiResources.rightShopImage, UiResources.rightAttrImage, UiResources.rightSkillImage, UiResources.leftQuestImage, UiResources.rightBagImage, UiResources.rightFuImage, UiResources.rightMapImage, UiResources.rightSettingImage, UiResources.strategyImage, UiResources.rightExitImage};
        }
        // Plain pages carry no hint, so paintContent passes null to drawBubble there.
        if (this.state == 1 || this.state == 2) {
            this.hints = null;
        }
    }

    protected final void handleInput() {
        // Hint pages 3 to 6 ignore every key except 131072 and 8192. All other states use the
        // default grid navigation.
        switch (this.state) {
            case 3: {
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                    // State 2 routes later input to the default branch, and clearing hints stops
                    // the bubble from being drawn.
                    this.setState(2);
                    this.hints = null;
                    ItemBagScreen.openBagScreen();
                    break;
                }
                break;
            }
            case 4: {
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                    this.setState(2);
                    this.hints = null;
                    ShortcutSettings.openShortcutSettings();
                    break;
                }
                break;
            }
            case 5: {
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                    this.setState(2);
                    this.hints = null;
                    SkillTreeScreen.openSkillPanel();
                    break;
                }
                break;
            }
            case 6: {
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
                    this.setState(2);
                    this.hints = null;
                    TaskScreen.openTaskScreen();
                    break;
                }
                break;
            }
            default: {
                // Key 262144 closes the menu before any movement key is checked.
                if (GameCanvas.isKeyPressed(262144)) {
                    this.close();
                    break;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    // Key 1 moves back one row. From 9 it goes to 7, row 0 (0-2) wraps to 9, and
                    // any other index moves back 3, e.g. 5 -> 2. Both icon sets hold ten images,
                    // so the length test holds once setPage has run.
                    if (this.icons.length == 10 && this.selected == this.icons.length - 1) {
                        this.selected -= 2;
                    } else if (this.selected < 3) {
                        this.selected = this.icons.length - 1;
                    } else {
                        this.selected -= 3;
                    }
                } else if (GameCanvas.isKeyPressed(4)) {
                    // Key 4 moves forward one row. Index 9 wraps to 0, row 2 (6-8) goes to the
                    // wide cell 9, and any other index moves forward 3, e.g. 1 -> 4.
                    if (this.selected == this.icons.length - 1) {
                        this.selected -= 9;
                    } else if (this.selected > 5) {
                        this.selected = this.icons.length - 1;
                    } else {
                        this.selected += 3;
                    }
                } else if (GameCanvas.isKeyPressed(8)) {
                    // Keys 8 and 2 step linearly through all ten indices, wrapping between 0 and
                    // 9.
                    if (this.selected == 0) {
                        this.selected = this.icons.length - 1;
                    } else {
                        --this.selected;
                    }
                } else if (GameCanvas.isKeyPressed(2)) {
                    if (this.selected == this.icons.length - 1) {
                        this.selected = 0;
                    } else {
                        ++this.selected;
                    }
                } else if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
                    if (GameCanvas.isKeyPressed(16)) {
                        this.selected = 0;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(32)) {
                        this.selected = 1;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(64)) {
                        this.selected = 2;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(128)) {
                        this.selected = 3;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(256)) {
                        this.selected = 4;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(512)) {
                        this.selected = 5;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(1024)) {
                        this.selected = 6;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(2048)) {
                        this.selected = 7;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(4096)) {
                        this.selected = 8;
                        this.runItem(this.selected);
                    } else if (GameCanvas.isKeyPressed(32768)) {
                        this.selected = 9;
                        this.runItem(this.selected);
                    }
                } else {
                    this.runItem(this.selected);
                }
            }
        }
    }

    /**
     * Dispatches index 0-9 against the icon set chosen by dark. Most entries run only when
     * world.canOperate() is true and otherwise do nothing. Dark entries 4, 5 and 9, and the other
     * set's entries 0, 1, 8 and 9, skip that check.
     */
    private void runItem(int index) {
        if (this.dark) {
            switch (index) {
                case 0: {
                    if (GameManager.getInstance().world.canOperate()) {
                        SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);
                        selectMenu.setItems(new String[]{"1.\u6bcf\u65e5\u4efb\u52a1", "2.\u526f\u672c", "3.\u7cfb\u7edf\u516c\u544a"});
                        selectMenu.addListener(new CloseMenuAction(this, selectMenu));
                        break;
                    }
                    break;
                }
                case 1: {
                    if (GameManager.getInstance().world.canOperate()) {
                        PacketSender.sendTeamCancel();
                        UiResources.getInstance().createWidget(601);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (GameManager.getInstance().world.canOperate()) {
                        SocialPage.showFriendMenu();
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameManager.getInstance().world.canOperate()) {
                        GameManager.getInstance().connection.sendCmd474();
                        break;
                    }
                    break;
                }
                case 4: {
                    SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);
                    selectMenu.setItems(new String[]{"1.\u5bb6\u65cf\u6392\u540d", "2.\u7b49\u7ea7\u6392\u540d", "3.\u8d22\u5bcc\u6392\u540d", "4.\u51fb\u6740\u6392\u540d", "5.\u8d21\u732e\u6392\u540d", "6.\u6218\u529f\u6392\u540d", "7.\u91c7\u96c6\u6392\u540d", "8.\u653b\u4f10\u6392\u540d", "9.\u793e\u4ea4\u6392\u540d"});
                    selectMenu.addListener(new ButtonTask(this, selectMenu));
                    break;
                }
                case 5: {
                    UiResources.getInstance().createWidget(507);
                    break;
                }
                case 6: {
                    if (GameManager.getInstance().world.canOperate()) {
                        MailListScreen.showFolderMenu();
                        break;
                    }
                    break;
                }
                case 7: {
                    if (GameManager.getInstance().world.canOperate()) {
                        MarketMenuScreen.show();
                        break;
                    }
                    break;
                }
                case 8: {
                    if (GameManager.getInstance().world.canOperate()) {
                        // Only this entry removes the menu itself before opening its submenu.
                        UiResources.getInstance().removeWidget(this);
                        SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);
                        selectMenu.setItems(new String[]{"\u8131\u79bb\u5361\u6b7b", "\u8054\u7cfb\u5ba2\u670d", "\u6e38\u620f\u5e2e\u52a9"});
                        selectMenu.addListener(new ShowRankTask(this, selectMenu));
                        break;
                    }
                    break;
                }
                case 9: {
                    // Both confirmation dialogs pass this menu and the dialog to their listener.
                    MessageDialog messageDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                    String confirmText = "\u662f\u5426\u786e\u5b9a\u91cd\u65b0\u9009\u62e9";
                    messageDialog.show("\u63d0\u793a", confirmText);
                    messageDialog.addListener(new CloseTask(this, messageDialog));
                }
            }
        } else {
            switch (index) {
                case 0: {
                    GameManager.getInstance().connection.sendCmd20000();
                    break;
                }
                case 1: {
                    // Sends world.lastTime; entry 5 sends the same value through sendGiftRequest.
                    GameManager.getInstance().connection.sendCmd145(GameManager.getInstance().world.lastTime);
                    break;
                }
                case 2: {
                    if (GameManager.getInstance().world.canOperate()) {
                        SkillTreeScreen.openLearnMode();
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameManager.getInstance().world.canOperate()) {
                        GameManager.getInstance().connection.sendCmd555();
                        break;
                    }
                    break;
                }
                case 4: {
                    if (GameManager.getInstance().world.canOperate()) {
                        ItemBagScreen.openBagAtStart();
                        break;
                    }
                    break;
                }
                case 5: {
                    if (GameManager.getInstance().world.canOperate()) {
                        GameManager.getInstance().connection.sendGiftRequest(GameManager.getInstance().world.lastTime);
                        break;
                    }
                    break;
                }
                case 6: {
                    if (GameManager.getInstance().world.canOperate()) {
                        MainMenu.openMap();
                        break;
                    }
                    break;
                }
                case 7: {
                    if (GameManager.getInstance().world.canOperate()) {
                        ShortcutSettings.openSkillSettings();
                        break;
                    }
                    break;
                }
                case 8: {
                    GameManager.getInstance().connection.sendCmd23000();
                    break;
                }
                case 9: {
                    MessageDialog messageDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                    String confirmText = "\u662f\u5426\u786e\u5b9a\u9000\u51fa";
                    messageDialog.show("\u63d0\u793a", confirmText);
                    messageDialog.addListener(new ResetFlagsTask(this, messageDialog));
                }
            }
        }
    }

    /**
     * Opens a two-entry submenu whose listener gets only the submenu, not a menu instance. runItem
     * entry 6 of the non-dark set reaches it.
     */
    public static void openMap() {
        SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);
        selectMenu.setItems(new String[]{"1.\u573a\u666f\u4fe1\u606f", "2.\u4e16\u754c\u5730\u56fe"});
        selectMenu.addListener(new MenuTask(selectMenu));
    }

    protected final void paintContent(Graphics graphics) {
        int y;
        int x;
        // The frame, header and corners use the panel's coordinates, and they are drawn before the
        // clip is reset to 240x320 for the grid and bubble.
        UiPainter.drawInnerFrame(graphics, this.x, this.y, this.width, this.height);
        UiPainter.drawHeaderBar(graphics, this.x, this.y, this.width, this.height, "\u7cfb\u7edf");
        UiPainter.drawBottomCorners(graphics, this.x + 2, this.y + 2, this.width - 4, this.height - 4);
        graphics.setClip(0, 0, 240, 320);
        x = this.x + 18;
        y = this.y + this.top;
        int index = 0;
        // first nine icons in a 3x3 grid, the last one centered below it
        for (int row = 0; row < 3; ++row) {
            int cellX = x;
            for (int col = 0; col < 3; ++col) {
                boolean active = this.selected == index;
                // Cells are 38x22 on a 43-pixel column pitch and a 27-pixel row pitch. The
                // highlighted cell passes active for both flags.
                UiPainter.drawImageBox(graphics, cellX, y, 38, 22, this.icons[index], active, active);
                cellX += 43;
                ++index;
            }
            y += 27;
        }
        boolean active = this.selected == 9;
        // The wide cell is 82 pixels wide and always shows the last icon. With the constructor's
        // width of 160 it is offset by (160 - 82) >> 1 = 39.
        UiPainter.drawImageBox(graphics, this.x + (this.width - 82 >> 1), y, 82, 22, this.icons[this.icons.length - 1], active, active);
        // Page 6 anchors the bubble 48 pixels right and 32 pixels down from the cell anchor and
        // passes 2 instead of 4. Every other state uses the anchor directly.
        switch (this.state) {
            case 6: {
                UiPainter.drawBubble(graphics, this.hints, this.selectedX() + 48, this.selectedY() + 32, this.hintColor, 2, 48, 32);
                break;
            }
            default: {
                UiPainter.drawBubble(graphics, this.hints, this.selectedX(), this.selectedY(), this.hintColor, 4, 48, 32);
            }
        }
    }

    /**
     * Column anchor 5 pixels left of the selected cell, e.g. selected 4 gives x + 18 + 43 - 5 = x
     * + 56. Index 9 maps to column 0, the grid's left edge, not the centered wide cell.
     */
    private int selectedX() {
        return this.x + 18 + this.selected % 3 * 43 - 5;
    }

    /**
     * Row anchor 5 pixels above the selected cell, e.g. selected 7 gives y + top + 54 - 5. Index 9
     * maps to row 3, the wide cell's row.
     */
    private int selectedY() {
        return this.y + this.top + this.selected / 3 * 27 - 5;
    }
}
