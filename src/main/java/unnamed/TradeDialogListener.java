/*
 * Runs one of three team actions from a team panel's menu. The actions are
 * TeamPanel.sendSecretMessage with the panel's member list, a leader-handle packet for the
 * selected member, and a disband packet. Key codes 16, 32 and 64 run actions 0, 1 and 2 directly,
 * and key code 131072 or 8192 runs the highlighted one. Key codes 32768 and 262144 only close. The
 * member list is read from the owning panel when the key is pressed, and every handled key removes
 * the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class TradeDialogListener implements Action {
    private final SelectMenu dialog;
    private final TeamPanel owner;

    TradeDialogListener(TeamPanel panel, SelectMenu dialog) {
        this.owner = panel;
        this.dialog = dialog;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(16)) {
            TeamPanel.sendSecretMessage(owner, TeamPanel.getMembers(owner));
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(32)) {
            // The leader request always uses the nearby tab code and amount 0, naming the member
            // currently selected in the owner panel.
            PacketSender.sendLeaderHandle(TeamPanel.TAB_NEARBY, 0L,
                    TeamPanel.selectedMemberName(owner, TeamPanel.getMembers(owner)));
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(64)) {
            PacketSender.sendTeamDisband();
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(32768)) {
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(131072)
                || GameCanvas.isKeyPressed(8192)) {
            // Indexes past 2 run no action, but the menu is still removed below.
            switch (dialog.getSelected()) {
            case 0: // 查看
                TeamPanel.sendSecretMessage(owner, TeamPanel.getMembers(owner));
                break;
            case 1: // 解散队伍
                PacketSender.sendLeaderHandle(TeamPanel.TAB_NEARBY, 0L,
                        TeamPanel.selectedMemberName(owner, TeamPanel.getMembers(owner)));
                break;
            case 2: // 离开队伍
                PacketSender.sendTeamDisband();
                break;
            }
            UiResources.getInstance().removeWidget(dialog);
        } else if (GameCanvas.isKeyPressed(262144)
                || GameCanvas.isKeyPressed(32768)) {
            UiResources.getInstance().removeWidget(dialog);
        }
    }
}
