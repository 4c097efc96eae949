/*
 * Listener for the victory dialog: each run removes that dialog from the UI while any key is held,
 * and otherwise does nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class CloseWinMessageAction implements Action
{

    CloseWinMessageAction(MessageDialog messagedialog)
    {
        messageDialog = messagedialog;
    }

    public final void execute()
    {
        if(GameCanvas.isAnyKeyHeld())
            UiResources.getInstance().removeWidget(messageDialog);
    }

    private final MessageDialog messageDialog;
}
