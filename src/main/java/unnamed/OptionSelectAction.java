/*
 * Routes key presses on a menu over a RankPanel. Keys 16 and 32 send the 473 or 472 request
 * directly, and key 131072 or 8192 sends the request for the selected row. Key 262144 or 32768
 * closes the menu without sending.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class OptionSelectAction implements Action {
    private final RankPanel panel;
    private final SelectMenu option;

    OptionSelectAction(RankPanel panel, SelectMenu option) {
        this.panel = panel;
        this.option = option;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(16)) {
            // Each request gets the panel and the entries it holds when the key is pressed.
            RankPanel.sendEntryRequest473(this.panel, RankPanel.getEntries(this.panel));
            UiResources.getInstance().removeWidget(this.option);
        } else if (GameCanvas.isKeyPressed(32)) {
            RankPanel.sendEntryRequest472(this.panel, RankPanel.getEntries(this.panel));
            UiResources.getInstance().removeWidget(this.option);
        } else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            // A selection other than 0 or 1 sends nothing, but the menu is still removed below.
            switch (this.option.getSelected()) {
                case 0: {
                    RankPanel.sendEntryRequest473(this.panel, RankPanel.getEntries(this.panel));
                    break;
                }
                case 1: {
                    RankPanel.sendEntryRequest472(this.panel, RankPanel.getEntries(this.panel));
                }
            }
            UiResources.getInstance().removeWidget(this.option);
        } else if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768)) {
            UiResources.getInstance().removeWidget(this.option);
        }
    }
}
