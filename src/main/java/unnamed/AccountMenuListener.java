package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Listener of the login screen's account menu (change password, bind, recover, unbind). Confirm
 * sets the form mode for the chosen entry and opens its form; back only closes the menu. Both
 * clear disconnected so the login screen runs again.
 */
final class AccountMenuListener implements Action {
   private final SelectMenu menu;
   private final LoginState owner;

   AccountMenuListener(LoginState owner, SelectMenu menu) {
      this.owner = owner;
      this.menu = menu;
   }

   public final void execute() {
      if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
         byte selected = (byte) this.menu.getSelected();
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.menu);
         LoginState.setFormMode(this.owner, selected);
         // The entries match commandAction's form modes 0 to 3.
         switch (selected) {
         case 0:
            LoginState.showChangePasswordForm(this.owner);
            break;
         case 1:
            LoginState.showBindForm(this.owner);
            break;
         case 2:
            LoginState.showRecoverForm(this.owner);
            break;
         case 3:
            LoginState.showAccountForm(this.owner);
            break;
         default:
            break;
         }
      } else if (GameCanvas.isKeyPressed(262144)) {
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.menu);
      }
   }
}
