/*
 * Asks to confirm a bag action through a message dialog. The confirm key closes the dialog and,
 * when failsToAcquire returns false, sends message 6010 carrying one zero byte. The cancel key
 * only closes the dialog.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ExpandBagAction implements Action
{
	private final MessageDialog pending;
	
	/**
	 * Only the dialog is kept; the owner argument is ignored.
	 */
	ExpandBagAction(ItemBagScreen owner, MessageDialog pending)
	{
		this.pending = pending;
	}
	
	public final void execute()
	{
		// The dialog is closed before anything is sent, whatever failsToAcquire returns.
		if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192))
		{
			//退出当前界面
			UiResources.getInstance().removeWidget(this.pending);
			
			final PacketSender connection = GameManager.getInstance().connection;
			// Message 6010 with a single 0 byte is sent only when failsToAcquire returns false.
			if (!connection.failsToAcquire())
			{
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(data);
				try
				{
					dos.writeByte(0);
					GameManager.getInstance().getSocket().sendMessageNoTag(0, 6010, data.toByteArray());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally 
				{
					// Each close is in its own try, so a failure closing the first stream still
					// lets the second close. Exceptions from closing are dropped.
					try
					{
						dos.close();
					}
					catch (IOException e)
					{
					}
					try
					{
						data.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		else if (GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.pending);
	}
}
