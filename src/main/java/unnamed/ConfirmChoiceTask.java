package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * Listener of the settings prompt {system, shortcut bar, combo}. The confirm keys open the chosen
 * settings screen (504, 308 or 309) and remove the prompt; key 262144 only removes it. On page 2,
 * the novice guide's visit, the shortcut bar opens in its guided state.
 */
final class ConfirmChoiceTask implements Action {
	private final SelectMenu menu;
	private final int page;

	ConfirmChoiceTask(SelectMenu menu, int page) {
		this.menu = menu;
		this.page = page;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.menu);
		} else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			UiResources.getInstance().removeWidget(this.menu);
			switch (this.menu.getSelected()) {
			case 0:
				UiResources.getInstance().createWidget(504);
				break;
			case 1:
				if (this.page == 2) {
					ShortcutSettings.openGuided();
				} else {
					ShortcutSettings screen = (ShortcutSettings) UiResources.getInstance().createWidget(308);
					ShortcutSettings.reloadSnapshot(screen);
					screen.setState(1);
					ShortcutSettings.resetSelection(screen, 0);
				}
				break;
			case 2:
				UiResources.getInstance().createWidget(309);
				break;
			default:
				break;
			}
		}
	}
}
