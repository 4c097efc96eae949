/*
 * On either of two key codes, refreshes a ComboSettingsScreen's items and then removes its
 * MessageDialog. A third key code removes the dialog without refreshing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ScreenResetAction implements Action {
	private final MessageDialog pendingItem;
	private final ComboSettingsScreen screen;

	ScreenResetAction(ComboSettingsScreen screen, MessageDialog pendingItem) {
		this.screen = screen;
		this.pendingItem = pendingItem;
	}

	public final void execute() {
		if(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			ComboSettingsScreen.refreshItems(this.screen);
			UiResources.getInstance().removeWidget(this.pendingItem);
		} else if(GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.pendingItem);
	}
}
