/*
 * Runs one player-to-player trade on a 216 by 285 screen. Static handlers read the request and
 * response packets, create the screen when a trade starts and record the partner's name and id.
 * The screen keeps a private copy of the 108-slot bag plus six own and six partner offer slots.
 * handleInput sends offer requests, and onMessage moves items between the bag copy and the offer
 * slots as replies arrive. Selection ids drive both input and painting through computeX and
 * computeY. Completing the trade writes the copy back to the world bag and adds the received
 * items, while cancelling discards the copy.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 交易窗
 */
public final class TradeScreen extends BaseScreen implements SelectionSource {

    /**
     * Grid step between slot frames: the frame size plus a 3-pixel gap, added per column and per
     * row in drawPanel.
     */
    private final int cellWidth;
    private final int cellHeight;

    /** 交易玩家名称 */
    private String partnerName;
    /**
     * Read from the response after the partner name; the right panel draws it where the left panel
     * draws the player's level.
     */
    private int tradeId;

    /** 自己的包裹 */
    private Item2[] bagItems;
    /** 自己提交交易物品 */
    private Item2[] offerItems;
    /** 别人提交交易物品 */
    private Item2[] partnerItems;

    /** 别人提交货币 */
    private long partnerMoney;
    /** 自己提交货币 */
    private long myMoney;

    /** 当前货币 */
    private long money;

    /**
     * Created in onEnter, which therefore has to run before handleInput, paintContent or
     * onMessage, since all of them dereference it.
     */
    private ItemTabBar panel;
    /** 确定交易 */
    private MessageDialog confirmDialog;
    /** 取消交易 */
    private MessageDialog cancelDialog;

    /**
     * Screen position of the highlighted trade slot. drawPanel records it during painting, and
     * paintContent reads it later in the same call to place the item detail.
     */
    private int cursorX;
    private int cursorY;

    /**
     * Static because the request arrives before any trade screen exists; onResponseRefused removes
     * it when the partner declines.
     */
    private static MessageDialog requestDialog;

    public TradeScreen(int i) {
        super(i);
        cellWidth = UiPainter.frameWidth + 3;
        cellHeight = UiPainter.frameHeight + 3;
        partnerName = "";
        money = GameManager.getInstance().world.money;
        setBounds(12, 12, 216, 285);
        offerItems = new Item2[6];
        partnerItems = new Item2[6];
        bagItems = new Item2[108];
        // 复制背包物品
        Item2[] items = GameManager.getInstance().world.bagItems;
        // Copies the references into a private array, so offers can move items out without
        // changing the world bag until readConfig writes it back. The world bag must hold at least
        // 108 entries or this loop throws.
        for (int j = 0; j < bagItems.length; j++) {
            bagItems[j] = items[j];
        }

        // 确定交易窗口
        confirmDialog = (MessageDialog) ItemFactory.create(102);
        confirmDialog.show("提示", "是否确定交易");
        confirmDialog.addListener(new ConfirmTradeAction(this));
        // 取消交易窗口
        cancelDialog = (MessageDialog) ItemFactory.create(102);
        cancelDialog.show("提示", "是否取消交易");
        cancelDialog.addListener(new RequestAction(this));
    }

    /**
     * 接收交易申请
     */
    public static final void onRequest(DataInputStream dis) throws IOException {
        // The dialog is kept in requestDialog so that a later refusal or timeout can remove it.
        String info = dis.readUTF();
        "recvRequestSTB : INFO = ".concat(String.valueOf(info));
        requestDialog = (MessageDialog) UiResources.getInstance().createWidget(102);
        requestDialog.show("提示", (new StringBuffer()).append(info).append("请求与您交易，是否同意").toString());
        requestDialog.addListener(new ToggleAction());
    }

    /**
     * 接收交易申请的回应
     */
    public static final void onResponse(DataInputStream dis) throws IOException {
        String str = null;

        // Reply layout: a short state, then text, then a response byte, and finally the partner
        // name and trade id. Each later part is read only when the earlier ones allow it, and
        // state 0 means failure and ends the read.
        short state = dis.readShort();
        str = dis.readUTF();
        (new StringBuffer()).append("recvResponseSTA : STATE = ").append(state).append(" INFO = ").append(str)
                .toString();
        if (state == 0) {
            if (!str.equals("")) {
                GameManager.getInstance().queueToast(str);
            }
            return;
        }
        byte responseId = dis.readByte();
        (new StringBuffer()).append("recvResponseSTA : RESPONSEID = ").append(responseId).toString();
        // Response 0 ends without opening a screen; any other value starts the trade.
        if (responseId == 0) {
            return;
        }
        // Widget 301 must produce a TradeScreen or the cast fails. The name and id are filled in
        // after creation.
        TradeScreen screen = (TradeScreen) UiResources.getInstance().createWidget(301);
        screen.partnerName = dis.readUTF();
        screen.tradeId = dis.readInt();
        GameManager.getInstance().showDialog(1, (new StringBuffer()).append("开始与").append(screen.partnerName).append("交易").toString());
    }

    public static final void onResponseRefused(DataInputStream dis) throws IOException {
        // Same tail as onResponse without the leading state and text. Here 0 means refused or
        // timed out, and it also discards the pending request dialog.
        byte responseId = dis.readByte();
        (new StringBuffer()).append("recvResponseSTB : RESPONSEID = ").append(responseId).toString();
        if (responseId == 0) {
            UiResources.getInstance().removeWidget(requestDialog);
            requestDialog = null;
            GameManager.getInstance().queueToast("玩家不同意与您交易或者时间过长");
            return;
        }
        TradeScreen screen = (TradeScreen) UiResources.getInstance().createWidget(301);
        screen.partnerName = dis.readUTF();
        screen.tradeId = dis.readInt();
        GameManager.getInstance().showDialog(1, (new StringBuffer()).append("开始与").append(screen.partnerName).append("交易").toString());
    }

    /**
     * Starts on selection 19, which computeX maps to group 5 and computeY to offset 0. In group 5,
     * handleInput works through panel.navigate(2).
     */
    public final void onEnter() {
        panel = new ItemTabBar(this);
        panel.select(0);
        setState(1);
        setSelection(19);
    }

    /**
     * Maps a selection id to a group: 1-3 and 7-9 are the own offer grid (1), 4-6 and 10-12 the
     * partner grid (2), 13 the money counter (3), 14-18 group 4, and 19 up group 5. Ids 1-6 thus
     * form one top row across both panels and 7-12 the bottom row, which is why the vertical moves
     * add or subtract 6.
     */
    public final int computeX(int groupId) {
        if (groupId < 4)
            return 1;
        if (groupId < 7)
            return 2;
        if (groupId < 10)
            return 1;
        if (groupId < 13)
            return 2;
        if (groupId < 14) // 货币
            return 3;
        if (groupId < 19)
            return 4;
        else
            return 5;
    }

    /**
     * Uses the inherited selectedIndex, not the parameters, to get a row-major slot 0-5 in a grid
     * or an offset in groups 4 and 5. Example: id 11 in group 2 gives (11 - 4) - 3 = 4, the
     * bottom-middle partner slot, and id 16 in group 4 gives 2.
     */
    public final int computeY(int groupId, int selectionGroupId) {
        switch (groupId) {
        case 1:
            if (selectedIndex < 4)
                return selectedIndex - 1;
            else
                return (selectedIndex - 1) - 3;

        case 2:
            if (selectedIndex > 9)
                return (selectedIndex - 4) - 3;
            else
                return selectedIndex - 4;

        case 3: // 货币
            return 0;

        case 4:
            return selectedIndex - 14;

        case 5:
            return selectedIndex - 19;

        default:
            (new StringBuffer()).append("无此GroupId = ").append(groupId).toString();
            return 1;
        }
    }

    public final void onSelectionChanged() {
        panel.refresh();
    }

    /**
     * Returns the screen's own bag copy rather than the world bag, so items moved into offer slots
     * are absent from it.
     */
    public final Object[] getOptions() {
        return bagItems;
    }

    public final int getChoice() {
        switch (selectedX) {
        case 4:
            return 13;

        case 5:
            return 14;

        default:
            (new StringBuffer()).append("无此GroupId = ").append(selectedX).toString();
            return 1;
        }
    }

    public final int getCount() {
        switch (selectedX) {
        case 4:
            return 19;

        case 5:
            return 1;

        default:
            (new StringBuffer()).append("无此GroupId = ").append(selectedX).toString();
            return 1;
        }
    }

    /**
     * Inputs 1 and 2 give 14 and 19, the first ids of groups 4 and 5 in computeX. These match the
     * navigate(1) and navigate(2) calls that handleInput makes in those groups.
     */
    public final int getValue(int i) {
        switch (i) {
        case 1:
            return 14;

        case 2:
            return 19;

        default:
            (new StringBuffer()).append("无此GroupId = ").append(i).toString();
            return 1;
        }
    }
    /**
     * Exposes selectedY, the slot within the current group; getCost below exposes the raw
     * selection id.
     */
    public final int getLevel() {
        return selectedY;
    }

    public final int getCost() {
        return selectedIndex;
    }
    protected final void handleInput() {
        // Key codes 131072 and 262144 take precedence in every group and only raise the confirm or
        // cancel dialog.
        if (GameCanvas.isKeyPressed(131072)) {
            UiResources.getInstance().addWidget(confirmDialog);
            return;
        }
        if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().addWidget(cancelDialog);
            return;
        }
        // Everything else depends on the cursor's group, and the breaks let at most one key act
        // per call.
        switch (selectedX) {
        case 1:
            // In the offer grid, key code 1 from the bottom row (slots 3-5) moves up six ids, for
            // example from 8 to 2. From the top row it jumps to the money counter, id 13.
            if (GameCanvas.isKeyPressed(1)) {
                if (selectedY >= 3) {
                    setSelection(selectedIndex - 6);
                    break;
                } else {
                    setSelection(13);
                    break;
                }
            }
            // Key code 4 mirrors this: from the top row it moves down six ids, and from the bottom
            // row it jumps to id 13.
            if (GameCanvas.isKeyPressed(4)) {
                if (selectedY < 3) {
                    setSelection(selectedIndex + 6);
                    break;
                } else {
                    setSelection(13);
                    break;
                }
            }
            // From the left column this wraps into the partner grid's right column: id 1 gives 1 +
            // 6 - 1 = 6, and id 7 gives 12.
            if (GameCanvas.isKeyPressed(8)) {
                if (selectedY == 0 || selectedY == 3)
                    setSelection((selectedIndex + 6) - 1);
                else
                    setSelection(selectedIndex - 1);
                break;
            }
            // Steps one id to the right; from the right column this crosses into the partner grid,
            // for example from 3 to 4 or from 9 to 10.
            if (GameCanvas.isKeyPressed(2)) {
                setSelection(selectedIndex + 1);
                break;
            }
            // Sends command 6207 with the slot index, the same number whose reply in onMessage
            // moves an offer back to the bag. A bound or non-tradable item only shows a dialog and
            // sends nothing.
            if (GameCanvas.isKeyPressed(8192))
                if (offerItems[selectedY] != null) {
                    if (offerItems[selectedY].bound) {
                        GameManager.getInstance().showDialog(1, "道具已经绑定，无法与玩家交易");
                        break;
                    }
                    if (offerItems[selectedY].isTradable())
                        GameManager.getInstance().connection.sendCmd6207(selectedY);
                    else {
                        GameManager.getInstance().showDialog(1, Item2.getBanReason(2));
                    }
                }
            break;

        case 2:
            // In the partner grid, key codes 1 and 4 both toggle rows by six, so vertical moves
            // never leave the grid.
            if (GameCanvas.isKeyPressed(1)) {
                if (selectedY >= 3) {
                    setSelection(selectedIndex - 6);
                    break;
                } else {
                    setSelection(selectedIndex + 6);
                    break;
                }
            }
            if (GameCanvas.isKeyPressed(4)) {
                if (selectedY >= 3) {
                    setSelection(selectedIndex - 6);
                    break;
                } else {
                    setSelection(selectedIndex + 6);
                    break;
                }
            }
            // Stepping left from the left column enters the offer grid's right column (4 to 3).
            // Key code 2 from the right column wraps to the offer grid's left column, for example
            // 6 - 5 = 1.
            if (GameCanvas.isKeyPressed(8)) {
                setSelection(selectedIndex - 1);
                break;
            }
            if (GameCanvas.isKeyPressed(2)) {
                if (selectedY == 2 || selectedY == 5)
                    setSelection(selectedIndex - 5);
                else
                    setSelection(selectedIndex + 1);
                break;
            }
            // Only a filled partner slot opens the two-option menu, whose listener receives that
            // item.
            if (GameCanvas.isKeyPressed(8192)) {
                if (partnerItems[selectedY] != null) {
                    final String[] options = { "查看", "返回" };
                    SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(
                            104);
                    menu.setItems(options);
                    menu.addListener(new SelectAction(this, menu, partnerItems[selectedY]));
                }
                break;
            }
            break;

        case 3: // 货币
            // From the money counter, key code 1 goes to id 7, the offer grid's bottom-left. Key
            // code 4 goes to the id the tab bar reports, and left and right do nothing.
            if (GameCanvas.isKeyPressed(1)) {
                setSelection(7);
                break;
            }
            if (GameCanvas.isKeyPressed(4)) {
                setSelection(panel.getSelectedId());
                break;
            }
            if (GameCanvas.isKeyPressed(8))
                break;
            if (GameCanvas.isKeyPressed(2))
                break;

            // Leaves the canvas for a native form where the amount is typed. PurchaseListener
            // receives the three fields, the prefilled parts, the info item and both commands.
            if (GameCanvas.isKeyPressed(8192)) {
                final Form form;
                Command ok;
                Command back;
                final StringItem itemInfo;
                final TextField goldField;
                final TextField silverField;
                final TextField bronzeField;
                final short[]  owned;
                final short[] current;

                form = new Form("输入交易金额");

                // The fields start at the amount already offered, split into three parts by
                // PlayerRole.splitId, with limits of 4, 2 and 2 digits.
                owned = PlayerRole.splitId(myMoney);
                goldField = new TextField("金：", String.valueOf(owned[0]), 4,
                        TextField.NUMERIC);
                silverField = new TextField("银：", String.valueOf(owned[1]), 2,
                        TextField.NUMERIC);
                bronzeField = new TextField("铜：", String.valueOf(owned[2]), 2,
                        TextField.NUMERIC);
                form.append(goldField);
                form.append(silverField);
                form.append(bronzeField);
                // The reference line shows the world's current balance, not the money field.
                current = PlayerRole.splitId(GameManager.getInstance().world.money);
                form.append((new StringBuffer())
                        .append("当前拥有金 : ")
                        .append(current[0])
                        .append(" ,银 ："
                                + current[1]).append(" ,铜 ：").append(current[2])
                        .toString());
                itemInfo = new StringItem("", "");
                form.append(itemInfo);
                ok = new Command("确定", Command.OK, 1);
                back = new Command("返回", Command.CANCEL, 1);
                form.addCommand(ok);
                form.addCommand(back);
                form.setCommandListener(new PurchaseListener(this, ok, goldField,
                        itemInfo, owned, silverField, bronzeField, back));

                Display.getDisplay(GameMIDlet.instance).setCurrent(form);
                break;
            }
            break;

        case 4:
            // Group 4 navigation is handed to the tab bar; on -1 the selection id stays unchanged.
            int j1 = panel.navigate(1);
            if (j1 != -1)
                setSelection(j1);
            break;

        case 5:
            int k1 = panel.navigate(2);
            // When navigate(2) returns -1, key code 8192 or 131072 offers the tab bar's current
            // item by id with command 6205. The 6205 reply in onMessage moves that item into an
            // offer slot.
            if (k1 == -1) {
                if (!GameCanvas.isKeyPressed(8192)
                        && !GameCanvas.isKeyPressed(131072)) {
                    break;
                }
                Item2 item2 = (Item2) panel.getCurrentItem();
                if (item2 != null)
                    GameManager.getInstance().connection.sendCmd6205(item2.id);

                break;
            }
            setSelection(k1);
            break;
        }

    }

    /**
     * Both player panels are drawn before the detail at the end, because drawPanel is what records
     * cursorX and cursorY for this paint.
     */
    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanel(g, x, y, width, height, "交易");

        // 左面板
        int panelX;
        int panelY;

        panelX = x + 3;
        panelY = y + UiPainter.headerHeight;
        // Left panel: own name and level, group 1, the offered items and the offered money.
        drawPanel(g, panelX, panelY, 95, 90, GameManager.getInstance().world.roleName,
                GameManager.getInstance().world.level, 1 ,offerItems, myMoney);

        // 右面板
        panelX = x + width - 3 - 95;
        panelY = y + UiPainter.headerHeight;
        // The right panel sits at the far edge, 216 - 3 - 95 = 118 pixels in, and shows tradeId in
        // the level position.
        drawPanel(g, panelX, panelY, 95, 90, partnerName,tradeId,
                2, partnerItems, partnerMoney);

        // 底部标签栏
        panelY = y + UiPainter.headerHeight + 93;
        // The tab bar starts 93 pixels below the header: the 90-pixel panels plus a 3-pixel gap.
        panel.layout(panelY);
        panel.drawIcons(g);

        panel.paintBar(g);
        panel.drawScroll(g);
        panel.drawCursor(g);

        // The money field starts at the world balance and, in this code, changes only through
        // setMoney.
        UiPainter.drawTripleCounter(g, x + width - 4, y + UiPainter.bottomY, money, false);

        // Groups 1 and 2 draw the highlighted item at the position drawPanel just recorded; group
        // 5 lets the tab bar draw its own selection.
        switch (selectedX) {
        case 1:
            if ( offerItems!= null) {
                UiPainter.drawListItem(g, cursorX, cursorY, width, offerItems[selectedY]);
            }
            break;

        case 2:
            if (partnerItems != null) {
                UiPainter.drawListItem(g, cursorX, cursorY, width, partnerItems[selectedY]);
            }
            break;

        case 5:
            panel.drawSelected(g);
            break;

        default:
            break;
        }
    }

    /**
     * 画项玩家面板
     * 
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     * @param playerName
     * @param items
     * @param money
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height, String playerName,int level,int groupId,
            Item2[] items,long money) {
        // Layout: the name is clipped to 65 pixels at the top, the level is right-aligned beside
        // its label, a 2 by 3 slot grid sits 22 pixels lower, and the money counter is in the
        // bottom-right corner.
        UiPainter.drawRingFrame(g, x, y, 95, 90);

        int cursorY;
        int cursorX;
        
        // 玩家名字
        cursorY = y + 3;
        g.setColor(UiResources.getColor(6));
        UiPainter.drawClippedText(g, x + 3, cursorY, 65,GameCanvas.fontHeight
                ,  playerName );

        // 等级
        cursorX = x + 95 - 2;
        g.setColor(UiResources.getColor(5));
        // The number image ends 20 pixels left of cursorX, so it sits before the level label drawn
        // there.
        GameUtils.drawIntImageNumber(g, BattleScene.numberImage, cursorX - 20, cursorY + 6,
                5, 7, level , 0, Graphics.RIGHT | Graphics.TOP  , false);
        g.drawString("级", cursorX , cursorY, Graphics.RIGHT | Graphics.TOP  );

        // 特定的指针
        boolean cursorSelected;
        cursorY += 22;
        cursorSelected = (selectedX == groupId);
        cursorX = x + 10;
        int i = 0;
        int j = cursorX;
        int k = cursorY;
        // Slot index i runs row-major, 0-2 on the first row and 3-5 on the second, matching the
        // slots computeY produces.
        for (int l = 0; l < 2; l++) { // 换行
            j = cursorX;
            for (int i1 = 0; i1 < 3; i1++) { // 换列
                boolean selected = cursorSelected && i == selectedY;
                // 绘制游标
                if (selected) {
                    // Writes the screen fields, not the locals of the same name, so paintContent
                    // can place the detail at this slot.
                    this.cursorX = j;
                    this.cursorY = k;
                }
                // 实际绘制标签项
                UiPainter.drawItemFrame(g, j, k, items[i], false, selected, true);
                j += cellWidth;
                i++;
            }
            k += cellHeight;
        }

        // 绘制货币数量
        cursorSelected = (groupId == 1 && selectedX == 3);
        // Only the own panel's counter can be highlighted, because selection group 3 marks the
        // player's own offered money.
        UiPainter.drawTripleCounter(g, x + 95 - 3, y + 90 - 3, money, cursorSelected);

    }

    /**
     * Own-action replies (6205, 6207, 6209, 6211, 6213) start with a short state and text, where 0
     * means failure and only the text is shown. Partner notices (6206, 6208, 6210, 6212, 6214)
     * carry their data directly. Every case has to read fields in exactly the order they arrive.
     */
    public final void onMessage(int type, DataInputStream dis) throws IOException {
        switch (type) {
        case 6205:
            String stateInfo;

            short state = dis.readShort();
            stateInfo = dis.readUTF();
            (new StringBuffer()).append("recvLayupGoodsSTA : STATE = ").append(state).append(" INFO = ").append(
                    stateInfo).toString();
            if (state == 0) {
                if (!stateInfo.equals(""))
                    GameManager.getInstance().queueToast( stateInfo);
                break;
            }
            int bagIndex = dis.readInt();
            int dealIndex = dis.readInt();
            (new StringBuffer()).append("recvLayupGoodsSTA data_index_bag = ").append(bagIndex).toString();
            (new StringBuffer()).append("recvLayupGoodsSTA data_index_deal = ").append(dealIndex).toString();

            // Moves the reference from the bag copy into the offer slot and empties the bag slot,
            // then reloads the tab bar so the item is no longer listed.
            offerItems[dealIndex] = bagItems[bagIndex];
            bagItems[bagIndex] = null;
            panel.reloadItems();
            break;
        case 6206:
            // A partner offer carries the slot index first, then the full item.
            dealIndex = dis.readInt();
            (new StringBuffer()).append("recvLayupGoodsSTB :Index_deal = ").append(dealIndex).toString();
            Item2 item = Item2.read(dis);
            partnerItems[dealIndex] = item;
            break;
        case 6207:
            state = dis.readShort();
            stateInfo = dis.readUTF();
            (new StringBuffer()).append("recvLaydownGoodsSTA :State = ").append(state).append(" Info = ").append(
                    stateInfo).toString();
            if (state == 0) {
                if (!stateInfo.equals(""))
                    GameManager.getInstance().queueToast(stateInfo);
                break;
            }
            // Here the deal index comes before the bag index, the reverse of the 6205 order.
            dealIndex = dis.readInt();
            bagIndex = dis.readInt();
            (new StringBuffer()).append("recvLaydownGoodsSTA :DealIndex = ").append(dealIndex).append(" BagIndex = ")
                    .append(bagIndex).toString();
            bagItems[bagIndex] = offerItems[dealIndex];
            offerItems[dealIndex] = null;
            panel.reloadItems();
            break;

        case 6208:
            dealIndex = dis.readInt();
            (new StringBuffer()).append("recvLaydownGoodsSTB index_deal = ").append(dealIndex).toString();
            partnerItems[dealIndex] = null;
            break;

        case 6209:
            state = dis.readShort();
            stateInfo = dis.readUTF();
            (new StringBuffer()).append("recvLayMoneySTA state = ").append(state).append(" Infos = ").append(stateInfo)
                    .toString();
            // A successful money reply changes no field here; myMoney is written only through
            // setMyMoney.
            if (state == 0)
                if (!stateInfo.equals(""))
                    GameManager.getInstance().queueToast( stateInfo);

            break;
        case 6210:
            partnerMoney = dis.readLong();
            (new StringBuffer()).append("recvLayMoneySTB money = ").append(partnerMoney).toString();
            break;

        case 6211:
            short errorId = dis.readShort();
            String str = dis.readUTF();
            (new StringBuffer()).append("recvConfigSTA State = ").append(errorId).append(" Info = ").append(str)
                    .toString();
            if (errorId == 0) {
                if (!str.equals(""))
                    GameManager.getInstance().queueToast(str);
                break;
            }
            // After a success state, a 0 byte leaves the trade open. Any other value is followed
            // by the final item list, which readConfig reads.
            byte isFinshedDeal = dis.readByte();
            if (isFinshedDeal == 0) {
                (new StringBuffer()).append("recvConfigSTA isFinshedDeal = ").append(isFinshedDeal).toString();
                break;
            } else {
                readConfig(dis);
                return;
            }
        case 6212:
            isFinshedDeal = dis.readByte();
            (new StringBuffer()).append("recvConfigSTB isFinshedDeal = ").append(isFinshedDeal).toString();

            // A 0 byte asks the player, through a dialog whose listener gets this screen; any
            // other value completes the trade at once.
            if (isFinshedDeal == 0) {
                MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
                dialog.show("提示", (new StringBuffer()).append(partnerName).append("请求完成交易").toString());
                dialog.centerOnScreen();
                dialog.addListener(new AcceptTradeFinishAction(this, dialog));
                break;
            } else {
                readConfig(dis);
                return;
            }
        case 6213:
            errorId = dis.readShort();
            str = dis.readUTF();
            (new StringBuffer()).append("recvCancelSTA State = ").append(errorId).append(" Info = ").append(str)
                    .toString();
            if (errorId == 0) {
                if (!str.equals(""))
                    GameManager.getInstance().showDialog(1, str);
                break;
            }
            GameManager.getInstance().showDialog(1, "您取消了交易");
            resetTrade();

            return;
        case 6214:
            // An empty text falls back to a message naming the partner.
            if (!(str = dis.readUTF()).equals(""))
                GameManager.getInstance().showDialog(1, str);
            else
                GameManager.getInstance().showDialog(1, (new StringBuffer()).append(partnerName).append("取消了交易").toString());
            resetTrade();

            break;
        }
    }

    /**
     * Writes the bag copy, minus the offered items, back to the world bag, then adds each received
     * item. The copy-back has to come first, or the loop would overwrite anything placeItem put
     * into world.bagItems.
     */
    private void readConfig(DataInputStream dis) throws IOException {
        int num = dis.readInt();
        (new StringBuffer()).append("num = ").append(num).toString();
        Item2[] items = GameManager.getInstance().world.bagItems;
        for (int j = 0; j < bagItems.length; j++) {
            items[j] = bagItems[j];
        }
        panel.reloadItems();

        for (int k = 0; k < num; k++) {
            Item2 item = Item2.read(dis);
            GameManager.getInstance().world.placeItem(item);
        }

        // Both dialogs are removed because either may still be shown when the trade finishes.
        UiResources.getInstance().removeWidget(confirmDialog);
        UiResources.getInstance().removeWidget(cancelDialog);
        close();
        GameManager.getInstance().showDialog(1, "交易完成");
    }

    /**
     * 重置交易
     */
    private void resetTrade() {
        // Cancelling never writes bagItems back, so the world bag keeps the contents it had when
        // this screen was built.
        partnerItems = null;
        UiResources.getInstance().removeWidget(confirmDialog);
        UiResources.getInstance().removeWidget(cancelDialog);
        close();
    }

    /**
     * These static accessors let listener classes in this package reach the private dialogs and
     * money fields.
     */
    static MessageDialog getConfirmDialog(TradeScreen tradeScreen) {
        return tradeScreen.confirmDialog;
    }

    static MessageDialog getCancelDialog(TradeScreen tradeScreen) {
        return tradeScreen.cancelDialog;
    }

    /**
     * Returns the stored value, so a caller can set it and use it in one expression.
     */
    static long setMyMoney(TradeScreen tradeScreen, long money) {
        return tradeScreen.myMoney = money;
    }

    static long setMoney(TradeScreen tradeScreen, long money) {
        return tradeScreen.money = money;
    }

    static MessageDialog getRequestDialog() {
        return requestDialog;
    }

}
