/*
 * Handles keys for a two-entry select menu. Key 262144 just closes the menu, while key 131072 or
 * 8192 acts on the selected entry and then closes it. Entry 0 sends the target's skillId as one
 * short under message 5202, and entry 1 opens the owner's confirm dialog.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class PacketSendTask implements Action
{
	private final SelectMenu	callback;
	private final ScreenMenuAction	owner;

	PacketSendTask( ScreenMenuAction owner, SelectMenu callback )
	{
		this.owner = owner;
		this.callback = callback;
	}


	public final void execute()
	{
		if ( GameCanvas.isKeyPressed( 262144 ) )
		{
			UiResources.getInstance().removeWidget( this.callback );
			return;
		}

		if ( GameCanvas.isKeyPressed( 131072 ) || GameCanvas.isKeyPressed( 8192 ) )
		{
			// Entry 1 falls through to the default break, so every choice reaches the removeWidget
			// below.
			switch ( this.callback.getSelected() )
			{
				case 0:
				{
					PacketSender connection = GameManager.getInstance().connection;
					short targetId = ScreenMenuAction.getTarget( owner ).skillId;
					// The packet is built and sent only when failsToAcquire() returns false.
					if ( !connection.failsToAcquire() )
					{
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();

						DataOutputStream out = new DataOutputStream( buffer );

						try
						{
							// DataOutputStream writes the short as two bytes, high byte first. An
							// IOException only prints its trace, and the menu still closes.
							out.writeShort( targetId );
							
							GameManager gm = GameManager.getInstance();
							
							gm.getSocket().sendMessageNoTag( 0, 5202, buffer.toByteArray() );

							out.close();

							buffer.close();
						}
						catch ( IOException ex )
						{
							ex.printStackTrace();
						}
					}
					break;
				}
				case 1:
				{
					ScreenMenuAction.showConfirmDialog( this.owner );
				}
				default:
					break;
			}

			UiResources.getInstance().removeWidget( this.callback );
		}
		return;
	}
}
