/*
 * Confirms a trade. Key 0x20000 or 0x2000 sends command 6211 and closes the screen's confirm
 * dialog, while 0x40000 closes it without sending.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ConfirmTradeAction implements Action {
	private final TradeScreen screen;

	ConfirmTradeAction(TradeScreen tradescreen) {
		screen = tradescreen;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(0x20000)
				|| GameCanvas.isKeyPressed(0x2000)) {
			GameManager.getInstance().connection.sendCmd6211();
			// The dialog is fetched from the screen on each key press rather than held in this
			// action.
			UiResources.getInstance().removeWidget(
					TradeScreen.getConfirmDialog(screen));
			return;
		}
		if (GameCanvas.isKeyPressed(0x40000))
			UiResources.getInstance().removeWidget(
					TradeScreen.getConfirmDialog(screen));
	}
}
