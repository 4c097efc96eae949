/*
 * Handles a select menu for an item. Key 0x20000 or 0x2000 closes the menu and, when entry 0 is
 * selected, sends command 6008 with the item's serial. Key 0x40000 only closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class SelectAction implements Action {
	private final SelectMenu selectMenu;
	private final Item2 removeItem;

	SelectAction(TradeScreen tradescreen,
			SelectMenu selectmenu, Item2 item2) {
		selectMenu = selectmenu;
		removeItem = item2;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(0x20000)
				|| GameCanvas.isKeyPressed(0x2000)) {
			UiResources.getInstance().removeWidget(
					selectMenu);
			// Any other selected index closes the menu without sending.
			switch (selectMenu.getSelected()) {
			case 0:
				GameManager.getInstance().connection.sendCmd6008(removeItem.serial);
				return;
			}
			return;
		}
		if (GameCanvas.isKeyPressed(0x40000))
			UiResources.getInstance().removeWidget(
					selectMenu);
	}
}
