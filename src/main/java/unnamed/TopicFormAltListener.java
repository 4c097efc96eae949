/*
 * Handles the OK and cancel commands of a title-and-content form. OK with an empty title writes a
 * hint onto the form and keeps it showing; otherwise it stores the title and content in the owner
 * and switches the display back to the game canvas.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class TopicFormAltListener implements CommandListener {
	private final Command okCommand;
	private final TextField titleField;
	private final StringItem hintItem;
	private final TextField contentField;
	private final Command cancelCommand;
	private final MailScreen owner;

	TopicFormAltListener(MailScreen owner, Command ok, TextField title,
			StringItem hint, TextField content, Command cancel) {
		this.owner = owner;
		this.okCommand = ok;
		this.titleField = title;
		this.hintItem = hint;
		this.contentField = content;
		this.cancelCommand = cancel;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// Only a title with no characters at all is refused; a title made only of spaces
			// passes.
			if (titleField.getString().equals("")) {
				hintItem.setText("请输入标题");
				return;
			}
			MailScreen.setTitle(owner, titleField.getString());
			MailScreen.setBodyText(owner, contentField.getString());
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		} else if (command == cancelCommand) {
			// Cancel returns to the game canvas and leaves the owner's title and body unchanged.
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		}
	}
}
