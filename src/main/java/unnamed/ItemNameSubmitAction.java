/*
 * Handles keys for a scrolling list of battle entries. Key 131072 or 8192 sends the chosen
 * battle's key to the server as message 18006 and closes the list; key 262144 only closes it. The
 * selected row picks the key from BattleScreen.getBattleKeys(), and the world's lastTime is sent
 * with it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ItemNameSubmitAction implements Action {
   private final ScrollTextPanel picker;

   ItemNameSubmitAction(ScrollTextPanel picker) {
      this.picker = picker;
   }

   public final void execute() {
      if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
         if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.picker);
         }

      } else {
         // The row index is used directly as an index into the battle-key array, so the list rows
         // have to be in the same order as that array.
         int selectedIndex = this.picker.getSelectedIndex();
         PacketSender connection = GameManager.getInstance().connection;
         String battleKey = BattleScreen.getBattleKeys()[selectedIndex];
         long lastTime = GameManager.getInstance().world.lastTime;
         if (!connection.failsToAcquire()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            // Body: writeUTF key (2-byte length prefix), byte 1, long lastTime, sent as message
            // 18006 only when failsToAcquire returns false.
            try {
               out.writeUTF(battleKey);
               out.writeByte(1);
               out.writeLong(lastTime);
               GameManager.getInstance().getSocket().sendMessage(9, 0, 18006, buffer.toByteArray());
               out.close();
               buffer.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         // The list closes on this path whether or not the message was sent.
         UiResources.getInstance().removeWidget(this.picker);
      }

   }
}
