package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Listener of CopyMenu's "额外进入副本需要消耗一张[秘境地图],是否增次?" dialog (a dungeon whose entries
 * are used up). Confirm asks to enter the dungeon again (60002 with its title), which spends the
 * map; 262144 only closes the dialog.
 */
final class SendChatStringTask implements Action {
	private final String title;
	private final MessageDialog dialog;

	SendChatStringTask(CopyMenu menu, String title, MessageDialog dialog) {
		this.title = title;
		this.dialog = dialog;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			GameManager.getInstance().connection.sendCmd60002(this.title);
			UiResources.getInstance().removeWidget(this.dialog);
		} else if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.dialog);
		}
	}
}
