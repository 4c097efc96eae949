/*
 * Handles keys for a reward choice menu tied to a chat message. On key 0x20000 or 8192 it sends
 * command 146 with the message's sender and the chosen id, then closes the menu. Key 0x40000 only
 * closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ClaimRewardAction implements Action {
    private final ChatMessage target;
    private final String[] ids;
    private final SelectMenu reward;

    ClaimRewardAction(PlayerMenuAction menuAction, ChatMessage message, String[] idList, SelectMenu menu) {
        target = message;
        ids = idList;
        reward = menu;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(8192)) {
            // The selected menu index indexes ids, so ids must be listed in menu order.
            // Long.parseLong throws on a non-numeric entry.
            GameManager.getInstance().connection.sendCmd146(target.senderId, Long.parseLong(ids[reward.getSelected()]));
            UiResources.getInstance().removeWidget(reward);
        } else if (GameCanvas.isKeyPressed(0x40000))
            UiResources.getInstance().removeWidget(reward);
    }
}
