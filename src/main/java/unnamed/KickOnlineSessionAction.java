/*
 * Handles keys on a message dialog. Key 131072 or 8192 tries to send message 117, then closes the
 * dialog. Key 262144 flushes and closes the game socket, then closes the dialog. Both paths clear
 * GameManager.disconnected before removing the dialog.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class KickOnlineSessionAction implements Action {

   private final MessageDialog screen;

   KickOnlineSessionAction(LoginState owner, MessageDialog screen) {
      this.screen = screen;
   }

   public final void execute() {
      if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
         if (GameCanvas.isKeyPressed(262144)) {
            GameManager.disconnected = false;
            // The socket is flushed and then closed, and only after that is the dialog removed.
            GameManager.getInstance().flushSocket();
            GameManager.getInstance().closeSocket();
            UiResources.getInstance().removeWidget(this.screen);
         }

      } else {
         PacketSender connection;
         // Message 117 goes with an empty body, and only when failsToAcquire returns false. The dialog
         // closes either way.
         if (!(connection = GameManager.getInstance().connection).failsToAcquire()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
               GameManager.getInstance().getSocket().sendMessage(3, 0, 117, buffer.toByteArray());
               out.close();
               buffer.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         // This branch clears the flag and closes the dialog even when the send was skipped or
         // threw.
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.screen);
      }
   }
   
}
