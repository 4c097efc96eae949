/*
 * Handles key input for a two-entry route menu opened for a MailSummary item. Confirm keys 131072
 * or 8192 act on the menu's highlighted entry, while keys 16 and 32 pick entry 0 or 1 directly.
 * Entry 0 sends a path-find request with the item's note. Entry 1 opens a confirmation dialog and
 * gives this action to the dialog's listener. Key 262144 only closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class AcceptableTaskRouteAction
implements Action {
    private final SelectMenu menu;
    private final MailSummary item;

    AcceptableTaskRouteAction(TaskScreen task, SelectMenu menu, MailSummary item) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            int selection = this.menu.getSelected();
            // Selections other than 0 and 1 fall through to the menu removal below and do nothing
            // else.
            if (selection == 0) {
                GameManager.getInstance().connection.sendPathFind(this.item.note);
                UiResources.getInstance().removeWidget(this.menu);
            } else if (selection == 1) {
                // On the confirm-key path the dialog gets a SlotBagAction; on the key-32 path it
                // gets a CheckedBagAction. Both are built from this action and the dialog.
                MessageDialog messageDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
                messageDialog.showWithButtons("\u63d0\u793a", "\u786e\u5b9a", "\u8fd4\u56de", "\u76f4\u63a5\u4f20\u9001\u9700\u8981\u6d88\u8017\u795e\u884c\u7b26\u4e00\u679a\uff0c\u662f\u5426\u4f20\u9001\uff1f");
                messageDialog.addListener(new SlotBagAction(this, messageDialog));
            }
            UiResources.getInstance().removeWidget(this.menu);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.menu);
        } else if (GameCanvas.isKeyPressed(16)) {
            GameManager.getInstance().connection.sendPathFind(this.item.note);
            UiResources.getInstance().removeWidget(this.menu);
        } else if (GameCanvas.isKeyPressed(32)) {
            MessageDialog messageDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
            messageDialog.showWithButtons("\u63d0\u793a", "\u786e\u5b9a", "\u8fd4\u56de", "\u76f4\u63a5\u4f20\u9001\u9700\u8981\u6d88\u8017\u795e\u884c\u7b26\u4e00\u679a\uff0c\u662f\u5426\u4f20\u9001\uff1f");
            messageDialog.addListener(new CheckedBagAction(this, messageDialog));
            UiResources.getInstance().removeWidget(this.menu);
        }
    }

    /**
     * Static accessor for the item, for code holding an AcceptableTaskRouteAction reference.
     */
    static MailSummary getItem(AcceptableTaskRouteAction action) {
        return action.item;
    }
}
