/*
 * Polls keys on each execute: either of two key codes sends a teleport to the route target's
 * chosen destination and closes the dialog, while a third closes it without sending.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * 地图传送 确定取消对话框action
 */
final class PendingActionTask implements Action {
	// 地图传送 确定取消对话框
	private final MessageDialog action;
	private final TaskTargetRouteAction holder;

	PendingActionTask(TaskTargetRouteAction teleportAction, MessageDialog messagedialog) {
		holder = teleportAction;
		action = messagedialog;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(131072)
				|| GameCanvas.isKeyPressed(8192)) {
			// The destination is the target's description line at the index of its current choice.
			PacketSender.sendTeleport(TaskScreen.getDescription(
					TaskTargetRouteAction.getTarget(holder)).getLines()[TaskScreen
					.getChoice(TaskTargetRouteAction.getTarget(holder))]);
			UiResources.getInstance().removeWidget(action);
		} else if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(action);
		}
	}
}
