/*
 * Handles keys on a two-option player menu and sends one of two commands for the stored player
 * name. Key code 8192 or 131072 confirms the highlighted entry: entry 0 sends command 60009 and
 * entry 1 sends command 60002. Key codes 16 and 32 send those same commands directly, and key code
 * 262144 only closes the menu. Every handled key removes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * 选择玩家操作选项。
 */
final class PlayerActionListener implements Action {
    private final SelectMenu dialog;
    private final String playerName;

    PlayerActionListener(CopyMenu copyMenu, SelectMenu dialog, String name) {
        this.dialog = dialog;
        this.playerName = name;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(8192)
                || GameCanvas.isKeyPressed(131072)) {
            int selected = dialog.getSelected();

            // Any other selected index sends nothing, but the menu is still removed below.
            if (selected == 0) {
                GameManager.getInstance().connection.sendCmd60009(playerName);
            } else if (selected == 1) {
                GameManager.getInstance().connection.sendCmd60002(playerName);
            }

            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(16)) {
            GameManager.getInstance().connection.sendCmd60009(playerName);
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(32)) {
            GameManager.getInstance().connection.sendCmd60002(playerName);
            UiResources.getInstance().removeWidget(dialog);
        }
    }
}
