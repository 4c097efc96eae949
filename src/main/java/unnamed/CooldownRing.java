/*
 * Draws an item icon and, over it, a translucent pie sweep showing how much of a cooldown remains,
 * reading the active flag and remaining value for itemId from the world. The sweep is drawn only
 * when the slot is active, the remaining value is not -1 and total is positive. It is clipped to
 * an icon-sized rectangle centered in the frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameManager;

public final class CooldownRing extends Item2 {
    public int itemId;
    public long total;

    public final void drawIcon(Graphics g, int x, int y, int flags) {
        super.drawIcon(g, x, y, flags);
        if (!GameManager.getInstance().world.isSlotActive(this.itemId)) {
            return;
        }

        long remaining;
        if ((remaining = GameManager.getInstance().world.getSlotValue(this.itemId)) == -1L) {
            return;
        }

        // Clamping to total keeps the sweep angle between 0 and 360: with total 100 and remaining
        // 25 the sweep covers 360 - 90 = 270 degrees.
        long shownRemaining = remaining > this.total ? this.total : remaining;
        // Subtraction binds before the shift, so this is half the spare width: frame 30 and icon
        // 24 give an offset of 3.
        int startX = x + (UiPainter.frameWidth - BattleScene.iconSize[0] >> 1);
        int startY = y + (UiPainter.frameHeight - BattleScene.iconSize[1] >> 1);
        // A total of 0 would divide by zero in the angle, so only the base icon is drawn then.
        if (this.total > 0L) {
            int prevClipX = g.getClipX();
            int prevClipY = g.getClipY();
            int prevClipW = g.getClipWidth();
            int prevClipH = g.getClipHeight();
            int width = BattleScene.iconSize[0];
            int height = BattleScene.iconSize[1];
            // The arc's size is twice the icon width, so the clip is what keeps the color inside
            // the icon area.
            g.setClip(startX, startY, width, height);
            // Translucent sweep covering the part of the cooldown still remaining.
            GameUtils.fillArcWithAlpha(g, -1438172364, startX + (width >> 1), startY + (height >> 1), width << 1, 90, 360 - (int)(shownRemaining * 360L / this.total));
            g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
        }
    }
}
