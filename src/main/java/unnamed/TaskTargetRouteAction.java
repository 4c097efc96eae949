/*
 * Handles the task target menu, where both routes use the description line at the screen's current
 * choice. Keys 131072 and 8192 act on the menu selection, and key 262144 only closes the menu.
 * Keys 16 and 32 are shortcuts for the two routes that do not read the selection. The menu is
 * removed on every key that is handled.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

// Task target menu action: path-find to the target, or teleport after a
// confirmation dialog.
final class TaskTargetRouteAction implements Action {
    private final TaskScreen taskScreen;
    private final SelectMenu menu;

    TaskTargetRouteAction(TaskScreen taskScreen, SelectMenu menu) {
        this.taskScreen = taskScreen;
        this.menu = menu;
    }

    public final void execute() {
        if (GameCanvas.isKeyPressed(131072)
                || GameCanvas.isKeyPressed(8192)) {
            // Choice 0 sends the path-find request, and choice 1 opens dialog 102, whose answer
            // goes to MailActionListener. Any other choice only closes the menu.
            int choice = menu.getSelected();
            if (choice == 0) {
                // Path-find to the target.
                GameManager.getInstance().connection.sendPathFind(TaskScreen.getDescription(taskScreen).getLines()[TaskScreen.getChoice(taskScreen)]);
                UiResources.getInstance().removeWidget(menu);
            } else if (choice == 1) {
                MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
                dialog.showWithButtons(
                        "\u63d0\u793a", "\u786e\u5b9a", "\u8fd4\u56de", "\u76f4\u63a5\u4f20\u9001\u9700\u8981\u6d88\u8017\u795e\u884c\u7b26\u4e00\u679a\uff0c\u662f\u5426\u4f20\u9001\uff1f");
                dialog.addListener(new MailActionListener(this, dialog));
            }
            // The menu is removed for every confirm choice, including 1 after its dialog has been
            // created.
            UiResources.getInstance().removeWidget(menu);
        } else if (GameCanvas.isKeyPressed(262144)) {
            UiResources.getInstance().removeWidget(menu);
        } else if (GameCanvas.isKeyPressed(16)) {
            // Key 16 is the path-find shortcut, and it needs the same valid description line and
            // choice index.
            GameManager.getInstance().connection.sendPathFind(TaskScreen.getDescription(taskScreen).getLines()[TaskScreen.getChoice(taskScreen)]);
            UiResources.getInstance().removeWidget(menu);
        } else if (GameCanvas.isKeyPressed(32)) {
            MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
            dialog.showWithButtons(
                    "\u63d0\u793a", "\u786e\u5b9a", "\u8fd4\u56de", "\u76f4\u63a5\u4f20\u9001\u9700\u8981\u6d88\u8017\u795e\u884c\u7b26\u4e00\u679a\uff0c\u662f\u5426\u4f20\u9001\uff1f");
            // The key 32 shortcut shows the same dialog but attaches PendingActionTask instead of
            // MailActionListener.
            dialog.addListener(new PendingActionTask(this, dialog));
            UiResources.getInstance().removeWidget(menu);
        }
    }

    /**
     * Static accessor for the task screen this action was built with.
     */
    static TaskScreen getTarget(TaskTargetRouteAction v) {
        return v.taskScreen;
    }
}
