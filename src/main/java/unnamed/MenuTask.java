/*
 * Handles keys for a two-choice menu. Key 8192 or 131072 runs the selected choice and then closes
 * the menu, while key 262144 closes it without acting. Choice 0 sends a message with an empty
 * body, choice 1 loads the world map through GameManager's skillData, and any other index only
 * closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 菜单选项的按键响应：第一项发送请求，第二项打开界面
 */
final class MenuTask implements Action {

    private final SelectMenu selectMenu;

    MenuTask(SelectMenu selectMenu) {
        this.selectMenu = selectMenu;
    }

    @Override
    public void execute() {
        if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
            // Choice 0 sends an empty message 558 when failsToAcquire returns false. Choice 1 opens
            // skillData. The menu closes after any choice.
            int choice = selectMenu.getSelected();
            if (choice == 0) {
                PacketSender connection = com.zalvetor.engine.GameManager.getInstance().connection;
                if (!connection.failsToAcquire()) {
                    // The stream is never written, so message 558 goes out with a zero-length
                    // body.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(stream);
                    try {
                        com.zalvetor.engine.GameManager.getInstance().getSocket().sendMessageNoTag(0, 558, stream.toByteArray());
                        out.close();
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (choice == 1) {
                // The widget found under id 900 is cast to WorldMapScreen, so a widget of another
                // type registered under that id would make the cast throw ClassCastException.
                WorldMapScreen worldMapScreen = (WorldMapScreen) UiResources.getInstance().findWidgetById(900);
                // skillData is added only when no widget with id 900 exists, but the map loads
                // either way.
                if (worldMapScreen == null) {
                    UiResources.getInstance().addWidget(com.zalvetor.engine.GameManager.getInstance().skillData);
                }
                com.zalvetor.engine.GameManager.getInstance().skillData.loadWorldMap();
            }
            UiResources.getInstance().removeWidget(selectMenu);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(selectMenu);
        }
    }
}
