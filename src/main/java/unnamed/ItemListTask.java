package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Menu on the selected nearby team (TeamPanel.getNearbyTeams at TeamPanel.selectedIndex): view,
 * add friend, apply to join, whisper, blacklist, back. An entry carries one id (teamScore) and
 * its leader's name (roleName); the id is what the join, view and whisper requests carry. Keys
 * 16 to 256 run entries 0 to 4 directly; the confirm keys run the highlighted entry; 262144 and
 * 32768 only close. Every handled key removes the menu.
 */
final class ItemListTask implements Action {
    private final TeamPanel owner;
    private final SelectMenu menu;

    ItemListTask(TeamPanel owner, SelectMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    public final void execute() {
        int entry;
        if (GameCanvas.isKeyPressed(16)) {
            entry = 0;
        } else if (GameCanvas.isKeyPressed(32)) {
            entry = 1;
        } else if (GameCanvas.isKeyPressed(64)) {
            entry = 2;
        } else if (GameCanvas.isKeyPressed(128)) {
            entry = 3;
        } else if (GameCanvas.isKeyPressed(256)) {
            entry = 4;
        } else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            entry = this.menu.getSelected();
        } else if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768)) {
            entry = -1;
        } else {
            return;
        }
        ObjectList teams = TeamPanel.getNearbyTeams(this.owner);
        if (entry >= 0 && teams != null && TeamPanel.selectedIndex >= 0 && TeamPanel.selectedIndex < teams.size()) {
            PlayerRole team = (PlayerRole) teams.get(TeamPanel.selectedIndex);
            switch (entry) {
                case 0:
                    GameManager.getInstance().connection.sendCmd145(team.teamScore);
                    break;
                case 1:
                    PacketSender.sendAddPlayerTypeByName((byte) 0, team.roleName);
                    break;
                case 2:
                    PacketSender.sendRequestTeam(team.teamScore);
                    break;
                case 3:
                    ChatScreen.openWhisperInput(team.teamScore, team.roleName);
                    break;
                case 4:
                    PacketSender.sendAddPlayerTypeByName((byte) 1, team.roleName);
                    break;
                default:
                    break;
            }
        }
        UiResources.getInstance().removeWidget(this.menu);
    }
}
