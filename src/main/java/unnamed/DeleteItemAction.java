/*
 * On a confirm key stores the selected menu label as the owner's amount via setAmount and closes
 * the menu; key 262144 closes it without storing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class DeleteItemAction
  implements Action
{
  private final String[] labels;
  private final SelectMenu window;
  private final RechargeScreen owner;

  DeleteItemAction(RechargeScreen owner, String[] labels, SelectMenu window)
  {
    this.owner = owner;
    this.labels = labels;
    this.window = window;
  }

  public final void execute()
  {
    if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
      // labels must line up with the menu's items so the selected index picks the shown text.
      RechargeScreen.setAmount(owner, labels[window.getSelected()]);
      UiResources.getInstance().removeWidget(window);

      return;
    }

    if (GameCanvas.isKeyPressed(262144))
      UiResources.getInstance().removeWidget(window);
  }
}
