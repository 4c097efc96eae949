/*
 * Confirms a purchase dialog. On key 0x20000 or 0x2000 it sends the request that matches the
 * panel's kind (1 to 5), then confirms the order on the panel and closes the dialog. Key 0x40000
 * only closes the dialog.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

final class ToolActionTask implements Action {
    /**
     * 当前面板.
     */
    private final ItemPurchasePanel view;
    
    /**
     * 示提示用消息框.
     */
    private final MessageDialog dialog;
    
    ToolActionTask(final ItemPurchasePanel panel, final MessageDialog dialog1) {
        this.view    = panel;
        this.dialog  = dialog1;
    }
    
    public final void execute() {
        if (!GameCanvas.isKeyPressed(0x20000) && !GameCanvas.isKeyPressed(0x2000)) {
            final boolean param = GameCanvas.isKeyPressed(0x40000);
            if (param) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
            return;
        }
        
        // A kind outside 1–5 sends nothing but still reaches confirmOrder below.
        switch (ItemPurchasePanel.getKind(this.view)) {
            case 1: {
                ItemPurchasePanel.sendPayMode(this.view);
                break;
            }
            case 2: {
                ItemPurchasePanel.sendPayModeShort(this.view);
                break;
            }
            case 3: {
                ItemPurchasePanel.sendBuyRequest(this.view);
                break;
            }
            case 4: {
                ItemPurchasePanel.sendGiftRequest(this.view);
                break;
            } 
            case 5: {
                ItemPurchasePanel.sendAccelerate(this.view);
                break;
            }
            default: {
                break;
            }
        }//~ switch(kind)
        
        {
            // confirmOrder runs for every kind, including unmatched ones, and always before the
            // dialog is removed.
            ItemPurchasePanel.confirmOrder(this.view);
            UiResources.getInstance().removeWidget(this.dialog);
        }
    }// ~execute
}
