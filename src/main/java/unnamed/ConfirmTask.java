package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * Listener of the server's dungeon prompt (CopyMenu.readConfirmDialog). The dialog shows only
 * "确定" when danger is nonzero and only "返回" otherwise, so the key of that one button closes it.
 */
final class ConfirmTask implements Action {
	private final byte danger;
	private final MessageDialog dialog;

	ConfirmTask(byte danger, MessageDialog dialog) {
		this.danger = danger;
		this.dialog = dialog;
	}

	public final void execute() {
		if (this.danger != 0) {
			if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
				UiResources.getInstance().removeWidget(this.dialog);
			}
		} else if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.dialog);
		}
	}
}
