/*
 * Handles a two-action SelectMenu on a SocialPage: key 16 or choice 0 tracks the selected entry,
 * and key 32 or choice 1 calls PacketSender.sendDeletePlayer with code 1, where the room menus use
 * 0. The confirm keys 131072 and 8192 run the highlighted choice, and 2 or any other index does
 * nothing. Every handled key closes the menu, and 32768 or 262144 close it without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class TeamMenuChoiceAction implements Action
{

    TeamMenuChoiceAction(SocialPage socialpage, SelectMenu menu)
    {
        socialPage = socialpage;
        selectMenu = menu;
    }

    public final void execute()
    {
        if(GameCanvas.isKeyPressed(16))
        {
            SocialPage.trackSelected(socialPage);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32))
        {
            PacketSender.sendDeletePlayer((byte)1, SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144))
            UiResources.getInstance().removeWidget(selectMenu);
        else
        if(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192))
        {
            switch(selectMenu.getSelected())
            {
            case 0: // '\0'
                SocialPage.trackSelected(socialPage);
                break;

            case 1: // '\001'
                PacketSender.sendDeletePlayer((byte)1, SocialPage.selectedIdOf(socialPage));
                break;

            case 2: // '\002'
            default:
            	
            }
            UiResources.getInstance().removeWidget(selectMenu);
        }
    }

    private final SocialPage socialPage;
    private final SelectMenu selectMenu;
}
