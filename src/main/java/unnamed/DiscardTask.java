/*
 * Handles keys for the player role's dialog box: key 131072 or 8192 acts on the selected entry,
 * and key 262144 closes the box.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * 菜单确认后，将选中项对应的指令提交给服务器
 */
final class DiscardTask implements Action {

    private final PlayerRole playerRole;

    DiscardTask(PlayerRole playerRole) {
        this.playerRole = playerRole;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(131072) ||
                GameCanvas.isKeyPressed(8192)) {
            // The selected index picks a value from getDeadInstructs. A positive value is sent as
            // a command and leaves the box open, while zero or less closes it.
            if (PlayerRole.getDeadInstructs(playerRole)[playerRole.dialogBox.getSelectedIndex()] > 0) {
                PacketSender.sendDataCommand(PlayerRole.getDeadInstructs(playerRole)[playerRole.dialogBox.getSelectedIndex()]);
            } else {
                UiResources.getInstance().removeWidget(playerRole.dialogBox);
                playerRole.dialogBox = null;
            }
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(playerRole.dialogBox);
            playerRole.dialogBox = null;
        }
    }
}
