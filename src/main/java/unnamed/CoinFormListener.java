/*
 * Handles the two commands of a gold/silver/copper entry form opened from an auction panel. On
 * confirm it parses the three fields in order and stops at the first one that fails, showing a
 * message in the status item and resetting that field from the matching slot of coinCounts. When
 * all three parse, the values are packed into a three-short array, combined by PlayerRole.joinId,
 * and stored on the owner as the bid price or the buyout price; only then does the display return
 * to the game canvas. The close command returns to the canvas without changing any price.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class CoinFormListener implements CommandListener {
    private final Command confirmCommand;
    private final TextField goldField;
    private final StringItem statusItem;
    /**
     * Values put back into a field after a bad entry: index 0 gold, 1 silver, 2 copper.
     */
    private final short[] coinCounts;
    private final TextField silverField;
    private final TextField copperField;
    /**
     * 0 sets the bid price; every other value sets the buyout price.
     */
    private final int actionType;
    private final Command closeCommand;
    private final AuctionPanel owner;

    CoinFormListener(AuctionPanel owner, Command confirmCommand, TextField goldField, StringItem statusItem,
                     short[] coinCounts, TextField silverField, TextField copperField, int actionType, Command closeCommand) {
        this.owner = owner;
        this.confirmCommand = confirmCommand;
        this.goldField = goldField;
        this.statusItem = statusItem;
        this.coinCounts = coinCounts;
        this.silverField = silverField;
        this.copperField = copperField;
        this.actionType = actionType;
        this.closeCommand = closeCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.confirmCommand) {
            int gold;
            // 解析结果 -2 表示负数，-1 表示输入无效
            switch (gold = UiPainter.parseShort(this.goldField.getString())) {
                case -2:
                    this.statusItem.setText("金币不能为负数");
                    // Putting the previous amount back keeps the form on screen so the user can
                    // correct the field and confirm again; silver and copper are not checked on
                    // this path.
                    AuctionPanel.setFieldValue(this.owner, this.goldField, this.coinCounts[0]);
                    return;
                case -1:
                    this.statusItem.setText("请输入正确数字");
                    AuctionPanel.setFieldValue(this.owner, this.goldField, this.coinCounts[0]);
                    return;
                default:
                    int silver = UiPainter.parseShort(this.silverField.getString());
                    switch (silver) {
                        case -2:
                            this.statusItem.setText("银币币不能为负数");
                            AuctionPanel.setFieldValue(this.owner, this.silverField, this.coinCounts[1]);
                            return;
                        case -1:
                            this.statusItem.setText("请输入正确数字");
                            AuctionPanel.setFieldValue(this.owner, this.silverField, this.coinCounts[1]);
                            return;
                        default:
                            int copper = UiPainter.parseShort(this.copperField.getString());
                            switch (copper) {
                                case -2:
                                    this.statusItem.setText("铜币不能为负数");
                                    AuctionPanel.setFieldValue(this.owner, this.copperField, this.coinCounts[2]);
                                    return;
                                case -1:
                                    this.statusItem.setText("请输入正确数字");
                                    AuctionPanel.setFieldValue(this.owner, this.copperField, this.coinCounts[2]);
                                    return;
                            }

                            short[] amounts;
                            (amounts = new short[3])[0] = (short) gold;
                            amounts[1] = (short) silver;
                            amounts[2] = (short) copper;
                            switch (this.actionType) {
                                case 0:
                                    AuctionPanel.setBidPrice(this.owner, PlayerRole.joinId(amounts));
                                    break;
                                default:
                                    AuctionPanel.setBuyoutPrice(this.owner, PlayerRole.joinId(amounts));
                            }

                            // The form is left only here, after a price was stored; every error
                            // path above returns while the form stays current.
                            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
                            return;
                    }
            }
        }

        // Every confirm path returns above, so this check only handles the close command, which
        // leaves without storing a price.
        if (command == this.closeCommand) {
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
        }

    }
}
