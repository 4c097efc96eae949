/*
 * Handles keys while a trade-item dialog is open. Key 0x20000 sends command 6211 and then closes
 * the dialog, key 0x40000 only closes it, and any other key does nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class AcceptTradeFinishAction implements Action {
	private final MessageDialog tradeItemDialog;

	AcceptTradeFinishAction(TradeScreen tradescreen,
			MessageDialog dialog) {
		tradeItemDialog = dialog;
	}

	public final void execute() {
		if (GameCanvas.isKeyPressed(0x20000)) {
			GameManager.getInstance().connection.sendCmd6211();
			UiResources.getInstance().removeWidget(tradeItemDialog);
			return;
		}
		if (GameCanvas.isKeyPressed(0x40000))
			UiResources.getInstance().removeWidget(tradeItemDialog);
	}
}
