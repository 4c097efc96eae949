package unnamed;

import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Money form of a mail being written (gold, silver, copper). Like PurchaseListener for a trade,
 * it checks each field and the joined amount against world money; a valid amount is stored in the
 * mail with MailScreen.setAmount and sent with it later. Back only returns to the canvas.
 */
final class AmountFormListener implements CommandListener {
	private final MailScreen screen;
	private final short[] defaultAmounts;
	private final TextField goldField;
	private final TextField silverField;
	private final TextField copperField;
	private final StringItem messageItem;
	private final Command okCommand;
	private final Command cancelCommand;

	AmountFormListener(MailScreen screen, Command okCommand, TextField goldField, StringItem messageItem,
			short[] defaultAmounts, TextField silverField, TextField copperField, Command cancelCommand) {
		this.screen = screen;
		this.okCommand = okCommand;
		this.goldField = goldField;
		this.messageItem = messageItem;
		this.defaultAmounts = defaultAmounts;
		this.silverField = silverField;
		this.copperField = copperField;
		this.cancelCommand = cancelCommand;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			TextField[] fields = { this.goldField, this.silverField, this.copperField };
			short[] parts = new short[3];
			// A field that parses to -1 or -2 is reset to its old value and the form stays open.
			for (int i = 0; i < 3; ++i) {
				int value = UiPainter.parseShort(fields[i].getString());
				if (value == -1 || value == -2) {
					this.messageItem.setText("\u8BF7\u8F93\u5165\u6B63\u786E\u6570\u636E\u91D1\u94B1");
					fields[i].setString(String.valueOf(this.defaultAmounts[i]));
					return;
				}
				parts[i] = (short) value;
			}
			long amount = PlayerRole.joinId(parts);
			if (amount > GameManager.getInstance().world.money) {
				this.messageItem.setText("\u5F53\u524D\u91D1\u989D\u4E0D\u8DB3");
				return;
			}
			MailScreen.setAmount(this.screen, amount);
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		} else if (command == this.cancelCommand) {
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		}
	}
}
