/*
 * Mail confirm handler: keys 131072 or 8192 send command 460 with the viewed mail's id, notify the
 * mailbox, clear the view and close the dialog; key 262144 only closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ItemSyncAction
implements Action
{
	ItemSyncAction(MailViewMenuAction mailActionHandler2, MessageDialog dialog)
	{
		this.parent = mailActionHandler2;
		this.dialogPanel = dialog;
	}
	private final MessageDialog dialogPanel;
	private final MailViewMenuAction parent;
	public final void execute()
	{
		if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192)))
		{
			// The id goes in a one-element array; notify and clear then act on the same folder.
			GameManager.getInstance().connection.sendCmd460(new long[] { MailScreen.getMailId(MailViewMenuAction.getFolder(this.parent)) });
			MailScreen.notifyMailbox(MailViewMenuAction.getFolder(this.parent));
			MailScreen.clearView(MailViewMenuAction.getFolder(this.parent));
			UiResources.getInstance().removeWidget(this.dialogPanel);
		}
		else if (GameCanvas.isKeyPressed(262144))
		{
			UiResources.getInstance().removeWidget(this.dialogPanel);
		}
	}
}
