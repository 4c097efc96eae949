/*
 * Handles a select menu on the social page. Key 0x20000 or 0x2000 passes the page's selected id
 * and name to sendNamedAction and closes the menu, while 0x40000 only closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class SubmitAction implements Action
{
	public final void execute()
	{
		if (!GameCanvas.isKeyPressed(0x20000)
				&& !GameCanvas.isKeyPressed(0x2000))
		{
			if (GameCanvas.isKeyPressed(0x40000))
			{
				UiResources.getInstance().removeWidget(selectmenu);
			}
			return;
		}
		GameManager.getInstance().connection
				.sendNamedAction(SocialPage.selectedIdOf(social),
						SocialPage.selectedNameOf(social));
		UiResources.getInstance().removeWidget(selectmenu);
	}
	
	private final SelectMenu selectmenu;
	private final SocialPage social;
	
	SubmitAction(SocialPage socialpage, SelectMenu selectmenu)
	{
		social = socialpage;
		this.selectmenu = selectmenu;
	}
}
