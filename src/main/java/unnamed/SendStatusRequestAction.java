/*
 * Sends one of two messages with an empty body from a dialog, then closes it. Key 131072 or 8192
 * sends 18003, and key 262144 sends 18004. Each send is skipped when failsToAcquire returns true.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class SendStatusRequestAction implements Action {
   private final MessageDialog screen;

   SendStatusRequestAction(MessageDialog screen) {
      this.screen = screen;
   }

   public final void execute() {
      if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
         if (GameCanvas.isKeyPressed(262144)) {
            PacketSender connection;
            if (!(connection = GameManager.getInstance().connection).failsToAcquire()) {
               // Nothing is written to the stream, so the message body is zero bytes long.
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(buffer);

               try {
                  GameManager.getInstance().getSocket().sendMessage(9, 0, 18004, buffer.toByteArray());
                  out.close();
                  buffer.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            // The dialog is removed even when failsToAcquire blocked the send.
            UiResources.getInstance().removeWidget(this.screen);
         }

      } else {
         // Same zero-byte body as the 262144 branch; only the message id differs.
         PacketSender connection;
         if (!(connection = GameManager.getInstance().connection).failsToAcquire()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
               GameManager.getInstance().getSocket().sendMessage(9, 0, 18003, buffer.toByteArray());
               out.close();
               buffer.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         // The confirm path also closes the dialog whether or not 18003 went out.
         UiResources.getInstance().removeWidget(this.screen);
      }
   }
}
