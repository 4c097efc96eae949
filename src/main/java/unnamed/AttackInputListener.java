/*
 * Handles OK and cancel on an input form whose meaning depends on the owner's tab. On tab 0 OK
 * needs a number of at least 2, stored with setAmount; on tab 1 it needs fewer than 30 characters,
 * wrapped at '|' to four pixels inside the list width and stored with setOptions. Invalid input
 * sets a hint and keeps the form; valid input or cancel returns to the game canvas.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class AttackInputListener
  implements CommandListener
{
  private final Command okCommand;
  private final TextField inputField;
  private final StringItem hintItem;
  private final Command cancelCommand;
  private final SocialPage owner;

  AttackInputListener(SocialPage owner, Command okCommand, TextField inputField, StringItem hint, Command cancelCommand)
  {
    this.owner = owner;
    this.okCommand = okCommand;
    this.inputField = inputField;
    this.hintItem = hint;
    this.cancelCommand = cancelCommand;
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (c == this.okCommand) {
      if (SocialPage.tabOf(owner) == 0) {
        String str = this.inputField.getString();

        if (SocialPage.isDigits(owner, str)) {
          int temp = Integer.parseInt(str);
          // E.g. 1 is refused with a hint, 2 is accepted.
          if (temp < 2) {
            this.hintItem.setLabel("提示 :");

            this.hintItem.setText("悬赏金额不能小于两金!");

            return;
          }
          SocialPage.setAmount(owner, temp);
          Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas); } else
        {
          this.hintItem.setLabel("提示 :");
          this.hintItem.setText("输入的字符必须是数字!");
        }

        // Tab 0 input is finished here, so the tab 1 branch is not checked.
        return;
      }
      if (SocialPage.tabOf(owner) == 1) {
        String str;
        // E.g. 29 characters are accepted, 30 are refused.
        if ((str = this.inputField.getString()).length() >= 30) {
          this.hintItem.setLabel("提示 :");
          this.hintItem.setText("输入的字符不能超过30个!");

          return;
        }
        SocialPage.setOptions(owner, GameUtils.wrapTextBySeparator(str, GameCanvas.font, '|', SocialPage.listWidthOf(owner) - 4));

        Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
      }
    }
    else if (c == this.cancelCommand)
      Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
  }
}
