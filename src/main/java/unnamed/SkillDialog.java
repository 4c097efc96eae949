/*
 * Shows a gathering-skill dialog in learn mode (1) or forget mode (2) and handles the server
 * replies around it. readLearnInfo and readForgetInfo read a status byte and, on success, create
 * widget 806 through ItemFactory, fill its fields from the stream, call buildTexts and add it to
 * UiResources; painting uses only the strings buildTexts prepared. handleInput sends the skill key
 * back with message 50003 to learn or 50002 to forget while the connection is not active.
 * handleLearnResult and handleForgetResult report the outcome, close widget 806 on success and
 * release the connection on every path.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SkillDialog extends BaseScreen {
    // 界面模式：1 为学习提示，2 为遗忘提示（由 mode 区分）。
    private byte mode;
    /**
     * 1 selects the text 草木; any other value selects 金石, in the name, title and description alike.
     */
    private byte materialKind;
    private String skillName;
    private byte skillLevel;
    private byte requiredLevel;
    /**
     * Chooses how a non-zero cost is shown: 0 draws moneyCost with the triple counter and keeps
     * the number out of costText, 1 draws the RMB label image after the text, 2 the voucher image;
     * other values draw nothing extra.
     */
    private byte moneyType;
    /**
     * Zero means no money is needed: costText ends in 无 and no counter or image is drawn.
     */
    private long moneyCost;
    /**
     * Passed as-is to Item2.drawIconLayers to draw the icon after itemText; the count shown in the
     * text is itemAmount.
     */
    private int itemCount;
    /**
     * Zero makes itemText read 无; otherwise the backtick-wrapped item name is followed by " x "
     * and this amount.
     */
    private short itemAmount;
    private String itemName;
    /**
     * Read from the server and written back unchanged with writeUTF when the user confirms.
     */
    private String skillKey;
    private int panelWidth;
    private int detailHeight;
    private int materialBoxHeight;
    private int titleWidth;
    /**
     * The constructor value only lasts until buildTexts replaces it with one charWidth plus the
     * title's pixel width.
     */
    private int titleHeight;
    private int titleOffsetX;
    private String titleText;
    private String requirementText;
    private String costText;
    private String itemText;
    private String[] descriptionLines;

    public SkillDialog(int id) {
        super(id);
        this.panelWidth = 200;
        this.detailHeight = 150;
        this.materialBoxHeight = 70;
        this.titleWidth = 120;
        this.titleHeight = 30;
        // Half a character of left padding; with titleWidth set to charWidth plus the text width,
        // the title sits centered, e.g. charWidth 12 and text width 96 give a 108-wide box with 6
        // px on each side.
        this.titleOffsetX = GameCanvas.charWidth >> 1;
        // 216 is the 200-wide inner panel plus the 8 px margin used on each side in paintContent.
        this.setBounds(12, 12, 216, 285);
    }

    /**
     * Precomputes every string the dialog paints from the fields read off the stream, so it must
     * run after those reads and before the widget is shown. One StringBuffer is reused; each
     * delete(0, length) empties it because the buffer holds exactly the string just taken.
     * Backticks mark the spans drawColoredText toggles into its highlight color. Modes other than
     * 1 and 2 leave all texts null.
     */
    private void buildTexts() {
        StringBuffer buffer = new StringBuffer();
        String material = this.materialKind == 1 ? "草木" : "金石";

        switch (this.mode) {
            case 1:
                buffer.append("采集").append(material);
                this.skillName = buffer.toString();
                buffer.delete(0, this.skillName.length());
                break;
            case 2:
                this.skillName = "遗忘采集";
                break;
            default:
                break;
        }

        switch (this.mode) {
            case 1:
                // Bytes are appended as numbers, so skillLevel 3 with materialKind 1 gives
                // 学习3级采集`草木`.
                buffer.append("学习").append(this.skillLevel).append("级采集").append('`').append(material).append('`');
                this.titleText = buffer.toString();
                this.titleWidth = GameCanvas.charWidth + GameCanvas.font.stringWidth(this.titleText);
                buffer.delete(0, this.titleText.length());
                buffer.append("需要等级：").append(this.requiredLevel).append("级");
                this.requirementText = buffer.toString();
                buffer.delete(0, this.requirementText.length());
                if (this.moneyCost == 0L) {
                    buffer.append("需求金钱：无");
                } else {
                    buffer.append("需求金钱：");
                    // 金额以数字显示只用于非 0 的货币类型；类型 0 在绘制时用计数图显示
                    if (this.moneyType != 0) {
                        buffer.append(this.moneyCost);
                    }
                }

                this.costText = buffer.toString();
                buffer.delete(0, this.costText.length());
                if (this.itemAmount == 0) {
                    buffer.append("需求道具：无");
                } else {
                    buffer.append("需求道具：").append('`').append(this.itemName).append('`').append(" x ").append(this.itemAmount);
                }

                this.itemText = buffer.toString();
                buffer.delete(0, this.itemText.length());
                buffer.append("学习后您可以采集最高").append(this.skillLevel).append("级的").append(material).append("。");
                // Wrapped to the panel width minus one character of margin per side, matching the
                // charWidth indent used when painting.
                this.descriptionLines = GameUtils.wrapTextDefaultFont(buffer.toString(), this.panelWidth - 2 * GameCanvas.charWidth);
                break;
            case 2:
                // Forget mode builds no requirementText, and its title reuses skillName, giving
                // 遗忘采集`金石` when materialKind is not 1.
                buffer.append(this.skillName).append('`').append(material).append('`');
                this.titleText = buffer.toString();
                this.titleWidth = GameCanvas.charWidth + GameCanvas.font.stringWidth(this.titleText);
                buffer.delete(0, this.titleText.length());
                if (this.moneyCost == 0L) {
                    buffer.append("花费金钱：无");
                } else {
                    buffer.append("花费金钱：");
                    if (this.moneyType != 0) {
                        buffer.append(this.moneyCost);
                    }
                }

                this.costText = buffer.toString();
                buffer.delete(0, this.costText.length());
                if (this.itemAmount == 0) {
                    buffer.append("花费道具：无");
                } else {
                    buffer.append("花费道具：").append('`').append(this.itemName).append('`').append(" x ").append(this.itemAmount);
                }

                this.itemText = buffer.toString();
                buffer.delete(0, this.itemText.length());
                buffer.append("选择后您将遗忘当前掌握的采集技能。");
                this.descriptionLines = GameUtils.wrapTextDefaultFont(buffer.toString(), this.panelWidth - 2 * GameCanvas.charWidth);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the titled panel, then two stacked ring frames: the 150-high detail frame 5 px under
     * the header and the 70-high material frame 5 px below it. The title box is centered over the
     * panel; the text rows below it depend on mode.
     */
    protected final void paintContent(Graphics g) {
        UiPainter.drawTitledPanel(g, this.x, this.y, this.width, this.height, this.skillName);
        int frameX = this.x + 8;
        int frameY = this.y + UiPainter.headerHeight + 5;
        UiPainter.drawRingFrame(g, frameX, frameY, this.panelWidth, this.detailHeight);
        UiPainter.drawRingFrame(g, frameX, frameY + (this.detailHeight + 5), this.panelWidth, this.materialBoxHeight);
        // The shift applies to the difference, so a 108-wide title in the 200-wide panel starts 46
        // px in.
        int titleX = frameX + (this.panelWidth - this.titleWidth >> 1);
        int titleY = this.y + UiPainter.headerHeight + 15;
        UiPainter.drawColoredBox(g, titleX, titleY, this.titleWidth, this.titleHeight, true);

        if (this.titleText != null) {
            // 16711680 is red for digits and 16777215 white for both highlighted and normal text,
            // so with these colors only digits stand out.
            drawColoredText(g, titleX + this.titleOffsetX,
                    titleY + (this.titleHeight - GameCanvas.fontHeight >> 1),
                    this.titleText, 16711680, 16777215, 16777215);
        }

        switch (this.mode) {
            case 1: {
                int textX = this.x + 8 + GameCanvas.charWidth;
                // The first row holds the requirement; cost and item follow, each fontHeight plus
                // 5 lower.
                int textY = this.y + UiPainter.headerHeight + this.titleHeight + 30;
                if (this.requirementText != null) {
                    drawColoredText(g, textX, textY, this.requirementText, 16711680, 16777215, 16777215);
                }

                if (this.costText != null) {
                    textY += GameCanvas.fontHeight + 5;
                    drawColoredText(g, textX, textY, this.costText, 16711680, 16777215, 16777215);
                    // The trailing space in the measured string leaves a one-space gap before the
                    // money graphic.
                    textX += GameCanvas.font.stringWidth(this.costText + " ");
                    if (this.moneyCost != 0L) {
                        switch (this.moneyType) {
                            case 0:
                                UiPainter.drawTripleCounterRightLow(g, textX, textY, this.moneyCost, true);
                                break;
                            case 1:
                                g.drawImage(UiResources.rmbLabelImage, textX, textY, 0);
                                break;
                            case 2:
                                g.drawImage(UiResources.voucherImage, textX, textY, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }

                if (this.itemText != null) {
                    textX = this.x + 8 + GameCanvas.charWidth;
                    textY += GameCanvas.fontHeight + 5;
                    drawColoredText(g, textX, textY, this.itemText, 16711680, 16777215, 16777215);
                    textX += GameCanvas.font.stringWidth(this.itemText + " ");
                    // The icon is placed one space past the end of itemText on the same row.
                    Item2.drawIconLayers(g, textX, textY, 0, 0L, this.itemCount, 0, 0, false);
                }

                if (this.descriptionLines != null) {
                    textX = this.x + 8 + GameCanvas.charWidth;
                    // The lower frame starts at header+5+detailHeight+5, so this row lies 5 px
                    // inside it and the description sits in the material box.
                    textY = this.y + UiPainter.headerHeight + 15 + this.detailHeight;
                    int lineCount = this.descriptionLines.length;

                    for (int line = 0; line < lineCount; line++) {
                        drawColoredText(g, textX, textY + line * (GameCanvas.fontHeight + 2), this.descriptionLines[line], 16711680, 16777215, 16777215);
                    }

                    // After the description the method returns; the break below is reached only
                    // when descriptionLines is null.
                    return;
                }
                break;
            }
            case 2:
                this.paintDetails(g);
            default:
                return;
        }
    }

    /**
     * Same rows as mode 1 minus the requirement row: textY is advanced before the cost, so the
     * first row stays empty and costText starts on the second.
     */
    private void paintDetails(Graphics g) {
        // 绘制遗忘模式的花费信息和技能说明。
        int textX = this.x + 8 + GameCanvas.charWidth;
        int textY = this.y + UiPainter.headerHeight + this.titleHeight + 30;
        if (this.costText != null) {
            textY += GameCanvas.fontHeight + 5;
            drawColoredText(g, textX, textY, this.costText, 16711680, 16777215, 16777215);
            textX += GameCanvas.font.stringWidth(this.costText + " ");
            if (this.moneyCost != 0L) {
                switch (this.moneyType) {
                    case 0:
                        UiPainter.drawTripleCounterRightLow(g, textX, textY, this.moneyCost, true);
                        break;
                    case 1:
                        g.drawImage(UiResources.rmbLabelImage, textX, textY, 0);
                        break;
                    case 2:
                        g.drawImage(UiResources.voucherImage, textX, textY, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        if (this.itemText != null) {
            textX = this.x + 8 + GameCanvas.charWidth;
            textY += GameCanvas.fontHeight + 5;
            drawColoredText(g, textX, textY, this.itemText, 16711680, 16777215, 16777215);
            textX += GameCanvas.font.stringWidth(this.itemText + " ");
            Item2.drawIconLayers(g, textX, textY, 0, 0L, this.itemCount, 0, 0, false);
        }

        if (this.descriptionLines != null) {
            textX = this.x + 8 + GameCanvas.charWidth;
            textY = this.y + UiPainter.headerHeight + 15 + this.detailHeight;
            int lineCount = this.descriptionLines.length;

            for (int line = 0; line < lineCount; line++) {
                drawColoredText(g, textX, textY + line * (GameCanvas.fontHeight + 2), this.descriptionLines[line], 16711680, 16777215, 16777215);
            }
        }
    }

    /**
     * Each backtick toggles the flag and is neither drawn nor measured; digits keep digitColor
     * even inside a highlighted span. Positions advance by GameCanvas.font.charWidth per
     * character, and null text draws nothing.
     */
    private static void drawColoredText(Graphics g, int x, int y, String text, int digitColor, int highlightColor, int normalColor) {
        // 文本中被反引号包裹的部分会按强调色绘制，数字使用数字颜色。
        if (text != null) {
            int length = text.length();
            int offsetX = 0;
            boolean highlighted = false;

            for (int index = 0; index < length; index++) {
                char ch;
                if ((ch = text.charAt(index)) == '`') {
                    highlighted = !highlighted;
                    g.setColor(highlightColor);
                } else {
                    if (ch >= '0' && ch <= '9') {
                        g.setColor(digitColor);
                    } else {
                        g.setColor(highlighted ? highlightColor : normalColor);
                    }

                    g.drawChar(ch, x + offsetX, y, 0);
                    offsetX += GameCanvas.font.charWidth(ch);
                }
            }
        }
    }

    /**
     * Key 131072 or 8192 sends the request for the current mode; key 262144 closes the dialog.
     * Nothing is sent while the connection reports active, and the result handlers below call
     * release on that connection on each of their paths. The payload is only skillKey written with
     * writeUTF, a two-byte length followed by modified UTF-8.
     */
    protected final void handleInput() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            PacketSender connection;
            ByteArrayOutputStream bytes;
            DataOutputStream out;
            switch (this.mode) {
                case 2:
                    connection = GameManager.getInstance().connection;
                    if (!connection.isActive()) {
                        bytes = new ByteArrayOutputStream();
                        out = new DataOutputStream(bytes);

                        try {
                            out.writeUTF(this.skillKey);
                            // Forget mode uses message 50002.
                            GameManager.getInstance().getSocket().sendMessageNoTag(0, 50002, bytes.toByteArray());
                        } catch (IOException e) {
                        } finally {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }

                            try {
                                bytes.close();
                            } catch (IOException e) {
                            }

                        }
                    }
                    break;
                case 1:
                    connection = GameManager.getInstance().connection;
                    if (!connection.isActive()) {
                        bytes = new ByteArrayOutputStream();
                        out = new DataOutputStream(bytes);

                        try {
                            out.writeUTF(this.skillKey);
                            // Learn mode uses message 50003.
                            GameManager.getInstance().getSocket().sendMessageNoTag(0, 50003, bytes.toByteArray());
                        } catch (IOException e) {
                        } finally {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }

                            try {
                                bytes.close();
                            } catch (IOException e) {
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (GameCanvas.isKeyPressed(262144)) {
                this.close();
            }
        }
    }

    /**
     * Reads a status byte: 1 opens the learn dialog, 0, 2 and 3 show their message, and any other
     * value keeps the initial empty message, which is shown as well. On success the fields are
     * read in this fixed order: materialKind, skillKey, skillLevel, requiredLevel, moneyType,
     * moneyCost, itemCount, itemAmount, itemName. A read error is logged and the dialog is not
     * added.
     */
    public static final void readLearnInfo(DataInputStream stream) {
        try {
            byte result = stream.readByte();
            String message = "";
            switch (result) {
                case 0:
                    message = "操作失败！";
                    break;
                case 1:
                    message = null;
                    break;
                case 2:
                    message = "如果您要学习此技能，需要先遗忘之前的技能。";
                    break;
                case 3:
                    message = "您已经学习到最高等级。";
                    break;
                default:
                    break;
            }

            if (message == null) {
                SkillDialog dialog;
                (dialog = (SkillDialog) ItemFactory.create(806)).mode = 1;
                dialog.materialKind = stream.readByte();
                dialog.skillKey = stream.readUTF();
                dialog.skillLevel = stream.readByte();
                dialog.requiredLevel = stream.readByte();
                dialog.moneyType = stream.readByte();
                dialog.moneyCost = stream.readLong();
                dialog.itemCount = stream.readInt();
                dialog.itemAmount = stream.readShort();
                dialog.itemName = stream.readUTF();
                // Texts are built only after every field is read, since buildTexts depends on all
                // of them.
                dialog.buildTexts();
                UiResources.getInstance().addWidget(dialog);
            } else {
                GameManager.getInstance().showDialog(1, message);
            }

            stream.close();
        } catch (Exception e) {
            GameUtils.logException(e);
        }
    }

    /**
     * Same flow as readLearnInfo for forget mode, where status 2 means no skill has been learned.
     * The payload lacks skillLevel and requiredLevel: materialKind, skillKey, moneyType,
     * moneyCost, itemCount, itemAmount, itemName.
     */
    public static final void readForgetInfo(DataInputStream stream) {
        try {
            byte result = stream.readByte();
            String message = "";
            switch (result) {
                case 0:
                    message = "操作失败！";
                    break;
                case 1:
                    message = null;
                    break;
                case 2:
                    message = "您还没有学习技能不需要遗忘。";
                    break;
                default:
                    break;
            }

            if (message == null) {
                SkillDialog dialog;
                (dialog = (SkillDialog) ItemFactory.create(806)).mode = 2;
                dialog.materialKind = stream.readByte();
                dialog.skillKey = stream.readUTF();
                dialog.moneyType = stream.readByte();
                dialog.moneyCost = stream.readLong();
                dialog.itemCount = stream.readInt();
                dialog.itemAmount = stream.readShort();
                dialog.itemName = stream.readUTF();
                dialog.buildTexts();
                UiResources.getInstance().addWidget(dialog);
            } else {
                GameManager.getInstance().showDialog(1, message);
            }

            stream.close();
        } catch (Exception e) {
            GameUtils.logException(e);
        }
    }

    /**
     * Reports the learn outcome: 0 success, 1 level too low, 2 not enough money, 3 not enough
     * items. The connection is released on every path, including unknown codes, which show
     * nothing, and exceptions.
     */
    public static final void handleLearnResult(DataInputStream stream) {
        try {
            byte result = stream.readByte();
            String message = "";
            switch (result) {
                case 0:
                    SkillDialog dialog;
                    // On success the open dialog supplies the skill name and is closed; if none is
                    // open the message stays empty and is still shown.
                    if ((dialog = (SkillDialog) UiResources.getInstance().findWidgetById(806)) != null) {
                        message = "恭喜您成功学习" + dialog.skillName + "。";
                        dialog.close();
                    }
                    break;
                case 1:
                    message = "您的等级不足！";
                    break;
                case 2:
                    message = "您的金钱不足！";
                    break;
                case 3:
                    message = "您的道具不足！";
                    break;
                default:
                    GameManager.getInstance().connection.release();
                    return;
            }

            GameManager.getInstance().showDialog(1, message);
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Forget counterpart: 0 success, 1 not enough money, 2 not enough items; the connection is
     * released by the same rule as in handleLearnResult.
     */
    public static final void handleForgetResult(DataInputStream stream) {
        try {
            byte result = stream.readByte();
            String message = "";
            switch (result) {
                case 0:
                    SkillDialog dialog;
                    if ((dialog = (SkillDialog) UiResources.getInstance().findWidgetById(806)) != null) {
                        // skillName is 遗忘采集 in forget mode, so the message reads 恭喜您遗忘采集成功。
                        message = "恭喜您" + dialog.skillName + "成功。";
                        dialog.close();
                    }
                    break;
                case 1:
                    message = "您的金钱不足！";
                    break;
                case 2:
                    message = "您的道具不足！";
                    break;
                default:
                    GameManager.getInstance().connection.release();
                    return;
            }

            GameManager.getInstance().showDialog(1, message);
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }
}
