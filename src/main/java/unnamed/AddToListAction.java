/*
 * Answers a confirmation dialog for a shop item: a confirm key queues the item in pendingMessages
 * and replies 1 with its startTime, key 262144 replies 0; both close the dialog, other keys do
 * nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class AddToListAction
  implements Action
{
  private final ShopItem item;
  private final MessageDialog window;

  AddToListAction(ShopItem item, MessageDialog window)
  {
    this.item = item;
    this.window = window;
  }

  public final void execute() {
    if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
      GameManager.getInstance().pendingMessages.addElement(item);
      PacketSender.sendFriendConfirm((byte)1, item.startTime);

      UiResources.getInstance().removeWidget(window); } else {
      if (GameCanvas.isKeyPressed(262144)) {
        PacketSender.sendFriendConfirm((byte)0, item.startTime);

        UiResources.getInstance().removeWidget(window);
      }
    }
  }
}
