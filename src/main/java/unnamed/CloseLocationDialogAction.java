/*
 * Closes its message dialog on a confirm key (131072 or 8192) or on key 262144, with no other
 * effect; other keys leave it open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class CloseLocationDialogAction
  implements Action
{
  private final MessageDialog window;

  CloseLocationDialogAction(MessageDialog window)
  {
    this.window = window;
  }

  public final void execute() {
    if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192)))
      UiResources.getInstance().removeWidget(window);
    else if (GameCanvas.isKeyPressed(262144))
      UiResources.getInstance().removeWidget(window);
  }
}
