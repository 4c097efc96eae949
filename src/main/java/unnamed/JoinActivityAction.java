/*
 * Handles keys for a menu: on key 131072 or 8192 it may send message 999333 with an empty body and
 * then closes the menu, and on key 262144 it only closes the menu.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class JoinActivityAction implements Action {
    private final SelectMenu option;

    /**
     * The ActivityWindow argument is not stored; only the menu is kept so that it can be removed
     * later.
     */
    JoinActivityAction(ActivityWindow activityWindow, SelectMenu mainKeyCoolDownMenu) {
        this.option = mainKeyCoolDownMenu;
    }

    @Override
    public final void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            PacketSender connection = GameManager.getInstance().connection;
            // The empty message 999333 is sent only when failsToAcquire returns false. The menu is
            // removed either way.
            if (!connection.failsToAcquire()) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try {
                    GameManager.getInstance().getSocket().sendMessageNoTag(0, 999333, byteArrayOutputStream.toByteArray());
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            UiResources.getInstance().removeWidget(this.option);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(this.option);
        }
    }
}
