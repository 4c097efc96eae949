/*
 * Handles key input for a selection menu and turns a choice into a typed request. On key 131072 or
 * 8192, the menu's selected index 0 to 8 becomes request type 1 to 9. On any of nine other key
 * codes, the type comes straight from the key. Each request goes through the shared connection
 * with the shorts 0 and RankPanel.visibleRows, and the menu widget is then removed from
 * UiResources. Key 262144 only closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * 种类选择菜单的按键响应，也可用数字键直接选择
 */
final class ButtonTask implements Action {

    private final SelectMenu selectMenu;

    ButtonTask(MainMenu mainMenu, SelectMenu selectMenu) {
        this.selectMenu = selectMenu;
    }

    @Override
    public void execute() {
        // The checks form one else-if chain, so a single call acts on at most one key, and the
        // 131072/8192 pair is tested before 262144 and the direct keys.
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
            int selected;
            // An index below 0 or above 8 has no request type, so a notice dialog is shown
            // instead, and the menu still closes.
            if ((selected = selectMenu.getSelected()) < 0 || selected > 8) {
                com.zalvetor.engine.GameManager.getInstance().showDialog(0, "暂未开启,敬请期待!");
            } else {
                // The type byte is the index plus one, so index 0 sends 1 and index 8 sends 9, the
                // same types the direct keys below produce.
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) (1 + selected), (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            }
            UiResources.getInstance().removeWidget(selectMenu);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(selectMenu);
        } else {
            // Key codes 16, 32, 64 up to 4096 double at each step and send types 1 to 9 in that
            // order; for example, 256 is the fifth code and sends 5. If none of them is pressed,
            // nothing is sent and the menu stays open.
            if (GameCanvas.isKeyPressed(16)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 1, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(32)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 2, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(64)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 3, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(128)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 4, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(256)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 5, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(512)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 6, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(1024)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 7, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(2048)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 8, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            } else if (GameCanvas.isKeyPressed(4096)) {
                com.zalvetor.engine.GameManager.getInstance().connection.sendTypedShortPair((byte) 9, (short) 0, (short) RankPanel.visibleRows);
                UiResources.getInstance().removeWidget(selectMenu);
            }

        }
    }
}
