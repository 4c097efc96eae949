/*
 * Handles keys for an enhance dialog. Key 131072 or 8192 gathers the slot, the selected item's
 * serial, the stone flag and the upgrade item's key and id from the enhance screen, packs them
 * into message 6218 and closes the dialog. Key 262144 only closes it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 按确定键后将选中物品的信息发送给服务器
 */
final class SaveDataTask implements Action {

    private final EnhanceScreen enhanceScreen;
    private final MessageDialog messageDialog;

    SaveDataTask(EnhanceScreen enhanceScreen, MessageDialog messageDialog) {
        this.enhanceScreen = enhanceScreen;
        this.messageDialog = messageDialog;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            PacketSender connection = com.zalvetor.engine.GameManager.getInstance().connection;
            // All five values are read before the failsToAcquire check, so they are taken even
            // when nothing is sent; the boolean stone flag becomes 1 or 0 to fit a single byte.
            byte slot = EnhanceScreen.getSlot(enhanceScreen);
            long serial = EnhanceScreen.getSelected(enhanceScreen).serial;
            int isUseStone = (EnhanceScreen.isUseStone(enhanceScreen) ? 1 : 0);
            String key = EnhanceScreen.getUpgradeItem(enhanceScreen).key;
            int packIndex = EnhanceScreen.getUpgradeItem(enhanceScreen).id;
            // The request is written only when failsToAcquire returns false. The dialog closes either
            // way.
            if (!connection.failsToAcquire()) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(stream);
                try {
                    // The body is byte slot, long serial, byte flag, the key through writeUTF with
                    // its two-byte length prefix, then int id. A key of two ASCII characters gives
                    // 1 + 8 + 1 + (2 + 2) + 4 = 18 bytes.
                    out.writeByte(slot);
                    out.writeLong(serial);
                    out.writeByte(isUseStone);
                    out.writeUTF(key);
                    out.writeInt(packIndex);
                    com.zalvetor.engine.GameManager.getInstance().getSocket().sendMessageNoTag(0, 6218, stream.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases both streams even if writing or sending throws,
                    // and errors from close are ignored.
                    try {
                        out.close();
                    } catch (IOException e) {
                        // surpress
                    }
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // surpress
                    }
                }
            }
            UiResources.getInstance().removeWidget(messageDialog);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(messageDialog);
        }
    }
}
