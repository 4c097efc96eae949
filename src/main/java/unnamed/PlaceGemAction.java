/*
 * Confirms setting the chosen gem. On key 0x20000 or 0x2000 it closes the dialog and sends command
 * 6014 with the gem's type and id, plus zero for the other two arguments. Key 0x40000 only closes
 * the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * 镶嵌宝石菜单项目.
 */
final class PlaceGemAction implements Action {
    /**
     * 对话框使用.
     */
    private final MessageDialog dialog;
    
    /**
     * 当前选中的宝石.
     */
    private final Item2 item;
    
    
    /**
     * 构建一个镶嵌宝石菜单项目.
     * @param itemBagScreen 当前面板
     * @param messageDialog 对话框使用
     * @param item 当前选中的宝石
     */
    PlaceGemAction(final ItemBagScreen itemBagScreen, final MessageDialog messageDialog, final Item2 item) {
        // The screen argument is not kept after construction.
        this.dialog = messageDialog;
        this.item   = item;
    }

    public final void execute() {
        if (!GameCanvas.isKeyPressed(0x20000) && !GameCanvas.isKeyPressed(0x2000)) {
            final boolean param2 = GameCanvas.isKeyPressed(0x40000);
            if (param2) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
            return;
        }
        // The dialog is removed before the packet is sent, so it is already closed even if sending
        // throws.
        UiResources.getInstance().removeWidget(this.dialog);
        
        //======================================6014====================================
        {
            //发送镶嵌宝石消息
            final PacketSender connection = GameManager.getInstance().connection;
            final byte type = this.item.type;
            final int id = this.item.id;
            //发送6014镶嵌宝石包
            connection.sendCmd6014(type, id, (byte)0, 0);
        }
    }// ~execute
}
