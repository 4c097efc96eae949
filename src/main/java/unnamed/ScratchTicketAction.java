/*
 * On a confirm key closes its dialog, then for ticket type 0 opens a follow-up confirm/back dialog
 * (widget 102, handled by ReturnAction) if the CaveDwelling craft level is 1 and durability is 1
 * or 2. Other keys, including 262144, are not handled and leave the dialog open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ScratchTicketAction
  implements Action
{
  private final MessageDialog window;
  private final byte ticketType;

  ScratchTicketAction(MessageDialog window, byte ticketType)
  {
    this.window = window;
    this.ticketType = ticketType;
  }

  public final void execute() {
    if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
      UiResources.getInstance().removeWidget(window);

      // The first dialog is removed before the check, so the follow-up, when shown, replaces it.
      int type = ticketType; CaveDwelling.getInstance(); if ((type == 0) && (CaveDwelling.getCraftLevel(CaveDwelling.getInstance()) == 1) && ((CaveDwelling.getDurability(CaveDwelling.getInstance()) == 1) || (CaveDwelling.getDurability(CaveDwelling.getInstance()) == 2)))
      {
        MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);

        dialog.showWithButtons(null, "确定", "返回", "获得银票后，可以去商城购买各种神秘道具喽！");
        dialog.addListener(new ReturnAction(this, dialog));
      }
    }
  }
}
