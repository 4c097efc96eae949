/*
 * Handles the SelectMenu for a team member on a SocialPage. Keys 16, 32, 64, 128, 256 and 512 act
 * directly as choices 0 to 5: track the member, kick, show a type-1 notice dialog, follow,
 * promote, or set the page's subMode to 1. The confirm keys 8192 and 131072 run the highlighted
 * choice, and choice 6 or an unknown index only closes the menu. Every handled key closes the
 * menu, and 32768 or 262144 close it without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class TeamMenuAction implements Action
{

    TeamMenuAction(SocialPage socialpage, SelectMenu menu)
    {
        socialPage = socialpage;
        selectMenu = menu;
    }

    public final void execute()
    {
        // Only the first matching key in this chain acts on each call; the member id is read from
        // the page when the key is pressed.
        if(GameCanvas.isKeyPressed(16))
        {
            SocialPage.trackSelected(socialPage);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32))
        {
            PacketSender.sendTeamKick(SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(64))
        {
            GameManager.getInstance().showDialog(1, "\u6B64\u529F\u80FD\u5360\u672A\u5F00\u653E");
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(128))
        {
            PacketSender.sendTeamFollow(SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(256))
        {
            PacketSender.sendTeamPromote(SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(512))
        {
            // This choice sends no packet; it only sets the page's subMode field to 1.
            socialPage.subMode = 1;
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144))
            UiResources.getInstance().removeWidget(selectMenu);
        else
        if(GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072))
        {
            // Indexes follow the shortcut keys above; the menu is removed after the switch in
            // every case.
            switch(selectMenu.getSelected())
            {
            case 0: // '\0'
                SocialPage.trackSelected(socialPage);
                break;

            case 1: // '\001'
                PacketSender.sendTeamKick(SocialPage.selectedIdOf(socialPage));
                break;

            case 2: // '\002'
                GameManager.getInstance().showDialog(1, "\u6B64\u529F\u80FD\u5360\u672A\u5F00\u653E");
                break;

            case 3: // '\003'
                PacketSender.sendTeamFollow(SocialPage.selectedIdOf(socialPage));
                break;

            case 4: // '\004'
                PacketSender.sendTeamPromote(SocialPage.selectedIdOf(socialPage));
                break;

            case 5: // '\005'
                socialPage.subMode = 1;
                break;

            case 6: // '\006'
                UiResources.getInstance().removeWidget(selectMenu);
                break;

            default:
            	break;
            }
            UiResources.getInstance().removeWidget(selectMenu);
        }
    }

    private final SocialPage socialPage;
    private final SelectMenu selectMenu;
}
