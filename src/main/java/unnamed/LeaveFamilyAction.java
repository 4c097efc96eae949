package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class LeaveFamilyAction implements Action {
	private final FamilyScreen owner;

	LeaveFamilyAction(FamilyScreen owner) {
		this.owner = owner;
	}

	/**
	 * On a confirm key, sends message 5/488 with an empty payload, but only when failsToAcquire
	 * returns false. The confirm dialog stays open in that case. Key 262144 removes it.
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
							.sendMessage(5, 0, 488, bytes.toByteArray());
					out.close();
					bytes.close();
				} catch (IOException e) {
					IOException error = e;
					e.printStackTrace();
				}
			}
		} else if (com.zalvetor.engine.GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(
					FamilyScreen.getConfirmDialog(owner));
		}
	}
}
