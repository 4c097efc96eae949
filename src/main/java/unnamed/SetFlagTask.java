/*
 * Answers a yes/no dialog for one flag. Key 131072 or 8192 calls sendCmd521 with flagId and 1, and
 * key 262144 calls it with 0; either one closes the dialog, and other keys leave it open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class SetFlagTask implements Action
{
	private final MessageDialog	window;

	private final long	flagId;

	SetFlagTask( BattleScene scene, long flagId, MessageDialog window )
	{
		this.flagId = flagId;
		this.window = window;
	}

	public final void execute()
	{
		if ( GameCanvas.isKeyPressed( 131072 )
				|| GameCanvas.isKeyPressed( 8192 ) )
		{
			PacketSender.sendCmd521( flagId, (byte) 1 );
			UiResources.getInstance().removeWidget( this.window );
		}
		else if ( GameCanvas.isKeyPressed( 262144 ) )
		{
			PacketSender.sendCmd521( flagId, (byte) 0 );
			UiResources.getInstance().removeWidget( this.window );
		}
	}
}
