/*
 * Handles keys on the family screen's confirm dialog. On key 0x20000 or 8192 it sends message 489
 * for the selected member. Key 0x40000 removes the confirm dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ReportAction implements Action {
    private final FamilyScreen owner;

    ReportAction(FamilyScreen screen) {
        owner = screen;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(8192)) {
            // The member is the entry at the screen's current member index in its member list, and
            // it must be a PlayerRole.
            PlayerRole member = (PlayerRole) FamilyScreen.getMembers(owner).get(FamilyScreen.getMemberIndex(owner));
            PacketSender session = GameManager.getInstance().connection;
            long lastTime = member.lastTime;
            // Sends only when failsToAcquire returns false. The payload is the member's lastTime as
            // one 8-byte big-endian long.
            if (!session.failsToAcquire()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                try {
                    out.writeLong(lastTime);
                    // On the confirm path the dialog is not removed here; only key 0x40000 removes
                    // it.
                    GameManager.getInstance().getSocket().sendMessage(5, 0, 489, buffer.toByteArray());
                    out.close();
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (GameCanvas.isKeyPressed(0x40000))
            UiResources.getInstance().removeWidget(FamilyScreen.getConfirmDialog(owner));
    }
}
