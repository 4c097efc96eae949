/*
 * Handles the follow-up dialog opened by ScratchTicketAction: a confirm key sends sendCmd20000 and
 * closes the dialog, key 262144 only closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ReturnAction
  implements Action
{
  private final MessageDialog dialog;

  ReturnAction(ScratchTicketAction ticketAction, MessageDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void execute() {
    if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
      GameManager.getInstance().connection.sendCmd20000();
      UiResources.getInstance().removeWidget(dialog);
    } else if (GameCanvas.isKeyPressed(262144)) {
      UiResources.getInstance().removeWidget(dialog);
    }
  }
}
