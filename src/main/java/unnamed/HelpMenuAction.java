/*
 * Handles a SelectMenu that picks a SocialPage list. Keys 16, 32, 64, 128, 256 and 512 act
 * directly as choices 0 to 5, and the confirm keys 8192 and 131072 act on the highlighted choice.
 * Choices 0, 1 and 5 call SocialPage.refreshList with 0, 2 and 1, while choices 2 to 4 show the
 * same notice dialog. Every handled key closes the menu, and keys 32768 and 262144 close it
 * without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class HelpMenuAction implements Action
{

    HelpMenuAction(SelectMenu menu)
    {
        selectMenu = menu;
    }

    public final void execute()
    {
        // Only the first matching key in this chain acts on each call.
        if(GameCanvas.isKeyPressed(16))
        {
            SocialPage.refreshList((byte)0);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32))
        {
            SocialPage.refreshList((byte)2);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(64))
        {
            GameManager.getInstance().showDialog(0, "\u6682\u672A\u5F00\u542F,\u656C\u8BF7\u671F\u5F85!");
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(128))
        {
            GameManager.getInstance().showDialog(0, "\u6682\u672A\u5F00\u542F,\u656C\u8BF7\u671F\u5F85!");
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(256))
        {
            GameManager.getInstance().showDialog(0, "\u6682\u672A\u5F00\u542F,\u656C\u8BF7\u671F\u5F85!");
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(512))
        {
            SocialPage.refreshList((byte)1);
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072))
        {
            // Uses the same mapping as the shortcut keys; choice 6 and unknown indexes only close
            // the menu.
            switch(selectMenu.getSelected())
            {
            case 0: // '\0'
                SocialPage.refreshList((byte)0);
                break;

            case 1: // '\001'
                SocialPage.refreshList((byte)2);
                break;

            case 2: // '\002'
                GameManager.getInstance().showDialog(0, "\u6682\u672A\u5F00\u542F,\u656C\u8BF7\u671F\u5F85!");
                break;

            case 3: // '\003'
                GameManager.getInstance().showDialog(0, "\u6682\u672A\u5F00\u542F,\u656C\u8BF7\u671F\u5F85!");
                break;

            case 4: // '\004'
                GameManager.getInstance().showDialog(0, "\u6682\u672A\u5F00\u542F,\u656C\u8BF7\u671F\u5F85!");
                break;

            case 5: // '\005'
                SocialPage.refreshList((byte)1);
                break;

            case 6: // '\006'
                UiResources.getInstance().removeWidget(selectMenu);
                break;

            default:
            	break;
            }
            UiResources.getInstance().removeWidget(selectMenu);
        } else
        if(GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144))
            UiResources.getInstance().removeWidget(selectMenu);
    }

    private final SelectMenu selectMenu;
}
