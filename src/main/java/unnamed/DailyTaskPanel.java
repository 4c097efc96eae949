/*
 * Builds, shows and updates the daily task panel. A server reply fills its counters and optional
 * extra task, and buildMessage turns them into a state, a button mode, a focus flag and the
 * wrapped text. paintContent and handleInput both branch on that state. receiveDaily creates the
 * panel under id 804 and adds it to the UI, while receiveReward and receivePurchase refill the
 * panel that is already shown. A confirm key press either sends the extra task command or sends
 * request 573 or 574, guarded by the connection's acquire and release pair.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class DailyTaskPanel extends BaseScreen {
    /**
     * Panel state chosen by buildMessage: 0 while daily tasks remain, 1 when extra tasks can be
     * bought, 2 when an extra task is present, and 3 when all daily and extra tasks are used.
     */
    private byte state2;
    private String[] lines;
    public String extraTask;
    private byte dailyCount;
    private byte doneCount;
    private byte extraMax;
    private byte extraDone;
    /**
     * 2 lets up/down toggle locked; 1 and 0 leave focus fixed, because handleInput only checks for
     * a value above 1.
     */
    private byte buttonMode;
    private int buttonWidth;
    private String dailyLabel;
    private String buyLabel;
    private String doneLabel;
    private String extraCommand;
    /**
     * Read from the server. 0 sends extraCommand with sendString510 and tags the task "(未接)"; 1
     * sends it with sendString506. Any non-zero value tags the task "(已接)".
     */
    private byte claimMode;
    /**
     * true puts focus on the action button and false on the task box. paintContent draws the
     * selection frame only when this is false, and handleInput sends the task command only when
     * this is false.
     */
    private boolean locked;

    public DailyTaskPanel(int id) {
        super(id);
        this.state2 = 0;
        this.dailyCount = 0;
        this.doneCount = 0;
        this.extraMax = 0;
        this.extraDone = 0;
        this.buttonMode = 0;
        // The action button is five characters wide.
        this.buttonWidth = GameCanvas.charWidth * 5;
        this.dailyLabel = "每日任务";
        this.buyLabel = "购买任务";
        this.doneLabel = "立即完成";
        this.locked = false;
        this.setBounds(12, 12, 216, 285);
        this.locked = false;
    }

    /**
     * Checks the counters in a fixed order and takes the first match, then wraps the text to 200
     * pixels. Example: dailyCount 5, doneCount 5, extraTask null, extraMax 3, extraDone 1 fails
     * the first three tests and gives state 1, button mode 1, with the buy button focused.
     */
    private void buildMessage() {
        StringBuffer buffer = new StringBuffer();
        if (this.doneCount < this.dailyCount) {
            this.state2 = 0;
            this.buttonMode = 2;
            this.locked = false;
            buffer.append(new StringBuffer().append("您每日可完成").append(this.dailyCount).append("次历练任务，").toString());
            buffer.append(new StringBuffer().append("已完成").append(this.doneCount).append("次！").toString());
            buffer.append('`');
            buffer.append("点击任务可查看任务内容，接受任务后才消耗次数！");
        } else if (this.extraTask != null) {
            this.state2 = 2;
            this.buttonMode = 2;
            this.locked = false;
            // The remaining purchases are computed as int, so extraMax 3 and extraDone 1 show 2.
            buffer.append(new StringBuffer().append("您已完成").append(this.doneCount).append("次历练任务及").append(this.extraDone).append("次额外任务，仍可购买").append(this.extraMax - this.extraDone).append("次额外任务").toString());
        } else if (this.extraDone == this.extraMax) {
            this.state2 = 3;
            this.buttonMode = 0;
            this.locked = false;
            buffer.append(new StringBuffer().append("您已完成全部").append(this.doneCount).append("次历练任务和").append(this.extraDone).append("次额外任务").toString());
        } else {
            this.state2 = 1;
            this.buttonMode = 1;
            this.locked = true;
            buffer.append(new StringBuffer().append("您每日已完成").append(this.doneCount).append("次历练任务，可购买最多").append(this.extraMax).append("次额外任务").toString());
        }

        this.lines = GameUtils.wrapTextDefaultFont(buffer.toString(), 200);
    }

    /**
     * Draws the panel and the wrapped message, then either the task box with the finish button or
     * only the buy button. State 3 draws neither.
     */
    protected final void paintContent(Graphics graphics) {
        UiPainter.drawTitledPanelEx(graphics, this.x, this.y, this.width, this.height, this.dailyLabel, false, true);
        int left = this.x + 8;
        int top = this.y + UiPainter.headerHeight;
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                if (this.lines[i] != null) {
                    UiPainter.drawStringColored(graphics, this.lines[i], left, top + i * UiPainter.smallPad, 16777215, 20);
                }
            }
        }

        switch (this.state2) {
            case 0:
            case 2:
                int boxHeight = UiPainter.bigPad;
                // The task box sits one empty row below the message; with 3 lines it starts 4
                // smallPad rows below top.
                int boxTop = top + (this.lines.length + 1) * UiPainter.smallPad;
                graphics.setColor(16777215);
                graphics.fillRect(left, boxTop, 194, boxHeight);
                graphics.setColor(0);
                graphics.drawRect(left, boxTop, 194, boxHeight);
                if (!this.locked) {
                    UiPainter.drawSelectionFrame(graphics, left - 1, boxTop - 2, 196, boxHeight + 4);
                }

                if (this.extraTask != null) {
                    // Because >> binds looser than -, half the space left in the 194-pixel box is
                    // added. Example: text 94 wide gives an offset of 50.
                    int textX = this.x + 8 + (194 - GameCanvas.font.stringWidth(this.extraTask) >> 1);
                    UiPainter.drawStringColored(graphics, this.extraTask, textX, boxTop + 2, 0, 20);
                }

                // The button is centered across the panel and sits two bigPad heights above its
                // bottom edge. locked is passed as both of the last two arguments.
                UiPainter.drawTextWithShadow(graphics, this.x + (this.width - this.buttonWidth >> 1), this.y + this.height - (UiPainter.bigPad << 1), this.buttonWidth, UiPainter.bigPad, this.doneLabel, this.locked, this.locked);
                break;
            case 1:
                UiPainter.drawTextWithShadow(graphics, this.x + (this.width - this.buttonWidth >> 1), this.y + this.height - (UiPainter.bigPad << 1), this.buttonWidth, UiPainter.bigPad, this.buyLabel, this.locked, this.locked);
                break;
            default:
                break;
        }
    }

    /**
     * Up/down handling comes first and returns, so an up/down press is never also treated as a
     * confirm or close key.
     */
    protected final void handleInput() {
        // Up/down only toggles focus when there is a task box to select
        if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(1)) {
            if (this.buttonMode > 1) {
                this.locked = !this.locked;
            }
            return;
        }

        // Key 262144 closes the panel only when neither confirm key is pressed.
        if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(131072)) {
            if (GameCanvas.isKeyPressed(262144)) {
                close();
            }
        } else {
            PacketSender connection;
            switch (this.state2) {
                case 0:
                case 2:
                    // With the task box focused, nothing is sent when there is no command.
                    // Otherwise the command is sent by claimMode and the panel closes, even when
                    // claimMode is neither 0 nor 1.
                    if (!this.locked) {
                        if (this.extraCommand != null) {
                            if (this.claimMode == 0) {
                                GameManager.getInstance().connection.sendString510(this.extraCommand);
                            } else if (this.claimMode == 1) {
                                GameManager.getInstance().connection.sendString506(this.extraCommand);
                            }

                            close();
                        }
                        return;
                    }

                    // With the button focused in state 0 or 2, the finish request 573 is sent.
                    connection = GameManager.getInstance().connection;
                    // Request 573 has an empty body. It is sent only when failsToAcquire() returns
                    // false, and every path of the receive handlers calls release().
                    if (!connection.failsToAcquire()) {
                        // The streams are closed only when the send does not throw.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(bytes);

                        try {
                            GameManager.getInstance().getSocket().sendMessageNoTag(0, 573, bytes.toByteArray());
                            out.close();
                            bytes.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // State 1 sends request 574, also with an empty body, under the same acquire
                    // check.
                    connection = GameManager.getInstance().connection;
                    if (!connection.failsToAcquire()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(bytes);

                        try {
                            GameManager.getInstance().getSocket().sendMessageNoTag(0, 574, bytes.toByteArray());
                            out.close();
                            bytes.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads a status byte. On any value but 1 it reads the message, releases the connection and
     * shows that message in dialog type 1. On 1 it creates a new panel with ItemFactory id 804 and
     * reads five bytes and two strings in fixed order: daily count, done count, extra max, extra
     * done, claim mode, task, command. It then builds the text and adds the panel.
     */
    public static final void receiveDaily(DataInputStream stream) {
        try {
            byte status = stream.readByte();
            if (status != 1) {
                String message = stream.readUTF();
                GameManager.getInstance().connection.release();
                GameManager.getInstance().showDialog(1, message);
                return;
            }

            DailyTaskPanel panel = (DailyTaskPanel) ItemFactory.create(804);
            panel.dailyCount = stream.readByte();
            panel.doneCount = stream.readByte();
            panel.extraMax = stream.readByte();
            panel.extraDone = stream.readByte();
            panel.claimMode = stream.readByte();
            panel.extraTask = stream.readUTF();
            panel.extraCommand = stream.readUTF();
            // An empty task string means there is no extra task. Both fields are cleared, so
            // buildMessage cannot choose state 2.
            if (panel.extraTask.length() < 1) {
                panel.extraTask = null;
                panel.extraCommand = null;
            } else {
                String suffix = panel.claimMode == 0 ? "(未接)" : "(已接)";
                panel.extraTask = panel.extraTask.concat(suffix);
            }

            panel.buildMessage();
            UiResources.getInstance().addWidget(panel);
            stream.close();
            GameManager.getInstance().connection.release();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Uses the same body layout as receiveDaily, but refills the panel already shown under id 804
     * and then shows a completion dialog.
     */
    public static final void receiveReward(DataInputStream stream) {
        try {
            byte status = stream.readByte();
            if (status != 1) {
                String message = stream.readUTF();
                GameManager.getInstance().connection.release();
                GameManager.getInstance().showDialog(1, message);
                return;
            }

            DailyTaskPanel panel = (DailyTaskPanel) UiResources.getInstance().findWidgetById(804);
            String message = "恭喜您！任务完成！";
            // With no panel shown, the throw goes to the catch, which releases the connection and
            // logs; nothing after the status is read.
            if (panel == null) {
                throw new Exception();
            }

            panel.dailyCount = stream.readByte();
            panel.doneCount = stream.readByte();
            panel.extraMax = stream.readByte();
            panel.extraDone = stream.readByte();
            panel.claimMode = stream.readByte();
            panel.extraTask = stream.readUTF();
            panel.extraCommand = stream.readUTF();
            if (panel.extraTask.length() < 1) {
                panel.extraTask = null;
                panel.extraCommand = null;
            } else {
                String suffix = panel.claimMode == 0 ? "(未接)" : "(已接)";
                panel.extraTask = panel.extraTask.concat(suffix);
            }

            panel.buildMessage();
            GameManager.getInstance().showDialog(1, message);
            GameManager.getInstance().connection.release();
            stream.close();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }

    /**
     * Unlike receiveReward, a missing panel is not an error here: the counters are left unread and
     * the purchase success dialog is still shown.
     */
    public static final void receivePurchase(DataInputStream stream) {
        try {
            byte status = stream.readByte();
            if (status != 1) {
                String message = stream.readUTF();
                GameManager.getInstance().connection.release();
                GameManager.getInstance().showDialog(1, message);
                return;
            }

            DailyTaskPanel panel = (DailyTaskPanel) UiResources.getInstance().findWidgetById(804);
            if (panel != null) {
                panel.dailyCount = stream.readByte();
                panel.doneCount = stream.readByte();
                panel.extraMax = stream.readByte();
                panel.extraDone = stream.readByte();
                panel.claimMode = stream.readByte();
                panel.extraTask = stream.readUTF();
                panel.extraCommand = stream.readUTF();
                if (panel.extraTask.length() < 1) {
                    panel.extraTask = null;
                    panel.extraCommand = null;
                } else {
                    String suffix = panel.claimMode == 0 ? "(未接)" : "(已接)";
                    panel.extraTask = panel.extraTask.concat(suffix);
                }

                panel.buildMessage();
            }

            GameManager.getInstance().showDialog(1, "恭喜您！购买成功。");
            GameManager.getInstance().connection.release();
            stream.close();
        } catch (Exception e) {
            GameManager.getInstance().connection.release();
            GameUtils.logException(e);
        }
    }
}
