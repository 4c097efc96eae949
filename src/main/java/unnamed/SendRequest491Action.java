package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Confirm dialog action that sends message 5/491 with an empty payload: it cancels the pending family disband ("确认要取消家族解散?" dialog, shown while the countdown runs); onCancelDisband reads the reply.
 */
final class SendRequest491Action implements Action {
	private final FamilyScreen owner;
	private final MessageDialog dialog;

	SendRequest491Action(FamilyScreen owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * A confirm key sends, when failsToAcquire returns false, and removes the dialog. Key 262144 only
	 * removes it.
	 */
	public final void execute() {
		if (com.zalvetor.engine.GameCanvas.isKeyPressed(131072) || com.zalvetor.engine.GameCanvas.isKeyPressed(8192)) {
			PacketSender sender;
			if (!(sender = com.zalvetor.engine.GameManager.getInstance().connection)
					.failsToAcquire()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				try {
					com.zalvetor.engine.GameManager.getInstance().getSocket()
							.sendMessage(5, 0, 491, bytes.toByteArray());
					out.close();
					bytes.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			UiResources.getInstance().removeWidget(this.dialog);
		} else if (com.zalvetor.engine.GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.dialog);
		}
	}
}
