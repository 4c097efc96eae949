package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Menu {agree, refuse, back} on the selected entry of the family's applicant list (a player, or a
 * family asking to merge). Agree sends 5/485 {byte 1, long id, byte kind}, refuse {byte 0, ...},
 * where kind tells a player (1) from a family (0); the reply (onKickResult) closes the menu and
 * reloads the applicant page.
 */
final class ApplicantReplyAction implements Action {
    private final FamilyScreen screen;

    ApplicantReplyAction(FamilyScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        SelectMenu menu = FamilyScreen.getDialog(this.screen);
        if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
            int selected = menu.getSelected();
            ObjectList applicants = FamilyScreen.getApplicants(this.screen);
            int index = FamilyScreen.getApplicantIndex(this.screen);
            if (selected > 1 || applicants == null || index >= applicants.size()) {
                UiResources.getInstance().removeWidget(menu);
                return;
            }
            ItemInfo applicant = (ItemInfo) applicants.get(index);
            GameManager.getInstance().connection.sendRoleAction(selected == 0 ? (byte) 1 : (byte) 0, applicant.timestamp, applicant.kind);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(menu);
        }
    }
}
