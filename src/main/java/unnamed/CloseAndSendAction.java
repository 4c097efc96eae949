/*
 * Confirms a dialog and, on confirmation, sends message 5203 with an empty body. Key 0x40000 is
 * checked first, so if it is down together with 0x20000 or 0x2000, the dialog only closes and
 * nothing is sent.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class CloseAndSendAction implements Action
{
	public final void execute()
	{
		if (GameCanvas.isKeyPressed(0x40000))
		{
			UiResources.getInstance().removeWidget(dialog);
			return;
		}
		if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x2000))
		{
			UiResources.getInstance().removeWidget(dialog);
			PacketSender socketconnection;
			// The dialog is removed first. Message 5203 goes out only when failsToAcquire() returns
			// false.
			if (!(socketconnection = GameManager.getInstance().connection)
					.failsToAcquire())
			{
				// Nothing is ever written to this stream, so toByteArray() yields a zero-length
				// payload.
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(
						bytearrayoutputstream);
				try
				{
					GameManager.getInstance()
							.getSocket()
							.sendMessageNoTag(
									(byte) 0,
									(short) 5203,
									bytearrayoutputstream
											.toByteArray());
					dataoutputstream.close();
					bytearrayoutputstream.close();
					return;
				}
				catch (IOException ioexception)
				{
					// On IOException the trace is printed and execute ends without rethrowing; the
					// dialog has already been removed above.
					ioexception.printStackTrace();
				}
			}
		}
	}
	
	private final MessageDialog dialog;
	
	/**
	 * The ScreenMenuAction argument is not stored; only the dialog is kept.
	 */
	CloseAndSendAction(final ScreenMenuAction screenmenuaction,
			final MessageDialog dialog)
	{
		this.dialog = dialog;
	}
}
