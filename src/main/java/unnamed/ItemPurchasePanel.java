/*
 * Implements purchase panel 511, used to buy or gift an item, buy extra daily tasks, finish the
 * current one, or confirm an acceleration. Static open methods create the widget through
 * ItemFactory, size it, store prices and text, set its state and opening mode, then add it to
 * UiResources. handleInput moves focus between the quantity field (mode 1), silver (mode 2) and
 * gold (mode 3), keeps count within 1..limit, and on confirm checks the balance before showing a
 * MessageDialog. Static send helpers serialize the panel's choices, and readPacket closes panel
 * 511 when a reply reports success.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ItemPurchasePanel extends BaseScreen {
    private String label;
    /**
     * Quantity to buy; starts at 1 and wraps within 1..limit under the up and down keys.
     */
    private int count = 1;
    /**
     * Maximum quantity; 0 hides the quantity row and keeps focus off mode 1.
     */
    private int limit;
    /**
     * Unit price in silver; 0 hides the silver button and blocks every path into mode 2.
     */
    private long silverPrice;
    private long goldPrice;
    /**
     * Either a MarkupText or a String[] of wrapped lines; paintContent tells them apart by type.
     */
    private Object content;
    /**
     * Pixel height of markup content, used to decide and bound scrolling; it stays 0 for plain
     * wrapped text.
     */
    private int frameCount;
    /**
     * True pays with silver, false with gold; starts false, so totals use gold until mode 2 is
     * chosen.
     */
    private boolean useSilver;
    private String itemName;
    private String targetName;
    private String giftName;
    private long giftPrice;
    /**
     * Byte given to openAccelerate and sent unchanged by sendAccelerate.
     */
    private byte accelerateMode;
    private String ownedLabel = "当前拥有";
    private String totalPriceLabel = "购买总价";
    private String silverButtonLabel = "银票";
    private String goldButtonLabel = "元宝";
    private String quantityLabel = "购买数目:";
    /**
     * Vertical pixel offset of scrolling markup, advanced once per paint.
     */
    private int scrollOffset = 0;

    public ItemPurchasePanel(int id) { super(id); }

    // Server replies: 20001/20002/20004 report the purchase result, 20003 opens the buy dialog.
    public static void readPacket(int msgId, DataInputStream stream) throws IOException {
        switch (msgId) {
            case 20001:
            case 20002:
            case 20004:
                // Result replies carry a flag byte, then a message string.
                byte confirmed = stream.readByte();
                String errorMsg;
                // A non-empty message is shown in a dialog whether or not the flag is set.
                if (!(errorMsg = stream.readUTF()).equals("")) {
                    GameManager.getInstance().showDialog(1, errorMsg);
                }
                // Flag 0 leaves the panel open; any other value closes panel 511 if it is
                // currently shown.
                if (confirmed == 0) {
                    return;
                }
                BaseScreen panel;
                if ((panel = (ItemPurchasePanel)UiResources.getInstance().findWidgetById(511)) == null) {
                    return;
                }
                panel.close();
                return;
            case 20003:
                // Arguments are evaluated left to right, so the wire order is target name, item
                // name, silver price, gold price, although openBuyDialog takes the item name
                // first.
                String targetName = stream.readUTF();
                openBuyDialog(stream.readUTF(), targetName, stream.readLong(), stream.readLong());
                break;
            default:
                break;
        }
    }

    public static void openBuyDialog(String itemName, String targetName, long silverPrice, long goldPrice) {
        ItemPurchasePanel panel;
        (panel = (ItemPurchasePanel)ItemFactory.create(511)).setBounds(32, 42, 176, 225);
        // Limit 999 allows 1 to 999 items, so updateMode opens on the quantity field; state 3
        // selects the item wording in the confirm text and the centered item name in paintContent.
        panel.setItemInfo("购买道具", 999, silverPrice, goldPrice);
        panel.itemName = itemName;
        panel.targetName = targetName;
        panel.setState(3);
        panel.updateMode();
        UiResources.getInstance().addWidget(panel);
    }

    public static void openGiftDialog(String itemName, String targetName, long silverPrice, long goldPrice, long giftPrice, String giftName) {
        ItemPurchasePanel panel;
        (panel = (ItemPurchasePanel)ItemFactory.create(511)).setBounds(32, 32, 176, 245);
        // Same as the buy dialog but with state 4 and the gift price and name, which
        // sendGiftRequest writes after the count; the box sits 10 pixels higher and is 20 pixels
        // taller.
        panel.setItemInfo("赠送道具", 999, silverPrice, goldPrice);
        panel.itemName = itemName;
        panel.targetName = targetName;
        panel.giftPrice = giftPrice;
        panel.giftName = giftName;
        panel.setState(4);
        panel.updateMode();
        UiResources.getInstance().addWidget(panel);
    }

    /**
     * Reply 577 (chosen): UTF label, UTF name, UTF second
     * name, int limit, UTF text, long silver price, long gold price.
     */
    public static void openSilverPurchase(String label, String name1, String name2, int limitValue, String contentText, long silverPrice, long goldPrice) {
        ItemPurchasePanel panel;
        (panel = (ItemPurchasePanel)ItemFactory.create(511)).setupPurchase(label, name1, null, 0, contentText, silverPrice, goldPrice, 1);
        UiResources.getInstance().addWidget(panel);
    }

    /**
     * Reply 578 (chosen, as 577).
     */
    public static void openGoldPurchase(String label, String name1, String name2, int limitValue, String contentText, long silverPrice, long goldPrice) {
        ItemPurchasePanel panel;
        (panel = (ItemPurchasePanel)ItemFactory.create(511)).setupPurchase(label, name1, null, 0, contentText, silverPrice, goldPrice, 2);
        UiResources.getInstance().addWidget(panel);
    }

    private void setupPurchase(String label, String name1, String name2, int limitValue, String contentText, long silverPrice, long goldPrice, int state) {
        // Without a quantity row the box is 40 pixels shorter: limit 0 gives padding 30, y 42 and
        // height 225; any other limit gives padding 10, y 22 and height 265.
        int padding = limitValue == 0 ? 30 : 10;
        this.setBounds(32, padding + 12, 176, 285 - (padding << 1));
        this.setItemInfo(label, limitValue, silverPrice, goldPrice);
        // Bounds must be set first because the content is laid out at width - 16, 160 pixels for
        // the 176-wide box. Markup also stores its measured height in frameCount so paintContent
        // can scroll it.
        if (MarkupText.hasMarkup(contentText)) {
            MarkupText markup = MarkupText.create(contentText, this.width - 16, 100);
            this.frameCount = markup.getContentHeight();
            markup.setHeight(this.frameCount);
            this.content = markup;
        } else {
            // Plain text leaves frameCount untouched, so it is drawn without scrolling.
            this.content = GameUtils.wrapTextDefaultFont(contentText, this.width - 16);
        }

        this.setState(state);
        this.updateMode();
    }

    public static void openAccelerate(String itemName, String targetName, long silverPrice, long goldPrice, byte data) {
        // Limit 1 gives a quantity field that can only hold 1, and silver price 0 hides the silver
        // button, so useSilver never becomes true and payment is in gold.
        ItemPurchasePanel panel = (ItemPurchasePanel)ItemFactory.create(511);
        panel.setBounds(32, 22, 176, 265);
        panel.setItemInfo(itemName, 1, 0L, goldPrice);
        // The targetName argument serves as the description text, laid out the same way as
        // setupPurchase content.
        if (MarkupText.hasMarkup(targetName)) {
            MarkupText markup = MarkupText.create(targetName, panel.width - 16, 100);
            panel.frameCount = markup.getContentHeight();
            markup.setHeight(panel.frameCount);
            panel.content = markup;
        } else {
            panel.content = GameUtils.wrapTextDefaultFont(targetName, panel.width - 16);
        }

        panel.setState(5);
        panel.updateMode();
        // Stored after the mode is set; sendAccelerate is its only reader.
        panel.accelerateMode = data;
        UiResources.getInstance().addWidget(panel);
    }

    private void setItemInfo(String label, int limit, long silverPrice, long goldPrice) {
        this.silverPrice = silverPrice;
        this.goldPrice = goldPrice;
        this.limit = limit;
        this.label = label;
    }

    // Start on the quantity field when there is one, else on the first available currency.
    private void updateMode() {
        if (this.limit != 0) {
            this.setMode(1);
        } else if (this.hasSilverPrice()) {
            this.setMode(2);
        } else {
            this.setMode(3);
        }
    }

    protected final void handleInput() {
        // Key codes 131072 and 8192 lead to the balance check and confirm dialog in the else
        // branch; 262144 closes the panel without sending anything.
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                this.close();
                return;
            }

            // Keys 1 and 4 both call advanceMode, switching between the quantity field and the
            // currency buttons.
            if (GameCanvas.isKeyPressed(1)) {
                this.advanceMode();
            } else if (GameCanvas.isKeyPressed(4)) {
                this.advanceMode();
            } else if (!GameCanvas.isKeyPressed(8) && !GameCanvas.isKeyHeld(8)) {
                if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyHeld(2)) {
                    if (selectedIndex == 1) {
                        if (this.limit == 0) {
                            return;
                        }

                        // Incrementing wraps around: with limit 999, count 999 becomes 1.
                        if (this.count >= this.limit) {
                            this.count = 1;
                        } else {
                            ++this.count;
                        }
                    } else {
                        // On a currency button, both directions call cycleMode to toggle between
                        // silver and gold.
                        this.cycleMode();
                    }
                }
            } else if (selectedIndex == 1) {
                if (this.limit <= 0) {
                    return;
                }
                // Decrementing wraps too: count 1 becomes limit, for example 999.
                if (this.count <= 1) {
                    this.count = this.limit;
                } else {
                    this.count = this.count - 1;
                }
            } else {
                this.cycleMode();
            }

        } else {
            ItemPurchasePanel panel = this;
            MessageDialog dialog;
            String text;
            String text2;
            // The balance checked is world.lastTime2 for silver and world.ingots for gold, and an
            // equal balance passes: count 3 at silver price 50 needs lastTime2 of at least 150.
            if (this.useSilver ? GameManager.getInstance().world.lastTime2 >= panel.getTotalCost() : GameManager.getInstance().world.ingots >= panel.getTotalCost()) {
                dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                text2 = panel.useSilver ? "银票" : "元宝";
                // State picks the confirm text: 1 extra daily tasks with count, 2 instant
                // completion, 3 buying count of the item, 4 buying and gifting to giftName, 5
                // acceleration, and any other state gets placeholder text.
                switch (panel.state) {
                    case 1:
                        text = "购买<mark c=-16711936>" + panel.count + "次" + "</mark>" + "额外的每日任务。" + '`' + "价格 ：" + "<mark c=" + -16711936 + ">" + panel.getTotalCost() + "</mark>" + text2 + '`' + "确认购买吗?";
                        break;
                    case 2:
                        text = "立即完成当前每日任务。`价格 ：<mark c=-16711936>" + panel.getTotalCost() + "</mark>" + text2 + '`' + "确认购买吗?";
                        break;
                    case 3:
                        text = "购买<mark c=-16711936>" + panel.count + "</mark>" + "个" + "<mark c=" + -65536 + ">" + panel.itemName + "</mark>" + "将消耗" + "<mark c=" + -16711936 + ">" + panel.getTotalCost() + "</mark>" + text2;
                        break;
                    case 4:
                        text = "购买<mark c=-16711936>" + panel.count + "个" + "</mark>" + "<mark c=" + -65536 + ">" + panel.itemName + "</mark>" + "并赠送给" + "<mark c=" + -65536 + ">" + panel.giftName + "</mark>" + "将消耗" + "<mark c=" + -16711936 + ">" + panel.getTotalCost() + "</mark>" + text2;
                        break;
                    case 5:
                        text = "确认加速。";
                        break;
                    default:
                        text = "加说明进去";
                }

                dialog.show("提示", text);
                // What follows a confirmation lives in ToolActionTask, which receives this panel
                // together with the dialog.
                dialog.addListener(new ToolActionTask(panel, dialog));
            } else {
                // With too little balance, a recharge prompt matching the currency is shown
                // instead, and RechargePromptAction handles the answer.
                dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                text = panel.useSilver ? "银票不足，您可以充值元宝进行消费" : "元宝不足，请您先进行充值";
                dialog.show("提示", text);
                dialog.addListener(new RechargePromptAction(panel, dialog));
            }
        }
    }

    private void advanceMode() {
        // From the quantity field, go to silver when it has a price, else to gold; from either
        // currency, return to the quantity field only when limit is nonzero, otherwise focus
        // stays.
        switch (selectedIndex) {
            case 1:
                if (this.hasSilverPrice()) {
                    this.setMode(2);
                } else {
                    this.setMode(3);
                }
                break;
            default:
                if (this.limit != 0) {
                    this.setMode(1);
                }
        }
    }

    private void cycleMode() {
        // Mode 2 always goes to gold, while mode 3 goes to silver only when silver has a price;
        // mode 1 is left unchanged.
        switch (selectedIndex) {
            case 2:
                this.setMode(3);
                break;
            case 3:
                if (this.hasSilverPrice()) {
                    this.setMode(2);
                }
        }

    }

    // Mode 1 edits the quantity, 2 pays with silver tickets, 3 pays with gold.
    private void setMode(int mode) {
        // Mode 1 leaves useSilver unchanged, so the total keeps showing the last chosen currency
        // while the quantity is edited.
        this.selectedIndex = mode;
        switch (selectedIndex) {
            case 2:
                this.useSilver = true;
                break;
            case 3:
                this.useSilver = false;
        }

    }

    private boolean hasSilverPrice() {
        return this.silverPrice != 0L;
    }

    private long getTotalCost() {
        // Count is widened to long before multiplying: count 999 at gold price 20 gives 19980.
        return this.useSilver ? (long)this.count * this.silverPrice : (long)this.count * this.goldPrice;
    }

    private byte getPayType() {
        // Pay type written on the wire: 1 for silver, 2 for gold.
        return this.useSilver ? (byte)1 : (byte)2;
    }

    private long getUnitPrice() {
        // Price of one unit in the current currency; the send helpers write this together with the
        // count, not the total.
        return this.useSilver ? this.silverPrice : this.goldPrice;
    }

    protected final void paintContent(Graphics g) {
        // Rows are laid out bottom-up from 29 pixels above the bottom edge, each step being
        // fontHeight + 3: gold balance, silver balance, total price, currency buttons, then
        // quantity.
        UiPainter.drawInnerFrame(g, this.x, this.y, this.width, this.height);
        UiPainter.drawHeaderBar(g, this.x, this.y, this.width, this.height, this.label);
        UiPainter.drawDialogButtons(g, this.x, this.y, this.width, this.height, true, true);
        int left = this.x + 8;
        int right = this.x + this.width - 4;
        int rowY = this.y + this.height - 29;
        g.setColor(UiResources.getColor(6));
        // Anchor 36 is LEFT | BOTTOM, so rowY is the bottom of each label.
        g.drawString(this.ownedLabel, left, rowY, 36);
        UiPainter.drawCoinCounter(g, right, rowY, GameManager.getInstance().world.ingots, false);
        rowY -= GameCanvas.fontHeight + 3;
        g.setColor(UiResources.getColor(6));
        g.drawString(this.ownedLabel, left, rowY, 36);
        UiPainter.drawGoldCounter(g, right, rowY, GameManager.getInstance().world.lastTime2, false);
        rowY -= GameCanvas.fontHeight + 3;
        g.setColor(-16711936);
        g.drawString(this.totalPriceLabel, left, rowY, 36);
        // The total uses the counter style of the active currency, matching the balance rows: gold
        // counter for silver payment, coin counter for gold.
        if (this.useSilver) {
            UiPainter.drawGoldCounter(g, right, rowY, this.getTotalCost(), false);
        } else {
            UiPainter.drawCoinCounter(g, right, rowY, this.getTotalCost(), false);
        }

        // The extra bigPad makes room for the button row, whose height is bigPad.
        rowY -= GameCanvas.fontHeight + 3 + UiPainter.bigPad;
        // Each button is two character widths plus 2 wide; gold sits at the right edge and silver
        // one button width plus 3 pixels to its left.
        int buttonWidth = (GameCanvas.charWidth << 1) + 2;
        int buttonX = right - buttonWidth - 3;
        // The last argument marks the currency in use, while the selection frame marks the focused
        // mode.
        UiPainter.drawCenteredText(g, buttonX, rowY, buttonWidth, UiPainter.bigPad, this.goldButtonLabel, !this.useSilver);
        if (this.selectedIndex == 3) {
            UiPainter.drawSelectionFrame(g, buttonX, rowY, buttonWidth, UiPainter.bigPad);
        }

        if (this.hasSilverPrice()) {
            int silverX = buttonX - (buttonWidth + 3);
            UiPainter.drawCenteredText(g, silverX, rowY, buttonWidth, UiPainter.bigPad, this.silverButtonLabel, this.useSilver);
            if (this.selectedIndex == 2) {
                UiPainter.drawSelectionFrame(g, silverX, rowY, buttonWidth, UiPainter.bigPad);
            }
        }

        g.setColor(-16711936);
        g.drawString("付费货币:", left, rowY, 0);
        rowY -= UiPainter.bigPad + 3;
        if (this.limit > 0) {
            g.setColor(-16711936);
            g.drawString(this.quantityLabel, left, rowY, 0);
            int boxHeight = GameCanvas.fontHeight + 4;
            // The 40-pixel count box ends 9 pixels before right, leaving room for the right arrow.
            int boxX = right - 40 - 9;
            int shownCount = this.count;
            // The focused box gets three outline passes, each given its index, instead of the
            // plain ring frame.
            if (this.selectedIndex == 1) {
                int[] colors = new int[]{5177344, '\uffea', '\uffea'};

                for (int i = colors.length, i2 = 0; i2 < i; ++i2) {
                    UiPainter.drawRectOutline(g, boxX, rowY, 40, boxHeight, colors[i2], i2);
                }
            } else {
                UiPainter.drawRingFrame(g, boxX, rowY, 40, boxHeight);
            }

            g.setColor(UiResources.getColor(6));
            // Anchor 24 is RIGHT | TOP, so the count is right-aligned 3 pixels inside the box.
            g.drawString(String.valueOf(shownCount), boxX + 40 - 3, rowY + 3, 24);
            // Arrow images are drawn rotated, so width and height swap roles.
            int arrowY = rowY + (boxHeight + UiResources.darkArrowsImage.getWidth() >> 1);
            GameUtils.drawImageRegion(g, UiResources.darkArrowsImage, boxX - 9, arrowY, 6, 36);
            GameUtils.drawImageRegion(g, UiResources.darkArrowsImage, boxX + 40 + 9 - UiResources.darkArrowsImage.getHeight() + 1, arrowY, 5, 36);
        }
        // States 1, 2 and 5 show a text box under the title; states 3 and 4 show only the centered
        // item name.
        switch (state) {
            case 1:
            case 2:
            case 5:
                int contentX = this.x + 8;
                int contentY = this.y + UiResources.titleSmallImage.getHeight() + 3;
                int contentW = this.width - 16;
                // The frame is two text lines plus 6 pixels high; the drawable area is inset by 3
                // on each side, and the clip is one pixel larger than that area in each direction.
                int regionHeight = (GameCanvas.fontHeight << 1) + 6;
                int prevClipX = g.getClipX();
                int prevClipY = g.getClipY();
                int prevClipW = g.getClipWidth();
                int prevClipH = g.getClipHeight();
                UiPainter.drawRingFrame(g, contentX, contentY, contentW, regionHeight);
                contentX += 3;
                contentY += 3;
                contentW -= 6;
                regionHeight -= 6;
                g.setClip(contentX, contentY, contentW + 1, regionHeight + 1);
                if (this.content != null) {
                    if (this.content instanceof MarkupText) {
                        MarkupText markupText = (MarkupText)this.content;
                        // Markup is drawn shifted up by scrollOffset inside the clip.
                        markupText.paintWithClip(g, contentX, contentY - this.scrollOffset);
                    } else {
                        // Plain lines are drawn from the top of the area without scrolling; null
                        // entries are skipped without advancing y.
                        String[] textLines = null;

                        try {
                            textLines = (String[])((String[])this.content);
                        } catch (Exception e) {
                        }

                        if (textLines != null) {
                            g.setColor(UiResources.getColor(5));

                            for (int lineIdx = 0; lineIdx < textLines.length; ++lineIdx) {
                                if (textLines[lineIdx] != null) {
                                    g.drawString(textLines[lineIdx], contentX, contentY, 0);
                                    contentY += GameCanvas.fontHeight;
                                }
                            }
                        }
                    }
                }

                // Scroll content that does not fit, wrapping back to the top.
                int scrollRange = this.frameCount - regionHeight;
                // Only markup scrolls, since frameCount is 0 for plain text. The offset grows by
                // one per paint and resets on reaching frameCount rather than scrollRange, so the
                // content moves fully out before restarting: frameCount 60 cycles offsets 0 to 59.
                if (scrollRange > 0) {
                    ++this.scrollOffset;
                    if (this.scrollOffset >= this.frameCount) {
                        this.scrollOffset = 0;
                    }
                }

                // Restoring the caller's clip keeps later drawing from being confined to the text
                // box.
                g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
                break;
            case 3:
            case 4:
                g.setColor(UiResources.getColor(6));
                // Anchor 17 is HCENTER | TOP, centering the name under the title image.
                g.drawString(this.itemName, this.x + (this.width >> 1), this.y + UiResources.titleSmallImage.getHeight() + 3, 17);
                return;
        }
    }

    /**
     * Lets other classes in the package read the state, which selects the purchase kind.
     */
    static int getKind(ItemPurchasePanel panel) {
        return panel.state;
    }

    /**
     * Sends message 20001, an id that readPacket also handles.
     */
    static void sendBuyRequest(ItemPurchasePanel panel) {
        // Values are read from the panel first. The message is built and sent only when
        // failsToAcquire() returns false. Wire order: target name, pay type, unit price, count.
        PacketSender connection = GameManager.getInstance().connection;
        String name = panel.targetName;
        byte payType = panel.getPayType();
        long priceValue = panel.getUnitPrice();
        int count = panel.count;
        if (!connection.failsToAcquire()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeUTF(name);
                out.writeByte(payType);
                out.writeLong(priceValue);
                out.writeInt(count);
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 20001, bytes.toByteArray());
                out.close();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same gate and field order as sendBuyRequest, followed by the gift price and gift name, sent
     * as message 20002.
     */
    static void sendGiftRequest(ItemPurchasePanel panel) {
        PacketSender connection = GameManager.getInstance().connection;
        String name = panel.targetName;
        byte payType = panel.getPayType();
        long priceValue = panel.getUnitPrice();
        int count = panel.count;
        long giftPrice = panel.giftPrice;
        String giftName = panel.giftName;
        if (!connection.failsToAcquire()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeUTF(name);
                out.writeByte(payType);
                out.writeLong(priceValue);
                out.writeInt(count);
                out.writeLong(giftPrice);
                out.writeUTF(giftName);
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 20002, bytes.toByteArray());
                out.close();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends only the pay type byte, as message 576.
     */
    static void sendPayMode(ItemPurchasePanel panel) {
        PacketSender connection = GameManager.getInstance().connection;
        byte payType = panel.getPayType();
        if (!connection.failsToAcquire()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeByte(payType);
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 576, bytes.toByteArray());
                out.close();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the pay type as message 575; write(int) emits its low 8 bits, the same single byte
     * writeByte would.
     */
    static void sendPayModeShort(ItemPurchasePanel panel) {
        PacketSender connection = GameManager.getInstance().connection;
        byte payType = panel.getPayType();
        if (!connection.failsToAcquire()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.write(payType);
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 575, bytes.toByteArray());
                out.close();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stored accelerateMode byte as message 40051 through sendMessage, which takes an
     * extra leading argument 5 compared with sendMessageNoTag.
     */
    static void sendAccelerate(ItemPurchasePanel panel) {
        PacketSender connection = GameManager.getInstance().connection;
        byte mode = panel.accelerateMode;
        if (!connection.failsToAcquire()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeByte(mode);
                GameManager.getInstance().getSocket().sendMessage(5, 0, 40051, bytes.toByteArray());
                out.close();
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the panel is the only effect; nothing is sent.
     */
    static void confirmOrder(ItemPurchasePanel panel) {
        panel.close();
    }
}
