/*
 * Acts on a mail dialog. Key 0x20000 or 0x2000 sends the stored id array through sendCmd460, asks
 * the mail list for a page, marks that list loaded and closes the dialog. Key 0x40000 only closes
 * it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ApplyArrayAction implements Action
{
	@Override
	public final void execute()
	{
		if (!GameCanvas.isKeyPressed(0x20000)
				&& !GameCanvas.isKeyPressed(0x2000))
		{
			if (GameCanvas.isKeyPressed(0x40000))
			{
				UiResources.getInstance().removeWidget(messagedialog);
			}
			return;
		}
		GameManager.getInstance().connection.sendCmd460(aId);
		// The list is reached through the handler passed to the constructor, so both the page
		// request and the loaded flag act on that handler's list.
		MailListMenuAction.getMailList(mailactionhandler).requestPage();
		MailListScreen.setLoaded(MailListMenuAction.getMailList (mailactionhandler), true);
		UiResources.getInstance().removeWidget(messagedialog);
	}
	
	private final MessageDialog messagedialog;
	private final long aId[];
	private final MailListMenuAction mailactionhandler;
	
	ApplyArrayAction(MailListMenuAction mailactionhandler1, long aId[],
			MessageDialog messagedialog)
	{
		mailactionhandler = mailactionhandler1;
		this.aId = aId;
		this.messagedialog = messagedialog;
	}
}
