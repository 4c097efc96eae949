/*
 * Key handler for a MessageDialog: keys 131072 or 8192 send a teleport for the chosen line of the
 * owning task screen's description, and 262144 only closes the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ConfirmHintTeleportAction
implements Action
{
	ConfirmHintTeleportAction(UseItemAction useItemAction, MessageDialog dialog)
	{
		this.parent = useItemAction;
		this.dialogPanel = dialog;
	}
	private final MessageDialog dialogPanel;
	private final UseItemAction parent;
	public final void execute()
	{
		if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192)))
		{
			// The index from TaskScreen.getChoice selects the line; the dialog is removed after
			// the send.
			PacketSender.sendTeleport(TaskScreen.getDescription(UseItemAction.getOwner(this.parent)).getLines()[TaskScreen.getChoice(UseItemAction.getOwner(this.parent))]);
			UiResources.getInstance().removeWidget(this.dialogPanel);
		}
		else if (GameCanvas.isKeyPressed(262144))
		{
			UiResources.getInstance().removeWidget(this.dialogPanel);
		}
	}
}
