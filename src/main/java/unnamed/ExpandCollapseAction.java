/*
 * Drives a two-entry selection menu over a rank panel's entries, turning key presses into either
 * an entry-detail request or a family view. The checks run in a fixed order, and the first key
 * that matches ends the call.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ExpandCollapseAction implements Action {
    private final RankPanel view;
    private final SelectMenu event;

    ExpandCollapseAction(RankPanel view, SelectMenu event) {
        this.view = view;
        this.event = event;
    }

    @Override
    public void execute() {
        // Key 16 is a shortcut for entry 0, and unlike selecting that entry it also closes the
        // menu.
        if (GameCanvas.isKeyPressed(16)) {
            RankPanel.sendEntryDetail(this.view, RankPanel.getEntries(this.view));
            UiResources.getInstance().removeWidget(this.event);
            return;
        }

        // Key 32 is a shortcut for entry 1; the menu stays open afterwards.
        if (GameCanvas.isKeyPressed(32)) {
            RankPanel.showEntryFamily(this.view, RankPanel.getEntries(this.view));
            return;
        }

        // Confirming a selection leaves the menu open; only the keys checked below close it.
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            int selected = this.event.getSelected();
            switch (selected) {
                case 0:
                    RankPanel.sendEntryDetail(this.view, RankPanel.getEntries(this.view));
                    break;
                case 1:
                    RankPanel.showEntryFamily(this.view, RankPanel.getEntries(this.view));
                    break;
            }
            return;
        }

        if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768)) {
            UiResources.getInstance().removeWidget(this.event);
        }
    }
}
