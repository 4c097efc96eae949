/*
 * Uses the same key handling as VersionSyncConfirmAction but makes no manageSaveRecord call. Key
 * 8192 or 131072 sends the auth request with the owner's account name and password and copies both
 * to LoginState's saved fields. Key 262144 only closes the dialog. Both paths clear
 * GameManager.disconnected and call clearRegistered(owner, false).
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class VersionSyncSimpleAction implements Action {
   private final MessageDialog screen;
   private final LoginState owner;

   VersionSyncSimpleAction(LoginState owner, MessageDialog screen) {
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
         // Only the static saved fields hold the credentials afterwards; no save-record call
         // follows in this branch.
         LoginState.savedAccount = LoginState.getAccountName(this.owner);
         LoginState.savedPassword = LoginState.getAccountPassword(this.owner);
         GameManager.disconnected = false;
         UiResources.getInstance().removeWidget(this.screen);
         LoginState.clearRegistered(this.owner, false);
      }
   }
}
