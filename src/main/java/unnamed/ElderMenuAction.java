package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Menu a family elder (rank 2) gets on another member: 1.view info, 2.send mail, 3.group mail.
 * Shortcut keys 16, 32 and 64 run entries 0 to 2; the confirm keys run the highlighted entry.
 */
final class ElderMenuAction implements Action {
    private final FamilyScreen screen;
    private final PlayerRole member;

    ElderMenuAction(FamilyScreen screen, PlayerRole member) {
        this.screen = screen;
        this.member = member;
    }

    public final void execute() {
        int entry = -1;
        if (GameCanvas.isKeyPressed(16)) {
            entry = 0;
        } else if (GameCanvas.isKeyPressed(32)) {
            entry = 1;
        } else if (GameCanvas.isKeyPressed(64)) {
            entry = 2;
        } else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
            entry = FamilyScreen.getDialog(this.screen).getSelected();
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(FamilyScreen.getDialog(this.screen));
            return;
        } else {
            return;
        }
        UiResources.getInstance().removeWidget(FamilyScreen.getDialog(this.screen));
        switch (entry) {
            case 0:
                GameManager.getInstance().connection.sendCmd145(this.member.lastTime);
                break;
            case 1:
                MailScreen.openMailTo(this.member.roleName);
                break;
            case 2:
                MailScreen.openFamilyMail();
                break;
            default:
                break;
        }
    }
}
