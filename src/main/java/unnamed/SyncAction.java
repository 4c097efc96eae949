/*
 * Confirmation callback for a FamilyScreen dialog: either of two keys sends sendDualIdAction with
 * code 0, a third key alone sends code 1, each with the target's leader and family ids, and both
 * then remove the dialog. The screen argument is not kept.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class SyncAction implements Action {
	private final FamilyInfo target;
	private final MessageDialog task;

	SyncAction(FamilyScreen screen, FamilyInfo target, MessageDialog task) {
		this.target = target;
		this.task = task;
	}

	public final void execute() {
		if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
			if (GameCanvas.isKeyPressed(262144)) {
				PacketSender.sendDualIdAction((byte) 1, target.leaderId, target.familyId);
				UiResources.getInstance().removeWidget(task);
			}
			return;
		}
		PacketSender.sendDualIdAction((byte) 0, target.leaderId, target.familyId);
		UiResources.getInstance().removeWidget(task);
	}
}
