/*
 * Handles keys for a message dialog: key 131072 closes it and clears both the scene's running flag
 * and the static GameManager.looping flag, while key 262144 only closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * 确认后清除场景标志与循环标志的按键响应
 */
final class ResetFlagsTask implements Action {

    private final MessageDialog messageDialog;

    ResetFlagsTask(MainMenu mainMenu, MessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(131072)) {
            UiResources.getInstance().removeWidget(messageDialog);
            com.zalvetor.engine.GameManager.getInstance().scene.running = false;
            com.zalvetor.engine.GameManager.looping = false;
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(messageDialog);
        }
    }
}
