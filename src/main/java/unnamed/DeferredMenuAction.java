/*
 * Applies the entry picked in a SelectMenu popup to one ItemSearchPage filter, chosen by the
 * page's selectedIndex, then removes the popup. Another key code removes the popup without
 * applying anything.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class DeferredMenuAction implements Action {
	private final SelectMenu item;
	private final ItemSearchPage menu;

	DeferredMenuAction(ItemSearchPage menu, SelectMenu item) {
		this.menu = menu;
		this.item = item;
	}

	public final void execute() {
		if(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			int i = this.item.getSelected();
			// Indexes 3 and 4, and any other value, have no case, so the pick is dropped but the
			// popup is still removed.
			switch (this.menu.selectedIndex) {
			case 0:
				this.menu.setState(i);
				break;
			case 1:
				ItemSearchPage.applyCareerIndex(this.menu, i);
				break;
			case 2:
				ItemSearchPage.applyQualityIndex(this.menu, i);
				break;
			case 5:
				ItemSearchPage.applySlotIndex(this.menu, i);
				break;
			case 6:
				ItemSearchPage.applyMaterialIndex(this.menu, i);
			}
			UiResources.getInstance().removeWidget(this.item);
		} else if(GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.item);
	}
}
