/*
 * On either of two key codes it asks RechargeScreen to send its recharge request and removes the
 * dialog; a third key code only removes the dialog. The panel passed in is not stored.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class RechargePromptAction implements Action {
    private final MessageDialog dialog;

    RechargePromptAction(ItemPurchasePanel panel, MessageDialog dialog) {
        this.dialog = dialog;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
        } else {
            RechargeScreen.sendRechargeRequest();
            UiResources.getInstance().removeWidget(this.dialog);
        }
    }
}
