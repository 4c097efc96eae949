/*
 * Handles the SelectMenu for a selected player on a SocialPage. Keys 16, 32, 64, 128, 256 and 512
 * act directly as choices 0 to 5: track, open chat, view siege, open mail, send a team request,
 * and delete the player with code 0. The confirm keys 8192 and 131072 run the highlighted choice,
 * and 6 or any other index does nothing. Every handled key closes the menu, and 32768 or 262144
 * close it without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class RoomMenuAction implements Action
{

    RoomMenuAction(SocialPage socialpage, SelectMenu menu)
    {
        socialPage = socialpage;
        selectMenu = menu;
    }

    public final void execute()
    {
        // Only the first matching key in this chain acts on each call; the player id is read
        // through SocialPage.selectedIdOf when the key is pressed.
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
        if(GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144))
            UiResources.getInstance().removeWidget(selectMenu);
        else
        if(GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072))
        {
            // Indexes follow the order of the shortcut keys; the menu is closed after the switch
            // whatever was chosen.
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
            default:
                break;
            }
            UiResources.getInstance().removeWidget(selectMenu);
            return;
        }
        else
        if(GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768))
            UiResources.getInstance().removeWidget(selectMenu);
    }

    private final SocialPage socialPage;
    private final SelectMenu selectMenu;
}
