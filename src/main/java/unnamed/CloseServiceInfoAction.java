/*
 * Removes a message dialog on key code 262144, clearing GameManager.disconnected first; other keys
 * leave the dialog open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class CloseServiceInfoAction implements Action {
   private final MessageDialog screen;

   CloseServiceInfoAction(LoginState owner, MessageDialog screen) {
      this.screen = screen;
   }

   public final void execute() {
      if (GameCanvas.isKeyPressed(262144)) {
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.screen);
      }

   }
}
