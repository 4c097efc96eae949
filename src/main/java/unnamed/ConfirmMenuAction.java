/*
 * Handles a key press on a two-entry select menu. When key 0x20000 or 0x2000 is pressed, entry 0
 * or 1 opens the social page with that same index, then the menu is removed. Key 0x40000 alone
 * just removes the menu, and any other input leaves it open.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

/**
 * 菜单确认命令工作任务.
 */
final class ConfirmMenuAction implements Action {
    /**
     * 选择菜单.
     */
    private final SelectMenu menu;
    
    /**
     * @param mailPage 当前面板
     * @param selectMenu 选择菜单
     */
    ConfirmMenuAction(final MailScreen mailPage, final SelectMenu selectMenu) {
        // Only the menu is kept; the screen argument is not stored.
        this.menu = selectMenu;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(0x20000) && !GameCanvas.isKeyPressed(0x2000)) {
            boolean param = GameCanvas.isKeyPressed(0x40000);
            if (param) {
                UiResources.getInstance().removeWidget(this.menu);
            }
            return;
        }
        
        switch (this.menu.getSelected()) {
            case 0: {
                SocialPage.openPage(0);
                break;
            }
            case 1: {
                SocialPage.openPage(1);
                break;
            }
            default: {
                break;
            }
        }
        UiResources.getInstance().removeWidget(this.menu);
    }//~ execute
}
