/*
 * Handler for the gift shop's SelectMenu: keys 131072 or 8192 run the selected row's action and
 * then remove the menu, while key 262144 only removes it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class SkillBarAction
implements Action
{
	SkillBarAction(GiftShop giftShop, SelectMenu panel)
	{
		this.parent = giftShop;
		this.dialogPanel = panel;
	}
	private final SelectMenu dialogPanel;
	private final GiftShop parent;
	public final void execute()
	{
		if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
			switch (this.dialogPanel.getSelected())
			{
			case 0: 
				// Row 0 opens the buy dialog with the name, note and gem and gold prices found at
				// the current tab and index.
				int packageIndex = GiftShop.getCurrentIndex(this.parent);

				String name = GiftShop.getItemNames(this.parent)[GiftShop.getSelectedTab(this.parent)][packageIndex];

				String selected = GiftShop.getNotes(this.parent)[GiftShop.getSelectedTab(this.parent)][packageIndex];

				long priceGem = GiftShop.getGemValues(this.parent)[GiftShop.getSelectedTab(this.parent)][packageIndex];

				long priceGold = GiftShop.getGoldValues(this.parent)[GiftShop.getSelectedTab(this.parent)][packageIndex];
				ItemPurchasePanel.openBuyDialog(name, selected, priceGem, priceGold);
				break;
			case 1: 
				// Row 1 sends the current entry's note with command 6016.
				String note = GiftShop.getNotes(this.parent)[GiftShop.getSelectedTab(this.parent)][GiftShop.getCurrentIndex(this.parent)];
				
				GameManager.getInstance().connection.sendCmd6016(note);
				
				break;
			case 2: 
				RechargeScreen.sendRechargeRequest();
				break;
			case 3: 
				PacketSender socket = GameManager.getInstance().connection;
				// The one-byte request 21003 is sent only when failsToAcquire returns false.
				if (!socket.failsToAcquire())
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(out);
					try
					{
						// The body is a single zero byte, sent as message 21003 through the
						// untagged send.
						dos.write(0);

						GameManager.getInstance().getSocket().sendMessageNoTag(0, 21003, out.toByteArray());
						dos.close();
						out.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
				break;
			case 4: 
				// Row 4 switches the shop to state 2.
				this.parent.setState(2);
				break;
			}
			// Runs for every row, including rows past 4, which do nothing else.
			UiResources.getInstance().removeWidget(this.dialogPanel);
		} else if (GameCanvas.isKeyPressed(262144)) {
			UiResources.getInstance().removeWidget(this.dialogPanel);
		}
	}
}
