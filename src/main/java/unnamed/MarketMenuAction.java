package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class MarketMenuAction implements Action {
    private final SelectMenu menu;

    MarketMenuAction(SelectMenu menu) {
        this.menu = menu;
    }

    /**
     * Key 8192 or 131072 acts on the selected entry, then always closes the menu, even for an
     * index with no case. Key 262144 only closes it.
     */
    public final void execute() {
        if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(131072)) {
            if (GameCanvas.isKeyPressed(262144)) {
                UiResources.getInstance().removeWidget(this.menu);
            }
        } else {
            switch(this.menu.getSelected()) {
            case 0:
                UiResources.getInstance().createWidget(310);
                break;
            case 1: {
                PacketSender sender = GameManager.getInstance().connection;
                // The request is sent only when failsToAcquire returns false. Its body is empty, since
                // nothing is written to dos.
                if (!sender.failsToAcquire()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);

                    try {
                        int flag = 0;
                        GameManager.getInstance().getSocket().sendMessageNoTag(flag, 5603, baos.toByteArray());
                        dos.close();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: {
                PacketSender sender = GameManager.getInstance().connection;
                String query = GameManager.getInstance().world.roleName;
                // The seller filter is the player's own name and the row count comes from
                // AuctionListScreen.visibleRows.
                sender.sendCmd470(0, 0, AuctionListScreen.visibleRows, (byte)0, 0, 100, 100, 0, 0, 100, 100, query, "");
                // The list of the player's own listings (state 2, with 撤销) is open for the reply.
                ((AuctionListScreen)UiResources.getInstance().createWidget(311)).setState(2);
                break;
            }
            }

            UiResources.getInstance().removeWidget(this.menu);
        }
    }
}
