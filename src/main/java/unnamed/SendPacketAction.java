/*
 * Handles keys for the owner's message box. On key 0x20000 or 8192 it sends message 5224 through
 * the socket without a tag. Key 0x40000 removes the message box.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SendPacketAction implements Action {
    private final PlayerRole owner;

    SendPacketAction(PlayerRole role) {
        owner = role;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(8192)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            try {
                // Nothing is written to out before this, so the payload is an empty byte array.
                // The message box stays open after sending.
                GameManager.getInstance().getSocket().sendMessageNoTag(0, 5224, buffer.toByteArray());
                out.close();
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (GameCanvas.isKeyPressed(0x40000))
            UiResources.getInstance().removeWidget(owner.messageBox);
    }
}
