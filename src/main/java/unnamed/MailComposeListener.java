package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Edit form of a mail to a player: title, recipient and body (TopicFormListener plus the
 * recipient field).
 */
final class MailComposeListener implements CommandListener {
	private final Command okCommand;
	private final TextField titleField;
	private final StringItem hintItem;
	private final TextField recipientField;
	private final TextField contentField;
	private final Command cancelCommand;
	private final MailScreen owner;

	MailComposeListener(MailScreen owner, Command ok, TextField title, StringItem hint, TextField recipient,
			TextField body, Command cancel) {
		this.owner = owner;
		this.okCommand = ok;
		this.titleField = title;
		this.hintItem = hint;
		this.recipientField = recipient;
		this.contentField = body;
		this.cancelCommand = cancel;
	}

	/**
	 * On OK with an empty title, a hint is shown and the form stays open. Otherwise title,
	 * recipient and body are copied to the owner and the game canvas is shown again. Cancel
	 * returns to the canvas without copying anything.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			if (titleField.getString().equals("")) {
				hintItem.setText("\u8bf7\u8f93\u5165\u6807\u9898");
				return;
			}
			MailScreen.setTitle(owner, titleField.getString());
			MailScreen.setRecipient(owner, recipientField.getString());
			MailScreen.setBodyText(owner, contentField.getString());
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
			return;
		}
		if (command == cancelCommand) {
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		}
	}
}
