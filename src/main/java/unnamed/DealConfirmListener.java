/*
 * Answers a team request shown in a message dialog. Key code 131072 or 8192 sends the stored mode
 * and amount with answer 1, and key code 262144 sends them with answer 0. Either of these removes
 * the dialog, and any other key does nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class DealConfirmListener implements Action {
    private final byte mode;
    private final long amount;
    private final MessageDialog dialog;

    DealConfirmListener(byte mode, long amount, MessageDialog dialog) {
        this.mode = mode;
        this.amount = amount;
        this.dialog = dialog;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(131072)
                || GameCanvas.isKeyPressed(8192)) {
            PacketSender.sendTeamAnswer(mode, amount, (byte) 1);
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            PacketSender.sendTeamAnswer(mode, amount, (byte) 0);
            UiResources.getInstance().removeWidget(dialog);
        }
    }
}
