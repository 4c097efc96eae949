/*
 * Confirms sending a text value. Key 131072 or 8192 passes code and s to sendDataWithText and
 * closes the dialog, while key 262144 closes it without sending anything.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class SetStringTask implements Action
{

	private final MessageDialog	window;

	private final int	code;

	private final String s;

	SetStringTask( BattleScene scene, int code, String s, MessageDialog window )
	{
		this.code = code;
		this.s = s;
		this.window = window;
	}

	public final void execute()
	{
		if ( GameCanvas.isKeyPressed( 131072 )
			|| GameCanvas.isKeyPressed( 8192 ) )
		{
			PacketSender.sendDataWithText( code, s );
			UiResources.getInstance().removeWidget( this.window );
		}
		else if ( GameCanvas.isKeyPressed( 262144 ) )
		{
			UiResources.getInstance().removeWidget( this.window );
			return;
		}
	}
}
