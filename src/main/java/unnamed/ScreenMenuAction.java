/*
 * Acts on the skill tree menu for one skill. Cancel removes the menu, while confirm maps the
 * picked label to a request or a follow-up menu and then removes the menu. Two static helpers
 * expose the skill and build the full-reset confirmation dialog with CloseAndSendAction.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

// Skill tree menu action (learn / detail / reset points); the picked label is
// compared with the screen's labels.
final class ScreenMenuAction implements Action {
    private final SelectMenu menu;
    private final String[] labels;
    private final SkillTreeScreen screen;
    // Skill this menu was opened over.
    private final Skill skill;

    ScreenMenuAction(SkillTreeScreen screen, SelectMenu menu, String[] labels, Skill skill) {
        this.screen = screen;
        this.menu = menu;
        this.labels = labels;
        this.skill = skill;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(menu);
        } else if (GameCanvas.isKeyPressed(131072)
                || GameCanvas.isKeyPressed(8192)) {
            int i = menu.getSelected();
            // The selected index must be within the bounds of labels.
            String label = labels[i];
            // Labels are compared by reference, so labels must hold the exact String objects that
            // the screen's getters return. An equal but distinct string matches nothing and only
            // closes the menu.
            if (label == SkillTreeScreen.getLearnLabel(screen)) {
                GameManager.getInstance().connection.sendCmd5201(skill.skillId);
            } else if (label == SkillTreeScreen.getDetailLabel(screen)) {
                GameManager.getInstance().connection.sendCmd5214(skill.skillId);
            } else if (label == SkillTreeScreen.getResetLabel(screen)) {
                ScreenMenuAction self = this;
                // The reset label opens a three-entry sub-menu (widget 104) whose picks go to a
                // PacketSendTask that holds this action.
                SelectMenu sub = (SelectMenu) UiResources.getInstance().createWidget(104);
                sub.setItems(new String[] {"\u5012\u9000\u4e00\u7ea7", "\u5168\u90e8\u6d17\u70b9", "\u8fd4\u56de"});
                sub.addListener(new PacketSendTask(self, sub));
            }
            // Runs for every confirm, whether or not a label matched, after any sub-menu has been
            // created.
            UiResources.getInstance().removeWidget(menu);
        }
    }

    static Skill getTarget(ScreenMenuAction v) {
        return v.skill;
    }

    /**
     * Builds message dialog 102 with a fixed prompt; CloseAndSendAction receives this action and
     * the dialog.
     */
    static void showConfirmDialog(ScreenMenuAction v) {
        ScreenMenuAction self = v;
        MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
        dialog.show("\u63d0\u793a", "\u662f\u5426\u786e\u5b9a\u5168\u90e8\u6d17\u70b9");
        dialog.addListener(new CloseAndSendAction(self, dialog));
    }
}
