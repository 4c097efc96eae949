package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameMIDlet;
import com.zalvetor.engine.GameManager;

/**
 * Listener of the login screen's "quit the game?" dialog, the login twin of SceneExitHandler.
 * Confirm stops the main loop and lets destroyApp open GameMIDlet.exitUrl if one was given; back
 * only closes the dialog. Both clear disconnected.
 */
final class ExitConfirmListener implements Action {
   private final MessageDialog dialog;

   ExitConfirmListener(LoginState owner, MessageDialog dialog) {
      this.dialog = dialog;
   }

   public final void execute() {
      if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
         GameManager.looping = false;
         GameManager.getInstance().drawing = false;
         GameMIDlet.openUrlOnExit = true;
         UiResources.getInstance().removeWidget(this.dialog);
         GameManager.disconnected = false;
      } else if (GameCanvas.isKeyPressed(262144)) {
         UiResources.getInstance().removeWidget(this.dialog);
         GameManager.disconnected = false;
      }
   }
}
