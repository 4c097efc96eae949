package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Menu an ordinary family member (rank 1) gets on another member: 1.view info, 2.send mail.
 * Shortcut keys 16 and 32 run entries 0 and 1; the confirm keys run the highlighted entry.
 */
final class MemberMenuAction implements Action {
    private final FamilyScreen screen;
    private final PlayerRole member;

    MemberMenuAction(FamilyScreen screen, PlayerRole member) {
        this.screen = screen;
        this.member = member;
    }

    public final void execute() {
        int entry = -1;
        if (GameCanvas.isKeyPressed(16)) {
            entry = 0;
        } else if (GameCanvas.isKeyPressed(32)) {
            entry = 1;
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
            default:
                break;
        }
    }
}
