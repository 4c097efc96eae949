/*
 * Turns the selected row of a menu into an action when key 131072 or 8192 is pressed; key 262144
 * alone closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ModeSelectAction implements Action {
    private final SelectMenu option;

    ModeSelectAction(SelectMenu option) {
        this.option = option;
    }

    @Override
    public final void execute() {
        if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.option);
            }
        } else {
            // Rows map to mode bytes out of order: row 0 sends 2, row 1 sends 0 and row 2 sends 1.
            // Row 3 sends nothing and calls attachItem with null.
            switch (this.option.getSelected()) {
                case 0: {
                    sendModeChoice((byte)2);
                    break;
                }
                case 1: {
                    sendModeChoice((byte)0);
                    break;
                }
                case 2: {
                    sendModeChoice((byte)1);
                    break;
                }
                case 3: {
                    MailScreen.attachItem(null);
                }
            }
            // The counter is reset and the menu removed for every selection, including rows
            // outside 0..3.
            DateStamp.counter = 0;
            UiResources.getInstance().removeWidget(this.option);
        }
    }

    private static void sendModeChoice(byte mode) {
        // The mode is sent along with a short zero and the page length that MailListScreen
        // reports.
        GameManager.getInstance().connection.sendCmd458(mode, (short)0, MailListScreen.getPageLength());
    }
}
