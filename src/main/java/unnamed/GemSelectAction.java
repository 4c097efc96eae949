/*
 * Lets the player pick one of the gems set into an equipment item. After key 0x20000 or 0x2000
 * closes the dialog, it counts the filled star slots whose level is 1 to 4 and shows a notice if
 * there are none. Otherwise it builds parallel arrays of gem names and levels, opens a select menu
 * with the names and hands the levels to a ByteSelectAction. getItem gives that listener's package
 * access to the chosen item.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * 点击物品,需要查看宝石信息时候.
 */
final class GemSelectAction implements Action {
    private final MessageDialog dialog;
    private final Item2 item;
    
    /**
     * 构建一个点击物品,需要查看宝石信息时候.
     * @param ppn 当前面板
     * @param messageDialog 对话框
     * @param item1 选中的道具
     */
    GemSelectAction(final ItemBagScreen ppn, final MessageDialog messageDialog, final Item2 item1) {
        this.dialog = messageDialog;
        this.item  = item1;
    }

    
    /**
     * 列出已镶嵌的宝石供选择.
     */
    public final void execute() {
        if (!GameCanvas.isKeyPressed(0x20000) && !GameCanvas.isKeyPressed(0x2000)) {
            final boolean param4 = GameCanvas.isKeyPressed(0x40000);
            if (param4) {
                UiResources.getInstance().removeWidget(this.dialog);
            }
            return;
        }
        UiResources.getInstance().removeWidget(this.dialog);
        
        {
            // The cast assumes the chosen item is an EquipmentItem; any other Item2 throws
            // ClassCastException.
            final EquipmentItem specialGoods = (EquipmentItem) this.item;
            
            // A null starLevels means there are no slots, and it gets the same notice as when
            // every slot is empty or out of range.
            if (specialGoods.starLevels == null) {
                GameManager.getInstance().showDialog(1, "当前道具未镶嵌宝石");
                return;
            }
            int param = 0;
            // This first pass only sizes the arrays; starFilled is read with starLevels' indices,
            // so it must be at least as long.
            for (int i = 0; i < specialGoods.starLevels.length; ++i) {
                if (specialGoods.starFilled[i]) {
                    switch (specialGoods.starLevels[i]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        ++param;
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                }
            }
            if (param == 0) {
                GameManager.getInstance().showDialog(1, "当前道具未镶嵌宝石");
                return;
            }
            // The second pass fills names and levels in slot order with the same filter, so param5
            // ends equal to param. Example: filled slots with levels {2, 5, 4} give names {蓝宝石,
            // 黄宝石} and levels {2, 4}, with level 5 skipped.
            final String[] array = new String[param];
            final byte[] param3 = new byte[array.length];
            int param5 = 0;
            for (int j = 0; j < specialGoods.starLevels.length; ++j) {
                if (specialGoods.starFilled[j]) {
                    switch (specialGoods.starLevels[j]) {
                    case 1: {
                        param3[param5] = specialGoods.starLevels[j];
                        array[param5] = "红宝石";
                        ++param5;
                        break;
                    }
                    case 2: {
                        param3[param5] = specialGoods.starLevels[j];
                        array[param5] = "蓝宝石";
                        ++param5;
                        break;
                    }
                    case 3: {
                        param3[param5] = specialGoods.starLevels[j];
                        array[param5] = "绿宝石";
                        ++param5;
                        break;
                    }
                    case 4: {
                        param3[param5] = specialGoods.starLevels[j];
                        array[param5] = "黄宝石";
                        ++param5;
                        break;
                    }
                    }
                }
            }
            // Widget type 104 is cast to SelectMenu; menu entry i pairs with level param3[i].
            final SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);
            selectMenu.setItems(array);
            selectMenu.addListener(new ByteSelectAction(this, selectMenu, param3));
        }
    }// ~execute

    /**
     * A static accessor that exposes the private item to other classes in the package.
     */
    static Item2 getItem(final GemSelectAction gemSelectAction) {
        return gemSelectAction.item;
    }
}
