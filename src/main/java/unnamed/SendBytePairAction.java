/*
 * Confirms a pending shop request. On key 131072 or 8192 it sends message 13002 with a byte and
 * two ints captured at construction, and on key 262144 it only closes the dialog.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class SendBytePairAction implements Action {
    private final int firstValue;
    private final int secondValue;
    private final MessageDialog dialog;
    /**
     * The field order differs from the wire order; the payload is written as kind, then
     * firstValue, then secondValue, nine bytes in all.
     */
    private final byte kind;

    /**
     * The ItemShop argument is not stored; only the values to send and the dialog to close are
     * kept.
     */
    SendBytePairAction(ItemShop itemShop, byte kind, int firstValue, int secondValue, MessageDialog dialog) {
        this.kind = kind;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.dialog = dialog;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            final PacketSender connection = GameManager.getInstance().connection;
            // The message is sent only when failsToAcquire returns false. The dialog is removed
            // whether or not it was sent.
            if (!connection.failsToAcquire()) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // A failure while writing or sending is caught with no message shown. The finally
                // block then closes both streams either way, and the dialog is still removed.
                try {
                    dataOutputStream.writeByte(this.kind);
                    dataOutputStream.writeInt(this.firstValue);
                    dataOutputStream.writeInt(this.secondValue);
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 13002, byteArrayOutputStream.toByteArray());
                } catch (IOException ex) {
                } finally {
                    try {
                        dataOutputStream.close();
                    } catch (IOException ex2) {}
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException ex3) {}
                }
            }
            UiResources.getInstance().removeWidget(this.dialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.dialog);
        }
    }
}
