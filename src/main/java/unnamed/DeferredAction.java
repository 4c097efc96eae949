/*
 * Confirmation callback for a ShortcutSettings dialog: when either of two keys is pressed it
 * removes the dialog, then with refresh set sends the screen's skill slots via sendCmd12001 and
 * marks the screen busy, and without it closes the screen. A third key alone removes the dialog
 * unless the screen's state is 2; other input does nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

// 延迟操作 - 用于确认对话框的按钮回调
final class DeferredAction implements Action {
	private final ShortcutSettings shop;
	private final MessageDialog item;
	private final boolean refresh;

	DeferredAction(ShortcutSettings shop, MessageDialog item, boolean refresh) {
		this.shop = shop;
		this.item = item;
		this.refresh = refresh;
	}

	public final void execute() {
		if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
			if (GameCanvas.isKeyPressed(262144)) {
				if (ShortcutSettings.getState(shop) == 2)
					return;
				UiResources.getInstance().removeWidget(item);
			}
			return;
		}
		UiResources.getInstance().removeWidget(item);
		if (refresh) {
			GameManager.getInstance().connection.sendCmd12001(ShortcutSettings.getSkillSlots(shop));
			ShortcutSettings.setBusy(shop, true);
			return;
		}
		ShortcutSettings.closeScreen(shop);
	}
}
