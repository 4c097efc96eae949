/*
 * Reads the auction panel's current selection and its two prices, packs them into a 24-byte
 * payload and gives it to the socket as message 5602 when the connection check allows it. The
 * dialog is removed after either confirm key, whether or not anything was sent.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

// Confirm callback of the auction dialog: sends cmd 5602 with the selected item,
// bid and buyout prices; cancel just closes the dialog.
final class ConfirmEnhanceAction implements Action {
    private final MessageDialog dialog;
    private final AuctionPanel panel;

    ConfirmEnhanceAction(AuctionPanel panel, MessageDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
            // busy is raised before the send attempt and stays set even when failsToAcquire skips
            // the send.
            panel.busy = true;

            PacketSender session = GameManager.getInstance().connection;
            int itemId = AuctionPanel.getSelected(panel).id;
            int count = AuctionPanel.getSelected(panel).count;
            long bid = AuctionPanel.getBidPrice(panel);
            long buyout = AuctionPanel.getBuyoutPrice(panel);
            // When failsToAcquire returns true nothing is written or sent, but the dialog below is
            // still removed.
            if (!session.failsToAcquire()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    // Payload layout, big-endian as DataOutputStream writes it: int item id, int
                    // count, long bid, long buyout, so 4+4+8+8 = 24 bytes.
                    out.writeInt(itemId);
                    out.writeInt(count);
                    out.writeLong(bid);
                    out.writeLong(buyout);
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 5602, bytes.toByteArray());
                    out.close();
                    bytes.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(dialog);
        }
    }
}
