/*
 * On either key 0x20000 or 0x2000 it closes the menu, sets the bag screen to state 1 and sends the
 * use request for the target item. Any other key leaves the menu open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ConsumeItemAction implements Action {

    ConsumeItemAction(final ItemBagScreen owner, final SelectMenu item, final Item2 target) {
        this.owner = owner;
        this.item = item;
        this.target = target;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x2000)) {
            UiResources.getInstance().removeWidget(item);
            owner.setState(1);
            ItemBagScreen.sendUseItem(owner, target);
            return;
        }
    }

    private final ItemBagScreen owner;
    private final SelectMenu item;
    private final Item2 target;
}
