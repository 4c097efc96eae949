/*
 * Serves as the listener of a SelectMenu opened over one skill. Only keys 131072 and 8192 act; any
 * other key leaves the menu in place and sends nothing.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

// On confirm closes the menu and sends the skill's id with sendCmd5201.
final class LearnSkillAction implements Action {
    private final SelectMenu menu;
    private final Skill skill;

    LearnSkillAction(SkillTreeScreen screen, SelectMenu menu, Skill skill) {
        this.menu = menu;
        this.skill = skill;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(131072)
                || GameCanvas.isKeyPressed(8192)) {
            UiResources.getInstance().removeWidget(menu);
            GameManager.getInstance().connection.sendCmd5201(skill.skillId);
        }
    }
}
