/*
 * Handles keys on a login dialog. Key 8192 or 131072 sends an auth request with the owner's
 * account name and password, stores both in LoginState's saved fields, and finally calls
 * GameManager.manageSaveRecord(0, 1). Key 262144 only closes. Both paths clear
 * GameManager.disconnected, remove the dialog and call clearRegistered(owner, false).
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class VersionSyncConfirmAction implements Action {
   private final MessageDialog screen;
   private final LoginState owner;

   VersionSyncConfirmAction(LoginState owner, MessageDialog screen) {
      this.owner = owner;
      this.screen = screen;
   }

   public final void execute() {
      if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(131072)) {
         if (GameCanvas.isKeyPressed(262144)) {
            GameManager.disconnected = false;
            UiResources.getInstance().removeWidget(this.screen);
            LoginState.clearRegistered(this.owner, false);
         }

      } else {
         GameManager.getInstance().connection.sendAuthRequest(LoginState.getAccountName(this.owner), LoginState.getAccountPassword(this.owner), "1.0.1.2", LoginState.userId);
         // The saved account and password are set before the manageSaveRecord call that ends this
         // branch.
         LoginState.savedAccount = LoginState.getAccountName(this.owner);
         LoginState.savedPassword = LoginState.getAccountPassword(this.owner);
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.screen);
         LoginState.clearRegistered(this.owner, false);
         GameManager.manageSaveRecord(0, 1);
      }
   }
}
