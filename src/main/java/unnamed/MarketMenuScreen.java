/*
 * Opens the market's four-option select menu (buy, sell, currently on sale, back). Otherwise it is
 * an empty screen that paints nothing and closes on key code 262144.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 这只是一个菜单窗口
 */
public final class MarketMenuScreen extends BaseScreen {

    public MarketMenuScreen(int id) {
        super(id);
    }

    public final static void show() {
        // Widget id 104 is cast to SelectMenu, so the factory must return that type for this id or
        // the cast fails.
        SelectMenu selectMenu = (SelectMenu) UiResources.getInstance().createWidget(104);
        final String[] menuItems = { "我要购买", "我要出售", "当前出售", "返回" };
        selectMenu.setItems(menuItems);
        selectMenu.centerOnScreen();
        selectMenu.addListener(new MarketMenuAction(selectMenu));
        
    }

    protected final void paintContent(Graphics g) {
    }

    protected final void handleInput() {
        if (GameCanvas.isKeyPressed(262144))
            close();
        
    }
}
