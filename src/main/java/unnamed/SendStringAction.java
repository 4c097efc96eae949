/*
 * On key 131072 or 8192, sends the page task's sender name to the server as message 553, packed
 * with DataOutputStream.writeUTF into a byte array.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SendStringAction
implements Action {
    private final TaskScreen page;

    SendStringAction(TaskScreen page) {
        this.page = page;
    }

    @Override
    public final void execute() {
        // Without key 131072 or 8192, only key 262144 has an effect: it closes TaskScreen.confirmDialog.
        if (!(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192))) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(TaskScreen.confirmDialog);
            }
            return;
        }
        PacketSender connection = GameManager.getInstance().connection;
        String charName = this.page.task.sender;
        // The message is sent only when failsToAcquire() returns false.
        if (!connection.failsToAcquire()) {
            // writeUTF writes a two-byte length followed by the modified UTF-8 bytes, so the
            // payload is that prefix plus the name.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream playerLongInfDTO = new DataOutputStream(byteOut);
            try {
                playerLongInfDTO.writeUTF(charName);
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 553, byteOut.toByteArray());
                playerLongInfDTO.close();
                byteOut.close();
            }
            catch (IOException iOException) {
                // An IOException from writing or sending is only printed, and nothing is retried.
                iOException.printStackTrace();
            }
        }
    }
}
