/*
 * Handles the keys for a confirmation dialog that holds one text value. On confirm it passes the
 * text to PacketSender.sendTeleport, and both confirm and cancel close the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class SendTextAction implements Action {
    private final MessageDialog dialog;
    private final String text;

    SendTextAction(BaseScreen panel, String text, MessageDialog dialog) {
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        // 131072 or 8192 sends the text through PacketSender.sendTeleport and closes the dialog.
        // 262144 closes without sending.
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            PacketSender.sendTeleport(this.text);
            UiResources.getInstance().removeWidget(this.dialog);
            return;
        }

        // Any key other than the three listed leaves the dialog open.
        if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.dialog);
        }
    }
}
