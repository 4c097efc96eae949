package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Listener of CopyMenu's "是否确定取消排队?" dialog (a dungeon the player queues for). Confirm sends
 * the queue request (60009 with the dungeon title) again, which the server takes as leaving the
 * queue; 262144 only closes the dialog.
 */
final class SendStringTask implements Action {
	private final String title;
	private final MessageDialog dialog;

	SendStringTask(CopyMenu menu, String title, MessageDialog dialog) {
		this.title = title;
		this.dialog = dialog;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
			GameManager.getInstance().connection.sendCmd60009(this.title);
			UiResources.getInstance().removeWidget(this.dialog);
		} else if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.dialog);
		}
	}
}
