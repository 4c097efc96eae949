/*
 * Runs the recharge panel: a list of card types, a card entry form, a two-tab history of recharge
 * and consume records, and a scrollable record detail, all chosen by the inherited state value.
 * Server replies reach handlePacket, which parses them with readTable and readRecords, then
 * creates or updates the panel registered under widget id 510. handleInput and paintContent each
 * branch on the same state, and onStateChanged resets the cursors for the state just entered. The
 * form fields tm, an, cn and pw are filled through the static setters and sent with sendCmd21002
 * once all are non-empty.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Recharge panel. States: 1 card type list, 2/3 card input, 4 history, 5 record detail.
 */
public final class RechargeScreen extends BaseScreen {
    /**
     * True while a consume-record request is outstanding; in the history state every key except
     * the back key is ignored until the reply clears it.
     */
    private boolean loading;
    /**
     * Room for four text lines plus 3 px of padding above and below.
     */
    private int noticeHeight = (GameCanvas.fontHeight << 2) + 6;
    /**
     * Number of card-type rows that fit above the notice box, computed once in the constructor.
     */
    private int numOfDisplayLine;
    /**
     * Pixel height given to the type-list scroll bar.
     */
    private int listHeight;
    /**
     * startIndex is the first visible row of the type list, and selIndex is the selected row;
     * selIndex stays within the visible window.
     */
    private int startIndex;
    private int selIndex;
    /**
     * Card type codes shown in state 1; each code maps to a title in the constructor and to a
     * target state in handleInput.
     */
    private int[] type;
    private String[] title;
    /**
     * Server-supplied notice, already wrapped; it is null until a 21000 reply fills it, and
     * drawTextBox then draws only the frame.
     */
    private String[] notice;
    /**
     * Form row with focus in states 2 and 3: 2 amount, 3 card number, 4 password; 1 opens the
     * carrier menu when pressed.
     */
    private int focus;
    /**
     * Height of the help box under the form, recomputed on every paint.
     */
    private int normalTextHeight;
    /**
     * Wrapped help text shown in the card form.
     */
    private String[] LN;
    /**
     * Carrier, amount, card number and password sent with the recharge command; the carrier
     * defaults to the first carrier entry.
     */
    private String tm = "移动";
    private String an = "";
    private String cn = "";
    private String pw = "";
    /**
     * Vertical pixel offset that scrolls text boxes taller than their frame; shared by every text
     * box and reset on each state change.
     */
    private int currentLineIndex;
    /**
     * Number of two-line record rows that fit in the history list; the constructor recomputes it.
     */
    private int line = 4;
    /**
     * Height of the record list frame: list height minus the tab row and the summary box, each
     * with its 3 px gap.
     */
    private int recordAreaHeight;
    /**
     * Each record row takes two text lines.
     */
    private final int hei = GameCanvas.fontHeight << 1;
    private final int summaryHeight = GameCanvas.fontHeight + 6;
    /**
     * First visible record row; recIndex - topIndex stays below line so the selection stays on
     * screen.
     */
    private int topIndex;
    /**
     * 0 shows recharge records (RCard, score), 1 shows consume records (RCons, escore).
     */
    private byte tab;
    private int recIndex;
    /**
     * Record tables as rows of string columns; each is null or has at least one row, because a
     * zero count skips readTable.
     */
    private String[][] RCard;
    private String[][] RCons;
    /**
     * score is the balance read from a 21003 reply; escore is the consume total read by
     * readRecords.
     */
    private long score;
    private long escore;
    /**
     * Puts the left arrow 2 px left of the first tab at offset 36; the right arrow mirrors it,
     * e.g. an arrow 10 px wide gives 24 and 216 - 24 - 10 = 182.
     */
    private final int leftArrowX = 36 - UiResources.arrowImage.getWidth() - 2;
    private final int rightArrowX = 216 - leftArrowX - UiResources.arrowImage.getWidth();
    /**
     * Vertical scroll offset of the detail view, 0 at the top and negative when scrolled down.
     */
    private int currentY;
    private int wc = UiResources.getColor(5);

    /**
     * Fixes the panel at 12,12 with size 216 x 285 and precomputes the list and record-area sizes
     * from UiPainter metrics.
     */
    public RechargeScreen(int id) {
        super(id);
        setBounds(12, 12, 216, 285);
        this.type = new int[]{
            1
        };

        // Titles follow type by index, so type and title always have the same length.
        this.title = new String[this.type.length];
        for (int i = 0; i < this.type.length; i++) {
            switch (this.type[i]) {
                case 1:
                    title[i] = "移动充值卡";
                    break;
                case 2:
                    title[i] = "移动支付宝";
                    break;
                default:
                    title[i] = "未知";
                    break;
            }
        }
        // The backquote marks line breaks for the wrapper; width 216 - 22 = 194 matches the 194 px
        // clip inside drawTextBox.
        this.LN = GameUtils.wrapTextDefaultFont("您需要知道的：" +
                "`1.请再三确认您所充值的帐号、密码和金额" +
                "`2.充值到账时间会有几分钟的延迟，请耐心等待" +
                "`3.首次充值的玩家可以额外获得首充大礼包" +
                "`4.如有任何充值问题，请拨打客服电话4000000000", 216 - 22);

        // rows of the type list that fit above the notice box
        int availHeight = UiPainter.actualHeight - UiPainter.headerHeight - noticeHeight - 6;
        // Each type row is a bigPad-high box plus a 3 px gap.
        final int itemHeight = UiPainter.bigPad + 3;
        this.numOfDisplayLine = availHeight / itemHeight;
        // The last row needs no trailing gap, e.g. bigPad 20 gives rows of 23, and 7 rows give 6 *
        // 23 + 20 = 158.
        this.listHeight = (numOfDisplayLine - 1) * itemHeight + UiPainter.bigPad;

        // Lines of records that fit: list height minus the tab row and the summary box, divided by
        // the two-line row height.
        this.line = (UiPainter.listHeight - (UiPainter.bigPad + 3) - (summaryHeight + 3)) / hei;
        this.recordAreaHeight = UiPainter.listHeight - (3 + UiPainter.bigPad) - (3 + summaryHeight);
    }


    /**
     * Asks the server for the recharge panel as message 21000 with an empty payload, since nothing
     * is written to the stream; the reply is handled in handlePacket under the same id.
     */
    public static final void sendRechargeRequest() {
        if (!GameManager.getInstance().connection.failsToAcquire()) {
            final ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(bOutputStream);
            try {
                // Sent only when connection.failsToAcquire returns false; an IOException is
                // printed and dropped.
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 21000,
                        bOutputStream.toByteArray());
                dataOutputStream.close();
                bOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads a server reply by packet id; every reply starts with a status byte and a message
     * string, and a status of 0 with a non-empty message only shows that message.
     */
    public static void handlePacket(int packetId, DataInput dataInput) throws IOException {
        switch (packetId) {
            case 21000: {
                final byte flag = dataInput.readByte();
                final String msg = dataInput.readUTF();
                // The panel notice string follows the message and is read only in this branch.
                if (flag == 0 && !msg.equals(""))
                    GameManager.getInstance().showDialog(1, msg);
                else {
                    RechargeScreen rs = (RechargeScreen) UiResources.getInstance().findWidgetById(510);
                    // A panel already on display is kept as it is, and no second one is created.
                    if (rs != null)
                        return;
                    rs = (RechargeScreen) ItemFactory.create(510);

                    // Wrapped to panelLeftX pixels so it fits the notice box.
                    rs.notice = GameUtils.wrapTextDefaultFont(dataInput.readUTF(), UiPainter.panelLeftX);
                    rs.setState(1);

                    UiResources.getInstance().addWidget(rs);
                }
            }
            break;
            case 21002: {
                final byte flag = dataInput.readByte();
                final String msg = dataInput.readUTF();
                if (!msg.equals(""))
                    GameManager.getInstance().showDialog(3, msg);
                // A flag of 1 closes the open screen. It is looked up by id 510 and is skipped if
                // it is no longer on display when this reply arrives.
                if (flag == 1) {
                    RechargeScreen rs = (RechargeScreen) UiResources.getInstance().findWidgetById(510);
                    if (rs != null)
                        rs.close();
                }
            }
            break;
            // History reply: the balance as a long, a row count, then the recharge rows; a count
            // of 0 leaves RCard null.
            case 21003: {
                final byte flag = dataInput.readByte();
                final String msg = dataInput.readUTF();
                if (flag == 0 && !msg.equals(""))
                    GameManager.getInstance().showDialog(1, msg);
                else {
                    // The state is set before the records are read, so the tab and list cursors
                    // start at zero for the new panel.
                    RechargeScreen rs = (RechargeScreen) ItemFactory.create(510);
                    rs.setState(4);

                    rs.score = dataInput.readLong();
                    final int tCount = dataInput.readInt();
                    if (tCount != 0) {
                        rs.RCard = readTable(dataInput, tCount);
                    }

                    UiResources.getInstance().addWidget(rs);
                }
            }
            break;
            case 21004: {
                // Consume-record reply, sent after a tab switch requests it with sendCmd21004.
                final byte flag = dataInput.readByte();
                final String msg = dataInput.readUTF();
                if (flag == 0 && !msg.equals(""))
                    GameManager.getInstance().showDialog(1, msg);

                else {
                    // With an open panel the records are merged into it and the consume tab is
                    // shown from its first row; otherwise a new history panel opens.
                    RechargeScreen rs = (RechargeScreen) UiResources.getInstance().findWidgetById(510);

                    if (rs == null) {
                        rs = (RechargeScreen) ItemFactory.create(510);

                        rs.setState(4);
                        rs.readRecords(dataInput);
                        UiResources.getInstance().addWidget(rs);
                    } else {
                        rs.loading = false;
                        rs.readRecords(dataInput);
                        rs.setTab((byte) 1);
                    }
                }
            }
            break;
        }
    }

    /**
     * Reads the consume total, then the consume rows; a zero count keeps any earlier RCons.
     */
    private void readRecords(DataInput dataInput) throws IOException {
        escore = dataInput.readLong();
        final int rCount = dataInput.readInt();
        if (rCount == 0) {
            return;
        }
        RCons = readTable(dataInput, rCount);
    }

    /**
     * Decodes rowCount rows, each an int column count followed by that many UTF strings; a
     * negative count throws IOException, so a malformed reply stops the packet here.
     */
    private static String[][] readTable(DataInput dataInput, int rowCount) throws IOException {
        if (rowCount < 0) {
            throw new IOException("invalid row count: " + rowCount);
        }
        final Vector rows = new Vector();
        for (int i = 0; i < rowCount; i++) {
            final int colCount = dataInput.readInt();
            if (colCount < 0) {
                throw new IOException("invalid column count: " + colCount);
            }
            final Vector cols = new Vector();
            for (int j = 0; j < colCount; j++) {
                cols.addElement(dataInput.readUTF());
            }
            final String[] row = new String[cols.size()];
            cols.copyInto(row);
            rows.addElement(row);
        }
        final String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    /**
     * Clears text and detail scrolling, then resets the cursor of the state just entered: list top
     * and selection, form focus on the amount, or the recharge tab.
     */
    protected final void onStateChanged() {
        currentLineIndex = 0;
        currentY = 0;
        switch (state) {
            case 1: {
                startIndex = 0;
                selIndex = 0;
            }
            break;
            case 2:
            case 3: {
                focus = 2;
            }
            break;
            case 4: {
                setTab((byte) 0);
            }
            break;
        }

    }

    /**
     * Polls keys once per call and acts on the current state only; a state change or break ends
     * the call.
     */
    protected final void handleInput() {
        switch (state) {
            case 1: {
                if (GameCanvas.isKeyPressed(131072)
                        || GameCanvas.isKeyPressed(8192)) {
                    // Only type 1 has an entry form, and it opens state 3 where focus can move
                    // between rows.
                    switch (this.type[selIndex]) {
                        case 1:
                            setState(3);
                            break;
                    }
                } else if (GameCanvas.isKeyPressed(262144))
                    close();
                else if (GameCanvas.isKeyPressed(1)) {
                    // Moves the selection up inside the window; at the top row the window scrolls
                    // up one row with the selection.
                    if (selIndex != startIndex) {
                        selIndex--;
                    } else if (startIndex != 0) {
                        startIndex--;

                        selIndex = startIndex;
                    }

                } else if (GameCanvas.isKeyPressed(4)) {
                    // Index of the last visible row, clamped to the last item; e.g. 5 rows shown
                    // from start 2 with 4 items gives 3.
                    int maxPage = startIndex + numOfDisplayLine - 1 >= type.length - 1 ? type.length - 1 : startIndex + numOfDisplayLine - 1;
                    if (selIndex == maxPage) {
                        if (maxPage >= this.type.length - 1)
                            break;
                        startIndex++;

                    }
                    selIndex++;
                }
            }
            break;
            case 2:
            case 3: {
                if (GameCanvas.isKeyPressed(131072)) {
                    // Fields are checked in the order amount, card number, password, and only the
                    // first empty one is reported.
                    if (an == null || an.equals("")) {
                        GameManager.getInstance().showDialog(1, "请输入面额");
                        break;
                    }
                    if (cn == null || cn.equals("")) {
                        GameManager.getInstance().showDialog(1, "请输入卡号");
                        break;
                    }

                    if (pw == null || pw.equals("")) {
                        GameManager.getInstance().showDialog(1, "请输入密码");
                        break;
                    }

                    GameManager.getInstance().connection.sendCmd21002(tm, an, cn, pw);
                } else if (GameCanvas.isKeyPressed(8192)) {
                    // The action key opens the picker for the focused row: a carrier menu, an
                    // amount menu, or a native form for card number and password.
                    switch (focus) {
                        case 1:
                            SelectMenu smh = (SelectMenu) UiResources.getInstance().createWidget(104);
                            final String[] yd = new String[]{
                                    "移动", "联通", "电信"
                            };
                            smh.setItems(yd);
                            smh.addListener(new SelectItemAction(this, yd, smh));

                            break;
                        //select Price Value
                        case 2:
                            String[] st = null;
                            // Amount lists depend on the carrier: 7 amounts for the first, 6 for
                            // the second and 4 for the third; any other value opens no menu.
                            if (tm == "移动") {
                                st = new String[]{
                                        "10元", "20元", "30元", "50元", "100元", "300元", "500元"
                                };
                            } else if (tm == "联通") {
                                st = new String[]{
                                        "20元", "30元", "50元", "100元", "300元", "500元"
                                };
                            } else if (tm == "电信") {
                                st = new String[]{
                                        "20元", "30元", "50元", "100元"
                                };
                            }
                            if (st != null) {
                                SelectMenu sh = (SelectMenu) UiResources.getInstance().createWidget(104);
                                sh.setItems(st);
                                sh.addListener(new DeleteItemAction(this, st, sh));
                            }
                            break;
                        //card no and password
                        case 3:
                        case 4:
                            Form f = new Form("输入卡号和密码");
                            // Both fields accept digits only, up to 20 characters, and start with
                            // the current values.
                            TextField cnField = new TextField("请输入卡号", cn, 20, TextField.NUMERIC);
                            TextField pwField = new TextField("请输入密码", pw, 20, TextField.NUMERIC);
                            StringItem new1 = new StringItem("", "");

                            Command ok = new Command("确定", Command.OK, 1);
                            Command bc = new Command("返回", Command.CANCEL, 1);

                            f.append(cnField);
                            f.append(pwField);
                            f.append(new1);

                            f.addCommand(ok);
                            f.addCommand(bc);

                            // The listener gets the screen and both fields so the entered values
                            // can be applied and the game screen restored.
                            f.setCommandListener(new ConfigInputListener(this, ok, this, cnField, pwField, bc));
                            // Replaces the game canvas with the native form until the listener
                            // switches back.
                            Display.getDisplay(GameMIDlet.instance).setCurrent(f);
                            break;
                    }
                } else if (GameCanvas.isKeyPressed(262144))
                    setState(1);
                else if (GameCanvas.isKeyPressed(1)) {
                    // Focus moves only in state 3, and it wraps: up from 2 goes to 4 and down from
                    // 4 goes to 2.
                    if (state != 2) {
                        if (focus == 2) {
                            focus = 4;
                            break;
                        }
                        focus--;
                    }
                }
                else if (GameCanvas.isKeyPressed(4)) {
                    if (state != 2) {
                        if (focus == 4) {
                            focus = 2;
                            break;
                        }
                        focus++;
                    }
                }
            }
            break;
            case 4: {
                // The back key closes the panel and also clears a pending load.
                if (GameCanvas.isKeyPressed(262144)) {
                    loading = false;
                    close();
                } else if (loading) {
                    // waiting for the consume records
                } else {
                    // The action keys open the detail view for the selected record.
                    if (GameCanvas.isKeyPressed(131072)
                            || GameCanvas.isKeyPressed(8192)) {
                        setState(5);
                    } else if (GameCanvas.isKeyPressed(65536)
                            || GameCanvas.isKeyPressed(16384)) {
                        // Tab switching: from consume back to recharge at once; from recharge to
                        // consume only when RCons is loaded, otherwise it requests the records and
                        // waits.
                        if (tab != 0) {
                            setTab((byte) 0);
                            break;
                        } else {
                            String[][] rec = recordsOf((byte) 1);
                            if (rec != null) {
                                setTab((byte) 1);
                                break;
                            } else {
                                // consume records are loaded on first use
                                GameManager.getInstance().connection.sendCmd21004();
                                loading = true;
                            }
                        }
                    } else if (GameCanvas.isKeyPressed(4)) {
                        final String[][] rec = currentRecords();
                        if (rec != null && recIndex < rec.length - 1) {
                            if (recIndex - topIndex >= line - 1)
                                topIndex++;
                            recIndex++;
                        }
                    } else if (GameCanvas.isKeyPressed(1)) {
                        final String[][] rec = currentRecords();
                        if (rec != null && recIndex > 0) {
                            // At the top visible row the window scrolls up with the selection.
                            if (recIndex == topIndex) {
                                if (topIndex == 0) {
                                    recIndex = 0;
                                    break;
                                }
                                topIndex--;
                            }
                            recIndex--;
                        }
                    }
                }
            }
            break;
            case 5:
                if (GameCanvas.isKeyPressed(262144)) {
                    // Going back to state 4 resets the tab to recharge, so the tab is saved first
                    // and restored after; the selection returns to the first row.
                    final byte ptab = tab;
                    setState(4);
                    setTab(ptab);
                    return;
                }
                if (GameCanvas.isKeyPressed(1)) {
                    // Scrolls up by one text line until the top is reached at 0.
                    if (currentY < 0) {
                        currentY += GameCanvas.fontHeight;
                    }
                } else if (GameCanvas.isKeyPressed(4)) {
                    int contentHeight = contentHeight();
                    int maxY = UiPainter.listHeight - 6 - contentHeight;
                    // Scrolls down only when the content is taller than the viewport, until the
                    // bottom edge reaches maxY.
                    if (maxY <= 0 && currentY > maxY) {
                        currentY -= GameCanvas.fontHeight;
                    }
                }
                break;
        }
    }

    protected final void paintContent(Graphics g) {
        switch (state) {
            case 1: {
                UiPainter.drawTitledPanel(g, x, y, width, height, "购买");

                int bx0 = x + 8;
                int by0 = y + UiPainter.headerHeight;
                int amountY0 = by0;
                final int itemHeight = UiPainter.bigPad + 3;
                // Draws at most numOfDisplayLine titles from startIndex, highlighting the selected
                // one.
                for (int i = 0; i < numOfDisplayLine && startIndex + i < title.length; i++) {
                    final int sIndex = startIndex + i;
                    UiPainter.drawCenteredText(g, bx0, amountY0, UiPainter.panelLeftX, UiPainter.bigPad, title[sIndex], sIndex == selIndex);
                    amountY0 += itemHeight;
                }

                // Scroll position in percent: 0 for the first item, otherwise (selIndex + 1) * 100
                // / count.
                UiPainter.drawScrollBar(g, x + UiPainter.panelRightX, by0, listHeight,
                        0 == selIndex ? 0 : (selIndex + 1) * 100 / this.type.length);
                drawTextBox(g, bx0, y + UiPainter.actualHeight - noticeHeight - 3, 200, noticeHeight, notice);
                break;
            }
            case 2:
            case 3: {
                UiPainter.drawTitledPanel(g, x, y, width, height, "充值");
                int bx = x + 8;
                int by = y + UiPainter.headerHeight;
                int px = x + width - 8;
                final int oneLineHeight = UiPainter.bigPad + 3;

                {
                    g.setColor(UiResources.getColor(5));
                    String str = "充值面额:";
                    g.drawString(str, bx, by, 0);
                    // The amount box fills the 200 px row after the label and a 10 px gap, and is
                    // right-aligned at px.
                    final int boxWidth = 200 - GameCanvas.font.stringWidth(str) - 10;
                    UiPainter.drawCenteredText(g, px - boxWidth, by, boxWidth, UiPainter.bigPad, an, focus == 2);
                }

                int py = by + oneLineHeight;
                {
                    g.setColor(UiResources.getColor(5));
                    g.drawString("充值卡号:", bx, py, 0);
                    py += oneLineHeight;
                    UiPainter.drawLabeledBox(g, bx, py, 200, UiPainter.bigPad, cn, focus == 3);
                }

                {
                    py += oneLineHeight;
                    g.setColor(UiResources.getColor(5));
                    g.drawString("充值密码:", bx, py, 0);
                    UiPainter.drawLabeledBox(g, bx, py + oneLineHeight, 200, UiPainter.bigPad, pw, focus == 4);
                }

                // Help box height is the list height minus the five rows drawn above it.
                normalTextHeight = UiPainter.listHeight - oneLineHeight * 5;
                drawTextBox(g, bx, y + UiPainter.actualHeight - normalTextHeight - 3, 200, normalTextHeight, LN);
                break;
            }
            case 4: {
                UiPainter.drawTitledPanel(g, x, y, width, height, "记录");
                //draw arrow
                UiPainter.drawArrowButton(g, x + leftArrowX, y + UiPainter.headerHeight, true);
                UiPainter.drawArrowButton(g, x + rightArrowX, y + UiPainter.headerHeight, false);

                //top tab
                final String[] tabs = {"充值", "消费"};
                // Tabs are 70 px wide on a 73 px pitch from offset 36, so the second tab spans 109
                // to 179, ending before the right arrow.
                int tx = x + 36;
                final int ty = y + UiPainter.headerHeight;
                for (int i = 0; i < tabs.length; i++) {
                    UiPainter.drawCenteredText(g, tx, ty, 70, UiPainter.bigPad, tabs[i], tab == i);
                    tx += 73;
                }

                //List
                int bxs = x + 8;
                int by = y + UiPainter.headerHeight + UiPainter.bigPad + 3;

                // The clip is saved, narrowed to the record area so long rows are cut, then
                // restored before the summary is drawn.
                final int clipX = g.getClipX();
                final int clipY = g.getClipY();
                final int clipWidth = g.getClipWidth();
                final int clipHeight = g.getClipHeight();
                g.setClip(bxs, by, UiPainter.panelLeftX, UiPainter.listHeight - (UiPainter.bigPad + 3));
                UiPainter.drawRingFrame(g, bxs, by, UiPainter.panelLeftX, recordAreaHeight);

                bxs += 3;
                by += 3;

                final int rowWidth = UiPainter.panelLeftX - 6;
                final String[][] rec = currentRecords();

                if (rec != null) {
                    // Draws at most line rows from topIndex; each row is two lines of hei pixels,
                    // and null rows leave a gap.
                    for (int i = 0; i < line && topIndex + i < rec.length; i++) {
                        final int sIndex = topIndex + i;
                        if (rec[sIndex] != null) {
                            if (sIndex == recIndex) {
                                g.setColor(UiResources.getColor(6));
                            } else {
                                g.setColor(UiResources.getColor(5));
                            }

                            switch (tab) {
                                case 0: {
                                    g.setColor(wc);
                                    g.drawString(rec[sIndex][0], bxs, by, 0);
                                    final int rx = bxs + rowWidth;
                                    // Recharge rows: a first column of "0" shows the failure label
                                    // in red, any other value shows the amount from column 1;
                                    // column 7 is shown as the ingot value.
                                    if (rec[sIndex][0].equals("0")) {
                                        g.setColor(0xFFFF0000);
                                        g.drawString("充值失败", rx, by, Graphics.TOP | Graphics.RIGHT);
                                    } else {
                                        g.setColor(0xFF00FF00);
                                        g.drawString("充值 " + rec[sIndex][1] + "元", rx, by, Graphics.TOP | Graphics.RIGHT);
                                    }
                                    g.setColor(0xFF00FF00);
                                    g.drawString("价值 " + rec[sIndex][7] + "元宝", rx, by + GameCanvas.fontHeight,
                                            Graphics.TOP | Graphics.RIGHT);
                                    break;
                                }

                                default: {
                                    g.setColor(0xFF00FF00);

                                    // Consume rows: when column 4 is the failure text only column
                                    // 0 is shown, otherwise column 1, an X and column 2; column 3
                                    // is the ingots spent.
                                    if (rec[sIndex][4].equals("失败")) {
                                        g.drawString(rec[sIndex][0], bxs, by, 0);
                                    } else {
                                        g.drawString(rec[sIndex][1], bxs, by, 0);
                                        int kx = bxs + (GameCanvas.font.stringWidth(rec[sIndex][1]) + 2);
                                        final String txtX = "X";
                                        g.setColor(UiResources.getColor(5));
                                        g.drawString(txtX, kx, by, 0);
                                        kx += GameCanvas.font.stringWidth(txtX) + 1;
                                        g.setColor(UiResources.getColor(6));
                                        g.drawString(rec[sIndex][2], kx, by, 0);
                                    }

                                    g.setColor(0xFF00FF00);

                                    final String fwd = "消费:";
                                    int cx = bxs;
                                    final int cy = by + GameCanvas.fontHeight;
                                    g.drawString(fwd, cx, cy, 0);
                                    cx += GameCanvas.font.stringWidth(fwd);
                                    g.setColor(wc);
                                    g.drawString(rec[sIndex][3], cx, cy, 0);
                                    cx += GameCanvas.font.stringWidth(rec[sIndex][3]);
                                    g.setColor(0xFF00FF00);
                                    g.drawString("元宝", cx, cy, 0);
                                    break;
                                }
                            }

                            // The selector frame covers both lines of the selected row.
                            if (recIndex == sIndex) {
                                UiPainter.drawSelectorFrame(g, bxs, by, UiPainter.panelLeftX - 6, hei);
                            }
                        }
                        by += hei;
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);

                //amount note
                bxs = x + 8;
                by = y + UiPainter.headerHeight + UiPainter.bigPad + 3 + (recordAreaHeight + 3);
                // Summary box under the list: label on the left, amount right-aligned on its
                // bottom line.
                UiPainter.drawRingFrame(g, bxs, by, 200, summaryHeight);
                bxs += 3;
                by += 3;

                g.setColor(0xFF00FF00);
                if (tab == 1) {
                    g.drawString("消费总额:", bxs, by, 0);
                } else {
                    g.drawString("元宝余额:", bxs, by, 0);
                }
                bxs = x + width - 8 - 3;
                by += summaryHeight - 3;

                // The consume tab shows the consume total escore, the recharge tab the balance
                // score.
                if (tab == 1) {
                    UiPainter.drawCoinCounter(g, bxs, by, escore, false);
                } else {
                    UiPainter.drawCoinCounter(g, bxs, by, score, false);
                }

                //scroll bar
                int numOfRecords = 0;
                final String[][] rec0 = currentRecords();
                // Same percent rule as the type list: 0 on the first record or with no records.
                if (rec0 != null && rec0.length != 0 && recIndex != 0)
                    numOfRecords = 100 * (recIndex + 1) / rec0.length;
                by = y + UiPainter.headerHeight + UiPainter.bigPad + 3;
                UiPainter.drawScrollBar(g, x + UiPainter.panelRightX, by, recordAreaHeight, numOfRecords);
                break;
            }
            case 5:
                drawDetail(g);
                break;
        }
    }

    /**
     * Draws a frame 200 px wide and the lines of text inside it, clipped 3 px in on every side;
     * lines stop at the first null, and a null array draws only the frame.
     */
    private void drawTextBox(Graphics g, int X, int Y, int maxW, int maxH, String[] text) {
        UiPainter.drawRingFrame(g, X, Y, 200, maxH);

        if (text == null) {
            return;
        }
        X += 3;
        Y += 3;
        maxH -= 6;
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.setClip(X, Y, 194, maxH);
        if (text != null) {
            g.setColor(UiResources.getColor(5));
            for (int i = 0; i < text.length && text[i] != null; i++) {
                g.drawString(text[i], X, Y + currentLineIndex, 0);
                Y += GameCanvas.fontHeight;
            }

        }
        // text taller than the box scrolls up one pixel per frame and restarts at the end
        final int ch = maxH - 6 - text.length * GameCanvas.fontHeight;
        // Example: maxH 60 becomes 54, 5 lines of 12 px give ch = 48 - 60 = -12, so the offset
        // steps -1, ..., -12, then -13 resets to 0.
        if (ch < 0) {
            currentLineIndex--;
        }
        if (currentLineIndex < ch) {
            currentLineIndex = 0;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Every tab change starts the list at the first record.
     */
    private void setTab(byte tab2) {
        this.tab = tab2;
        this.recIndex = 0;
        this.topIndex = 0;
    }

    private String[][] currentRecords() {
        return recordsOf(tab);
    }

    /**
     * Tab 0 selects RCard; any other value selects RCons.
     */
    private String[][] recordsOf(byte tabType) {
        if (tabType == 0)
            return RCard;
        return RCons;
    }

    /**
     * Each column of the selected record is drawn as a label line and a value line, e.g. 8 columns
     * at 12 px give 192 px.
     */
    private int contentHeight() {
        String[] order = currentOrder();
        if (order == null) {
            return 0;
        }
        return (order.length << 1) * GameCanvas.fontHeight;
    }

    /**
     * Returns the selected row, or null when the tab has no records or the row is null.
     */
    private String[] currentOrder() {
        final String[][] rec = currentRecords();
        if (rec == null) {
            return null;
        }
        String[] order = rec[recIndex];
        if (order == null) {
            return null;
        }
        return order;
    }

    /**
     * Detail view: a framed, clipped area with one field per line pair, scrolled by currentY, and
     * a scroll bar.
     */
    private void drawDetail(Graphics g) {
        UiPainter.drawTitledPanelEx(g, x, y, width, height, "详情", false, true);

        int sx = x + 8;
        int sy = x + UiPainter.headerHeight;
        UiPainter.drawRingFrame(g, sx, sy, UiPainter.panelLeftX, UiPainter.listHeight);
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();

        g.setClip(sx + 3, sy + 3, UiPainter.panelLeftX - 6, UiPainter.listHeight - 6);

        if (tab == 0) {
            drawOrderDetail(g, currentY);
        } else {
            drawConsumeDetail(g, currentY);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        int sliderHeight = 0;

        int contentHeight = contentHeight();
        int maxY = UiPainter.listHeight - 6 - contentHeight;
        // Slider percent is currentY / maxY with both at or below zero, e.g. -24 / -48 gives 50;
        // content that fits leaves it at 0.
        if (maxY < 0) {
            sliderHeight = 100 * currentY / maxY;
        }
        UiPainter.drawScrollBar(g, x + UiPainter.panelRightX, sy, UiPainter.listHeight, sliderHeight);
    }

    /**
     * Order number from column 6; a failed order from column 4 adds the reason from column 5; then
     * channel from 0, amount from 1, card serial from 2 and time from 3.
     */
    private void drawOrderDetail(Graphics g, int currentY) {
        String[] order = currentOrder();

        if (order == null) {
            return;
        }
        // A row with too few columns throws, and the empty catch stops drawing at that field.
        try {

            int lineHeight = GameCanvas.fontHeight;
            int sx = x + 8;
            int sy = x + UiPainter.headerHeight;
            int txtDx = sx + 3;
            int txtDy = sy + (currentY + 3);
            g.setColor(wc);


            g.drawString("订单号:", txtDx, txtDy, 0);

            int y0 = txtDy + lineHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[6], txtDx, y0, 0);

            y0 += lineHeight;
            if (order[4].equals("失败")) {
                g.setColor(wc);
                g.drawString("错误原因:", txtDx, y0, 0);

                y0 += lineHeight;
                g.setColor(0xFF00FF00);
                g.drawString(order[5], txtDx, y0, 0);

                y0 += lineHeight;
            }

            g.setColor(wc);
            g.drawString("充值渠道商:", txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[0], txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(wc);
            g.drawString("充值面额:", txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[1] + "元", txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(wc);
            g.drawString("充值卡序列号:", txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[2], txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(wc);
            g.drawString("充值时间:", txtDx, y0, 0);

            y0 += lineHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[3], txtDx, y0, 0);

        } catch (Exception e) {
        }
    }

    /**
     * Item from column 1, an X and column 2 on one line, then ingots from column 3 and time from
     * column 4; short rows stop drawing as in drawOrderDetail.
     */
    private void drawConsumeDetail(Graphics g, int currentY) {
        int sx = x + 8;
        int sy = x + UiPainter.headerHeight;
        int txtDx = sx + 3;
        int txtDy = sy + (currentY + 3);

        String[] order = currentOrder();

        if (order == null) {
            return;
        }
        try {
            g.setColor(wc);

            g.drawString("消费项目:", txtDx, txtDy, 0);

            txtDy += GameCanvas.fontHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[1], txtDx, txtDy, 0);
            // Column 2 follows column 1 on the same line, 2 px after it.
            txtDx += GameCanvas.font.stringWidth(order[1]) + 2;

            final String txtX = "X";
            g.setColor(UiResources.getColor(5));
            g.drawString(txtX, txtDx, txtDy, 0);

            txtDx += GameCanvas.font.stringWidth(txtX) + 1;
            g.setColor(UiResources.getColor(6));
            g.drawString(order[2], txtDx, txtDy, 0);

            txtDy += GameCanvas.fontHeight;
            txtDx = x + 8;
            g.setColor(wc);
            g.drawString("消费元宝:", txtDx, txtDy, 0);

            txtDy += GameCanvas.fontHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[3], txtDx, txtDy, 0);

            txtDy += GameCanvas.fontHeight;
            g.setColor(wc);
            g.drawString("消费时间:", txtDx, txtDy, 0);

            txtDy += GameCanvas.fontHeight;
            g.setColor(0xFF00FF00);
            g.drawString(order[4], txtDx, txtDy, 0);


        } catch (Exception e) {
        }
    }

    /**
     * Static setters let other classes fill the private form fields; each returns the value
     * stored.
     */
    static String setCarrier(RechargeScreen rs, String carrier) {
        return rs.tm = carrier;
    }

    static String setAmount(RechargeScreen rs, String cv) {
        return rs.an = cv;
    }

    static String setCardNo(RechargeScreen rs, String cardNo) {
        return rs.cn = cardNo;
    }

    static String setPassword(RechargeScreen rs, String pw) {
        return rs.pw = pw;
    }


}
