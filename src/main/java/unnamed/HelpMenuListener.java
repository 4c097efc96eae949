package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Listener of the login screen's help menu (game help, repair game). Confirm opens the service
 * information or the repair dialog, whose own listener clears disconnected; back closes the menu
 * and clears it here.
 */
final class HelpMenuListener implements Action {
   private final SelectMenu menu;
   private final LoginState owner;

   HelpMenuListener(LoginState owner, SelectMenu menu) {
      this.owner = owner;
      this.menu = menu;
   }

   public final void execute() {
      if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
         int selected = this.menu.getSelected();
         UiResources.getInstance().removeWidget(this.menu);
         if (selected == 0) {
            LoginState.showServiceInfo(this.owner);
         } else {
            LoginState.showRepairDialog(this.owner);
         }
      } else if (GameCanvas.isKeyPressed(262144)) {
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.menu);
      }
   }
}
