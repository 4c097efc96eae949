/*
 * Handles a key press for a settings dialog. Key 131072 or 8192 refreshes the SettingsScreen,
 * clears GameManager.disconnected and removes the dialog, while key 262144 on its own only removes
 * the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ApplySettingsAction implements Action {
    private final boolean notify;
    private final MessageDialog dialog;
    private final SettingsScreen task;

    ApplySettingsAction(SettingsScreen task, boolean notify, MessageDialog dialog) {
        this.task = task;
        this.notify = notify;
        this.dialog = dialog;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
            return;
        }

        // notify decides whether the screen's current settings are passed to applySettings before
        // the refresh.
        if (this.notify) {
            GameManager.getInstance().applySettings(SettingsScreen.getSettings(this.task));
        }

        SettingsScreen.refreshSettings(this.task);
        GameManager.disconnected = false;
        UiResources.getInstance().removeWidget(this.dialog);
    }
}
