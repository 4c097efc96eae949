/*
 * On key 8192 or 131072, deletes two record stores and reports success through the owner. Key
 * 262144 closes the dialog without touching them. Both paths clear GameManager.disconnected and
 * remove the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import javax.microedition.rms.RecordStore;

final class ResetRecordStoreAction implements Action {
   private final MessageDialog screen;
   private final LoginState owner;

   ResetRecordStoreAction(LoginState owner, MessageDialog screen) {
      this.owner = owner;
      this.screen = screen;
   }

   public final void execute() {
      if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(131072)) {
         if (GameCanvas.isKeyPressed(262144)) {
            GameManager.disconnected = false;
            UiResources.getInstance().removeWidget(this.screen);
         }

      } else {
         // Each delete has its own try, so if the first store is absent
         // (RecordStoreNotFoundException) the second is still deleted. Errors are dropped, and the
         // success message is shown either way.
         try {
            RecordStore.deleteRecordStore("Game1_v1.0_resource");
         } catch (Exception e) {
         }

         try {
            RecordStore.deleteRecordStore("Game1_v1.0_catalog");
         } catch (Exception e) {
         }

         this.owner.showMessage("修复成功!");
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.screen);
      }
   }
}
