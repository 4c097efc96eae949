/*
 * Command listener for a text entry screen: OK stores the field's text as the gift shop's target
 * name, and both OK and cancel put the game canvas back on the display.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class TextInputListener
implements CommandListener
{
	TextInputListener(GiftShop giftShop,Command command, TextField field,Command command2)
	{
		this.parent = giftShop;
		this.okCommand = command;
		this.inputField = field;
		this.cancelCommand = command2;
	}
	private final Command okCommand;
	private final TextField inputField;
	private final Command cancelCommand;
	private final GiftShop parent;
	public final void commandAction(Command command, Displayable displayable)
	{
		// Commands are matched by identity; any other command leaves the entry screen showing.
		if (command == this.okCommand)
		{
			GiftShop.setTargetName(this.parent, this.inputField.getString());
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		}
		else if (command == this.cancelCommand)
		{
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		}
	}
}
