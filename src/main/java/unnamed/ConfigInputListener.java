/*
 * Handles OK and cancel on a two-field form for the owner RechargeScreen. OK copies the first
 * field into setCardNo and the second into setPassword, then returns to the game canvas; cancel
 * returns without storing anything.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class ConfigInputListener
  implements CommandListener
{
  private final Command okCommand;
  private final RechargeScreen owner;
  private final TextField nameField;
  private final TextField levelField;
  private final Command cancelCommand;

  ConfigInputListener(RechargeScreen screen, Command okCommand, RechargeScreen owner, TextField nameInput, TextField levelInput, Command cancelCommand)
  {
    this.okCommand = okCommand;
    this.owner = owner;
    this.nameField = nameInput;
    this.levelField = levelInput;
    this.cancelCommand = cancelCommand;
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      // Both values are stored as entered, even when empty; no check is made here.
      RechargeScreen.setCardNo(owner, nameField.getString());
      RechargeScreen.setPassword(owner, levelField.getString());
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);

      return;
    }

    if (c == cancelCommand)
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
  }
}
