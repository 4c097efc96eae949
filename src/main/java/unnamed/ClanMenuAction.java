package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Menu the family leader (rank 3) gets on another member: 1.view info, 2.send mail, 3.group mail,
 * 4.kick, 5.hand over leadership, 6.promote (rank-1 member) or demote (elder) elder. Entries 4 and
 * 5 ask first; the dialog's listener sends 494 or 493 with getTarget(this).lastTime. Shortcut
 * keys 16 to 512 run entries 0 to 5 (their dialogs use the Alt listeners); the confirm keys run
 * the highlighted entry.
 */
final class ClanMenuAction implements Action {
    private final FamilyScreen screen;
    private final PlayerRole member;

    ClanMenuAction(FamilyScreen screen, PlayerRole member) {
        this.screen = screen;
        this.member = member;
    }

    public final void execute() {
        int entry = -1;
        boolean shortcut = true;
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
        } else if (GameCanvas.isKeyPressed(512)) {
            entry = 5;
        } else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
            entry = FamilyScreen.getDialog(this.screen).getSelected();
            shortcut = false;
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(FamilyScreen.getDialog(this.screen));
            return;
        } else {
            return;
        }
        UiResources.getInstance().removeWidget(FamilyScreen.getDialog(this.screen));
        MessageDialog dialog;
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
            case 3:
                FamilyScreen.confirmKick(this.screen);
                break;
            case 4:
                dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
                dialog.show("\u63d0\u793a", "\u786e\u5b9a\u8981\u5c06\u65cf\u957f\u7985\u8ba9\u7ed9" + this.member.roleName + "?");
                if (shortcut) {
                    dialog.addListener(new DisbandFamilyAction(this, dialog));
                } else {
                    dialog.addListener(new QuitFamilyAction(this, dialog));
                }
                break;
            case 5:
                dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
                // A rank-1 member is promoted to elder, an elder (rank 2) is demoted.
                if (this.member.sortOrder == 1) {
                    dialog.show("\u63d0\u793a", "\u786e\u5b9a\u8981\u63d0\u62d4" + this.member.roleName + "\u4e3a\u957f\u8001?");
                    if (shortcut) {
                        dialog.addListener(new SetModeOnAltAction(this, dialog));
                    } else {
                        dialog.addListener(new SetModeOnAction(this, dialog));
                    }
                } else {
                    dialog.show("\u63d0\u793a", "\u786e\u5b9a\u8981\u514d\u53bb" + this.member.roleName + "\u7684\u957f\u8001\u804c\u4f4d?");
                    if (shortcut) {
                        dialog.addListener(new SetModeOffAltAction(this, dialog));
                    } else {
                        dialog.addListener(new SetModeOffAction(this, dialog));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The member the menu was opened on.
     */
    static PlayerRole getTarget(ClanMenuAction action) {
        return action.member;
    }
}
