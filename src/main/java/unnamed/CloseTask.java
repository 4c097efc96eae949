/*
 * Reacts to keys on a message dialog. Key 131072 closes the dialog, sends one request with an
 * empty body when the connection's failsToAcquire returns false, and then asks for the character
 * list. Key 262144 only closes the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 确认对话框的按键响应，确认后发送请求给服务器
 */
final class CloseTask implements Action {

    private final MessageDialog messageDialog;

    CloseTask(MainMenu mainMenu, MessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(131072)) {
            UiResources.getInstance().removeWidget(messageDialog);
            PacketSender connection = com.zalvetor.engine.GameManager.getInstance().connection;
            if (!connection.failsToAcquire()) {
                // Nothing is ever written to out, so stream.toByteArray() is an empty array and
                // the message carries only the values 3, 0 and 124.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(stream);
                try {
                    com.zalvetor.engine.GameManager.getInstance().getSocket().sendMessage(3,
                            0, 124, stream.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in finally so they are released even when
                    // sendMessage throws; errors from close are ignored.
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
            // The role-list request (104) is tried whether or not failsToAcquire let the request through.
            com.zalvetor.engine.GameManager.getInstance().connection.requestCharacterList();
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(messageDialog);
        }
    }
}
