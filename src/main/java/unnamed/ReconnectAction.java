/*
 * Handles the keys on a MessageDialog over a ComboSettingsScreen. On either of two key codes,
 * reconnect mode sends the screen's slots through sendCmd12003, and the other mode refreshes the
 * view. Both paths, and a third key code, remove the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ReconnectAction implements Action {
	private final boolean reconnect;
	private final MessageDialog pendingItem;
	private final ComboSettingsScreen screen;

	ReconnectAction(ComboSettingsScreen screen, boolean reconnect, MessageDialog pendingItem) {
		this.screen = screen;
		this.reconnect = reconnect;
		this.pendingItem = pendingItem;
	}

	public final void execute() {
		if(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			if(this.reconnect) {
				boolean busy;
				// A true result counts as busy and shows a message; the screen is marked modified
				// only when the send returns false.
				if(busy = GameManager.getInstance().connection.sendCmd12003(ComboSettingsScreen.getSlots(this.screen)))
					GameManager.getInstance().showDialog(1, "网络繁忙，请稍后重联");
				else
					ComboSettingsScreen.setModified(this.screen, true);
			} else
				ComboSettingsScreen.refreshView(this.screen);
			UiResources.getInstance().removeWidget(this.pendingItem);
		} else if(GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.pendingItem);
	}
}
