/*
 * Handles keys for a menu. Key 131072 or 8192 acts on the selected index and then closes the menu:
 * index 0 sends message 513 with an empty body, index 1 opens the mail screen through
 * MailScreen.openGmMail, and any other index shows a notice dialog of type 1. Key 262144 closes
 * the menu without acting.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 菜单选项的按键响应
 */
final class ShowRankTask implements Action {

    private final SelectMenu selectMenu;

    ShowRankTask(MainMenu mainMenu, SelectMenu selectMenu) {
        this.selectMenu = selectMenu;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            switch (selectMenu.getSelected()) {
                case 0: {
                    // Sent without a failsToAcquire check, and any exception is ignored.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(stream);
                    try {
                        // Nothing is written to out, so toByteArray() returns an empty array.
                        com.zalvetor.engine.GameManager.getInstance().getSocket().sendMessageNoTag(0, 513, stream.toByteArray());
                    } catch (Exception e) {
                        // surpress
                    } finally {
                        // The finally block closes both streams whatever happens in the send,
                        // ignoring errors from close.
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
                    break;
                }
                case 1:
                    MailScreen.openGmMail();
                    break;
                default:
                    com.zalvetor.engine.GameManager.getInstance().showDialog(1, "暂不开放");
                    break;
            }
            // This runs after every index, including the notice case, so the menu always closes
            // after one of these keys.
            UiResources.getInstance().removeWidget(selectMenu);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(selectMenu);
        }
    }
}
