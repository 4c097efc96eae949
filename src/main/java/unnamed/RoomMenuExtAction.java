/*
 * Handles the selected-player SelectMenu on a SocialPage and matches RoomMenuAction except for a
 * seventh choice. Keys 16 to 512 act directly as choices 0 to 5: track, chat, siege view, mail,
 * team request, and delete with code 0. Key 1024 is choice 6, which calls
 * PacketSender.sendCmd40008 with 2 and the selected id. The confirm keys 8192 and 131072 run the
 * highlighted choice. Every handled key closes the menu, and 32768 or 262144 close it without
 * acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class RoomMenuExtAction implements Action
{

    RoomMenuExtAction(SocialPage socialpage, SelectMenu menu)
    {
        socialPage = socialpage;
        selectMenu = menu;
    }

    public final void execute()
    {
        // Keys are tested in this order, and only the first match acts on each call; the id is
        // read from the page at that moment.
        if(GameCanvas.isKeyPressed(16))
        {
            SocialPage.trackSelected(socialPage);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32))
        {
            SocialPage.openChatOf(socialPage);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(64))
        {
            SocialPage.viewSiegeOf(socialPage);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(128))
        {
            SocialPage.openMailOf(socialPage);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(256))
        {
            PacketSender.sendRequestTeam(SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(512))
        {
            PacketSender.sendDeletePlayer((byte)0, SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(1024))
        {
            PacketSender.sendCmd40008((byte)2, SocialPage.selectedIdOf(socialPage));
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144))
            UiResources.getInstance().removeWidget(selectMenu);
        else
        if(GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072))
        {
            // Indexes follow the shortcut keys, 1024 included; an unknown index only closes the
            // menu.
            switch(selectMenu.getSelected())
            {
            case 0: // '\0'
                SocialPage.trackSelected(socialPage);
                break;

            case 1: // '\001'
                SocialPage.openChatOf(socialPage);
                break;

            case 2: // '\002'
                SocialPage.viewSiegeOf(socialPage);
                break;

            case 3: // '\003'
                SocialPage.openMailOf(socialPage);
                break;

            case 4: // '\004'
                PacketSender.sendRequestTeam(SocialPage.selectedIdOf(socialPage));
                break;

            case 5: // '\005'
                PacketSender.sendDeletePlayer((byte)0, SocialPage.selectedIdOf(socialPage));
                break;

            case 6: // '\006'
                PacketSender.sendCmd40008((byte)2, SocialPage.selectedIdOf(socialPage));
                break;

            default:
                break;
            }
            UiResources.getInstance().removeWidget(selectMenu);
        }
        else
        if(GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768))
            UiResources.getInstance().removeWidget(selectMenu);
    }

    private final SocialPage socialPage;
    private final SelectMenu selectMenu;
}
