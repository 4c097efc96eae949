package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * Confirm dialog of the task list's 直接传送. Confirm sends 454 with the task's id and then
 * closes; 0x40000 closes without sending.
 */
final class SlotBagAction
    implements Action
{

    SlotBagAction(AcceptableTaskRouteAction teleportAction2, MessageDialog messageDialog)
    {
        teleportAction = teleportAction2;
        thisMessageDialog = messageDialog;
    }

    public final void execute()
    {
        if(GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x2000))
        {
            PacketSender.sendTeamKick(AcceptableTaskRouteAction.getItem(teleportAction).id);
            UiResources.getInstance().removeWidget(thisMessageDialog);
        } else
        if(GameCanvas.isKeyPressed(0x40000))
            UiResources.getInstance().removeWidget(thisMessageDialog);
    }

    private final AcceptableTaskRouteAction teleportAction;
    private final MessageDialog thisMessageDialog;
}
