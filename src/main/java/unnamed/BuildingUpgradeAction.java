/*
 * On either of two key codes it sends a change-id request for the actor's lastTime through the
 * game connection and removes the dialog. A third key code only removes the dialog, and any other
 * input leaves it open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class BuildingUpgradeAction implements Action {
    private final MessageDialog dialog;
    private final ActorSprite actor;

    BuildingUpgradeAction(ActorSprite actor, MessageDialog dialog) {
        this.actor = actor;
        this.dialog = dialog;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
        } else {
            GameManager.getInstance().connection.sendChangeId(this.actor.lastTime);
            UiResources.getInstance().removeWidget(this.dialog);
        }
    }
}
