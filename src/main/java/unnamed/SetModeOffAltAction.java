/*
 * Handles the keys for a clan panel confirmation dialog. Key 131072 sends command 493 with mode
 * byte 0 and the panel target's lastTime, then closes the dialog. Key 262144 closes it without
 * sending, and any other key leaves it open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class SetModeOffAltAction implements Action {
    private final ClanMenuAction panel;
    private final MessageDialog dialog;

    SetModeOffAltAction(ClanMenuAction panel, MessageDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(131072)) {
            GameManager.getInstance().connection.sendCmd493((byte) 0, ClanMenuAction.getTarget(this.panel).lastTime);
            UiResources.getInstance().removeWidget(this.dialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.dialog);
        }
    }
}
