/*
 * On a confirm key stores the selected label as the owner's carrier, closes the menu and moves the
 * owner to state 3; key 262144 closes the menu without changing state.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class SelectItemAction
  implements Action
{
  private final String[] labels;
  private final SelectMenu window;
  private final RechargeScreen owner;

  SelectItemAction(RechargeScreen owner, String[] labels, SelectMenu window)
  {
    this.owner = owner;
    this.labels = labels;
    this.window = window;
  }

  public final void execute()
  {
    if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
      RechargeScreen.setCarrier(owner, labels[window.getSelected()]);
      UiResources.getInstance().removeWidget(window);
      // The state change comes after the menu is removed, and only on the confirm path.
      owner.setState(3);

      return;
    }

    if (GameCanvas.isKeyPressed(262144))
      UiResources.getInstance().removeWidget(window);
  }
}
