/*
 * Handles key input for a two-entry SelectMenu raised from an EnhanceScreen. Either of two key
 * codes records slot 1 or 2 and the given Item2 on the screen, sends command 6220 with that slot
 * and the item's serial, then removes the menu. Key 262144 removes the menu without sending.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class EnhanceTypeMenuAction implements Action {
    private final SelectMenu item;
    private final Item2 view;
    private final EnhanceScreen panel;

    EnhanceTypeMenuAction(EnhanceScreen panel, SelectMenu item, Item2 view) {
        this.panel = panel;
        this.item = item;
        this.view = view;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(131072)) {
            if (!GameCanvas.isKeyPressed(8192)) {
                if (GameCanvas.isKeyPressed(262144)) {
                    UiResources.getInstance().removeWidget(this.item);
                }

                return;
            }
        }

        SelectMenu menu = this.item;
        // A selection other than 0 or 1 sends nothing, yet the menu is still removed.
        switch (menu.getSelected()) {
            case 0:
                this.sendUse((byte)1, this.view);
                break;
            case 1:
                this.sendUse((byte)2, this.view);
        }

        UiResources.getInstance().removeWidget(this.item);
    }

    private void sendUse(byte slot, Item2 target) {
        EnhanceScreen.setSlot(this.panel, slot);
        EnhanceScreen.setSelected(this.panel, target);
        GameManager.getInstance().connection.sendCmd6220(EnhanceScreen.getSlot(this.panel), target.serial);
    }
}
