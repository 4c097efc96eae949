/*
 * Handles a two-entry extract menu. On key 0x20000 or 0x2000, entry 0 opens the precise-extract
 * confirmation for the target item, entry 1 the normal one, and the menu then closes. Key 0x40000
 * only closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ItemLayerAction implements Action {

    ItemLayerAction(final ItemBagScreen owner, final SelectMenu item, final Item2 target) {
        this.owner = owner;
        this.item = item;
        this.target = target;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x2000)) {
            switch (item.getSelected()) {
                // Any other selection only closes the menu.
                default: 
                    break;
                case 0: 
                    ItemBagScreen.confirmPreciseExtract(owner, target);
                    break;
                case 1: 
                    ItemBagScreen.confirmNormalExtract(owner, target);
                    break;
            }
            // The removal comes after the switch, so the menu closes whichever entry was picked.
            UiResources.getInstance().removeWidget(item);
            return;
        }
        if (GameCanvas.isKeyPressed(0x40000)) {
            UiResources.getInstance().removeWidget(item);
        }
    }

    private final ItemBagScreen owner;
    private final SelectMenu item;
    private final Item2 target;
}
