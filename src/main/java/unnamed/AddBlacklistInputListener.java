package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Name form for adding a player to the blacklist (list type 1; AddFriendInputListener adds a friend).
 */
final class AddBlacklistInputListener
  implements CommandListener
{
  private final Command okCommand;
  private final TextField nameField;
  private final StringItem hintItem;
  private final Command cancelCommand;

  AddBlacklistInputListener(SocialPage owner, Command okCommand, TextField nameField, StringItem hint, Command cancelCommand)
  {
    this.okCommand = okCommand;
    this.nameField = nameField;
    this.hintItem = hint;
    this.cancelCommand = cancelCommand;
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      // An empty name keeps the form on screen and only updates the hint.
      if ("".equals(nameField.getString())) {
        hintItem.setLabel("请输入玩家姓名");

        return;
      }

      // The game canvas is shown again before the request is sent, so the form closes even if
      // sending fails.
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);

      PacketSender.sendAddPlayerTypeByName((byte)1, nameField.getString());

      return;
    }

    // Cancel returns to the game without sending. Any other command is ignored.
    if (c == cancelCommand)
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
  }
}
