/*
 * Turns key presses on a two-entry selection menu into an action for one stored player name. Entry
 * 0 sends a path-find request for the name, and entry 1 calls StrategyScreen.showTeleportConfirm
 * for it. The menu is then closed, and the cancel key closes it without doing anything.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ApplySocialAction implements Action {
    private final StrategyScreen socialPanel;
    private final SelectMenu event;
    private final String name;

    ApplySocialAction(StrategyScreen socialPanel, SelectMenu event, String name) {
        this.socialPanel = socialPanel;
        this.event = event;
        this.name = name;
    }

    @Override
    public void execute() {
        // Either key code confirms; a selection other than 0 or 1 sends nothing but still closes
        // the menu.
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            int selected = this.event.getSelected();
            switch (selected) {
                case 0:
                    GameManager.getInstance().connection.sendPathFind(this.name);
                    break;
                case 1:
                    StrategyScreen.showTeleportConfirm(this.socialPanel, this.name);
                    break;
            }
            UiResources.getInstance().removeWidget(this.event);
            return;
        }

        if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.event);
        }
    }
}
