/*
 * Handles keys for a two-entry menu tied to a TaskScreen owner. Entry 0, chosen by a confirm key
 * on the highlighted row or by key 16, sends a path-find for the owner's description line at its
 * current choice. Entry 1, chosen by a confirm key or key 32, opens a confirmation dialog whose
 * listener is built from this action. Every handled key closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class UseItemAction
implements Action {
    private final SelectMenu menu;
    private final TaskScreen owner;

    UseItemAction(TaskScreen task, SelectMenu menu) {
        this.owner = task;
        this.menu = menu;
    }

    @Override
    public final void execute() {
        if (!(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192))) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.menu);
            } else if (GameCanvas.isKeyPressed(16)) {
                // The target is the detail-text line at the owner's current choice. The index must
                // be within getLines()'s result.
                String targetName = TaskScreen.getDescription(this.owner).getLines()[TaskScreen.getChoice(this.owner)];
                GameManager.getInstance().connection.sendPathFind(targetName);
                UiResources.getInstance().removeWidget(this.menu);
            } else if (GameCanvas.isKeyPressed(32)) {
                // Key 32 asks for confirmation through ItemUseAltAction, while selection 1 on
                // confirm uses ConfirmHintTeleportAction.
                MessageDialog messageDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                messageDialog.showWithButtons("\u63d0\u793a", "\u786e\u5b9a", "\u8fd4\u56de", "\u76f4\u63a5\u4f20\u9001\u9700\u8981\u6d88\u8017\u795e\u884c\u7b26\u4e00\u679a\uff0c\u662f\u5426\u4f20\u9001\uff1f");
                messageDialog.addListener(new ItemUseAltAction(this, messageDialog));
                UiResources.getInstance().removeWidget(this.menu);
            }
            return;
        }
        // On the confirm-key path the highlighted row selects the same two outcomes as keys 16 and
        // 32.
        int selection = this.menu.getSelected();
        if (selection == 0) {
            String targetName = TaskScreen.getDescription(this.owner).getLines()[TaskScreen.getChoice(this.owner)];
            GameManager.getInstance().connection.sendPathFind(targetName);
            UiResources.getInstance().removeWidget(this.menu);
        } else if (selection == 1) {
            MessageDialog messageDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
            messageDialog.showWithButtons("\u63d0\u793a", "\u786e\u5b9a", "\u8fd4\u56de", "\u76f4\u63a5\u4f20\u9001\u9700\u8981\u6d88\u8017\u795e\u884c\u7b26\u4e00\u679a\uff0c\u662f\u5426\u4f20\u9001\uff1f");
            messageDialog.addListener(new ConfirmHintTeleportAction(this, messageDialog));
        }
        // Runs on every confirm press, so rows other than 0 and 1 only close the menu.
        UiResources.getInstance().removeWidget(this.menu);
    }

    /**
     * Gives code holding only this action access to its TaskScreen owner.
     */
    static TaskScreen getOwner(UseItemAction action) {
        return action.owner;
    }
}
