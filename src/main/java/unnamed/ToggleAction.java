/*
 * Answers the trade request dialog. Key 0x20000 or 0x2000 closes it and sends 6203 with 1, while
 * 0x40000 closes it and sends 6203 with 0.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ToggleAction implements Action
{
	public final void execute()
	{
		if (!GameCanvas.isKeyPressed(0x20000)
				&& !GameCanvas.isKeyPressed(0x2000))
		{
			if (GameCanvas.isKeyPressed(0x40000))
			{
				UiResources.getInstance().removeWidget(TradeScreen.getRequestDialog());
				PacketSender.sendCmd6203((byte) 0);
			}
			return;
		}
		UiResources.getInstance().removeWidget(TradeScreen.getRequestDialog());
		PacketSender.sendCmd6203((byte) 1);
	}
	
	ToggleAction()
	{
	}
}
