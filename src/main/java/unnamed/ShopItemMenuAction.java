/*
 * Handles a three-row menu over the selected ItemShop item. Row 0 starts a purchase and row 1 asks
 * the server for the item's details; row 2 and key 262144 just close the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ShopItemMenuAction implements Action {
    private final ItemShop panel;
    private final SelectMenu option;

    ShopItemMenuAction(ItemShop panel, SelectMenu option) {
        this.panel = panel;
        this.option = option;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            // No default case, so a selection outside 0..2 leaves the menu open.
            switch (this.option.getSelected()) {
                case 0: {
                    // The item is looked up through the panel's selectedIndex when the key is
                    // pressed, so that index must still fall inside the panel's item array. 99 and
                    // 1 are passed to startBuyFrom unchanged.
                    ItemShop.startBuyFrom(this.panel, 99, 1, ItemShop.getItemsOf(this.panel)[this.panel.selectedIndex]);
                    UiResources.getInstance().removeWidget(this.option);
                    break;
                }
                case 1: {
                    // Requests the details (6016) of the selected item by its key.
                    GameManager.getInstance().connection.sendCmd6016(ItemShop.getItemsOf(this.panel)[this.panel.selectedIndex].key);
                    UiResources.getInstance().removeWidget(this.option);
                    break;
                }
                case 2: {
                    UiResources.getInstance().removeWidget(this.option);
                }
            }
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.option);
        }
    }
}
