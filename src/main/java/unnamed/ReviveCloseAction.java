/*
 * Removes the battle dialog from the UI on key code 8192 or 131072; other keys do nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ReviveCloseAction implements Action {
   public final void execute() {
      if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
         UiResources.getInstance().removeWidget(BattleScreen.getDialog());
      }
   }
}
