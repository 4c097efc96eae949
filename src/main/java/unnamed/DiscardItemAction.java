/*
 * Handles keys for the owner's dialog box. On key 0x20000 or 8192, the instruct at the selected
 * row is sent as a data command if it is positive; otherwise the dialog is closed. Key 0x40000
 * always closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class DiscardItemAction implements Action {
    private final PlayerRole owner;

    DiscardItemAction(PlayerRole role) {
        owner = role;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(8192)) {
            // A zero or negative entry closes the dialog instead of sending. After a send the
            // dialog stays open.
            if (PlayerRole.getDeadInstructs(owner)[owner.dialogBox.getSelectedIndex()] > 0) {
                PacketSender.sendDataCommand(PlayerRole.getDeadInstructs(owner)[owner.dialogBox.getSelectedIndex()]);
            } else {
                UiResources.getInstance().removeWidget(owner.dialogBox);
                // Clearing the field means the owner no longer holds the removed widget.
                owner.dialogBox = null;
            }
        } else if (GameCanvas.isKeyPressed(0x40000)) {
            UiResources.getInstance().removeWidget(owner.dialogBox);
            owner.dialogBox = null;
        }
    }
}
