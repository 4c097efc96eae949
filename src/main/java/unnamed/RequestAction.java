/*
 * Answers the trade screen's cancel dialog. Key 0x20000 or 0x2000 sends message 6213 and closes
 * the dialog, while 0x40000 closes it without sending. The dialog is closed after the send
 * attempt, whether the send was skipped, succeeded or threw.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class RequestAction implements Action {
	private final TradeScreen screen;

	RequestAction(TradeScreen tradescreen) {
		screen = tradescreen;
	}

	public final void execute() {
		if (!GameCanvas.isKeyPressed(0x20000)
				&& !GameCanvas.isKeyPressed(0x2000)) {
			if (GameCanvas.isKeyPressed(0x40000))
				UiResources.getInstance().removeWidget(
						TradeScreen.getCancelDialog(screen));
			return;
		}
		PacketSender socketconnection;
		// Message 6213 has an empty body and is sent only when failsToAcquire() returns false.
		if (!(socketconnection = GameManager.getInstance().connection)
				.failsToAcquire()) {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			try {
				GameManager
						.getInstance()
						.getSocket()
						.sendMessageNoTag(
								(byte) 0,
								(short) 6213,
								bytearrayoutputstream.toByteArray());
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				// Each close has its own try, so one failing close does not skip the other.
				try {
					dataoutputstream.close();
				} catch (IOException ioexception1) {
				}
				try {
					bytearrayoutputstream.close();
				} catch (IOException ioexception2) {
				}
			}
		}
		UiResources.getInstance().removeWidget(
				TradeScreen.getCancelDialog(screen));
	}
}
